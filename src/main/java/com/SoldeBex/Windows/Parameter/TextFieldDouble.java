package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Color;

//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------
// class TextFieldDouble
//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------

public class TextFieldDouble extends TextFieldBase {

protected double min = 0;
protected double max = 0;
protected boolean rangeEnabled = false;
/**
 * Unlike TextFieldInt.setRange, this does not revalidate the current text.
 */
protected void setRange(double min0, double max0) {
	min = min0;
	max = max0;
	rangeEnabled = true;
}
public double getMax() { return max; }
public double getMin() { return min; }
public boolean isRangeEnabled() { return rangeEnabled; }
public void disableRange() { rangeEnabled = false; }

public TextFieldDouble() {
	super(DataType.Double);
	try {
		this.setText("0");
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}


//------------------------------------------------------------
// Methods

//Return the current value, clamped within range
public double clamp(double value) {
	try {
	
		// The first call writes the given value, clamped to the range, into the field and marks it synced;
		// later calls read the field instead.
		if (!synced) {
			if (rangeEnabled)
				value = Math.max(min, Math.min(max, value));
			suppressEvents = true;
			this.setText(Double.toString(value));
			synced = true;
			this.setForeground(Color.black);
			suppressEvents = false;
			return value;
		}
		
		// If the text does not parse, the exception is caught below and the argument is returned.
		double nvalue = Double.parseDouble(getText());
		if (!rangeEnabled)
			return nvalue;
			
		//Clamp
		if (nvalue < min) {
			suppressEvents = true;
			this.setText(Double.toString(min));
			synced = true;
			this.setForeground(Color.black);
			suppressEvents = false;
			return min;
		}
		if (nvalue > max) {
			suppressEvents = true;
			this.setText(Double.toString(max));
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
	//Read double
	double txt = 0;
	try {
		// Double.parseDouble does not accept a comma as the decimal separator.
		txt = Double.parseDouble(this.getText());
	}
	catch(Exception ex) {
		errorMessage = "Failed to parse double";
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
