/*
 * Returns a float estimate at a map position and time.
 */
package com.SoldeBex.survey;

public interface Estimator 
{
	float estimate(double x, double y, float t) throws Exception ;
	float estimate(double x, double y, float t,boolean interpolateTime) throws Exception ;
}
