/*
 * Single callback that receives an exception so it can be handled somewhere else.
 */
package com.SoldeBex.Shared;

public interface IExceptionMonitorRedirect {
	public void addException(Exception e);
}
