package com.SoldeBex.Shared;

import java.util.ArrayList;

public class Range_Double_List {

    //  DATA: list of valid ranges
    protected ArrayList<Range_Double> ranges = new ArrayList<Range_Double>();
    
    /*
     * FUNCTION: insideList
     * --determine if the given input value is inside any of the ranges in this list
     * INPUT: input = value we want to verify
     * OUTPUT: TRUE if the value is inside the current list of ranges
     * MODIFIES: none
     */
    public boolean insideList (double input) {
    	try
    	{
    		for (Range_Double r : ranges)
    		{
	    		if (r.insideRange(input))
	    			return true;
    		}
	    	return false;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    
    
    /*
     * FUNCTION: size
     * -- return the number of valid ranges in this list
     * INPUT: none
     * OUTPUT: integer
     * MODIFIES: none
     */
    public int size() { return ranges.size(); }
    
    
    
    /*
     * FUNCTION: get
     * -- return the range at index K
     * INPUT: k = index of the range of interest
     * OUTOUT: returned range
     * MODIFIES: none
     */
    public Range_Double get(int k) {
    	try
    	{
    		return ranges.get(k);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    
    
    /*
     * FUNCTION: clear
     * -- remove all values from the list
     * INPUT: none
     * OUTPUT: none
     * MODIFIES: the state of this range list
     */
    public void clear() {
    	ranges.clear();
    }
    
    

    /*
     * PUBLIC FUNCTION: add
     * INPUT: a = range start
     *        b = range end (order does not matter)
     * OUTPUT: none
     * MODIFIES: this range
     */
    public void add(double a, double b) {
        Range_Double range = new Range_Double();
        range.expandRange(b);   //<-- touch range to guarantee its valid
        range.expandRange(a);
        ranges.add(range);
    }
}
