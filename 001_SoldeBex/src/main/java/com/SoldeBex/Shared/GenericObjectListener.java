package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenericObjectListener {
    
// ------------------------------------------------------------
//  MEMBER VARIABLES
// ------------------------------------------------------------

    //  DATA: stores any previously registered listeners
    protected ArrayList<WeakReference<Listener>> listeners
       = new ArrayList<WeakReference<Listener>>();
    
    //  DATA: mode read by BinaryFileChunkScanner; nothing sets it, so it stays 0
    protected static int listenerMode;
    
// ------------------------------------------------------------
//  INTERFACE
// ------------------------------------------------------------

    public interface Listener {
        public void handleGenericObjectListener (Object object1, Object object2);
    }
    
// ------------------------------------------------------------
//  PUBLIC FUNCTIONS
// ------------------------------------------------------------
    
    //  INPUT1, INPUT2: passed to the listeners
    //  FUNCTION: broadcast INPUT1 and INPUT2 to all registered listeners
    public void broadcast (Object input1, Object input2) {
        try {
            for (int m = listeners.size()-1; m>=0; --m) {
                WeakReference<Listener> ref = listeners.get(m);
                Listener listener = ref.get();
                if (listener != null)
                    listener.handleGenericObjectListener(input1, input2);
                else
                    //  delete expired references
                    listeners.remove(m);
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    //  FUNCTION: add LISTENER to the list of registered listeners
    public void addListener (Listener listener) {
        try {
            if (listener == null) return;
            for (WeakReference<Listener> ref : listeners) {
                Listener previousListener = ref.get();
                if (listener.equals(previousListener)) return;
            }
            listeners.add(new WeakReference<Listener>(listener));
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    //  FUNCTION: return the listener mode
    public static int getListenerMode () {
        return listenerMode;
    }
    
    //  FUNCTION: remove all registered listeners
    public void removeAllListeners () {
        listeners.clear();
    }
    

}
