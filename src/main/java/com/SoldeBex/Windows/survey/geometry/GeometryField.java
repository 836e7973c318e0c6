/*
 * Lists five geometry field kinds, each with display text that matches its constant name except
 * Sparse, which is shown as "Sparse CMP".
 */
package com.SoldeBex.Windows.survey.geometry;

public enum GeometryField 
{
    Shot("Shot"),
    Receiver("Receiver"),
    Bin("Bin"),
    Sparse("Sparse CMP"),
    Offset("Offset");
   
    public final String Description;
    private GeometryField(String desc)
    {
         Description = desc;
    }
}
