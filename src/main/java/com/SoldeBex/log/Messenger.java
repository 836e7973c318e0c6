/*
 * Acts as one shared event hub. Callers use static methods that store the current selection (shot,
 * receiver and bin indexes) on the single instance and then call dispatch, which passes an Event
 * value, the sender and optional data to every registered listener. Listeners are held through
 * weak references, so they stop receiving events once they are collected and are removed during
 * the next dispatch. While dispatching, the application frame, if there is one, shows a wait
 * cursor that is reset afterwards. The instance also keeps per-trace columns of offsets and
 * polarity flags filled by addTrace, with traceTotal as the count.
 */
package com.SoldeBex.log;

import com.SoldeBex.Data.Column_Bool;
import com.SoldeBex.Data.Column_Long;

import java.awt.Cursor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Messenger.java. Singleton message broadcaster to dispatch events to registered listeners
 * (held as java.lang.ref.WeakReference).
 */
public class Messenger {

    protected int binCount;
    protected int binSize;
    public int getBinCount() {
      return binCount;
    }

    public int getBinSize() {
      return binSize;
    }
    
    /**
     * addTrace writes both columns at the same index, so row i of each describes the same trace.
     */
    public Column_Long offsetColumn = new Column_Long();
    public Column_Bool flippedColumn = new Column_Bool();
    /**
     * Number of traces added since the last reset, which is also the next row addTrace writes to.
     */
    public int traceTotal = 0;
    
    /**
     * Last selected shot, receiver and bin values, 0 until first set. The static select and
     * broadcast methods set them before dispatching, so listeners can read them back through the
     * static getters while handling the event.
     */
    public int shotIndex, receiverIndex, binX, binY, bin2D;

    public enum Event {
        ExceptionCaught, UpdateBranchOptionChanged, ProfileSemblanceRecomputed,ReloadAllGathers, DelayTimeDataModified, 
        ShotKilled, ReceiverKilled, TracePolarityFlipped, ShotPolarityFlipped, ReceiverPolarityFlipped,
        VelocityFunctionAdded, TraceTableReloaded, ColumnsModified, TraceSelected, ShotSelected, 
        ReceiverSelected, Bin3DSelected, Bin2DSelected, PicksChanged, 
        PickColumnAdded, PickEventChanged, ReceiverGeometryChanged,ShotGeometryChanged,
        ReceiverDelayTimeChanged,ShotDelayTimeChanged, ProjectVersionChanged, ProjectPolygonModified,
        MoveoutTrendModified, SelectedProfileChanged, Rebinned, EikonalModelChanged, 
        TomoVNSModelChanged, GliModelChanged, UpholeModelChanged, HvaComputed,
        CoordInterpProjectOpened, OffsetBinSizeChanged
    };

    public interface Listener {

        /**
         * Listener implementation will interpret inputs as required.
         *
         * @param event The event type will determine the type of data value.
         * @param sender Sender, possibly null.
         * @param data Dispatched data, possibly null.
         */
        public void onEvent(Event event, Object sender, Object data);
    }

    /**
     * Weak references let listeners be collected without being removed by hand. addListener does
     * not check for duplicates, unlike ListenerList, so a listener added twice receives each event
     * twice.
     */
    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

    protected static Messenger instance = null;

    protected Messenger() {
    }

    /**
     * Creates the hub on the first call and returns that same object on every later call.
     */
    static public Messenger getInstance() {
        try {
            if (instance == null) {
                instance = new Messenger();
            }

            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void clearListeners() {
        try {
            listeners.clear();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public void addListener(Listener rListener) {
        try {
            if (rListener != null) {
                listeners.add(new WeakReference<Listener>(rListener));
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastReloadAllGathers(Object sender) {
        try {
            System.out.println("Messenger.broadcastReloadAllGathers(Object sender)");
            Messenger m = Messenger.getInstance();
            m.dispatch(Event.ReloadAllGathers, sender, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastDelayTimeDataModified(Object sender) {
        try {
            Messenger m = Messenger.getInstance();
            m.dispatch(Event.DelayTimeDataModified, sender, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void selectBin2D(Object sender, int rBin2D) {
        try {
            Messenger m = Messenger.getInstance();
            m.bin2D = rBin2D;
            // Only the field carries the new bin; the event has no data, so listeners read it
            // through getBin2D.
            m.dispatch(Event.Bin2DSelected, sender, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void selectBin3D(Object sender, int rBinX, int rBinY) {
        try {
            Messenger m = Messenger.getInstance();
            m.binX = rBinX;
            m.binY = rBinY;
            // Both bin coordinates are set before the event goes out, so a listener never sees
            // only one of them updated by this call.
            m.dispatch(Event.Bin3DSelected, sender, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastTracePolarityFlipped(Object sender) {
        try {
            Messenger m = Messenger.getInstance();
            // With no traces added since the last reset, nothing is dispatched.
            if (m.traceTotal < 1) {
                return;
            }
            m.dispatch(Event.TracePolarityFlipped, sender, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void addTrace(long offset, boolean flipped) {
        try {
            // Appends at row traceTotal: after three traces, the next call writes row 3 and raises
            // the total to 4.
            int index = getInstance().traceTotal;
            getInstance().offsetColumn.setLong(index, offset);
            getInstance().flippedColumn.setBoolean(index, flipped);
            getInstance().traceTotal = index + 1;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void resetTraceTotal() {
        // Only the counter is reset; old column values stay in place and are overwritten by later
        // addTrace calls.
        getInstance().traceTotal = 0;
    }

    public static int getTraceTotal() {
        return getInstance().traceTotal;
    }

    public static Column_Long getOffsetColumn() {
        try {
            return getInstance().offsetColumn;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return null;
        }
    }

    public static Column_Bool getFlippedColumn() {
        try {
            return getInstance().flippedColumn;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return null;
        }
    }

    public static int getShotIndex() {
        try {
            return getInstance().shotIndex;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            // The value -9999 marks that the instance could not be reached and the read threw.
            return -9999;
        }
    }

    public static void selectShot(Object sender, int rShot) {
        try {
            Messenger m = Messenger.getInstance();
            m.shotIndex = rShot;
            // The shot is stored and also sent boxed as the event data; for ShotSelected, dispatch
            // sets the same field again from that data.
            m.dispatch(Event.ShotSelected, sender, new Integer(rShot));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastShotGeometryChanged(Object sender, int rShot) {
        try {
            Messenger m = Messenger.getInstance();
            m.shotIndex = rShot;
            m.dispatch(Event.ShotGeometryChanged, sender, new Integer(rShot));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastShotDelayTimeChanged(Object sender, int rShot) {
        try {
            Messenger m = Messenger.getInstance();
            m.shotIndex = rShot;
            // For ShotDelayTimeChanged, ShotKilled and ShotPolarityFlipped, only the helper sets
            // shotIndex; dispatch updates it from the data only for ShotSelected and
            // ShotGeometryChanged.
            m.dispatch(Event.ShotDelayTimeChanged, sender, new Integer(rShot));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void killShot(Object sender, int rShot) {
        try {
            Messenger m = Messenger.getInstance();
            m.shotIndex = rShot;
            m.dispatch(Event.ShotKilled, sender, new Integer(rShot));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void flipShotPolarity(Object sender, int rShot) {
        try {
            Messenger m = Messenger.getInstance();
            m.shotIndex = rShot;
            m.dispatch(Event.ShotPolarityFlipped, sender, new Integer(rShot));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static int getReceiverIndex() {
        try {
            return getInstance().receiverIndex;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return -9999;
        }
    }

    public static void selectReceiver(Object sender, int rReceiver) {
        try {
            Messenger m = Messenger.getInstance();
            m.receiverIndex = rReceiver;
            m.dispatch(Event.ReceiverSelected, sender, new Integer(rReceiver));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastReceiverGeometryChanged(Object sender, int rReceiver) {
        try {
            Messenger m = Messenger.getInstance();
            m.receiverIndex = rReceiver;
            m.dispatch(Event.ReceiverGeometryChanged, sender, new Integer(rReceiver));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void broadcastReceiverDelayTimeChanged(Object sender, int rReceiver) {
        try {
            Messenger m = Messenger.getInstance();
            m.receiverIndex = rReceiver;
            // As with shots, dispatch itself only updates receiverIndex for ReceiverSelected and
            // ReceiverGeometryChanged, so this helper sets it first.
            m.dispatch(Event.ReceiverDelayTimeChanged, sender, new Integer(rReceiver));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void killReceiver(Object sender, int rReceiver) {
        try {
            Messenger m = Messenger.getInstance();
            m.receiverIndex = rReceiver;
            m.dispatch(Event.ReceiverKilled, sender, new Integer(rReceiver));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void flipReceiverPolarity(Object sender, int rReceiver) {
        try {
            Messenger m = Messenger.getInstance();
            m.receiverIndex = rReceiver;
            m.dispatch(Event.ReceiverPolarityFlipped, sender, new Integer(rReceiver));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static void selectTrace(Object sender, int rShot, int rReceiver, int rBinX, int rBinY) {
        try {
            Messenger m = Messenger.getInstance();
            m.shotIndex = rShot;
            m.receiverIndex = rReceiver;
            m.binX = rBinX;
            m.binY = rBinY;
            // All four selection values are set together, and TraceSelected carries no data, so
            // listeners read them through the static getters.
            m.dispatch(Event.TraceSelected, sender, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public static int getBin2D() {
        try {
            return getInstance().bin2D;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return -9999;
        }
    }

    public static int getBinX() {
        try {
            return getInstance().binX;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return -9999;
        }
    }

    public static int getBinY() {
        try {
            return getInstance().binY;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return -9999;
        }
    }

    public void dispatch(Event event, Object sender, Object data) {
        try {
            // The cursor change has its own try block, so a missing or failing frame does not stop
            // the notification.
            if (AppSettings.getDefault().getFrame() != null)
                AppSettings.getDefault().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            // Integer data for ShotSelected, ShotGeometryChanged, ReceiverSelected or
            // ReceiverGeometryChanged updates the matching index, so events sent through
            // dispatchStatic still keep the selection up to date.
            if (data != null) {
                if (data instanceof Integer) {
                    int sel = (int) data;
                    if (event == Event.ShotSelected)
                        this.shotIndex = sel;
                    if (event == Event.ShotGeometryChanged)
                        this.shotIndex = sel;
                    if (event == Event.ReceiverSelected)
                        this.receiverIndex = (int) data;
                    if (event == Event.ReceiverGeometryChanged)
                        this.receiverIndex = (int) data;
                }
            }

            // Walking backward lets dead references be removed by index without skipping an entry;
            // listeners therefore run from the most recently added to the first.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i).get();

                if (listener != null) {
                    listener.onEvent(event, sender, data);
                } else {
                    listeners.remove(i);
                }
            }
        } catch (Exception ex) {
            // A listener that throws ends the loop, so the listeners after it miss this event; the
            // trace is printed here and not sent to ExceptionLog.
            ex.printStackTrace();
        }
        
        try {
            // The cursor is reset even when a listener failed, because the loop's exception is
            // caught above.
            if (AppSettings.getDefault().getFrame() != null)
                AppSettings.getDefault().getFrame().setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * General entry point for events that have no dedicated helper; the caller supplies the data
     * that matches the event.
     */
    public static void dispatchStatic(Event event, Object sender, Object data) {
        try {
            Messenger m = Messenger.getInstance();
            m.dispatch(event, sender, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
