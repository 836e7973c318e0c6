package com.SoldeBex.log;

/**
 *  ExceptionListener.java.
 *
 * Receives exceptions reported to the exception log, in place of the log's own handling.
 */
public interface ExceptionListener {
    /**
     * Called for every ExceptionLog report, null included, while registered as its handler.
     */
    public void onException(Exception ex);
}
