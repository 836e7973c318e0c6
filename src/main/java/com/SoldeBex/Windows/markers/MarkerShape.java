/*
 * Lists six marker shapes; new StyleTable styles default to X.
 */
package com.SoldeBex.Windows.markers;

public enum MarkerShape 
{   
    X,
    Plus,
    HollowSquare,
    FilledSquare,
    HollowOval,
    FilledOval
}
