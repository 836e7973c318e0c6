/*
 * Collects log lines in a list held only in memory, using the same plain, timestamped and
 * elapsed-time formats as FileLog, and copies them into a Swing list model on request. Being
 * Serializable, its state is the entries list and startTime. Each method sends its errors to
 * ExceptionLog.report.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class MemoryLog implements Serializable {
   protected ArrayList<String> entries=new ArrayList<>();
   protected long startTime= System.currentTimeMillis();

   /**
    * Returns the live list, not a copy, so changes made through it appear in the log.
    */
   public List<String> getEntries(){return entries;}

   public long getStartTime(){return startTime;}
   public void resetStartTime()
   {
      this.startTime=System.currentTimeMillis();
   }

   public void fillModel(DefaultListModel<String>model){
      try {
         // The model is cleared first so it mirrors the entries instead of collecting duplicates
         // over repeated calls.
         model.clear();
         for (String line : entries) {
            model.addElement(line);
         }
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addLine(String newLine)
   {
      try {
         entries.add(newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addTimestampedLine(String newLine)
   {
      try {
         String ts=new Date().toString();
         entries.add(ts + "    " + newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addElapsedLine(String newLine)
   {
      try {
         long now= System.currentTimeMillis();
         // Whole seconds since startTime, truncated by integer division.
         String ts= StringUtils.formatDuration((int)((now-startTime)/1000));
         entries.add(ts + " elapsed:    " + newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }

   public void addBlankAndElapsedLine(String newLine)
   {
      try {
         long now= System.currentTimeMillis();
         String ts= StringUtils.formatDuration((int)((now-startTime)/1000));
         entries.add("   ");
         entries.add(ts + " elapsed:    " +newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addBlankAndTimestampedLine(String newLine)
   {
      try {
         String ts=new Date().toString();
         entries.add("   ");
         entries.add(ts + "    " + newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }

}
