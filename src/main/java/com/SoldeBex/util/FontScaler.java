/*
 * Changes the font size of an AWT component and, on request, of every component nested in it. The
 * five-argument applyFontSize does the work and the other overloads forward to it. Unless
 * fontNoPref is true, the size change comes from AppSettings, not from the caller. A recursive
 * pass gives every nested component the font computed at the top.
 */
package com.SoldeBex.util;

import com.SoldeBex.log.AppSettings;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

/**
 * Sets the font size of a component and, optionally, of all the
 * components it contains.
 */
public class FontScaler {

    public static void applyFontSize(Component component, int sizeChange, boolean fontNoPref) {

        try {
            FontScaler.applyFontSize(component, sizeChange, null, false, fontNoPref);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
    public static void applyFontSize(Component component, int sizeChange) {

        try {
            // Because fontNoPref ends up false on this path, the sizeChange passed here is
            // replaced by the settings value.
            FontScaler.applyFontSize(component, sizeChange, null, false);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
    public static void applyFontSize(Component componentTree, int sizeChange, Font font, boolean recursive, boolean fontNoPref) {
        try {
            // take the size change from the settings unless told otherwise
            if (!fontNoPref) {
                AppSettings prefs = AppSettings.getDefault();
                sizeChange = prefs.fontSize;
            }
            
            if (componentTree == null) {
                return;
            }
          
            Font f = font;
            if (f == null) {
                f = componentTree.getFont();
                // The new size is relative to the component's current font: for example, size 12
                // with a sizeChange of 2 gives 14.
                f = new Font(f.getName(), f.getStyle(), f.getSize() + sizeChange);
            }
            componentTree.setFont(f);
        
            if (!recursive)
                return;
        
            if (componentTree instanceof Container) {
                Component[] components = ((Container) componentTree).getComponents();
                if (components != null) {
                    for (Component component : components) {
                        
                        // Each child receives f itself, so it takes the parent's font instead of
                        // adding sizeChange to its own size again.
                        FontScaler.applyFontSize(component, sizeChange, f, true);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
    public static void applyFontSize(Component componentTree, int sizeChange, Font font, boolean recursive) {
        try {
            FontScaler.applyFontSize(componentTree, sizeChange, font, recursive, false);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
}
