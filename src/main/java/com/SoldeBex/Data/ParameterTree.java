/*
 * Stores named settings in typed maps (plain string values, string lists, int and float arrays,
 * colors and nested subtrees) and writes them to and reads them from XML elements or files. Every
 * scalar type (int, long, double, boolean, date) is kept as text in one shared string map and
 * parsed again on each read. Typed setters also record the key in a per-type key set, and the
 * getters with a default store that default, so reading a missing key adds it. Saving writes the
 * sections as XML, and a tree saved to a file is loaded back by loadFromFile.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.XmlUtil;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Hierarchical key/value store: string values, string lists,
 * int and float arrays, colors and nested subtrees, saved as XML.
 */
public class ParameterTree implements Serializable {

    /**
     * Indents four spaces per depth level and prints the string values, then each string list,
     * then recurses into each subtree with depth + 1; colors and arrays are not printed.
     */
    public void printTree(int depth) {
        try {
            String tabs = "";
            for (int i = 0; i < depth; i++) {
                tabs += "    ";
            }
            System.out.println("    ");
            System.out.println(tabs + "Tree output:");
            for (String key : values.keySet()) {
                System.out.println(tabs + "(key, val) = " + key + "," + values.get(key));
            }
            for (String listname : stringLists.keySet()) {
                ArrayList<String> slist = stringLists.get(listname);
                System.out.println(tabs + "StringList: " + listname);
                for(String s:slist){
                    System.out.println(tabs + "    "+ s);
                }
            }
            for (String key : trees.keySet()) {
                System.out.println(tabs + "Begin tree.print() for key = " + key);
                trees.get(key).printTree(depth + 1);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Builds a new tree entry by entry: strings and colors are put again, each string list is
     * copied into a new list, and each subtree is copied recursively, so edits to the copy's lists
     * or subtrees do not reach this tree. If anything throws, the error is reported and an empty
     * tree is returned.
     */
    public ParameterTree copy() {
        try {
            ParameterTree ret = new ParameterTree();
            for (String key : values.keySet()) {
                ret.putString(key, values.get(key));
            }
            for (String key : colors.keySet()) {
                ret.setColor(key, colors.get(key));
            }
            for (String key : stringLists.keySet()) {
                ArrayList<String> slist = stringLists.get(key);
                ArrayList<String> newStrings = new ArrayList<>();
                for(String str:slist){
                    newStrings.add(str);
                }
                ret.setStringList(key, newStrings);
            }
            for (String key : trees.keySet()) {
                ret.setTree(key, trees.get(key).copy());
            }
            return ret;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return new ParameterTree();
        }
    }
    ////////////////////////////////////
    // values, as strings
    protected HashMap<String, String> values = new HashMap<>();
    /**
     * Each set records the keys written by one typed setter; none of the setters removes a key
     * from the other sets, so a key written first as an int and then as a double appears in both.
     */
    protected HashSet<String> stringKeys = new HashSet<>();
    protected HashSet<String> intKeys = new HashSet<>();
    protected HashSet<String> longKeys = new HashSet<>();
    protected HashSet<String> doubleKeys = new HashSet<>();
    protected HashSet<String> booleanKeys = new HashSet<>();
    protected HashSet<String> dateKeys = new HashSet<>();
    protected HashSet<String> colorKeys = new HashSet<>();

    /**
     * These getters return the live sets and key views, so adding to or removing from them changes
     * this tree.
     */
    public Set<String> getIntKeys() {
        return intKeys;
    }

    public Set<String> getLongKeys() {
        return longKeys;
    }

    public Set<String> getDoubleKeys() {
        return doubleKeys;
    }

    public Set<String> getStringKeys() {
        return stringKeys;
    }

    public Set<String> getStringListKeys() {
        return stringLists.keySet();
    }
    
    public Set<String> getBooleanKeys() {
        return booleanKeys;
    }

    public Set<String> getDateKeys() {
        return dateKeys;
    }

    public Set<String> getColorKeys() {
        return colorKeys;
    }

    public Set<String> getIntArrayKeys() {
        return intArrays.keySet();
    }

    public Set<String> getFloatArrayKeys() {
        return floatArrays.keySet();
    }

    /**
     * Returns a new list of the string-map keys in HashMap order, so changes to the list do not
     * touch the map; null only if the copy fails.
     */
    public ArrayList<String> getKeys() {
        try {
            ArrayList<String> ret = new ArrayList<>();
            for (String key : values.keySet()) {
                ret.add(key);
            }
            return ret;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return null;
        }
    }

    /**
     * An empty key throws "Bad key", and a null key throws a NullPointerException from
     * key.length(); either one is reported and rethrown.
     */
    public boolean hasKey(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            return values.containsKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Stores the value through putString and then marks the key as a plain string; if putString
     * throws, the key is not added to stringKeys.
     */
    public void setString(String key, String X) throws Exception {
        putString(key, X);
        stringKeys.add(key);
    }

    /**
     * Rejects a null value first, then an empty key, and replaces any existing entry; it adds
     * nothing to the typed key sets, so load and the typed setters build on it.
     */
    public void putString(String key, String obj) throws Exception {
        try {
            if (obj == null) {
                throw new Exception("obj == null");
            }
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (values.containsKey(key)) {
                values.remove(key);
            }
            values.put(key, obj);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Unlike getStringOrDefault, a missing key throws "Key not present" rather than being added.
     */
    public String getString(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            if (!values.containsKey(key)) {
                throw new Exception("Key not present");
            }

            return values.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * When the key is missing, the default is stored in the map and returned, so later getString
     * calls find it; an empty default is stored as "Not set" instead, and the key is not added to
     * stringKeys.
     */
    public String getStringOrDefault(String key, String default_val) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            // default
            if (!values.containsKey(key)) {

                // TODO: error check
                if (default_val.length() < 1) {
                    default_val = "Not set";
                }

                values.put(key, default_val);
            }

            return values.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Stores the current time as text in Date.toString form and marks the key as a date.
     */
    public void setDate(String key) throws Exception {
        try {
            Date date = new Date();
            putString(key, date.toString());
            dateKeys.add(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Passes straight to hasKey, reporting and rethrowing what it throws.
     */
    public boolean hasKey2(String key) throws Exception {
        try {
            return hasKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Stored as "true" or "false" by Boolean.toString.
     */
    public void setBoolean(String key, boolean X) throws Exception {
        try {
            putString(key, Boolean.toString(X));
            booleanKeys.add(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
     * text, such as "1" or "yes", reads as false instead of throwing.
     */
    public boolean getBoolean(String key) throws Exception {
        try {
            return Boolean.parseBoolean(getString(key));
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A missing key gets "true" or "false" stored through getStringOrDefault before it is parsed.
     */
    public boolean getBooleanOrDefault(String key, boolean default_value) throws Exception {
        try {
            return Boolean.parseBoolean(getStringOrDefault(key, Boolean.toString(default_value)));
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public boolean hasKey3(String key) throws Exception {
        try {
            return hasKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Written with Integer.toString, so getIntOrDefault can parse it back with Integer.parseInt.
     */
    public void setInt(String key, int X) throws Exception {
        try {
            putString(key, Integer.toString(X));
            intKeys.add(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Parsing as a double lets values written by setDouble be read too; the cast truncates toward
     * zero, so "3.7" gives 3 and "-3.7" gives -3.
     */
    public int getInt(String key) throws Exception {
        try {
            // allow casting double to int?
            double X = Double.parseDouble(getString(key));
            return (int) X;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A stored "150" with bounds 0 and 100 returns 100, but the stored text stays "150"; any
     * failure, such as the text "2.5" that parseInt rejects, returns defaultVal without reporting.
     */
    public int getIntClamped(String key, int defaultVal, int minVal, int maxVal) throws Exception {
        try {
            int X = Integer.parseInt(getStringOrDefault(key, Integer.toString(defaultVal)));
            return Math.min(Math.max(X, minVal), maxVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Uses Integer.parseInt, so a stored "3.0" from setDouble throws a NumberFormatException here,
     * while getInt would return 3.
     */
    public int getIntOrDefault(String key, int default_value) throws Exception {
        try {
            return Integer.parseInt(getStringOrDefault(key, Integer.toString(default_value)));
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Reads the int (storing the default when the key is missing), shows it in the text field and
     * returns it; text typed into the field later is not written back by this call.
     */
    public int bindIntField(JTextField control, String key, int default_value) throws Exception {
        try {
            int X = Integer.parseInt(getStringOrDefault(key, Integer.toString(default_value)));
            control.setText(Integer.toString(X));
            return X;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public boolean hasKey4(String key) throws Exception {
        try {
            return hasKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Written with Long.toString and marked as a long.
     */
    public void setLong(String key, long X) throws Exception {
        try {
            putString(key, Long.toString(X));
            longKeys.add(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Goes through Double.parseDouble like getInt, so "12.9" reads as 12.
     */
    public long getLong(String key) throws Exception {
        try {
            // allow casting double to long?
            return (long) Double.parseDouble(getString(key));
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public boolean hasKey5(String key) throws Exception {
        try {
            return hasKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Double.toString writes values such as "0.5" or "1.0E10", which Double.parseDouble reads
     * back.
     */
    public void setDouble(String key, double X) throws Exception {
        try {
            putString(key, Double.toString(X));

            doubleKeys.add(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public double getDouble(String key) throws Exception {
        try {
            return Double.parseDouble(getString(key));
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A missing key gets the default stored as its Double.toString text before it is parsed.
     */
    public double getDoubleOrDefault(String key, double default_value) throws Exception {
        try {
            return Double.parseDouble(getStringOrDefault(key, Double.toString(default_value)));
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Unlike getIntClamped, an out-of-range value is written back: a stored "-2.5" with minVal 0
     * returns 0.0 and the map then holds "0.0". A missing key first stores defaultVal, which is
     * clamped in turn.
     */
    public double getDoubleClamped(String key, double defaultVal, double minVal, double maxVal) throws Exception {
        try {
            double X = Double.parseDouble(getStringOrDefault(key, Double.toString(defaultVal)));
            if (X < minVal) {
                X = minVal;
                putString(key, Double.toString(X));
            }
            if (X > maxVal) {
                X = maxVal;
                putString(key, Double.toString(X));
            }
            return X;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Same flow as bindIntField, with the text field showing the Double.toString form, e.g. "5.0"
     * for a default of 5.
     */
    public double bindDoubleField(JTextField control, String key, double default_value) throws Exception {
        try {
            double X = Double.parseDouble(getStringOrDefault(key, Double.toString(default_value)));
            control.setText(Double.toString(X));
            return X;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }
    ////////////////////////////////////////
    // String lists

    protected HashMap<String, ArrayList<String>> stringLists = new HashMap<>();

    public boolean hasStringList(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            return stringLists.containsKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show up in this tree
     * and in what writeXml writes.
     */
    public void setStringList(String key, ArrayList<String> obj) throws Exception {
        try {
            if (obj == null) {
                throw new Exception("obj == null");
            }
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (stringLists.containsKey(key)) {
                stringLists.remove(key);
            }
            stringLists.put(key, obj);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A missing key gets a new empty list stored and returned, so the caller can add to the result
     * in place; load relies on this.
     */
    public ArrayList<String> getStringList(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            if (!stringLists.containsKey(key)) {
                stringLists.put(key, new ArrayList<>());
            }

            return stringLists.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    //////////////////////////////////////////////
    // int arrays
    protected HashMap<String, int[]> intArrays = new HashMap<>();

    public boolean hasIntArray(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            return intArrays.containsKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Stores the array reference itself, so changes to the caller's array are seen here.
     */
    public void setIntArray(String key, int[] X) throws Exception {
        try {
            if (X == null) {
                throw new Exception("obj == null");
            }
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (intArrays.containsKey(key)) {
                intArrays.remove(key);
            }
            intArrays.put(key, X);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A missing key gets a zero-length array stored and returned; unlike lists, a zero-length
     * array cannot be grown in place.
     */
    public int[] getIntArray(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            if (!intArrays.containsKey(key)) {
                intArrays.put(key, new int[0]);
            }

            return intArrays.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    //////////////////////////////////////////////////////
    // Float arrays
    protected HashMap<String, float[]> floatArrays = new HashMap<>();

    public boolean hasFloatArray(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            return floatArrays.containsKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public void setFloatArray(String key, float[] X) throws Exception {
        try {
            if (X == null) {
                throw new Exception("obj == null");
            }
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (floatArrays.containsKey(key)) {
                floatArrays.remove(key);
            }
            floatArrays.put(key, X);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Same as getIntArray: a missing key stores and returns a zero-length array.
     */
    public float[] getFloatArray(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            if (!floatArrays.containsKey(key)) {
                floatArrays.put(key, new float[0]);
            }

            return floatArrays.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }
    ////////////////////////////////////////////////////////
    // Subtrees

    protected HashMap<String, ParameterTree> trees = new HashMap<>();

    public boolean hasTree(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            return trees.containsKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Replaces any subtree under this key with the given tree object itself, not a copy.
     */
    public void setTree(String key, ParameterTree obj) throws Exception {
        try {
            if (obj == null) {
                throw new Exception("obj == null");
            }
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (trees.containsKey(key)) {
                trees.remove(key);
            }
            trees.put(key, obj);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A missing key gets an empty subtree created and stored, so a chain such as
     * getTree("a").getTree("b") always yields a live node whose changes belong to this tree.
     */
    public ParameterTree getTree(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (!trees.containsKey(key)) {
                trees.put(key, new ParameterTree());
            }
            return trees.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    ///////////////////////////////////////////////////
    // Colors
    protected HashMap<String, Color> colors = new HashMap<>();

    public boolean hasColor(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            return colors.containsKey(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Colors live in their own map, not the string map, and the key is also added to colorKeys.
     */
    public void setColor(String key, Color obj) throws Exception {
        try {
            if (obj == null) {
                throw new Exception("obj == null");
            }
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }
            if (colors.containsKey(key)) {
                colors.remove(key);
            }
            colors.put(key, obj);
            colorKeys.add(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Like getString, a missing key throws "Key not present" instead of adding an entry.
     */
    public Color getColor(String key) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            if (!colors.containsKey(key)) {
                throw new Exception("Key not present");
            }

            return colors.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * A missing key stores the default in the map but not in colorKeys; a null default throws only
     * when the key is missing.
     */
    public Color getColorOrDefault(String key, Color defaultVal) throws Exception {
        try {
            if (key.length() < 1) {
                throw new Exception("Bad key");
            }

            if (!colors.containsKey(key)) {
                if (defaultVal == null) {
                    throw new Exception("defaultVal = null");
                }
                colors.put(key, defaultVal);
            }

            return colors.get(key);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }
    /////////////////////////////////////////////////////

    public void load(Element e) throws Exception {
        // Clears and refills the string values, string lists, subtrees and colors from their named
        // child sections, in that order; int and float arrays and the typed key sets are left as
        // they were. Values loaded here are not added to the typed key sets, except for colors,
        // which go through setColor. Any failure is reported and rethrown, which can leave the
        // tree partly loaded.
        try {
            values.clear();
            Element vals_el0 = XmlUtil.getOrCreateChild(e, "Strings", true);
            for (Element el : XmlUtil.getChildElements(vals_el0, "Entry")) {
                putString(el.getAttribute("Key"), el.getAttribute("Value"));
            }
            
            
            stringLists.clear();
            Element listsEl0 = XmlUtil.getOrCreateChild(e, "StringLists", true);
            for (Element listEl : XmlUtil.getChildElements(listsEl0, "Entry")) {
                String key = listEl.getAttribute("Key");
                if(key.equalsIgnoreCase("Attributes")){
                    int x = 0;
                }
                // getStringList makes an empty list for a new key, the ListEntry values are added
                // to it in document order, and setStringList stores that same list again.
                ArrayList<String> slist = getStringList(key);
                for(Element sEl : XmlUtil.getChildElements(listEl, "ListEntry")){
                    String value = sEl.getAttribute( "Value");
                    slist.add(value);
                }
                setStringList(key, slist);
            }

            trees.clear();
            Element trees_el0 = XmlUtil.getOrCreateChild(e, "ParameterTrees", true);
            for (Element el : XmlUtil.getChildElements(trees_el0, "Entry")) {
                // Each subtree Entry element holds the sections written by save, so an empty
                // subtree is created under the key and loaded recursively from the entry.
                getTree(el.getAttribute("Key")).load(el);
            }

            colors.clear();
            Element colors_el0 = XmlUtil.getOrCreateChild(e, "Colors", true);
            for (Element el : XmlUtil.getChildElements(colors_el0, "Entry")) {
                String Key = el.getAttribute("Key");
                // A missing color attribute reads as an empty string, which Integer.parseInt
                // rejects; a component outside 0 to 255 makes the Color constructor throw. Either
                // one aborts the whole load.
                int Red = Integer.parseInt(el.getAttribute("Red"));
                int Green = Integer.parseInt(el.getAttribute("Green"));
                int Blue = Integer.parseInt(el.getAttribute("Blue"));
                int Alpha = Integer.parseInt(el.getAttribute("Alpha"));

                Color c = new Color(Red, Green, Blue, Alpha);
                setColor(Key, c);
            }

        } catch (Exception e1) {
            ExceptionLog.report(e1);
            throw e1;
        }
    }

    /**
     * Always writes every section with its comment, even when empty; unlike writeXml, a failure is
     * reported and not rethrown, so callers cannot tell that the save failed.
     */
    public void save(Element el) throws Exception {
        try {
            writeXml(el, true, true);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /////////////////////////////////////////////////////////
    // Converts the string values into a Key/Value table
    public DataTable toTable() {
        // Builds a two-column text table with one row per string value, in HashMap order; colors,
        // lists, arrays and subtrees are left out. Returns null if building fails.
        try {
            DataTable t = new Table();
            int col_key = t.addColumn("Key", DataType.Text);
            int col_value = t.addColumn("Value", DataType.Text);
            // TODO: add support for other types?

            for (String key : this.values.keySet()) {
                String val = this.values.get(key);

                int row = t.addRow();
                t.setText(row, col_key, key);
                t.setText(row, col_value, val);
            }

            return t;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return null;
        }
    }

    ////////////////////////////////////////////////////////
    // Write the state of this object to XML
    // TODO: add support for bool, doubles, enums, etc.
    public void writeXml(Element el, boolean include_comments, boolean always_write) throws Exception {
        // Appends the sections Strings, Colors, StringLists and ParameterTrees to el in that
        // order; each is written only when always_write is set or its map is not empty, with a
        // comment before it when include_comments is set. Entries follow HashMap iteration order,
        // and int and float arrays are not written.
        try {
            String comment;

            if (always_write || values.size() > 0) {

                if (include_comments) {
                    comment = "Strings (int, double, bool)";
                    XmlUtil.appendSectionComment(el, comment);
                }

                // Each value is written as an Entry element with Key and Value attributes, the
                // form load reads back through putString.
                Element vals_el0 = el.getOwnerDocument().createElement("Strings");
                el.appendChild(vals_el0);

                for (String key : values.keySet()) {
                    String val = values.get(key);

                    Element el_0 = el.getOwnerDocument().createElement("Entry");
                    el_0.setAttribute("Key", key);
                    // TODO: add type information

                    el_0.setAttribute("Value", val);

                    vals_el0.appendChild(el_0);
                }
            }

            if (always_write || colors.size() > 0) {

                if (include_comments) {
                    comment = "Colors (RGBA)";
                    XmlUtil.appendSectionComment(el, comment);
                }

                Element colors_el0 = el.getOwnerDocument().createElement("Colors");
                el.appendChild(colors_el0);

                for (String key : colors.keySet()) {
                    Color val = colors.get(key);

                    Element el_0 = el.getOwnerDocument().createElement("Entry");
                    el_0.setAttribute("Key", key);
                    // Stores the four 0 to 255 components as decimal attributes, the same names
                    // load parses.
                    int red = val.getRed();
                    int green = val.getGreen();
                    int blue = val.getBlue();
                    int alpha = val.getAlpha();

                    el_0.setAttribute("Red", Integer.toString(red));
                    el_0.setAttribute("Green", Integer.toString(green));
                    el_0.setAttribute("Blue", Integer.toString(blue));
                    el_0.setAttribute("Alpha", Integer.toString(alpha));
                    colors_el0.appendChild(el_0);
                }
            }

            if (always_write || this.stringLists.size() > 0) {

                if (include_comments) {
                    comment = "String lists";
                    XmlUtil.appendSectionComment(el, comment);
                }

                Element listsEl0 = el.getOwnerDocument().createElement("StringLists");
                el.appendChild(listsEl0);

                for (String key : this.stringLists.keySet()) {
                    ArrayList<String> slist = this.stringLists.get(key);

                    Element el_0 = el.getOwnerDocument().createElement("Entry");
                    el_0.setAttribute("Key", key);

                    for (String str : slist) {
                        Element el_1 = el.getOwnerDocument().createElement("ListEntry");
                        el_1.setAttribute("Value", str);
                        el_0.appendChild(el_1);
                    }

                    listsEl0.appendChild(el_0);
                }
            }

            if (always_write || trees.size() > 0) {

                if (include_comments) {
                    comment = "ParameterTree (allows recursion!)";
                    XmlUtil.appendSectionComment(el, comment);
                }

                Element trees_el0 = el.getOwnerDocument().createElement("ParameterTrees");
                el.appendChild(trees_el0);

                for (String key : trees.keySet()) {
                    ParameterTree val = trees.get(key);

                    Element el_0 = el.getOwnerDocument().createElement("Entry");
                    el_0.setAttribute("Key", key);
                    // Subtrees are written through save, so nested levels always get every section
                    // and its comments, whatever flags were passed at the top.
                    val.save(el_0);

                    trees_el0.appendChild(el_0);
                }
            }

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes this tree under a ParameterTree root element to the named file. If building the
     * document or writing it throws, a CSV dump of the string values is written next to the file
     * and an error dialog is shown.
     */
    public void saveToFile(String fn) {
        boolean failedToWriteXml = false;
        try {
            Document doc = XmlUtil.newDocument();
            Element rootElement = doc.createElement("ParameterTree");
            doc.appendChild(rootElement);
            this.save(rootElement);

            // A null file name shows a dialog instead of writing; no CSV is written then, since no
            // exception was thrown.
            if (doc != null && fn != null) {
                XmlUtil.writeDocument(doc, fn);
            } else if (doc != null) {
                JOptionPane.showMessageDialog(null, "File name null.", "Severe error", JOptionPane.ERROR_MESSAGE);
            } else if (fn != null) {
                JOptionPane.showMessageDialog(null, "Document null.", "Severe error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "Document and file name null.", "Severe error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            failedToWriteXml = true;
            ExceptionLog.report(e);
        }

        try {
            // save reports its own errors without rethrowing, so this path runs only when creating
            // the document, adding the root or writing the file throws.
            if (failedToWriteXml) {
                writeCsvFile(fn);
                JOptionPane.showMessageDialog(null,
                        "Please send the file ProjectDescription.xml_csv to Northwind support",
                        "Severe error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e2) {
            ExceptionLog.report(e2);
        }
    }

    // fallback when the XML file could not be written: dumps the string values as CSV
    protected void writeCsvFile(String fn) {
        // Writes one "key,value" line per string value; any write failure is reported and not
        // rethrown.
        try {

            // For a file name "project.xml" the dump goes to "project.xml_csv".
            String csv_fn = fn + "_csv";
            try (BufferedWriter out = new BufferedWriter(new FileWriter(csv_fn))) {
            final String fmt = "%s,%s";

            for (String key : values.keySet()) {
                String val = values.get(key);

                if (val.length() < 1) {
                    val = "";
                }
                String csv_entry = String.format(fmt, key, val);
                out.write(csv_entry);
                out.newLine();
            }
            }

        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public void loadFromFile(String fn) {
        try {
            // Clearing first means a missing file leaves an empty tree rather than the previous
            // contents.
            this.clear();

            // file doesn't exist
            if (!PecosFileUtils.isFile(fn)) {
                return;
            }

            // read it
            Document doc = XmlUtil.parseFile(fn);
            // The first child of the document is taken as the root written by saveToFile and cast
            // to Element; the cast throws if that node is not an element.
            this.load((Element) doc.getFirstChild());

        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Empties every value map and every typed key set, unlike load, which leaves arrays and key
     * sets as they are.
     */
    public void clear() throws Exception {
        try {
            colors.clear();
            trees.clear();
            values.clear();
            stringLists.clear();
            intArrays.clear();
            floatArrays.clear();
            stringKeys.clear();
            intKeys.clear();
            longKeys.clear();
            doubleKeys.clear();
            booleanKeys.clear();
            dateKeys.clear();
            colorKeys.clear();

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }
}
