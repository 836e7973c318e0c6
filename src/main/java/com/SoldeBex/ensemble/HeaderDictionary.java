/*
 * Maintains an ordered registry of header fields, each identified by a category and a name, with a
 * data type, a slot index and a size. Most lookups compare category and name ignoring case.
 * Callers register fields through addEntry or addEntryWithSize, which return the slot index, and
 * later resolve names to slots with indexOf, findIndex or positionOf, or list them by category.
 * archiveEntries empties the live list into an archive, so that a later addition of the same field
 * with the same type revives the old entry instead of creating a new one. copy builds a fresh
 * dictionary whose entries keep the source's indices, and matchesDictionary checks that two
 * dictionaries map the same fields to the same indices.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class HeaderDictionary implements Serializable
{
    
    /**
     * One registered header field. index is the slot value handed back to callers. It starts at a
     * sentinel and is set by the constructors, by addEntryWithSize when an archived entry is
     * revived, and by the copying HeaderDictionary constructor.
     */
    public static class Entry implements Serializable
    {
        public String category;
        public String name;
        public DataType type;
        public int index = -999999;
        public DataType altType;
        public int defaultIndex = -999;
        public int size = 1;
        
        //<editor-fold defaultstate="collapsed" desc="Constructor">
        public Entry(String cat, String n, DataType t, int i)        
        {
            category = cat;
            name = n;
            type = t;      
            index = i;
            int test = 0;
            if (name.equals("3DM_YCORD") || name.equals("NN_NORM_CONST"))
                test++;

            if (test==0)
                test++;
        }
 
        public Entry(String cat, String n, DataType t, int i, int s)        
        {
            category = cat;
            name = n;
            type = t;    
            index = i;
            size = s;
            int test = 0;
            if (name.equals("3DM_YCORD") || name.equals("NN_NORM_CONST"))
                test++;

            if (test==0)
                test++;
        }
        //</editor-fold>
 
        public Entry copy()
        {
            // Carries over category, name, type, index and size; altType and defaultIndex take
            // their field defaults in the new object.
            return new Entry(category, name, type, index, size);
        }
    }
    
    protected ArrayList<Entry> entries = new ArrayList<Entry>();  
    protected ArrayList<Entry> archivedEntries = new ArrayList<Entry>();  
        
    //<editor-fold defaultstate="collapsed" desc="Constructor">
    public HeaderDictionary()
    {         
    }
    
    /**
     * Builds new Entry objects for the fields in es, which first receive positions 0, 1, 2 and so
     * on. It then overwrites each one's index with the index dict reports for the same category
     * and name, so slot numbers keep their meaning across the copy. Fields repeated in es
     * (ignoring case) collapse into one entry. A field missing from dict makes indexOf throw,
     * which is reported and rethrown.
     */
    protected HeaderDictionary(HeaderDictionary dict, ArrayList<Entry> es) throws Exception
    {
        try
        {
            for (Entry e : es)
                addEntryWithSize(e.category, e.name, e.type, e.size);                        
            for (Entry e : entries) 
                e.index = dict.indexOf(e.category, e.name);    
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
            throw ex;
        }        
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    public int size()
    {
        return entries.size();
    }
    
    /**
     * Prints the position, category, name and type of each entry to standard output. An exception
     * is reported and its stack trace printed rather than propagated.
     */
    public void printEntries()
    {
        try
        {
        for (int i = 0; i < entries.size(); i++)
        {
            Entry e = getEntry(i);
            System.out.println("Dictionary entry: " + i + ", " + e.category + ", " + e.name + ", " + e.type);
        }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Looks up by list position, not by stored index. An out-of-range position is reported and
     * rethrown.
     */
    public Entry getEntry(final int index) throws Exception
    {
        try 
        {
            return entries.get(index);
        } 
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    /**
     * Put all entries into archive box.  Dictionary will become empty.
     */
    public void archiveEntries()
    {
        try
        {
            // Any earlier archive is discarded first, so only the most recently archived set can
            // be revived by addEntryWithSize. Archived entries keep their old index values until
            // they are revived.
            archivedEntries.clear();
            for (Entry entry : entries)
                archivedEntries.add(entry);
            entries.clear();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    
    public HeaderDictionary copy() throws Exception
    {
        try
        {
            // Passing this as the index source means each copied entry keeps the index it has
            // here, even where indices differ from list positions.
            return new HeaderDictionary(this, entries);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    /**
     * Two dictionaries match when each contains every category and name of the other (ignoring
     * case) and both give it the same index; types and sizes are not compared. A null argument or
     * any exception gives false. Example: Shot:Easting at index 0 here and SHOT:easting at 0 in
     * dict match, but not if dict gives it 1.
     */
    public boolean matchesDictionary(HeaderDictionary dict)
    {
        try 
        {
            if (dict == null)
                return false;
            
            ArrayList<HeaderDictionary.Entry> rdes = getEntries();
            HeaderDictionary rdics = dict;
            
            for (Entry rde : rdes)
            {
                if (!rdics.containsEntry(rde.category, rde.name))
                    return false;                
                if (rdics.indexOf(rde.category, rde.name) != indexOf(rde.category, rde.name))
                    return false;                                
            }
            // This second pass catches fields present only in dict, which the first pass cannot
            // see.
            for (Entry rdic : rdics.getEntries())
            {
                if (!containsEntry(rdic.category, rdic.name))
                    return false;
                if (dict.indexOf(rdic.category, rdic.name) != indexOf(rdic.category, rdic.name))
                    return false;                
            }
            return true;    
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
        }
        return false;
    }
    
    //</editor-fold>
    protected ArrayList<Entry> getEntries()
    {
        // Returns the live list, so changes made by a caller alter this dictionary.
        return entries;
    }
    
    /**
     * Category comparison here is case-sensitive, unlike containsEntry and indexOf, so "shot" does
     * not find entries stored under "Shot". Results keep list order and share the Entry objects.
     */
    public ArrayList<Entry> findEntries(String category) throws Exception
    {
        try
        {
            ArrayList<Entry> es = new ArrayList<Entry>();
            for (Entry e : entries)
                if (category.equals(e.category))
                    es.add(e);
            return es;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Category must match exactly, while the prefix test upper-cases both sides, so "ea" matches
     * "Easting". Names are returned sorted.
     */
    public ArrayList<String> namesWithPrefix(final String category, final String prefix) throws Exception
    {
        try
        {
            ArrayList<String> names = new ArrayList<String>();
            String PREFIX = prefix.toUpperCase();
            for (Entry e : entries)
                if (category.equals(e.category) && e.name.toUpperCase().startsWith(PREFIX))
                    names.add(e.name);
            Collections.sort(names);
            return names;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    /**
     * Uses the same exact category match as findEntries, returning only the names, sorted.
     */
    public ArrayList<String> namesIn(final String category) throws Exception
    {
        try
        {
            ArrayList<String> names = new ArrayList<String>();            
            for (Entry e : entries)
                if (category.equals(e.category))
                    names.add(e.name);
            Collections.sort(names);
            return names;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
     
    /**
     * The category "Trace" is matched ignoring case, but the "FBP_" prefix must match exactly.
     */
    public ArrayList<String> traceNames() throws Exception
    {
        try
        {
            ArrayList<String> names = new ArrayList<String>();            
            for (Entry e : entries)
                if (e.category.equalsIgnoreCase("Trace") && e.name.startsWith("FBP_"))
                    names.add(e.name);
            Collections.sort(names);
            return names;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    public ArrayList<String> categories() throws Exception
    {
        try 
        {
            ArrayList<String> categories = new ArrayList<String>();
            // Distinct categories are tracked by exact string, so "Shot" and "shot" are both
            // listed; every spelling of "Kill" is left out.
            HashMap<String,String> dict = new HashMap<String,String>();
            for (Entry e : entries)
            {
                if (e.category.equalsIgnoreCase("Kill"))
                    continue;
                if (dict.containsKey(e.category))
                    continue;
                dict.put(e.category, e.category);
                categories.add(e.category);
            }
            Collections.sort(categories);
            return categories;
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
            throw ex;
        } 
    }
   
    public boolean containsEntry(final String category, final String name) throws Exception
    {
        try
        {
            // A null category or name yields false instead of an exception.
            if (category == null || name == null)
                return false;

            for (Entry e : entries)
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                    return true;
            return false;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    /**
     * Registers a one-slot field; see addEntryWithSize for how the index is chosen.
     */
    public int addEntry(final String category, final String name, final DataType type) throws Exception
    {

        return addEntryWithSize(category, name, type, 1);
    }
 
    /**
     * Returns a slot index for the field, chosen in three steps. First, a live entry with the same
     * category and name (ignoring case) is returned as is, and the requested type and size are
     * ignored. Otherwise an archived entry of the same type is moved back to the live list.
     * Otherwise a new entry is appended. An empty category or name throws, and the exception is
     * reported and rethrown.
     */
    public int addEntryWithSize(String category, String name, final DataType type, final int size) throws Exception
    {
        try 
        {
            if (type == DataType.Long)
                category = category;
            if (category.length() < 1 || name.length() < 1)
                throw new Exception("Invalid names");
                
            for (Entry e : entries)
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                    return e.index;
            
            // can we reuse archived items?
            for (Entry e : archivedEntries)
            {
                // An archived entry with the same name but a different type is skipped and stays
                // archived, so a new entry is created for the new type.
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                {
                    // reuse only if the type matches
                    if (type != e.type)
                        continue;
                    
                    // A revived entry gets the live count as its index and keeps its archived
                    // size, not the requested one. Example: with 4 live entries it becomes index
                    // 4.
                    e.index = entries.size();
                    entries.add(e);
                    // The list is modified inside the for-each, but return follows at once, so
                    // iteration never continues over the changed list.
                    archivedEntries.remove(e);
                    return e.index;
                }
            }
            
                
            // The index is the current live count, e.g. 7 live entries give the new field index 7.
            Entry newEntry = new Entry(category, name, type, entries.size(), size);           
            entries.add(newEntry);
            return newEntry.index;
        } 
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    /**
     * Throws when no live entry matches; archived entries are not searched.
     */
    public DataType typeOf(final String category, final String name) throws Exception
    {
        try
        {
            for (Entry e : entries)
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                    return e.type;
            throw new Exception("entry does not exist");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    
    /**
     * Returns the stored index, which can differ from the list position after copying from a
     * dictionary with other indices; positionOf gives the position. A missing field throws after
     * being reported.
     */
    public int indexOf(final String category, final String name) throws Exception
    {
        try
        {
            for (Entry e : entries)
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                    return e.index;
            throw new Exception("entry does not exist");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    } 
    
    /**
     * Returns where the entry sits in the live list, which is the position getEntry expects.
     */
    public int positionOf(final String category, final String name) throws Exception
    {
        try
        {
            for (int i = 0; i < entries.size(); i++)
            {
                final Entry e = entries.get(i);
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                    return i;
            }           
            throw new Exception("entry does not exist");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
        
    }
    
    /**
     * Runs the same search as indexOf but returns -9999 for a missing field instead of throwing,
     * so absence can be tested without catching.
     */
    public int findIndex(final String category, final String name) throws Exception
    {
        try
        {
            for (Entry e : entries)
                if (category.equalsIgnoreCase(e.category) && name.equalsIgnoreCase(e.name))
                    return e.index;
            return -9999;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
  
}
