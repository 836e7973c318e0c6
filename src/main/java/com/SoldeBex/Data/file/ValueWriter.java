/*
 * Declares a sink that accepts double and string values one at a time.
 */
package com.SoldeBex.Data.file;

public interface ValueWriter {
    public void writeDouble(double value);
    public void writeString(String value);
}
