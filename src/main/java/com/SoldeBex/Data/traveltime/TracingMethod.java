/*
 * Lists the two tracing method choices, RayTracing and Eikonal.
 */
package com.SoldeBex.Data.traveltime;

public enum TracingMethod {
    RayTracing, Eikonal; 
}
