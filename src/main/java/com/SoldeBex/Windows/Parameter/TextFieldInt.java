/*
 * Integer text field with an optional inclusive min to max range. checkValid parses the text and
 * colours it red with an error message when parsing fails or the number falls outside the range,
 * black otherwise. clamp is the read path: its first call writes the caller's value into the field
 * and marks it synced, which the base class requires before Enter fires commit events; later calls
 * read the typed number and write back the nearest bound when it lies out of range.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Color;

//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------
// class TextFieldInt
//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------

public class TextFieldInt extends TextFieldBase {

protected int min = 0;
protected int max = 0;
protected boolean rangeEnabled = false;
public void setRange(int min0, int max0) {
	min = min0;
	max = max0;
	rangeEnabled = true;
	// Recolours the current text against the new range at once, without waiting for an edit.
	checkValid();
}
public int getMax() { return max; }
public int getMin() { return min; }
public boolean isRangeEnabled() { return rangeEnabled; }
public void disableRange() { rangeEnabled = false; }

public TextFieldInt() {
	super(DataType.Int);
	try {
		// Runs before any value is synced, so pressing Enter commits nothing until clamp has been
		// called.
		this.setText("0");
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}


//------------------------------------------------------------
// Methods

//Return the current value, clamped within range
public int clamp(int value) {
	try {
		checkValid();
	
		if (!synced) {
			// Example: a range of 0 to 100 and a value of 150 write "100" into the field and
			// return 100.
			if (rangeEnabled)
				value = Math.max(min, Math.min(max, value));
			// Setting the text raises document events; the flag stops them from firing edited
			// events to listeners.
			suppressEvents = true;
			this.setText(Integer.toString(value));
			synced = true;
			this.setForeground(Color.black);
			suppressEvents = false;
			return value;
		}
		
		// Throws for text that is not an integer, which ends in the catch that returns the
		// argument unchanged.
		int nvalue = Integer.parseInt(getText());
		if (!rangeEnabled)
			return nvalue;
			
		//Clamp
		if (nvalue < min) {
			suppressEvents = true;
			this.setText(Integer.toString(min));
			synced = true;
			// Colour is reset by hand because checkValid is not rerun after the bound is written.
			this.setForeground(Color.black);
			suppressEvents = false;
			return min;
		}
		if (nvalue > max) {
			suppressEvents = true;
			this.setText(Integer.toString(max));
			synced = true;
			this.setForeground(Color.black);
			suppressEvents = false;
			return max;
		}
			
		return nvalue;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
	
	return value;
}


//------------------------------------------------------------
// Overrides

//Updates error text and text colour; returns true if the text is valid
@Override
public boolean checkValid() {
	//Read int
	int txt = 0;
	try {
		txt = Integer.parseInt(this.getText());
	}
	catch(Exception ex) {
		errorMessage = "Failed to parse integer";
		setForeground(Color.red);
		return false;
	}
	
	//Check range
	if (rangeEnabled && (txt < min || txt > max)) {
		setForeground(Color.red);
		errorMessage = "Outside of range";
		return false;
	}
	
	errorMessage = "";
	setForeground(Color.black);
	return true;
}

}
