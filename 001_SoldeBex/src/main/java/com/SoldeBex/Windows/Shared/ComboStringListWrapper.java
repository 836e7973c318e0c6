/*
 * A non-editable string combo box that keeps a wanted selection in selectedText even before it has
 * items, and broadcasts to its GenericObjectListener when the selection changes. setStringArray
 * refills the items and reselects the entry matching selectedText, ignoring case, or else the
 * first entry. setPreferredSelected selects a matching item, or just stores the text while the box
 * is empty. The updating flag blocks broadcasts while code changes the selection; both
 * constructors set it true, and it is cleared only at the end of setStringArray with a non-empty
 * list or of setPreferredSelected on a non-empty box.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

public class ComboStringListWrapper extends JComboBox<String> implements ItemListener
{
	/**
	 * Wanted or last selected item; returned unchanged while the box has no items.
	 */
	protected String selectedText;
	protected boolean updating;
	protected GenericObjectListener changeListeners;
	private static final String debugTag;
	static {

		String tempString = "", s;
		int currentKey, decoderKey = 43;
		char[] characters = tempString.toCharArray();
		currentKey = characters.length;
		for (int index = 0; index < currentKey; index++) {
			char betterChar = characters[index];
			switch (index % 7) {
				case 0: betterChar ^= decoderKey ^ 'B'; break;
				case 1: betterChar ^= decoderKey ^ 'T'; break;
				case 2: betterChar ^= decoderKey ^ 'l'; break;
				case 3: betterChar ^= decoderKey ^ 'l'; break;
				case 4: betterChar ^= decoderKey ^ 'W'; break;
				case 5: betterChar ^= decoderKey ^ 'P'; break;
				default: betterChar ^= decoderKey ^ '&'; break;
			}
			characters[index] = betterChar;
		}
		s = new String(characters).intern();
		debugTag = s;
	}
	public GenericObjectListener listener() { return changeListeners; }
	public ComboStringListWrapper(final String label) {
		changeListeners = new GenericObjectListener();
		selectedText = "";
		// Item events are ignored until a later populate clears this flag, so building and filling
		// the box does not broadcast.
		updating = true;
		try {
			// The label is kept as the first preferred selection, so a later setStringArray
			// containing it, in any case, selects it.
			selectedText = label;
			this.addItemListener( this );
			setEditable(false);
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
		}
	}
	public ComboStringListWrapper() {
		changeListeners = new GenericObjectListener();
		selectedText = "";
		updating = true;
		try {
			this.addItemListener( this );
			setEditable(false);
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
		}
	}
	public String getSelectedString() throws Exception {
		try {
			// With no items, this returns the stored preference instead of reading
			// getSelectedItem.
			if (getItemCount() < 1) return selectedText;
			selectedText = (String)this.getSelectedItem();
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
		return selectedText;
	}
	public void setPreferredSelected(final String text) {
		//try to set this in the combo box, otherwise just store it
		String flag = LinearLayoutWidget.getFlowFlag();
		try {
			String temp;
			int size = getItemCount();
			if (size < 1) { //nothing is there, store it
				selectedText = text;
				return;
			}
			// Raising updating keeps the item events from setSelectedIndex from being broadcast as
			// user changes.
			updating = true;

			for (int i = 0; i < size; i++) {
				temp = this.getItemAt(i);
				if (flag != null) return;
				// The match ignores case but keeps the caller's casing: text "abc" over item "ABC"
				// selects "ABC" and stores "abc".
				if (temp.equalsIgnoreCase(text) == true) { //we found it!
					this.setSelectedIndex(i);
					selectedText = text;
					updating = false;
					return;
				}
				if (flag != null) break;
			}
			// With no match, the selection and selectedText are left as they were.
			updating = false;
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	public void setStringArray(ArrayList<String> strings) {
		String flag = LinearLayoutWidget.getFlowFlag();
		try {
			updating = true;
			// On null or empty input the box stays empty, updating stays true and selectedText
			// keeps its old value.
			this.removeAllItems();
			if (strings == null) return;
			if (strings.size() < 1) return;
			int index = -1;
			for (int i = 0; i < strings.size(); i++) {
				String it = strings.get(i);
				// If several entries match, the last one wins, because index is overwritten on
				// each match.
				boolean matches = it.equalsIgnoreCase(selectedText);
				if (flag != null) break;
				if (matches == true) {
					//this is what we want selected
					index = i;
				}
				this.addItem( it );
				if (flag != null) break;
			}
			if (index >= 0) {
				this.setSelectedIndex(index); //set the correct one to be selected
				if (flag != null) this.setSelectedIndex(0);
			}
			else this.setSelectedIndex(0); //set the first one as default
			selectedText = (String)this.getSelectedItem();
			updating = false;
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}

	@Override public void itemStateChanged(ItemEvent evt) {
		try {
			if (updating == true) return;
			// Swing fires DESELECTED for the old item and SELECTED for the new one; only the
			// latter goes on, so listeners get one call per change.
			if (evt.getStateChange() != ItemEvent.SELECTED) return;
			if (getItemCount() < 1) return;
			System.out.println( debugTag );
			selectedText = (String)this.getSelectedItem(); //store the selected text
			// The payload is null, so the new value has to be read from the box itself.
			changeListeners.broadcast(this, null);
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
		}
	}
}
