/*
 * Keeps weak references to parameter-widget listeners and broadcasts an argument to each one still
 * reachable, so registering does not keep a listener from being garbage-collected. Null listeners
 * are ignored, and cleared references stay in the list until clear is called.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParameterWidgetListenerList {
  public void add(IParameterWidgetListener listener) {
    try {
      if (listener != null) {
        listeners.add(new WeakReference<IParameterWidgetListener>(listener));
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void send(Object arg) {
    try {
      for (WeakReference<IParameterWidgetListener> listener : listeners) {
        IParameterWidgetListener i = listener.get();
        if (i != null) {
          // An exception thrown by one listener is logged and ends delivery, so listeners later in
          // the list miss that event.
          i.handleParameterWidgetChanged(arg);
        }
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void clear() {
    listeners.clear();
  }

  protected ArrayList<WeakReference<IParameterWidgetListener>> listeners = new ArrayList<WeakReference<IParameterWidgetListener>>();
}
