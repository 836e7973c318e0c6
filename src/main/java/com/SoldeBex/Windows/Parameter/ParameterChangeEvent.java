/*
 * Extends the standard property change event with three flags: whether the change is committed,
 * whether the parameter is editable, and whether it is activated.
 */
package com.SoldeBex.Windows.Parameter;

import java.beans.PropertyChangeEvent;

public 
class
ParameterChangeEvent extends PropertyChangeEvent
{
	/**
	 * ParameterEditor sets this true for toggle and Enter-key events, and false for per-keystroke
	 * text updates.
	 */
	boolean committed;
	boolean activated = false;
	boolean editable = false;
	
	public
	ParameterChangeEvent (
	Object			source,
	String			propertyName,
	Object			oldValue,
	Object			newValue,
	boolean			committed,
	boolean			editable,
	boolean			activated)
	{
		super(source, propertyName, oldValue, newValue);
		
		this.committed	= committed;
		this.editable	= editable;
		this.activated	= activated;
	}
	
	public 
	boolean
	isCommitted()
	{
		return this.committed;
	}
	
	public
	boolean
	isActivated()
	{
		return this.activated;
	}
	
} // end ParameterChangeEvent
