/*
 * Edits one double through a slider, a value text field and editable min and max fields, laid out
 * as a vertical panel with an optional checkbox on top. The slider always runs over integer steps
 * 0 to 1000, and updateSliderPosition derives a linear scale and offset from minValue and maxValue
 * so that stateChanged can map a step back to a value. A slider drag or an Enter in a field
 * rewrites the texts and moves the knob before the listeners registered in handler are notified; a
 * checkbox click only notifies them. The updatingSlider flag and the three dirty flags are shared
 * between these paths.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SliderWidget extends LinearLayoutWidget implements ActionListener, ChangeListener, DocumentListener {
protected ListenerRegistry  handler = new ListenerRegistry();

/**
 * These defaults are overwritten in the constructor, which places minValue below value and
 * maxValue above it.
 */
protected double minValue = 10, maxValue = 10, value = 10;
protected JSlider slider = new JSlider();
/**
 * Starts true so that slider events raised while the widget is being built are ignored;
 * updateSliderPosition clears it at the end of the constructor.
 */
protected boolean updatingSlider = true;
protected boolean fixedRange = false;

protected JTextField valueField = new JTextField("");
protected JTextField minField = new JTextField("");
protected JTextField maxField = new JTextField("");

protected JCheckBox checkBox = null;

/**
 * The document listeners set these whenever a field's text changes, including edits not yet
 * confirmed with Enter; refreshTexts clears all three.
 */
protected boolean valueDirty = true;
protected boolean minDirty = true;
protected boolean maxDirty = true;

public SliderWidget(ValueListener listener, String checkboxLabel, String varyKey, int order, double value0, double minValue0, double maxValue0) {
	super(LinearLayoutWidget.Orientation.Vertical,order,varyKey);

	try {
		//Data members
		handler.addListener(listener);
		
		//Initial values
		value = value0;
		// Widening by 0.01 on each side keeps the range non-empty, so the scale in
		// updateSliderPosition never divides by zero; for example value0 5 with min0 and max0 both
		// 5 gives 4.99 and 5.01.
		minValue = Math.min(minValue0, value-0.01);
		maxValue = Math.max(maxValue0, value+0.01);
		double range = maxValue - minValue;
		// Each number is formatted with the width of the whole range passed alongside it.
		valueField.setText(StringUtils.formatWithTolerance(value, range));
		minField.setText(StringUtils.formatWithTolerance(minValue, range));
		maxField.setText(StringUtils.formatWithTolerance(maxValue, range));
		valueDirty = false;
		minDirty = false;
		maxDirty = false;
		
		//Optional checkbox
		if (null != checkboxLabel && checkboxLabel.length() > 0) {
			checkBox = new JCheckBox(checkboxLabel);
			checkBox.addActionListener(this);
			addComponent(checkBox, 0);
		}
		
		//Slider line and min/max line
		LinearLayoutWidget line1 = addOrientedPanel(LinearLayoutWidget.Orientation.Horizontal, 0, null, 0);
		LinearLayoutWidget line2 = addOrientedPanel(LinearLayoutWidget.Orientation.Horizontal, 0, null, 0);
		
		line1.addComponent(slider, 3);
		line1.addComponent(valueField, 2);
		valueField.setMinimumSize(new Dimension(70, 10));

		line2.addComponent(new JLabel("Min"), 0);
		line2.addComponent(minField, 10);
		line2.addComponent(new JLabel("Max"), 0);
		line2.addComponent(maxField, 10);
		
		valueField.getDocument().addDocumentListener(this);
		minField.getDocument().addDocumentListener(this);
		maxField.getDocument().addDocumentListener(this);
		
		//Initialize slider
		slider.setMinimum(0);
		// The slider works only in these integer steps; updateSliderPosition maps the min to max
		// range onto them.
		slider.setMaximum(1000);
			
		//Set up listeners
		slider.addChangeListener(this);
		valueField.addActionListener(this);
		minField.addActionListener(this);
		maxField.addActionListener(this);			
		
		// Places the initial knob and clears updatingSlider, which lets stateChanged react to the
		// user from here on.
		updateSliderPosition();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

public boolean hasCheckBox() { return (null != checkBox); }
/**
 * Only valid when a checkbox label was given; otherwise the exception is logged and then rethrown
 * to the caller.
 */
public void setChecked(boolean value) throws Exception {
	try {
		if (null==checkBox)
			throw new Exception("m_checkBox == null");
			
		checkBox.setSelected(value);
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
		throw ex;
	}
}

/**
 * Same precondition as setChecked: without a checkbox the exception is logged and rethrown.
 */
public boolean isChecked() throws Exception {
	try {
		if (null==checkBox)
			throw new Exception("m_checkBox == null");
			
		return checkBox.isSelected();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
		throw ex;
	}		
}

/**
 * With a fixed range the min and max fields are disabled, and applyTextValue clamps typed values
 * instead of widening the range.
 */
public void setFixedRange(boolean value) {
	try {
		fixedRange = value;
		minField.setEnabled(!fixedRange);
		maxField.setEnabled(!fixedRange);
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

/**
 * Accepts a comma as the decimal separator; throws NumberFormatException if the text still does
 * not parse.
 */
public double getTypedValue() { return Double.parseDouble(valueField.getText().replace(",", ".")); }
public void setValue(double value0) {
	try {
		value = value0;
		// The range only grows, with no margin, so a value outside it becomes an endpoint;
		// minValue stays below maxValue, so the scale stays finite.
		minValue = Math.min(minValue, value0);
		maxValue = Math.max(maxValue, value0);
	
		refreshTexts();
		updateSliderPosition();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}		
}
/**
 * Parses the raw text, so it throws if the field holds a decimal point or a comma.
 */
public long getLongValue() { return Long.parseLong(valueField.getText()); }

protected void refreshTexts() {
	try {
		double range = maxValue - minValue;

		
		valueField.setText(StringUtils.formatWithTolerance(value, range));
		minField.setText(StringUtils.formatWithTolerance(minValue, range));
		maxField.setText(StringUtils.formatWithTolerance(maxValue, range));
		valueDirty = false;
		minDirty = false;
		maxDirty = false;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

protected void refreshMin() {
	try {
		// Rewrites the min field only when it holds unconfirmed edits, putting the stored minValue
		// back into it.
		if (!minDirty)
			return;

		double range = maxValue - minValue;
		minField.setText(StringUtils.formatWithTolerance(minValue, range));
		minDirty = false;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

protected void refreshMax() {
	try {
		if (!maxDirty)
			return;

		double range = maxValue - minValue;
		maxField.setText(StringUtils.formatWithTolerance(maxValue, range));
		maxDirty = false;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

@Override
public void stateChanged(ChangeEvent e) {
	try {
		if (updatingSlider)
			return;

		//Refresh min/max/value
		refreshMin();
		refreshMax();
		// Inverts the mapping of updateSliderPosition: with min -5 and max 5, scale is 100 and
		// offset 500, so step 750 gives (750 - 500) / 100 = 2.5.
		value = ((double)slider.getValue() - offset) / scale;
		refreshTexts();
		handler.notifyListeners(this);
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

protected double scale = 1;  //Scale used to convert the text value to the slider and back
protected double offset = 0;
protected void updateSliderPosition() {
	try {
		// Setting the slider value raises stateChanged; this flag makes it return early, so the
		// value is not recomputed from the rounded integer step and no listener is notified.
		updatingSlider = true;
			
		// Example: min 0, max 10 and value 5 give scale 100, offset 0 and slider step 500; the int
		// cast truncates toward zero.
		scale = slider.getMaximum() / (maxValue - minValue);
		offset = 0.0 - minValue * scale;
		slider.setValue((int)(offset + scale * value));
			
		updatingSlider = false;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

protected void applyTextValue() {
	try {
		// If the text does not parse, the exception leaves value and the range unchanged and is
		// only logged.
		value = Double.parseDouble(valueField.getText());
		if (!fixedRange) {
			// Unlike the constructor and actionPerformed, the margin here is 0.001.
			minValue = Math.min(minValue, value-0.001);
			maxValue = Math.max(maxValue, value+0.001);
		} else {
			value = Math.max(value, minValue);
			value = Math.min(value, maxValue);
		}
		refreshTexts();
		updateSliderPosition();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

@Override
public void insertUpdate(DocumentEvent e) {
	try {
		if (e.getDocument() == valueField.getDocument())
			valueDirty = true;
		if (e.getDocument() == minField.getDocument())
			minDirty = true;
		if (e.getDocument() == maxField.getDocument())
			maxDirty = true;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}		
}

@Override
public void removeUpdate(DocumentEvent e) {
	try {
		if (e.getDocument() == valueField.getDocument())
			valueDirty = true;
		if (e.getDocument() == minField.getDocument())
			minDirty = true;
		if (e.getDocument() == maxField.getDocument())
			maxDirty = true;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}		
}

@Override
public void changedUpdate(DocumentEvent e) {
	try {
		if (e.getDocument() == valueField.getDocument())
			valueDirty = true;
		if (e.getDocument() == minField.getDocument())
			minDirty = true;
		if (e.getDocument() == maxField.getDocument())
			maxDirty = true;
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}		
}

@Override
public void actionPerformed(ActionEvent e) {
	try {
		//Checkbox was changed
		if (e.getSource() == checkBox) {
			handler.notifyListeners(this);
			return;
		}
		
		if (e.getSource() == valueField) {
			applyTextValue();
			handler.notifyListeners(this);
			return;
		}
		
		//Reinitialize min/max/value
		if (e.getSource() == maxField) {
			// Both fields are reread because either one may hold unconfirmed edits; value is then
			// pulled under the new max and minValue pushed below value, so fields reading min 7
			// and max 5 with value 8 give value 5, minValue 4.99 and maxValue 5.
			maxValue = Double.parseDouble(maxField.getText());
			minValue = Double.parseDouble(minField.getText());
			value = Math.min(value, maxValue);
			minValue = Math.min(minValue, value-0.01);
		}
		if (e.getSource() == minField) {
			// Mirror of the max case: value is raised to the new minimum, and maxValue is pushed
			// at least 0.01 above value.
			minValue = Double.parseDouble(minField.getText());
			maxValue = Double.parseDouble(maxField.getText());
			value = Math.max(value, minValue);
			maxValue = Math.max(maxValue, value+0.01);
		}

		refreshTexts();

		updateSliderPosition();
		handler.notifyListeners(this);
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
		
		//Restore a consistent state after an invalid entry
		try {
			// A parse failure may leave one bound already updated, so both are widened around
			// value again before the texts and the slider are rewritten.
			minValue = Math.min(minValue, value-0.01);
			maxValue = Math.max(maxValue, value+0.01);
			
			refreshTexts();
			
			//Force update slider values
			updatingSlider = true;
			scale = slider.getMaximum() / (maxValue - minValue);
			offset = 0.0 - minValue * scale;
			slider.setValue((int)(offset + scale * value));

			updatingSlider = false;
		}
		catch(Exception ex2) {
			ExceptionLog.report(ex2);
		}
	}
}
}
