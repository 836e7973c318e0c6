/*
 * Declares a Swing-facing contract for showing components, whether built by the implementer or
 * passed in ready-made, and for closing, locking and unlocking them.
 */
package com.SoldeBex.Windows.Shared;

import javax.swing.JComponent;

public interface SharedState {
	//component is created internally
	public void showComponent(final String n, final String k, final String d, final boolean full);
	//component is created externally
	public void showComponent(final JComponent comp, final String n, final String k);
	public void closeSelectedComponent();
	public void closeAllComponents();
	public void closeLeftSelectedComponent();
	public void closeRightSelectedComponent();
	public void closeAllLeftComponents();
	public void closeAllRightComponents();	
	public void unlockAllComponents();
	/**
	 * Unlike both showComponent overloads, this returns a JComponent to the caller.
	 */
	public JComponent showAndLockComponent(final String n, final String k, final String d);	
}
