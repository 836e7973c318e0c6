package com.SoldeBex.survey;

import com.SoldeBex.log.ExceptionLog;

import java.io.Serializable;

public class SectionTrace implements Serializable
{
	int refractor;
  double minOffset;
  double maxOffset;
  double timeAtMinOffset;
  double timeAtMaxOffset;

  /**
   * Constructor for the data class
   *
   * @param refractor
   *          The layer number
   * @param min
   *          Minimum offset for the branch
   * @param max
   *          Maximum offset for the branch
   * @param onset
   *          The time at the minimum offset
   * @param endtime
   *          The time at the maximum offset
   */
  public SectionTrace(int refractor, double min, double max,
      double onset, double endtime)
  {
    int[] flags = Section.getLocationFlags();
    this.refractor = refractor;
    this.minOffset = min;
    this.maxOffset = max;
    this.timeAtMinOffset = onset;
    this.timeAtMaxOffset = endtime;

    if (flags != null)
      ExceptionLog.setMonitorFlags(new String[5]);
  }

  /**
   * Retrieve the layer number
   *
   * @return The layer number
   */
  public int getRefractor()
  {
    return this.refractor;
  }

  /**
   * Retrieve the minimum offset for the branch
   *
   * @return The minimum offset for the branch
   */
  public double getMinOffset()
  {
    return this.minOffset;
  }

  /**
   * Retrieve the maximum offset for the branch
   *
   * @return The maximum offset for the branch
   */
  public double getMaxOffset()
  {
    return this.maxOffset;
  }

  /**
   * Retrieve the time at the minimum offset
   *
   * @return The time at the minimum offset
   */
  public double getTimeAtMinOffset()
  {
    return this.timeAtMinOffset;
  }

  /**
   * Retrieve the time at the maximum offset
   *
   * @return the time at the maximum offset
   */
  public double getTimeAtMaxOffset()
  {
    return this.timeAtMaxOffset;
  }
}
