/*
 * Holds an ordered list of section traces between a start and an end value. locationFlags is
 * static, so it is one array shared by every section.
 */
package com.SoldeBex.survey;

import java.util.ArrayList;

public class Section implements java.io.Serializable
{
	ArrayList<SectionTrace>traces=new ArrayList<SectionTrace>();
	public ArrayList<SectionTrace>getTraces(){return traces;}
	/**
	 * Traces are kept in insertion order, and getTrace indexes that order.
	 */
	public void addTrace(SectionTrace trace){traces.add(trace);}
	public int getTraceCount(){return traces.size();}
	public SectionTrace getTrace(int traceIndex){return traces.get(traceIndex);}
	
	
	static int[] locationFlags;
	public static int[] getLocationFlags(){return locationFlags;}
	public double getStart(){return start;}
	public double getEnd(){return end;}
	double start;
	double end;
	public Section(double start,double end)
	{
		this.start=start;
		this.end=end;
	}
}
