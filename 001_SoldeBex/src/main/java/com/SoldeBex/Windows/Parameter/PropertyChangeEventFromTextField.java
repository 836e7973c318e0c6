/*
 * Extends a property-change event with three flags from a text field: carriage return, edited and
 * activated. The constructor sets all three flags together with the standard event fields.
 */
package com.SoldeBex.Windows.Parameter;

import java.beans.PropertyChangeEvent;

// --------------------------------------------------------------------
// PropertyChangeEventFromTextField
// --------------------------------------------------------------------

public class PropertyChangeEventFromTextField extends PropertyChangeEvent
{
    /**
     * Assigned only in the constructor; getters are provided for this flag and isActivated.
     */
    boolean isCarriageReturn;
    boolean isActivated = false;
    boolean isEdited = false;

	public PropertyChangeEventFromTextField(Object source, String propertyName, Object oldValue, Object newValue, boolean isCarriageReturn, boolean isEdited, boolean isActivated)
	{
		super(source, propertyName, oldValue, newValue);

		this.isCarriageReturn = isCarriageReturn;
		this.isEdited = isEdited;
		this.isActivated = isActivated;
	}

	public boolean getIsCarriageReturn()
    {
        return(isCarriageReturn);
    }
	
	public boolean getIsActivated()
    {
        return(isActivated);
    }
}
