package com.SoldeBex.Data;

/*
 * Uniform access to a stream of values from a data source.
 */
public interface Cursor2<E> {

    /**
     * The traversal methods declare Exception; the accessors below do not.
     */
    public boolean hasNext() throws Exception;

    public E next() throws Exception;

    public void reset() throws Exception;

    public boolean isValid();

    /*
     * Turns this cursor's use on or off.
     */
    public void setEnabled(boolean en);

    // label of this cursor
    public String getLabel();

    // weight of this data source
    public double getWeight();
  
}
