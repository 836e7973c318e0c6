package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.log.ExceptionLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** A collection of weakly referenced listeners that are notified of new values */
public class ListenerRegistry 
{
	/**
	 * Weak references, so registering here does not keep a listener alive; collected entries are
	 * skipped but never removed.
	 */
	protected ArrayList<WeakReference<ValueListener>> listeners = new ArrayList<WeakReference<ValueListener>>();
	public void addListener(ValueListener l)
	{
		try
		{
			if (l != null)
			listeners.add(new WeakReference<ValueListener>(l));
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	/** Notifies every listener that is still alive */
	public void notifyListeners(Object newValue)
	{
		try
		{
			// An exception from one listener ends the loop, so later listeners miss that value.
			for (WeakReference<ValueListener> r : listeners)
			{
				ValueListener l = (ValueListener)r.get();
				if (l != null)
				l.onChange(newValue);
			}
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
		
	}
	public void clearListeners()
	{
		listeners.clear();
	}
}
