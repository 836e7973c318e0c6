/*
 * Empty class with no fields or methods.
 */
package com.SoldeBex.Data.traveltime;

public class Placeholder
{
}
