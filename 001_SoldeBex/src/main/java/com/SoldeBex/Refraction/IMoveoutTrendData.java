package com.SoldeBex.Refraction;

public interface IMoveoutTrendData {
  public float getVelocity(double minOffset, double maxOffset,
      float time) throws Exception;

  /**
   * Called to get either the min or max offset picked time for 
   * a given velocity, offset range, and common offset location.
   * Note: the interface does not provide an accessor for the common
   * offset value.
   * 
   * 
   * @param minOffset - Min offset for the NMO velocity analysis.
   * @param maxOffset - Max offset for the NMO velocity analysis.
   * @param velocity - The velocity we are attempting to match the time with.
   * @param forMinOffset - if true, then we will return the time for the min offset,
   *         else we return the max offset time.
   * @return the time for a given velocity, offset range, and common offset location.
   * @throws Exception
   */
  public float getTime(double minOffset, double maxOffset, float velocity, boolean forMinOffset) throws Exception;
}
