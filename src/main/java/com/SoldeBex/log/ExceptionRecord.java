/*
 * Holds one caught exception together with the time it was captured, as text, and the stack trace
 * taken from it. It also serves that trace as a four-column table model, one row per frame, with
 * class, file, line number and method. ExceptionLog stores these records and reads exception, time
 * and getStackTrace when it saves them. When the trace is null, the table reports no rows and no
 * columns.
 */
package com.SoldeBex.log;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 *  ExceptionRecord.java.
 *
 * A caught exception with the time it was recorded and its stack trace.
 */

public class ExceptionRecord extends AbstractTableModel {
    
    public Exception exception;
    
    public String time;
    
    protected StackTraceElement[] stackTrace;
    
    public ExceptionRecord(Exception rEx) {
        try {
            exception = rEx;
            // The time is taken when the record is built, not when the exception was thrown, in
            // Date.toString form.
            time = new Date().toString();
            // A null exception makes this call throw; the catch prints it and the record keeps a
            // null trace, which the table methods below treat as empty.
            stackTrace = rEx.getStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }
    
    //----------------------------------------------------------------------------------------------
    // AbstractTableModel: Table model of the stack trace.
    //----------------------------------------------------------------------------------------------
    @Override
    public int getRowCount() {
        // A missing trace means an empty table rather than an exception from the view.
        if (stackTrace == null) {
            return 0;
        }
        return stackTrace.length;
    }
    
    @Override
    public int getColumnCount() {
        if (stackTrace == null) {
            return 0;
        }
        return 4;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        try {
            if (stackTrace == null) {
                return "";
            }
            
            // Rows outside the trace and columns outside 0 to 3 give an empty string instead of
            // throwing.
            if (row < 0 || row >= getRowCount()) {
                return "";
            }
            
            if (column < 0 || column >= 4) {
                return "";
            }
            
            if (column == 0) {
                return stackTrace[row].getClassName();
            }
            
            if (column == 1) {
                return stackTrace[row].getFileName();
            }
            
            if (column == 2) {
                // The line number is turned into text as it is; StackTraceElement uses negative
                // values when the line is not available.
                return Integer.toString(stackTrace[row].getLineNumber());
            }
            
            if (column == 3) {
                return stackTrace[row].getMethodName();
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
            if (column == 0) {
                return "Class name";
            }
            
            if (column == 1) {
                return "File name";
            }
            
            if (column == 2) {
                return "Line number";
            }
            
            if (column == 3) {
                return "Method name";
            }
            
            // Any column other than 0 to 3 gets this placeholder heading.
            return "bad column";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "getColumnName exception";
        }
    }
}
