/*
 * Callback contract for reporting progress: overall and sub-task percentages, a description, three
 * message levels, and a time and memory refresh.
 */
package com.SoldeBex.Windows.Shared;

public interface IProgressMonitor
{
	public void setPercentDone(double percent);
	public void setSubTaskPercentDone(double percent);
	public void setDescription(final String d);
	public void setMessage_Level1(final String m);
	public void setMessage_Level2(final String m);
	public void setMessage_Level3(final String m);
	public void updateTimeAndMemory();
}
