/*
 * Base class for processing steps that run over a TraceEnsemble, holding their name strings,
 * status flags, timing and a ParameterTree of settings. A subclass supplies compute() and the
 * other abstract hooks, while run() clears the status fields, refuses to start when the worker is
 * switched off, and times compute(). Parameters are saved and loaded as a child element named by
 * parametersKey, and duplicate() builds a fresh instance of the same concrete class carrying a
 * copy of those parameters. The owning Survey and the WorkerContext are transient, so they are not
 * serialized and must be set again after deserialization.
 */
package com.SoldeBex.ensemble.worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.survey.geometry.GeometryField;
import com.SoldeBex.Windows.Shared.ValueUpdater;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ListenerList;
import com.SoldeBex.survey.Survey;
import com.SoldeBex.util.XmlUtil;

import java.io.Serializable;
import java.util.List;

import javax.swing.JComponent;

import org.w3c.dom.Element;

public abstract class EnsembleWorker extends ListenerList implements Serializable {
    public int sampleIndex = -999999;
    public String shortName = "NOTSET";
    public String columnName = "NOTSET";
    public String longName = "NOTSET";
    protected String cachedColumnName = null;

    public String getColumnName() {
        // The first value read is cached, so later changes to columnName are not seen by this
        // getter.
        if (cachedColumnName == null) {
            cachedColumnName = columnName;
        }
        return cachedColumnName;
    }

    transient Survey owner = null;             // backpointer to owner

    public Survey getOwner() {
        return owner;
    }

    public void setOwner(Survey owner) {
        this.owner = owner;
    }

    transient WorkerContext context = null;

    public WorkerContext getContext() {
        return context;
    }

    public void setContext(WorkerContext context) {
        this.context = context;
    }

    public ParameterTree getParameterTree() {
        return parameters;
    }

    public boolean keepInput = false;
    public boolean hasErrors = false;

    public String status = "unknown";
    public boolean enabled = true;
    public boolean workerTurnedOn = true;

    public boolean canAbort = true;
    public boolean isDirty = false;
    public boolean isCancelled = false;

    public SequenceState settings;
    public String notes = "";

    protected String successMessage = "Success, run time = %0.2f ms";
    protected String itemNotOnMessage = "Item not on";

    public boolean isRemovable = false;

    protected ParameterTree parameters = new ParameterTree();

    public ParameterTree getParameters() {
        return parameters;
    }

    public void setParameters(ParameterTree t) {
        // A null tree is ignored, so parameters never becomes null through this setter.
        if (t != null) {
        parameters = t;
        }
    }

    public void writeParameters(Element root) throws Exception {
        try {
            // Parameters are written as a new child element named parametersKey under root.
            Element e = root.getOwnerDocument().createElement(parametersKey);
            
            parameters.save(e);
            
            root.appendChild(e);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public void readParameters(Element root) throws Exception {
        try {
            // Reads the parametersKey child; when none is returned the current parameters are kept
            // unchanged.
            Element c = XmlUtil.getOrCreateChild(root, parametersKey, false); 
            
            if (c != null) {
                parameters.load(c);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public abstract boolean isValid();
    public abstract JComponent createPanel() throws Exception;                     // make and return gui if any
    public abstract void init();
    protected abstract void compute(TraceEnsemble ensemble) throws Exception; // compute, for ensembles

    public boolean wasCalled = false;
    public String callStatus = "Not yet called";
    public boolean failed = false;

    public String errorMessage = "Not yet called";
    public double elapsedMs = 0.0;
    protected GeometryField dialog;
    protected double lowerLimit, upperLimit;

    // runs compute() and records its run time in milliseconds
    public void run(TraceEnsemble ensemble) throws Exception
    {
        try {
            // Status fields are reset before the switch check, so a refused or failed call still
            // shows as called with elapsedMs at 0.
            failed = false;
            errorMessage = "";
            wasCalled = true;
            callStatus = "";
            elapsedMs = 0.0;

            if (!workerTurnedOn) {
                throw new Exception("WorkerTurnedOn == false");
            }

            long startTime = System.nanoTime();
            compute(ensemble);
            long stopTime = System.nanoTime();

            // Nanoseconds are converted to milliseconds, so 2,500,000 ns becomes 2.5 ms; the value
            // is only set when compute() returns normally.
            elapsedMs = (stopTime - startTime) * 1.0e-6;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public void addListener(GeometryField l) {
        // Holds a single GeometryField; each call replaces the previous one.
        dialog = l;
    }

    public void setUpdater(ValueUpdater updater) {
    }

    public void setLowerLimit(double lower) {
        try {
            lowerLimit = lower;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public void setUpperLimit(double upper) {
        try {
            upperLimit = upper;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public void prepare(Survey s) throws Exception {
    }

    public abstract String getWorkerName();
    public List<String> getInputNames() { return null; }
    public List<String> getOutputNames() { return null; }
    public int getOutputCount() { return 1; }
    public boolean canRun() { return true; }
    public String getLabel() { return ""; }

    boolean ready = false;
    
    public boolean isReady() { 
        return ready;
    }
    
    public void setReady(boolean ready) { 
        this.ready = ready;
    }
    
    public boolean usesFilter = false;
    
    public boolean needsConfirmation() { return false; }
    public boolean isPaused() { return paused; }
    
    public List<String> getWarnings() {
        return null;
    }

    public TraceEnsemble getResult() {
       return null;
    }

    public EnsembleWorker duplicate() throws Exception {
        try {
            // Needs an accessible no-argument constructor on the concrete subclass; only the
            // parameters are carried over, every other field starts at its default.
            EnsembleWorker t = this.getClass().newInstance();
            t.setParameters(this.parameters.copy());
            return t;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    public abstract int getInputCount();
    public abstract boolean isValidIndex(int index) throws Exception;
    public abstract String getNameForIndex(int index) throws Exception;
    public abstract void process();
    public abstract TraceEnsemble createResult(int ensembleIndex) throws Exception;

    public boolean paused = false;
    public boolean isRequired() {
        return false;
    }
    public boolean isSupported() {
        return false;
    }
    public double getTimeCost() {
        return 0;
    }
    public void onStart() {}
    
    public String getNameOrFail() {
        try {
            // Always builds and reports an exception naming columnName, then returns an empty
            // string.
            throw new Exception("no column name set for module: " + columnName);
        } catch (Exception e) {
            ExceptionLog.report(e);
            return "";
        }
    }

    public void describeClass() {
        try {
            // Prints three forms of the runtime class name to standard error.
            System.err.println("printClassInfo getCanonicalName = " + this.getClass().getCanonicalName());
            System.err.println("printClassInfo getName = " + this.getClass().getName());
            System.err.println("printClassInfo getSimpleName = " + this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String modifiedKey = "Modified";
    public static final String parametersKey = "Parameters";
    public static final String sendMessageKey = "SendMessageToOwner";
}
