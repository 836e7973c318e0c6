package com.SoldeBex.Windows.Shared;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ListenerList;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

// the string list widget is a combo box that manages a list of strings
// with a notifier for change events

public class ComboStringListWrapper extends JComboBox<String> implements ItemListener {

  /**
   * Holds the wanted value while the list is empty. setItems uses it to choose the initial
   * selection, and getSelectedValue returns it until items exist.
   */
  protected String  selectedValue = "";
  
  // suppress flag is needed to prevent the item state handler from
  // perceiving combo box changes due to resetting the item list as
  // user selections
  
  protected boolean suppressEvents = true;
  
  // to signal when a user has selected a new item, we fire the change
  // notifier list
  
  protected ListenerList changeNotifier = new ListenerList();
  
  public ListenerList getChangeNotifier() {
    return(changeNotifier);
  }
  
  
  /**
   * The value is only remembered here. It becomes the selection once setItems loads a list that
   * contains it, ignoring case. Events start suppressed and stay so until setItems or selectValue
   * finishes on a non-empty list.
   */
  public ComboStringListWrapper(String selectedValue_p) {
    try {
      selectedValue = selectedValue_p;
      addItemListener(this);
      setEditable(false);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }

  public ComboStringListWrapper() {
    try {
      addItemListener(this);
      setEditable(false);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  public String getSelectedValue() throws Exception {
    try {
      // With no items the cached value is returned, so a value given before loading reads back
      // unchanged.
      if (getItemCount() < 1) return(selectedValue);
      selectedValue = (String) getSelectedItem();
      return(selectedValue);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  public void selectValue(String value_p) {
    try {
      // selectValue may be called when the list is not currently loaded - it
      // goes to the selected value variable if no list items have been set
      
      if (getItemCount() < 1) {
        selectedValue = value_p;
        return;
      }
      
      // turn off event reporting while we scan the list for a matching string
      
      suppressEvents = true;
      for (int i = 0; i < getItemCount(); i++) {
        String scanValue = getItemAt(i);
        // The match ignores case, but the stored value keeps the caller's spelling. Selecting
        // "abc" against item "ABC" stores "abc"; a later getSelectedValue then reads "ABC" from
        // the box.
        if (scanValue.equalsIgnoreCase(value_p)) {
          // we found a match, so set the current selection in the widget,
          // and the selected value string in this object, and return
          
          setSelectedIndex(i);
          selectedValue = value_p;
          
          // turn back on the event reporting and return
          
          suppressEvents = false;
          return;
        }
      }
      
      // if we got here, then no string in the list matched the given
      // candidate, so the current selection in the list is left unchanged
      
      // turn back on event reporting
      
      suppressEvents = false;
      return;
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  public void setItems(ArrayList<String> items_p) {
    try {
      // turn off the event notifier so we don't signal an user selection
      
      suppressEvents = true;
      
      // remove all items from the combo box - this is done even if the
      // new item list is empty
      
      removeAllItems();
      
      // handle the empty list case
      
      if (items_p == null) return;
      // A null or empty list returns here with events still suppressed. Nothing reaches listeners
      // until a non-empty list is loaded or selectValue scans one.
      if (items_p.size() < 1) return;
      
      // put everything in the list into the combo box
      
      int matchIndex = -1;
      for (int i = 0; i < items_p.size(); i++) {
        String newItem = items_p.get(i);
        // When several items match ignoring case, the last one wins.
        if (newItem.equalsIgnoreCase(selectedValue)) {
          matchIndex = i;
        }
        // Adding the first item to an empty box selects it and fires item events; the suppress
        // flag keeps these from listeners.
        addItem(newItem);
      }
      
      // select the current item if we still have it, otherwise select
      // item 0
      
      if (matchIndex >= 0) {
        setSelectedIndex(matchIndex);
      } else {
        setSelectedIndex(0);
      }
      
      // read the new selection from the combo box, just to make sure we have
      // it in our member variable
      
      selectedValue = (String) getSelectedItem();
      
      // reset the event notification flag
      
      suppressEvents = false;
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /**
   * Only selections not made by setItems or selectValue reach listeners. selectedValue is stored
   * before notifying, so a listener calling getSelectedValue sees the new item.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    try {
      // handle suppression
      
      if (suppressEvents) return;
      
      // if the event was not a selection, then this is not an event
      // that we care about - only reacting to new selected items
      
      if (e.getStateChange() != ItemEvent.SELECTED) return;
      
      // if the combo box is empty, ignore the event
      
      if (getItemCount() < 1) return;
      System.out.println("ComboStringListWrapper  itemStateChanged(ItemEvent e)");
      
      // save the selected item
      
      selectedValue = (String) getSelectedItem();
      
      // notify all listeners that we have a selection
      
      changeNotifier.notifyAll(this, null);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }

}
