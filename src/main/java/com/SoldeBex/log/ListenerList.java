package com.SoldeBex.log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ListenerList.java
 *
 * Manages a list of listeners and provides notifications.
 * Listeners are added as weak references.
 */
public class ListenerList {
    
    /**
     * Weak references. The caller must keep its own strong reference, or the listener may be
     * collected and silently dropped.
     */
    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
    
    /** The listener function must be implemented. */
    public interface Listener {
        /**
         * Listener implementation will interpret inputs as required.
         * @param sender Sender, possibly null.
         * @param data Dispatched data, possibly null.
         */
        public void onEvent(Object sender, Object data);
    }
    
    public void notifyAll(Object sender, Object data) {
        try {
            // Runs from the end so removing a cleared reference does not skip the next entry. The
            // newest listeners are called first.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i).get();
                
                if (listener != null) {
                    listener.onEvent(sender, data);
                } else {
                    listeners.remove(i);
                }
            }
        } catch (Exception ex) {
            // A throwing listener ends the loop, and later listeners in this pass are not
            // notified.
            ExceptionLog.report(ex);
        }
    }
    
    public void addListener(Listener listener) {
        try {
            if (listener == null) {
                return;
            }
            
            // Does listener already exist?
            Iterator<WeakReference<Listener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                Listener compare = iter.next().get();
                
                if (listener.equals(compare)) {
                    return;
                }
            }
            
            listeners.add(new WeakReference<Listener>(listener));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
    
    public void clearListeners() {
        listeners.clear();
    }
}
