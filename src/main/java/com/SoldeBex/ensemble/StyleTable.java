/*
 * Keeps two independent collections for display. One is a case-insensitive set of names beginning
 * with FBP_; the other is a list of marker styles looked up by name. styleFor creates a default
 * style the first time a name is requested, so setStyle needs no prior registration. styleCount
 * and getStyleAt walk the styles in creation order.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.Windows.markers.MarkerShape;
import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;

public class StyleTable
{
    /**
     * New styles start as red, size-9 X markers until setStyle changes them.
     */
    public static class Style
    {
        public String name = "";
        public java.awt.Color color = java.awt.Color.RED;
        public int size = 9;
        public MarkerShape shape = MarkerShape.X;
    }

    protected ArrayList<Style> styles = new ArrayList<Style>();
    protected ArrayList<String> names = new ArrayList<String>();
    
    public StyleTable()
    {
    }
    
    /**
     * Matches ignoring case; a null text matches nothing.
     */
    public boolean hasName(String text)
    {
        try
        {
            for (String name : names)
                if (name.equalsIgnoreCase(text))
                    return true;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
        return false;
    }
    
    public void removeName(String text)
    {
        try
        {
            // Only names with the exact upper-case FBP_ prefix are ever stored, so other text is
            // ignored.
            if (!text.startsWith("FBP_"))
                return;
            
            // Walking backwards lets remove(i) run without shifting entries not yet visited, and
            // removes every case variant of the name.
            for (int i = names.size() - 1; i >= 0; i--)
            {
                if (names.get(i).equalsIgnoreCase(text))
                {
                    names.remove(i);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    
    public void addName(String text)
    {
        try
        {
            if (!text.startsWith("FBP_"))
                return;
            
            // Duplicates are rejected ignoring case, so the first spelling added is the one kept.
            for (String name : names)
                if (name.equalsIgnoreCase(text))
                    return;
            names.add(text);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    
    public void clearNames()
    {
        names.clear();
    }

    /**
     * Returns the style whose name matches ignoring case, or appends a new default one when none
     * does. Null is returned only after a reported exception.
     */
    public Style styleFor(String name)
    {
        try
        {
            for (Style existing : styles)
                if (existing.name.equalsIgnoreCase(name))
                    return existing;
            Style style = new Style();
            styles.add(style);
            style.name = name;
            return style;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
        return null;
    }
    
    public void setStyle(String name, java.awt.Color color, int size, MarkerShape shape)
    {
        try
        {
            // styleFor creates the style if it is missing, so this also registers new names.
            Style s = styleFor(name);
            s.shape = shape;
            s.color = color;
            s.size = size;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    
    public void clearStyles()
    {
        styles.clear();
    }
    
    public int styleCount()
    {
        return styles.size();
    }
    
    /**
     * The index follows creation order. An out-of-range index throws without being reported.
     */
    public Style getStyleAt(int index)
    {
        return styles.get(index);
    }
}
