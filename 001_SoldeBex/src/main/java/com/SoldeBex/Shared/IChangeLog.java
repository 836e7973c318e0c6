/*
 * Declares version and date queries for a change log, plus an empty nested release class.
 */
package com.SoldeBex.Shared;

public interface IChangeLog {
   
   public String currentVersion();
   public String currentDate();
   
   public class ChangeLogRelease {
   }
}
