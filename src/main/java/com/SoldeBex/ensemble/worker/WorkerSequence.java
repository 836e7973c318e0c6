package com.SoldeBex.ensemble.worker;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import com.SoldeBex.Windows.survey.geometry.GeometryField;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ListenerList;
import com.SoldeBex.survey.Survey;

/**
 * Ordered list of workers run over a trace ensemble. In a Processing sequence item 0 is the
 * source, marked by isPaused(). insertWorker lets no source into an Interactive sequence. The
 * sequence listens to its workers and re-raises their messages as SequenceEvent values.
 */
public class WorkerSequence extends ListenerList implements ListenerList.Listener, Serializable {
    /** Constructor. */
    public WorkerSequence(SequenceType type) {
        this.type = type;
    }

    /** Create a copy of this object.
     * @return A copy of this object, or null if the copy failed.
     */
    public WorkerSequence copy(boolean activeOnly) {
        try {
            // Each duplicate goes through appendWorker, so the insertWorker checks and the source
            // placement apply again, and the copy ends up marked modified.
            WorkerSequence res = new WorkerSequence(type);
            res.propagateFlag = propagateFlag;
            for (EnsembleWorker w : items) {
                // With activeOnly, turned-off workers are left out of the copy.
                if (!w.workerTurnedOn && activeOnly) continue;
                res.appendWorker(w.duplicate());
            }
            return res;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
            // Any failure while copying gives null, never a partial copy.
            return null;
        }
    }

    /** Set the status of all workers. */
    public void setLabel(String newLabel) {
        try {
            for (var item : items)
                item.status = newLabel;
        }
        catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Apply the survey to all the items. */
    public void applySettings(Survey newSettings) {
        try {
            for (EnsembleWorker ew : items)
                ew.setOwner(newSettings);
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Set 'keepInput' to <i>newValue</i> for all items. */
    public void setEnabledAll(boolean newValue) {
        try {
            for (EnsembleWorker ew : items)
                ew.keepInput = newValue;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    public enum SequenceType {
        Interactive, Processing
    }
    /** Sequence type. */
    protected SequenceType type = SequenceType.Interactive;

    /** SequenceType type. */
    public SequenceType getType() { return type; }

    /** Value given to the 'isRemovable' flag of each worker. */
    public boolean propagateFlag = false;

    /** Set the 'propagateFlag'. */
    public void setPropagateFlag(boolean newValue) {
        try {
            // Stored so that workers added later get the same isRemovable value in insertWorker.
            this.propagateFlag = newValue;

            for (EnsembleWorker ew : items)
                ew.isRemovable = propagateFlag;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** True if this sequence has been modified. */
    protected boolean modified = false;

    /** Is this sequence modified. */
    public boolean isModified() { return modified; }
    
    /** Sets the modified state of this sequence.
     * @param newModified  'true' to mark this as modified, 'false' for no modification.
     */
    public void setModified(boolean newModified) {
        modified = newModified;
    }

    /** Type of an event raised by a sequence. */
    public static enum SequenceEvent {
        /** Send this event when the list of selected workers has changed. */
        SelectedChanged,

        /** Send this event when the sequence has been processed. */
        JustProcessed,

        /** Send this event if the workers sequence has been modified. */
        SequenceModified,

        /** Send this event when a worker wants to send a message to the owner. */
        MessageFromWorker
    }

    /** Information about the most recent event to be raised by this list. */
    public class EventInfo {
        public SequenceEvent event = SequenceEvent.SequenceModified;
        public Object payload = null;
        public boolean selectedChangedFlag;
        public boolean justProcessedFlag;
        public boolean sequenceModifiedFlag;
        public boolean messageFromWorkerFlag;
    }

    /** Information about the most recent event. */
    public EventInfo eventInfo = new EventInfo();

    /** Setting this property to 'true' disables any events that would
     * otherwise be raised by this list.
     */
    public boolean suppressEvents = false;

    /** Raise an event.
     * @param newEvent The type of the event.
     * @param payload Extra data for this event (can be 'null').
     */
     public void raiseEvent(SequenceEvent newEvent, Object payload) {
        try {
            // A suppressed event leaves eventInfo describing the last event actually raised.
            if (suppressEvents)
                return;
     
            // A single EventInfo instance is reused for every event, so a later event overwrites
            // what listeners were given. Read it during the callback.
            eventInfo.event = newEvent;
            eventInfo.payload = payload;
            // Exactly one of the four flags is true after each raise.
            eventInfo.selectedChangedFlag = eventInfo.event == SequenceEvent.SelectedChanged;
            eventInfo.justProcessedFlag = eventInfo.event == SequenceEvent.JustProcessed;
            eventInfo.sequenceModifiedFlag = eventInfo.event == SequenceEvent.SequenceModified;
            eventInfo.messageFromWorkerFlag = eventInfo.event == SequenceEvent.MessageFromWorker;

            notifyAll(this, eventInfo);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Common state variables shared by all EnsembleWorkers in this sequence. */
    public SequenceState state = new SequenceState();

    /** Contains a list of the workers. Source is first. */
    protected ArrayList<EnsembleWorker> items = new ArrayList<EnsembleWorker>();

    /** Bypass flag. */
    public boolean bypass = false;

    /** Index selected in the worker panel. */
    protected int selectedIndex = -1;
    
    /** Index selected in the worker panel. */
    public int getSelectedIndex() { return selectedIndex; }

    /** Select an item.
     * @param newSelectedIndex New item to select.
     */
    public void setSelectedIndex(int newSelectedIndex) {
        try {
            // Clamps to 0..count()-1. With 3 workers, 7 becomes 2 and -5 becomes 0. On an empty
            // list the result is -1, meaning no selection. SelectedChanged is raised even when the
            // index does not change.
            this.selectedIndex = Math.max(newSelectedIndex, 0);
            this.selectedIndex = Math.min(selectedIndex, count()-1);
            raiseEvent(SequenceEvent.SelectedChanged, null);
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Set to true if there is an EnsembleWorker_ApplyLinearMoveout in the list. */
    protected boolean linearMoveout = false;
    
    /** Set to true if there is an EnsembleWorker_ApplyLinearMoveout in the list. */
    public boolean isLinearMoveout() { return linearMoveout; }
    
    /** Set to true if there is an EnsembleWorker_ApplyMoveoutTrend in the list. */
    protected boolean moveoutTrend = false;

    /** Set to true if there is an EnsembleWorker_ApplyMoveoutTrend in the list. */
    public boolean isMoveoutTrend() { return moveoutTrend; }

    /** True if the list has an EnsembleWorker_DelayTimeShifts worker. */
    protected boolean delayTimeShifts = false;

    /** True if the list has an EnsembleWorker_DelayTimeShifts worker. */
    public boolean isDelayTimeShifts() { return delayTimeShifts; }

    /** The pick plane passed to all workers. */
    protected GeometryField pickPlane;

    /** Start time passed to all workers as lower limit. */
    protected double startTime;

    /** End time passed to all workers as upper limit. */
    protected double endTime;

    /** Call init() on all workers. */
    public void finishAll() {
        try {
            for (EnsembleWorker item : items)
                item.init();
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Get the worker that is highlighted in the Sequence Editor. */
    public EnsembleWorker getCurrentWorker() {
        try {
            // selectedIndex can be out of range after clear(), so the bounds are checked here.
            if (selectedIndex < 0 || selectedIndex >= items.size())
                return null;

            return items.get(selectedIndex);
        }
        catch (Exception ex) {
            ExceptionLog.report(ex);
            return null;
        }
    }

    /** Run as processing sequence.
     * Use the state.inputData and store results in state.outputData.
     */
    public void processSequence() {
        try {
            // Thrown only to reach the catch below. The caller gets a logged report and no result.
            if (type != SequenceType.Processing)
                throw new Exception("Type != SequenceType.Processing");
            // The early returns below raise no event and leave state.outputData as it was.
            if (items.size() < 1)
                return;                         // no workers to process
            // Nothing runs unless the worker at index 0 is the source.
            if (!items.get(0).isPaused())
                return;                         // first item must be the source

            if (state.inputData == null)
                return;                         // no input data to process
            state.type = SequenceType.Processing;
            // Workers receive a duplicate, not state.inputData itself.
            TraceEnsemble resultEnsemble = state.inputData.duplicate();

            // Reset so the flags describe only the turned-on workers of this run.
            linearMoveout = false;
            delayTimeShifts = false;
            moveoutTrend = false;

            // Start from 1, since item 0 is the data source
            for (int i=1;i<items.size();i++) {
                EnsembleWorker item = items.get(i);
                if (item.workerTurnedOn) {      // run the item
                    item.run(resultEnsemble);
                    // A worker with no valid output is passed over: the next worker sees the
                    // previous result.
                    if (item.isValidIndex(0))
                        resultEnsemble = item.createResult(0);

                    // Check for having a linear moveout in the sequence
                    linearMoveout = linearMoveout
                        || item.getWorkerName().equalsIgnoreCase("EnsembleWorker_ApplyLinearMoveout");

                    // Check for having a moveout trend in the sequence
                    moveoutTrend = moveoutTrend
                        || item.getWorkerName().equalsIgnoreCase("EnsembleWorker_ApplyMoveoutTrend");

                    // Check for having a delayed time shifts in the sequence
                    delayTimeShifts = delayTimeShifts
                        || item.getWorkerName().equalsIgnoreCase("EnsembleWorker_DelayTimeShifts");
                }
            }
            // state.outputData is assigned first, so listeners to JustProcessed see this run's
            // result.
            state.outputData = resultEnsemble;

            raiseEvent(SequenceEvent.JustProcessed, null);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
    
    /** Handle events raised by the workers. */
    @Override
    public void onEvent(Object sender, Object payload) {
        try {
            // In a Processing sequence any event from any sender reruns the whole sequence.
            if (type == SequenceType.Processing) {
                processSequence();
                return;
            }
            if (type == SequenceType.Interactive) {
                for (EnsembleWorker item : items) {
                    // If message from the current worker.
                    if (sender == item) { 
                        if (payload != null && payload instanceof String) {
                            String message = (String) payload;

                            // Pass along a 'Modified' event.
                            if (message.equalsIgnoreCase("Modified"))
                                raiseEvent(SequenceEvent.SequenceModified, null);

                            // Pass along a 'SendMessageToOwner' event.
                            if (message.equalsIgnoreCase("SendMessageToOwner"))
                                raiseEvent(SequenceEvent.MessageFromWorker, item);

                            // Any String payload from a member marks the sequence modified, even
                            // one that matches neither message.
                            modified = true;
                        }
                    }                    
                }
            }
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Clear workers from the list. */
    public void clear() {
        // Raises no event and leaves modified and selectedIndex unchanged.
        items.clear();
    }

    /** Toggle the on/off state of every worker that cannot abort. */
    public void toggleAll() {
        try {
            // This local shadows the field. The field below is only ever set here, never cleared.
            boolean modified = false;

            for (int i = 0; i < items.size(); i++) {
                EnsembleWorker item = items.get(i);
                // Only workers with canAbort false are toggled; the others keep their state.
                if (!item.canAbort) {
                    item.workerTurnedOn = !item.workerTurnedOn;
                    modified = true;
                }
            }
            this.modified |= modified;
            if (modified)
                raiseEvent(SequenceEvent.SequenceModified, null);

        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Toggle the on/off state of the highlighted worker. */
    public void toggleCurrent() {
        try {
            if (selectedIndex < 0 || selectedIndex >= items.size())
                return;

            EnsembleWorker item = items.get(selectedIndex);
            item.workerTurnedOn = !item.workerTurnedOn;

            // The first break picking worker passes its name as payload.
            if (item.getWorkerName().equals("EnsembleWorker_shot_correl_fb_pick")) {
                raiseEvent(SequenceEvent.SequenceModified, "EnsembleWorker_shot_correl_fb_pick");
            }
            else {
                raiseEvent(SequenceEvent.SequenceModified, null);
            }

            modified = true;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Move highlighted worker up. */
    public void moveUp() {
        try {
            if (selectedIndex < 1        // item is at top or list is empty
                    || selectedIndex >= items.size()) // index has gone bad somehow
                return;

            // The source at index 0 stays first, so the worker at index 1 cannot move above it.
            if (selectedIndex == 1 && items.get(0).isPaused())
                return;                         // can't jump ahead of the source

            EnsembleWorker item = items.remove(selectedIndex);
            items.add(selectedIndex-1, item);
            // This raises SelectedChanged before the SequenceModified below.
            setSelectedIndex(selectedIndex-1);

            raiseEvent(SequenceEvent.SequenceModified, null);
            modified = true;               
        }
        catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Move highlighted worker down. */
    public void moveDown() {
        try {
            if (selectedIndex < 0                   // bad index
                    || selectedIndex >= items.size()-1  // last item in the list
                    )
                return;

            // The source at index 0 cannot move down.
            if (selectedIndex == 0 && items.get(0).isPaused())
                return;                         // can't pass the source

            EnsembleWorker item = items.remove(selectedIndex);
            items.add(selectedIndex+1, item);
            setSelectedIndex(selectedIndex+1);

            raiseEvent(SequenceEvent.SequenceModified, null);
            modified = true;
        }
        catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Get the count of items in the list. */
    public int count() {
        return items.size();
    }

    /** Get the indicated worker.
     * @param index  0-based index of the item to return.
     * @return requested EnsembleWorker.
     */
    public EnsembleWorker getWorker(int index) {
        return items.get(index);
    }

    /** Remove the highlighted worker. */
    public void removeCurrent() {
        try {
            if (selectedIndex >= 0 && selectedIndex < items.size())
                items.remove(selectedIndex);
            // Selection always returns to index 0, or -1 on an empty list. The event and the
            // modified flag follow even when nothing was removed.
            setSelectedIndex(0);
            raiseEvent(SequenceEvent.SequenceModified, null);
            modified = true;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** This sequence has a source. */
    public boolean hasSource() {
        try {
            for (EnsembleWorker item : items) {
                // Every position is checked, not only index 0.
                if (item.isPaused())
                    return true;
            }
            return false;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
            return false;
        }
    }

    /** Add a worker to the list and listen to its events.
     * @param w The worker being added.
     */
    protected void attachWorker(EnsembleWorker w) {
        // Unlike insertWorker, this skips the source checks, the isRemovable flag, the selection,
        // the pick plane and the SequenceModified event.
        try {
            items.add(w);

            w.settings = state;
            w.addListener(this);
        }
        catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Add a new EnsembleWorker to the end of this list.
     * @param newWorker      Worker to add.
     * @param updateOwner    if true, a SequenceModified event is raised.
     */
    public void addWorker(EnsembleWorker newWorker, boolean updateOwner) {
        try { 
            insertWorker(newWorker, updateOwner, true);
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Add a new EnsembleWorker to the list.
     * @param newWorker      Worker to add.
     * @param updateOwner    if true, a SequenceModified event is raised.
     * @param insertHere     if true, this sequence listens to the worker's events.
     */
    public void insertWorker(EnsembleWorker newWorker, boolean updateOwner, boolean insertHere) {
        try { 
            if (newWorker == null)
                return;                         // nothing to add

            // Set before the checks below, so a rejected worker also receives the flag.
            newWorker.isRemovable = propagateFlag;

            // A rejection shows a modal dialog and adds nothing. The caller gets no other sign of
            // it.
            if (newWorker.isPaused() && type == SequenceType.Interactive) {
                JOptionPane.showMessageDialog(null, "Sequence cannot have an ensemble source",
                        "Cannot add worker", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // At most one source per sequence.
            if (newWorker.isPaused() && hasSource()) {
                JOptionPane.showMessageDialog(null, "Sequence already has a source",
                        "Cannot add worker", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (newWorker.isPaused() && type == SequenceType.Interactive) {
                JOptionPane.showMessageDialog(null, "Sequence cannot have an ensemble source",
                        "Cannot add worker", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The source always goes to index 0 so that later workers run after it. On an empty
            // list both branches give the same result.
            if (newWorker.isPaused()) {
                // Source worker => insert at beginning of list
                if (items.size() >= 1)
                    items.add(0, newWorker);
                else
                    items.add(newWorker);
                setSelectedIndex(0);
            }
            else {
                // Regular worker 
                items.add(newWorker);
                setSelectedIndex(count()-1);
            }
            newWorker.settings = state;
            // With insertHere false the worker is in the list, but its events do not reach
            // onEvent.
            if (insertHere) 
                newWorker.addListener(this);

            // Only the pick plane is passed on here, and it is null until setPickPlane is called.
            // Start and end limits reach a worker only through setStartTime and setEndTime.
            newWorker.addListener(pickPlane);

            if (updateOwner) 
                raiseEvent(SequenceEvent.SequenceModified, null);
            modified = true;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Add a new EnsembleWorker to the end of this list.
     * @param w The EnsembleWorker being appended to the list of EnsembleWorkers.
     */
    public void appendWorker(EnsembleWorker w) {
        try {
            addWorker(w, true);
            w.settings = state;
        }
        catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** True if a turned-on worker needs confirmation. */
    public boolean hasActiveWorker() {
        // Returns false when any check throws.
        try {
            for (EnsembleWorker worker : items) {
                if (worker.workerTurnedOn 
                        && worker.needsConfirmation())
                    return true;
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
        return false;
    }

    /** Run all turned-on workers on the input data.
     * Sets state.inputData and sets state.type to SequenceType.Interactive.
     * @param inputData The input sequence being processed.
     */
    public void setInputData(TraceEnsemble inputData) throws Exception {
        // Unlike most methods here, failures are logged and then rethrown.
        try {
            if (type != SequenceType.Interactive)
                throw new Exception("Type != SequenceType.Interactive");

            state.inputData = inputData;
            state.type = SequenceType.Interactive;

            // Reset common flags
            linearMoveout = false;
            // The flags are only reset here and no worker sets them, so all three stay false after
            // this call.
            delayTimeShifts = false;
            moveoutTrend = false;

            // Every turned-on worker runs on the same inputData. Outputs are not chained and
            // state.outputData is not touched.
            for (EnsembleWorker item : items) {
                if (item.workerTurnedOn) // run the item
                    item.run(inputData);
            }
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /** Pass a TraceEnsemble through the list of workers.
     * Sets state.inputData, sets state.type to SequenceType.Interactive
     * and sets state.outputData to the processed sequence.
     * @param inputData The input sequence being processed.
     * @return The processed sequence.
     */
    public TraceEnsemble processData(TraceEnsemble inputData) throws Exception {
        try {
            if (type != SequenceType.Interactive)
                throw new Exception("Type != SequenceType.Interactive");

            state.inputData = inputData;
            state.type = SequenceType.Interactive;
            // No duplicate is made, so the first worker receives the caller's ensemble. Item 0 is
            // not skipped as it is in processSequence.
            TraceEnsemble resultEnsemble = inputData;

            // Reset common flags 
            linearMoveout = false;
            delayTimeShifts = false;
            moveoutTrend = false;

            for (EnsembleWorker item : items) {
                // Only run the worker when turned on.
                if (item.workerTurnedOn) {
                    // Pass the current result
                    item.run(resultEnsemble);
                    // Update resultEnsemble only when the output is valid.
                    if (item.isValidIndex(0))
                        resultEnsemble = item.createResult(0);

                    // Check for having a linear moveout in the sequence
                    linearMoveout = linearMoveout
                        || item.getWorkerName().equalsIgnoreCase("EnsembleWorker_ApplyLinearMoveout");

                    // Check for having a moveout trend in the sequence
                    moveoutTrend = moveoutTrend
                        || item.getWorkerName().equalsIgnoreCase("EnsembleWorker_ApplyMoveoutTrend");

                    // Check for having a delayed time shifts in the sequence
                    delayTimeShifts = delayTimeShifts
                        || item.getWorkerName().equalsIgnoreCase("EnsembleWorker_DelayTimeShifts");
                }
            }
            // As in processSequence, JustProcessed is raised after state.outputData is updated.
            state.outputData = resultEnsemble;
            raiseEvent(SequenceEvent.JustProcessed, null);
            return resultEnsemble;
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /** Set the pick plane for all workers.
     * @param pickPlane The new pick plane.
     */
    public void setPickPlane(GeometryField pickPlane) {
        try {
            // Kept so that workers inserted later get the same pick plane.
            this.pickPlane = pickPlane;
            System.out.println("EnsembleWorker_Sequence setPickPlane(): " + pickPlane);
            for (EnsembleWorker item : items)
                item.addListener(pickPlane);
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Set the start time, passed to all workers as lower limit. */
    public void setStartTime(double newStartTime) {
        try {
            // Workers inserted later do not receive this value from insertWorker.
            this.startTime = newStartTime;
            for (EnsembleWorker item : items)
                item.setLowerLimit(newStartTime);
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /** Set the end time, passed to all workers as upper limit. */
    public void setEndTime(double newEndTime) {
        try {
            // Workers inserted later do not receive this value from insertWorker.
            this.endTime = newEndTime;
            for (EnsembleWorker item : items)
                item.setUpperLimit(newEndTime);
        }
        catch(Exception ex) {
            ExceptionLog.report(ex);
        }
    }
}
