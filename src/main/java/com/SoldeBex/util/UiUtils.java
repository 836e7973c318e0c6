package com.SoldeBex.util;

import com.SoldeBex.log.AppSettings;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class UiUtils {

	/**
	 * cursorCode must be a Cursor predefined constant; other values throw and are reported.
	 * Nothing changes when there is no frame.
	 */
	public static void setWindowCursor(int cursorCode) {
		try {
			JFrame frame = AppSettings.getDefault().getFrame();
			if (frame==null) return;
			frame.setCursor(Cursor.getPredefinedCursor(cursorCode));
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
	}
	/**
	 * c itself is always set, even without recursive. With recursive, every nested container is
	 * walked depth-first.
	 */
	public static void setEnabledTree(Component c, boolean isEnabled, boolean recursive) {
		try {
			if (c==null) return;
			c.setEnabled(isEnabled);
			if (!recursive) return;
			if (!(c instanceof Container)) return;
			Container cont = (Container) c;
			Component[] components = cont.getComponents();
			
			//recursion
			if (components!=null) for (Component component : components) {
				setEnabledTree(component,isEnabled,true);
			}
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
	}
	public static void setBackgroundTree(Component c, Color color, boolean recursive) {
		try {
			if (c==null) return;
			c.setBackground(color);
			if (!recursive) return;
			if (!(c instanceof Container)) return;
			Container cont = (Container) c;
			Component[] components = cont.getComponents();
			
			//recursion
			if (components!=null) for (Component component : components) {
				setBackgroundTree(component,color,true);
			}
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
	}
	//return an int for text; if there are any problems the defValue is returned, else min or max as bound by this range
	public static int parseIntInRange(String text, int defValue, int min, int max) {
		// Text is not trimmed, so " 5" gives defValue. Out-of-range values are clamped, with max
		// checked first.
		try {
			int lterm = Integer.parseInt(text);
			if (lterm>max) return max;
			if (lterm<min) return min;
			return lterm;
		} catch (Exception e) {
			return defValue;
		}
	}
	//parse the value in a text field; return the default (defValue) if the field is empty
	//or cannot be parsed.  If parsing fails, reset the content of the field to the string
	//representation of the defValue.
	//If the int exceeds max or is less than min, set the field to max or min and return it
	public static int clampFieldInt(JTextField tf, 
			int defValue, int min, int max) {
		try {
			String textValue = tf.getText();
			// An empty field returns defValue and leaves the field unchanged; only a failed parse
			// rewrites it.
			if (textValue.length()<1) return defValue;
			int lterm = Integer.parseInt(textValue);
			if (lterm>max) {
				tf.setText(Integer.toString(max));
				return max;
			}
			if (lterm<min) {
				tf.setText(Integer.toString(min));
				return min;
			}
			return lterm;
		} catch (Exception e) {
			e.printStackTrace();
			try {tf.setText(Integer.toString(defValue));} catch (Exception ee) {}
			return defValue;
		}
	}
	public static double clampFieldDouble(JTextField tf, 
			double defValue, double min, double max) {
		try {
			if (tf.getText().length()<1) return defValue;
			// NaN is false against both bounds, so "NaN" is returned unclamped, as in
			// parseDoubleInRange.
			double lterm = Double.parseDouble(tf.getText());
			if (lterm>max) {
				tf.setText(Double.toString(max));
				return max;
			}
			if (lterm<min) {
				tf.setText(Double.toString(min));
				return min;
			}
			return lterm;
		} catch (Exception e) {
			try {tf.setText(Double.toString(defValue));} catch (Exception ee) {}
			return defValue;
		}
	}
	//parse a double from text; if text is unparsable, return defValue
	//if double is larger than max or smaller than min, return the max or min
	public static double parseDoubleInRange(String text, double defValue, double min, double max) {
		try {
			double lterm = Double.parseDouble(text);
			if (lterm>max) return max;
			if (lterm<min) return min;
			return lterm;
		} catch (Exception e) {
			return defValue;
		}
	}
}
