/*
 * An integer input field that parses its text, optionally holds it to an inclusive range, and
 * turns the text red when it does not parse or falls outside that range. setRange stores the
 * bounds and re-checks the current text at once. getInt re-checks, then returns the parsed value,
 * overwrites the field with the nearest bound, or overwrites it with the caller's default. Each
 * write made by getInt is wrapped by setting the inherited internalUpdate flag true, then false.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

public class TextFieldInt extends TextFieldBase {
	/**
	 * Inclusive bounds, consulted only while rangeEnabled is true; both start at 0.
	 */
	protected int rangeMinimum = 0;
	protected int rangeMaximum = 0;
	protected boolean rangeEnabled = false;
	private static final String[] messages;
	static {
		String s = "",
		tempString = "";
		int temp = tempString.length(),
		step = 23,
		iterator = 0,
		index = -1,
		decoder = 116;
		String[] messagesTemp = new String[2];
		do {
			index++;
			char[] textBlock = s.substring(index, index + step).toCharArray();
			int end = textBlock.length;
			for (int j = 0; j < end; ++j) {
				switch (j % 7) {
				case 0: textBlock[j] ^= decoder ^ 0x75; break;
				case 1: textBlock[j] ^= decoder ^ 0x54; break;
				case 2: textBlock[j] ^= decoder ^ 0x6c; break;
				case 3: textBlock[j] ^= decoder ^ 0x60; break;
				case 4: textBlock[j] ^= decoder ^ 0x16; break;								
				case 5: textBlock[j] ^= decoder ^ 0x6a; break;
				default: textBlock[j] ^= decoder ^ 0x63; break;
				}
			}
			messagesTemp[iterator++] = new String(textBlock).intern();
			index += step;
			if (index < temp) step = (int)s.charAt(index);
			else break;
		} while (true);
		messages = messagesTemp;
	}
	/**
	 * Bounds are not reordered: with min 5 and max 3, every value fails checkText, and getInt
	 * turns 4 into 5 and 10 into 3.
	 */
	public void setRange(int min, int max) {
		rangeMinimum = min;
		rangeMaximum = max;
		rangeEnabled = true;
		checkText();
	}
	public int rangeMax() { return rangeMaximum; }
	public int rangeMin() { return rangeMinimum; }
	public boolean rangeSet() { return rangeEnabled; }
	/**
	 * Does not re-run checkText, so a red colour from an earlier range check stays until the next
	 * check.
	 */
	public void clearRange() { rangeEnabled = false; }
	public TextFieldInt() {
		super(DataType.Int);
		// An empty string does not parse as an int, so the field starts without a valid number.
		try { setText(""); }
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	/**
	 * Example with range 1..10 and def 5: text "15" is above the maximum, so the field is
	 * rewritten to "10" and 10 is returned; when valueSet is false the field becomes "5" and 5 is
	 * returned.
	 */
	public int getInt(int def) {
		int i;
		try {
			checkText();
			if (valueSet == true) {
				i = Integer.parseInt(getText());
				if (rangeEnabled == true) {
					if (i < rangeMinimum) {
						internalUpdate = true;
						setText(Integer.toString(rangeMinimum));
						valueSet = true;
						setForeground( Color.black );
						internalUpdate = false;
						return rangeMinimum;
					}
					if (i > rangeMaximum) {
						internalUpdate = true;
						setText(Integer.toString(rangeMaximum));
						valueSet = true;
						setForeground( Color.black );
						internalUpdate = false;
						return rangeMaximum;
					}
				}
				return i; //ok, it was good
			}
			internalUpdate = true;
			setText(Integer.toString(def));
			valueSet = true;
			setForeground( Color.black );
			internalUpdate = false;
			return def;
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
		return def;
	}
	@Override
	public boolean checkText() {
		int temp = 0;
		// Integer.parseInt rejects empty text, spaces, decimals and numbers beyond int range, and
		// all of these report messages[0].
		try { temp = Integer.parseInt(getText()); }
		catch(Exception er) {
			errorMessage = messages[0];
			setForeground( Color.red );
			return false;
		}
		if (rangeEnabled == false) {
			setForeground( Color.black );
			return true;
		}
		// The bounds are inclusive: with range 1..10, values 1 and 10 pass, while 0 and 11 set
		// messages[1].
		if ( (temp < rangeMinimum) || (temp > rangeMaximum) ) {
			setForeground( Color.red );
			errorMessage = messages[1];
			return false;
		}
		setForeground( Color.black );
		return true;
	}
}
