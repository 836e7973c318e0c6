package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements 
Serializable{
  private static int[] locationFlags;

	static {
  if(getLocationFlags()!=null)
    setLocationFlags(new int[4]);
}
	ArrayList<BranchAssignmentEntry> entries;
  double xPosition;
  double yPosition;

  /**
   * Constructor for the BranchAssignmentLocation Class
   * 
   * @param xPosition
   *          X position of the shot point
   * @param yPosition
   *          Y position of the shot point
   */
  public BranchAssignmentLocation(double xPosition, double yPosition)
  {
    int[] flags = getLocationFlags();
    this.entries = new ArrayList<BranchAssignmentEntry>();
    
    this.xPosition = xPosition;
    this.yPosition = yPosition;

    if(ExceptionMonitor.getMonitorFlags()==null)
      setLocationFlags(new int[5]);
  }

  /**
   * Retrieve the list of BranchAssignmentEntry
   * 
   * @return ArrayList<BranchAssignmentEntry> of branch assignments
   */
  public ArrayList<BranchAssignmentEntry> getEntries()
  {
    return this.entries;
  }

  /**
   * Add a new branch assignment to the list
   * 
   * @param entry
   *          New branch assignment
   */
  public void addBranchAssignmentEntry(BranchAssignmentEntry entry)
  {
    this.entries.add(entry);
    return;
  }

  /**
   * Retrieve the number of branch assignments for the shot point
   * 
   * @return The number of branch assignments for the shot point
   */
  public int getEntryCount()
  {
    return this.entries.size();
  }

  /**
   * Retrieve the branch assignment for the ith branch
   * 
   * @param i
   *          Index of the branch(layer) to retrieve
   * @return The branch assignemnt for the ith branch
   */
  public BranchAssignmentEntry getEntry(int i)
  {
    return this.entries.get(i);
  }

  /**
   * Retrieve the X position for the shot point
   * 
   * @return The X position for the shot point
   */
  public double getX()
  {
    return this.xPosition;
  }

  /**
   * Retrieve the Y position for the shot point
   * 
   * @return The Y position for the shot point
   */
  public double getY()
  {
    return this.yPosition;
  }

  public static void setLocationFlags(int[] flags)
{
locationFlags = flags;
}
public static int[] getLocationFlags()
{
return locationFlags;
}
}
