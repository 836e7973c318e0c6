/*
 * Keeps one shared list of recently reported exceptions, newest first and capped at maxSize
 * entries, and shows it to Swing tables as two columns: message and time. Code reports through the
 * static report method, which calls addException on the instance from getInstance. If a handler
 * has been set, each exception goes to that handler instead and the list is left unchanged.
 * saveToFile writes the list to a text file and then notifies the listeners in a ListenerList with
 * the Saved event. totalCount counts every exception stored, including those later dropped from
 * the capped list.
 */
package com.SoldeBex.log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import com.SoldeBex.util.PecosFileUtils;

/**
 *  ExceptionLog.java.
 *
 * List of the most recent exceptions, usable as a table model.
 */

public class ExceptionLog extends AbstractTableModel {
    
    /**
     * In this class only Saved is sent, as the data of a listener notification after a successful
     * save.
     */
    public enum ExceptionEvent {
        ExceptionAdded, Saved
    };
    
    protected ListenerList listeners = new ListenerList();
    
    public ListenerList getListeners() {
        return listeners;
    }
    
    /**
     * Counts each non-null exception stored since startup; clear does not reset it, so it can be
     * larger than size().
     */
    protected int totalCount = 0;
    
    //
    // Recent exceptions
    //
    protected ArrayList<ExceptionRecord> exceptions = new ArrayList<ExceptionRecord>();
    /**
     * Upper limit on stored records; addException drops the oldest entries beyond it.
     */
    protected int maxSize = 200;
    protected boolean printToConsole = true;
    
    /**
     * When set, addException forwards every report to it and skips storing, console printing and
     * table updates.
     */
    protected ExceptionListener handler = null;
    
    public void setHandler(ExceptionListener rHandler) {
        handler = rHandler;
    }
    
    protected static String[] monitorFlags = null;
    
    public static String[] getMonitorFlags() {
        return monitorFlags;
    }
    
    public static void setMonitorFlags(String[] flags) {
        monitorFlags = flags;
    }
    
    /**
     * Creates the shared log on the first call and returns that same object on every later call.
     */
    static public ExceptionLog getInstance() {
        try {
            if (instance == null) {
                instance = new ExceptionLog();
            }
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    protected static ExceptionLog instance = null;
    
    protected ExceptionLog() {
    }
    
    public void clear() {
        try {
            exceptions.clear();
            // Table views are told to redraw after the list is emptied; totalCount is kept.
            fireTableDataChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public int size() {
        return exceptions.size();
    }
    
    public ExceptionRecord getException(int index) {
        try {
            // An index outside the list returns null instead of throwing.
            if (index < 0 || index >= exceptions.size()) {
                return null;
            }
            
            return exceptions.get(index);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /** Total number of exceptions added. */
    public int getTotalCount() {
        return totalCount;
    }
    
    protected void addException(Exception ex) {
        try {
            // The handler check comes before the null check, so a handler also receives null
            // exceptions.
            if (handler != null) {
                handler.onException(ex);
                return;
            }
            
            if (ex == null) {
                return;
            }
            
            totalCount++;
            
            // Inserting at index 0 keeps the newest record in row 0 of the table.
            exceptions.add(0, new ExceptionRecord(ex));
            
            if (printToConsole) {
                ex.printStackTrace();
            }
            
            // Removes from the end, which holds the oldest record, until the size is back to
            // maxSize: with maxSize 200, the 201st stored report drops the first one.
            while (exceptions.size() > maxSize) {
                exceptions.remove(exceptions.size() - 1);
            }
            
            fireTableDataChanged();
        } catch (Exception problem) {
            problem.printStackTrace();
        }
    }
    
    /**
     * Entry point for the whole package. A failure raised while reporting is printed and
     * swallowed, so it does not reach the caller as an Exception.
     */
    public static void report(Exception ex) {
        try {
            getInstance().addException(ex);
        } catch (Exception problem) {
            problem.printStackTrace();
        }
    }
    
    /**
     * When it is longer than one character, it replaces the generated file name in saveToFile.
     */
    String savePath = "";
    
    public void setSavePath(String rSavePath) {
        savePath = rSavePath;
    }
    
    /** Save the exception list to a text file. */
    public String saveToFile() {
        try {
            // With nothing stored, a dialog is shown and no file is written.
            if (exceptions.size() < 1) {
                JOptionPane.showMessageDialog(null, "No exceptions", "No exceptions to be saved", JOptionPane.INFORMATION_MESSAGE);
                return "No exceptions to be saved";
            }
            int index = 1;
            
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so 1 is added to give the usual month number in the
            // file name.
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        
            String fileName = String.format("%d_%d_%d_Version", year, month, dayOfMonth);
            String filePath = AppSettings.getDefault().homeSubDirectory("ExceptionFiles");
            String fileSpec = filePath + "/" + fileName + Integer.toString(index) + ".txt";
            // The counter starts at 1 and goes up until a name that is not an existing file is
            // found, so earlier saves on the same day are not overwritten.
            while (PecosFileUtils.isFile(fileSpec)) {
                index = index + 1;
                fileSpec = filePath + "/" + fileName + Integer.toString(index) + ".txt";
            }
            // A savePath of two or more characters takes the place of the generated name even if
            // that file exists; the name search above still runs first.
            if (savePath.length() > 1) {
                fileSpec = savePath;
            }
            
            try (BufferedWriter file = new BufferedWriter(new FileWriter(fileSpec))) {
            
            String line = "################################################################################";
            
            file.write("Flatirons\u2122 " + ChangeLog.getInstance().getDescription());
            file.newLine();
            file.newLine();
            
            file.write("Most recent exception shown first");
            file.newLine();
            
            
            for (ExceptionRecord record : exceptions) {
                file.newLine();
                file.write(line);
                file.newLine();
                
                file.write("Exception    " + record.exception.getMessage());
                file.newLine();
                file.write("Time         " + record.time);
                file.newLine();
                
                file.write("Stack information:");
                file.newLine();
                
                StackTraceElement[] trace = record.getStackTrace();
                
                for (int i = 0; i < trace.length; i++) {
                    // Each stack frame becomes one fixed-width row, right-aligned: file name in 30
                    // characters, class in 80, line number in 8 and method in 30.
                    file.write(String.format("  %30s%80s%8d%30s", trace[i].getFileName(), trace[i].getClassName(), trace[i].getLineNumber(), trace[i].getMethodName()));
                    file.newLine();
                }
            }
                        
            file.flush();
            }
            
            // Report OK
            listeners.notifyAll(this, ExceptionEvent.Saved);
            // The text returned names the file written; the catch below returns an empty string,
            // so callers can tell a failed save by that.
            return "Saved in file: " + fileSpec;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    
    //----------------------------------------------------------------------------------------------
    // AbstractTableModel: Table model of the recent exceptions.
    //----------------------------------------------------------------------------------------------
    @Override
    public int getRowCount() {
        return exceptions.size();
    }
    
    @Override
    public int getColumnCount() {
        // Column 0 is the message and column 1 is the time of recording.
        return 2;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        try {
            // Rows or columns out of range give an empty string instead of an exception.
            if (row < 0 || row >= exceptions.size()) {
                return "";
            }
            
            if (column < 0 || column >= 2) {
                return "";
            }
            
            ExceptionRecord record = exceptions.get(row);
            
            switch (column) {
                case 0:
                    // The table shows the localized message, while saveToFile writes getMessage.
                    return record.exception.getLocalizedMessage();
                    
                case 1:
                    return record.time;
            }
            
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    
    @Override
    public String getColumnName(int column) {
        try {
            switch (column) {
                case 0:
                    return "Error description";
                    
                case 1:
                    return "Time";
            }
            
            // Any column other than 0 or 1 gets this placeholder heading.
            return "bad column";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "getColumnName exception";
        }
    }
}
