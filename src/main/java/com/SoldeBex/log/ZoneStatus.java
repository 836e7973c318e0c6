/*
 * Three states for zone membership: not used, inside or outside.
 */
package com.SoldeBex.log;

public enum ZoneStatus {
        NotUsed, Inside, Outside;        
    };
