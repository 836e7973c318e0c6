/*
 * Splits one trace gather into labelled subsets. setGather sets the source and clears existing
 * groups. One of groupNone, groupByCount or groupByHeader then rebuilds groups and description;
 * each starts from an empty list and leaves it empty when no gather is set. getLabel reads a
 * group's label by position.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;

public class TraceGrouping 
{
    /**
     * key holds the header value for groups from groupByHeader and stays -999 otherwise.
     */
    public class Group
    {
        public TraceEnsemble gather = null;
        public String label = "";
        public int key = -999;
    }
    
    protected TraceEnsemble gather = null;
    public ArrayList<Group> groups = new ArrayList<Group>();
    public String description = "";
    
    
    /**
     * A bad index is reported and yields the text "error" instead of throwing.
     */
    public String getLabel(int index)
    {
        try 
        {
            return groups.get(index).label;
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
        }
        return "error";
    }

    public TraceGrouping()
    {
    }
    
    public void groupNone() throws Exception
    {
        try 
        {
            description = "Grouping off";
            groups.clear();
            if (gather == null)
                return;
            
            Group grp = new Group();
            grp.gather = gather;
            grp.label = "All traces";
            groups.add(grp);            
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    public void groupByCount(int count) throws Exception
    {
        try 
        {
            description = "Count";
            groups.clear();
            if (gather == null)
                return;
                        
            // The count is clamped to the range 10 to 1000: 5 becomes 10, 5000 becomes 1000, and
            // 25 stays 25.
            count = Math.max(10, count);
            count = Math.min(1000, count);
            
            for (int i = 0; i < gather.getUsedTraceCount(); i += count)
            {
                Group grp = new Group();
                grp.gather = TraceOps.sliceTraces(gather, i, count);
                // Labels are 1-based and inclusive and use the slice's actual size. Example: 45
                // traces with count 20 give 1-20, 21-40 and, if the last slice holds 5 traces,
                // 41-45.
                grp.label = new StringBuilder().append(Integer.toString(i + 1)).append("-").append(Integer.toString(i + grp.gather.getUsedTraceCount())).toString();
                groups.add(grp);
            }            
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
            throw ex;
        } 
    }
    
    public void groupByHeader(String category, String name) throws Exception
    {
        try 
        {
            description = category + ":" + name;
            groups.clear();
            if (gather == null)
                return;
            
            // Group order follows the order of the values TraceOps returns.
            ArrayList<Integer> values = TraceOps.getDistinctHeaderValues(gather, category, name);
            
            if (values.size() < 1)
                return;
            
            for (int k : values)
            {
                Group grp = new Group();
                grp.key = k;
                grp.gather = TraceOps.selectTracesByHeader(gather, category, name, k);
                // The label shows the value and its trace count, e.g. value 101 with 48 traces
                // gives "101  (48)".
                grp.label = String.format("%d  (%d)", k, grp.gather.getUsedTraceCount());
                groups.add(grp);
            }
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
            throw ex;
        }                 
    }
    
    public TraceEnsemble getGather() 
    {
        return gather;
    }

    public void setGather(TraceEnsemble g) 
    {
        try 
        {
            // Groups built from a previous gather are dropped, so no group refers to the old
            // source.
            groups.clear();
            this.gather = g;
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
        } 
    }

}
