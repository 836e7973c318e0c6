/*
 * Holds a record's name, active flag, count, long values, index array and DataTable header behind
 * read accessors. Here prepare does nothing and isInRange answers true for any arguments. Defaults
 * are count 0, active false and ready true.
 */
package com.SoldeBex.base;

import com.SoldeBex.Data.DataTable;

public class Record {
  protected String name;
  public String getName() { return name; }
  public void setName(String v) {
  }
  protected boolean active = false;
  public boolean isActive() { return active; }

  protected int count = 0;
  protected long[] values;
  public int[] indices;

  public int getCount() {
    return count;
  }
  public long[] getValues() {
    return values;
  }
  protected boolean ready = true;
  protected DataTable header;

  public DataTable getHeader() {
    return header;
  }
  
  protected void prepare() throws Exception {

  }

  public boolean isInRange(int minIndex, int maxIndex, int trace) throws Exception { return true; }

}
