/*
 * Holds string constants used as field name keys. The value of each constant equals its own name,
 * so code can name a field through the constant instead of repeating a literal string.
 */
package com.SoldeBex.log;

/**
 * Field name keys.
 */
public class FieldKeys {
    /**
     * Keys are matched as plain strings, so changing a value here changes which field any code
     * using the constant refers to.
     */
    public static final String PAT = "PAT";
    public static final String PATDEF = "PATDEF";
    public static final String USEPAT = "USEPAT";
    public static final String SP = "SP";
    public static final String RxAlloc = "RxAlloc";
    public static final String SxAlloc = "SxAlloc";
    public static final String Line = "Line";
    public static final String FromFlag = "FromFlag";
    public static final String ToFlag = "ToFlag";
    public static final String ByFlag = "ByFlag";
    public static final String Type = "Type";
    public static final String CableType = "CableType";
    public static final String RXY = "RXY";
    public static final String SXY = "SXY";
    public static final String EastingFrom = "EastingFrom";
    public static final String EastingTo = "EastingTo";
    public static final String NorthingFrom = "NorthingFrom";
    public static final String NorthingTo = "NorthingTo";
    public static final String SurveyCoord = "SurveyCoord";
    
}
