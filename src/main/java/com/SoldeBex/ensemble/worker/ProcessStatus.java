/*
 * Maps each process status to a fixed background colour, which callers read from the public
 * BackColor field.
 */
package com.SoldeBex.ensemble.worker;

import java.awt.Color;

public enum ProcessStatus {
    TurnedOff(new Color(255,255,233)),
    Pending(Color.lightGray),
    Success(new Color(222,255,222)),
    Failure(new Color(255,222,222));
    
    ProcessStatus(Color backColor) {
        this.BackColor = backColor;
    }
      
    /** BackColor associated with this ProcessStatus value. */
    public final Color BackColor;
}
