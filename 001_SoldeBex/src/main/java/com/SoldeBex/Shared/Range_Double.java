package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable{

    //  DATA: inclusive range bounds
    protected boolean valid = false;
    protected double min = 0;
    protected double max = 0;    

    //  PUBLIC FUNCTION: print this range to a text String
    //  INPUT: itemRangeName = name for this range
    //  OUTPUT: none
    //  MODIFIES: none
    public void print (String itemRangeName) {
        try
        {
            final String franeItemName = (itemRangeName);
            String msg = "";
            if (!valid)
                msg = (franeItemName + labels[1]);
            else
                msg = String.format(labels[2], franeItemName, (float) min, (float) max);       
            System.out.println(msg);
        }
        catch (Exception e) {e.printStackTrace();}
    }


    //  PUBLIC FUNCTION: update this range to match the input range
    //      e.g. passing in a non-valid range will clear the current range
    //  INPUT: inputRange = range this to match this range
    //  OUTPUT: none
    //  MODIFIES: this range value
    public void setRange (Range_Double inputRange) {
        try
        {
            if (inputRange.rangeValid()) {
                valid = true;
                min = inputRange.rangeMin();
                max = inputRange.rangeMax();
            }
            else
                valid = false;
        }
        catch (Exception e) {e.printStackTrace();}
    }


    //  PUBLIC FUNCTION: determine if an input value matches the current range
    //  INPUT: arbitrary numeric input
    //  OUTPUT: TRUE if value falls inside the data range
    //  MODIFIES: none
    public boolean insideRange (double value) {
        if (!valid) return false;
        if (value >= min && value <= max) return true;
        return false;
    }

    
    //  PUBLIC FUNCTION: clear the range and set it to invalid
    //  INPUT: none
    //  OUTPUT: none    
    //  MODIFIES: none
    public void clearRange () {
        valid = false;
    }
    
    //  ACCESSORS: basic methods to return min, max, range, and center values
    public boolean rangeValid () {return valid;}
    public double range() throws Exception {
        if (!valid) throw new Exception(labels[3]);
        return (max - min);
    }
    public double rangeMin() throws Exception {
        if (!valid) throw new Exception(labels[0]);
        return min;
    }
    public double rangeMax() throws Exception {
        if (!valid) throw new Exception(labels[3]);
        return max;
    }
    public double rangeCenter() throws Exception {
        if (!valid) throw new Exception(labels[3]);
        return (max + min) / 2;
    }
    
    //  PUBLIC_FUNCTION: add PERCENT to the current range on-top and on-bottom
    //      min and max values will be expanded by:
    //          buffer = max(0.005 * percent * (max - min), 0.1)
    //          min -= buffer
    //          max += buffer
    //  INPUT: percent
    //  OUTPUT: none
    //  MODIFIES: this range
    public void addPercentBuffer (double percent) {
        try {
            if (!valid) return;
            double buffer = 0.005 * percent * (max - min);
            buffer = Math.max(buffer, .1);
            max += buffer;
            min -= buffer;
        }
        catch (Exception e) {e.printStackTrace();}    
    }
    
    //  PUBLIC FUNCTION: expand the range to include another range
    //  INPUT: neighborRange
    //  OUTPUT: none
    //  MODIFIES: this range data
    public void expandRange (Range_Double neighborRange) {
        try
        {
            if (neighborRange == null) return;
            if (!neighborRange.rangeValid()) return;
            expandRange(neighborRange.rangeMax());
            expandRange(neighborRange.rangeMin());
        }
        catch (Exception e) {e.printStackTrace();}
    }
    
    
    //  PUBLIC FUNCTION: expand the range to include the first TRUELENGTH values
    //  INPUT: values, trueLength = number of values to use
    //  OUTPUT: none
    //  MODIFIES: this range data
    public void expandRange (float[] values, int trueLength) {
        try
        {
            if (values == null) return;
            if (values.length < 1) return;
            int count = Math.min(values.length, trueLength);
            for (int m=0; m<count; ++m) {
            	expandRange(values[m]);
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
   /**
    * PUBLIC FUNCTION: expand the range to include all values
    * @param values
    * Function modifies: this range
    */
   public void expandRange (double[] values)
   {
       try
       {
           if (values == null) return;
           if (values.length < 1) return;
           expandRange(values[0]);
           for (int m=0; m<values.length; ++m)
           {
              min = Math.min(min, values[m] );
              max = Math.max(max, values[m] );
           }
       }
       catch (Exception e)
       {
          ExceptionMonitor.add(e);
       }
   } 
   
    //  PUBLIC FUNCTION: expand the range to include a value
    //  INPUT: value
    //  OUTPUT: none
    //  MODIFIES: this range data
    public void expandRange (double value) {
        if (valid) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        else {
            min = value;
            max = value;
            valid = true;
        }
    }
    
    //  DATA: label strings, decoded once when the class is loaded
    private static final String[] labels;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\u000f';
        int index = -1;
        outer: while (true) {
            int key = 82;
            index++;
            String part = source.substring(index, index + partLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((index += partLength) < sourceLength) {
                                    partLength = source.charAt(index);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((index += partLength) < sourceLength) {
                                    partLength = source.charAt(index);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                partLength = '\u000e';
                                index = -1;
                                break;
                        }
                        key = 67;
                        index++;
                        part = source.substring(index, index + partLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 61;
                            break;
                        case 1:
                            mask = 115;
                            break;
                        case 2:
                            mask = 78;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 43;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 108;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }

}
