/*
 * Keeps a text log as an in-memory list of lines tied to a file path. The constructor loads any
 * existing file into the list, the add methods only append to it, and save rewrites the whole file
 * from the list, so nothing reaches disk until save runs. Every method passes its exceptions to
 * ExceptionLog.report instead of throwing them.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class FileLog{
   protected String path;
   protected ArrayList<String> lines=new ArrayList<>();
   /**
    * Reference point for elapsed-time lines. It is set when the object is built and again by
    * resetStartTime.
    */
   protected long startTime= System.currentTimeMillis();
   public void resetStartTime()
   {
      this.startTime=System.currentTimeMillis();
   }
   public FileLog(String path){
      try {
         this.path = path;
         // A missing file is not an error; the log starts empty with this path as the save target.
         if (!PecosFileUtils.isFile(path)) return;
         try (BufferedReader reader = new BufferedReader(new FileReader(this.path))) {
         String line = reader.readLine();
         while (line != null) {
            lines.add(line);
            line = reader.readLine();
         }
         }
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void fillModel(DefaultListModel<String>model)
   {
      try {
         model.clear();
         for (String line : lines) {
            model.addElement(line);
         }
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   //############################
   // <editor-fold defaultstate="collapsed" desc=" getters/setters ">
   //############################
   public String getPath(){return path;}
   /**
    * Changes only where save writes. The lines already loaded are kept and not reloaded.
    */
   public void setPath(String path){this.path=path;}
   // </editor-fold>
   public void addLine(String newLine)
   {
      try {
         lines.add(newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void save()
   {
      try {
         // FileWriter truncates the file, so it ends up holding exactly the current list, one
         // entry per line with the platform line separator and the default charset.
         try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.path))) {
         for (String line : lines) {
            writer.write(line);
            writer.newLine();
         }
         }
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addTimestampedLine(String newLine)
   {
      try {
         String ts=new Date().toString();
         lines.add(ts + "    " + newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addElapsedLine(String newLine)
   {
      try {
         long now= System.currentTimeMillis();
         // Elapsed time is truncated to whole seconds before formatting, so 65,900 ms gives 65.
         String ts= StringUtils.formatDuration((int)((now-startTime)/1000));
         lines.add(ts + " elapsed:    " + newLine);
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
         // A three-space line separates this entry from earlier ones.
         lines.add("   ");
         lines.add(ts + " elapsed:    " +newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }
   public void addBlankAndTimestampedLine(String newLine)
   {
      try {
         String ts=new Date().toString();
         lines.add("   ");
         lines.add(ts + "    " + newLine);
      }
      catch(Exception e1) {
         ExceptionLog.report(e1);
      }
   }


}
