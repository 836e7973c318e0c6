/*
 * Declares setters through which a display receives a number, a scale, text, a label, a title and
 * a status, plus a refresh call.
 */
package com.SoldeBex.Windows.Shared;

/**
 * Receiver for displayed values, text and status updates.
 */
public interface ValueUpdater {
  public void setValue(double valueToDisplay_p);
  public void setScale(double scaleIndex_p);
  public void setText(String textToDisplay_p);
  public void setLabel(String labelToDisplay_p);
  public void setTitle(String titleToDisplay_p);
  public void setStatus(String statusText_p);
  public void refresh();
}
