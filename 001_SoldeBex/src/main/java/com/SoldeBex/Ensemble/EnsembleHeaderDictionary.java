package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class EnsembleHeaderDictionary implements java.io.Serializable {
   protected ArrayList<EnsembleHeaderDictionary.Entry> entries;
   protected ArrayList<EnsembleHeaderDictionary.Entry> deletedEntries;
   private static final String[] strings;

   public int size() {
      return this.entries.size();
   }
   public void print() {
      boolean flag = Ensemble.controlFlag();

      try {
         for(int index = 0; index < this.entries.size(); ++index) {
            EnsembleHeaderDictionary.Entry entry = this.getEntry(index);
            System.out.println(strings[5] + index + strings[2] + entry.tableName + strings[8] + entry.columnName + strings[8] + entry.dataType);
            if(!flag) {
               break;
            }
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         e.printStackTrace();
      }

   }

   public EnsembleHeaderDictionary.Entry getEntry(int index) throws Exception {
      try {
         return this.entries.get(index);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public void clear() {
      boolean flag = Ensemble.secondaryControlFlag();

      try {
         this.deletedEntries.clear();
         Iterator iterator = this.entries.iterator();

         while(iterator.hasNext()) {
            EnsembleHeaderDictionary.Entry entry = (EnsembleHeaderDictionary.Entry)iterator.next();
            this.deletedEntries.add(entry);
            if(flag) {
               return;
            }
         }

         this.entries.clear();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public EnsembleHeaderDictionary() {
      this.entries = new ArrayList();
      this.deletedEntries = new ArrayList();
   }

   protected EnsembleHeaderDictionary(EnsembleHeaderDictionary original, ArrayList<EnsembleHeaderDictionary.Entry> list) throws Exception {
      boolean flag = Ensemble.controlFlag();

      this.entries = new ArrayList();
      this.deletedEntries = new ArrayList();

      try {
         Iterator iterator = list.iterator();
         boolean stoppedEarly = false;

         while(iterator.hasNext()) {
            EnsembleHeaderDictionary.Entry entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            try {
               this.addEntry(entry.tableName, entry.columnName, entry.dataType, entry.rank);
               if(!flag) {
                  stoppedEarly = true;
                  break;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         }

         // After an early stop the remaining entries of the given list are indexed instead
         if(!stoppedEarly) {
            iterator = this.entries.iterator();
         }

         while(iterator.hasNext()) {
            EnsembleHeaderDictionary.Entry entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            try {
               entry.index = original.getEntryIndex(entry.tableName, entry.columnName);
               if(!flag) {
                  return;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         }

      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public EnsembleHeaderDictionary createExactCopy() throws Exception {
      try {
         return new EnsembleHeaderDictionary(this, this.entries);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public boolean compare(EnsembleHeaderDictionary other) {
      boolean flag = Ensemble.controlFlag();

      try {
         if(other == null) {
            return false;
         } else {
            Iterator iterator = this.entries.iterator();

            EnsembleHeaderDictionary.Entry entry;
            while(iterator.hasNext()) {
               entry = (EnsembleHeaderDictionary.Entry)iterator.next();

               try {
                  if(!flag) {
                     break;
                  }

                  if(!other.containsEntry(entry.tableName, entry.columnName)) {
                     return false;
                  }
               } catch (Exception e) {
                  throw passThrough(e);
               }

               if(other.getEntryIndex(entry.tableName, entry.columnName) != this.getEntryIndex(entry.tableName, entry.columnName)) {
                  return false;
               }

               if(!flag) {
                  break;
               }
            }

            iterator = other.getList().iterator();

            while(iterator.hasNext()) {
               entry = (EnsembleHeaderDictionary.Entry)iterator.next();

               try {
                  boolean contains = this.containsEntry(entry.tableName, entry.columnName);
                  if(!flag) {
                     return contains;
                  }

                  if(!contains) {
                     return false;
                  }
               } catch (Exception e) {
                  throw passThrough(e);
               }

               if(other.getEntryIndex(entry.tableName, entry.columnName) != this.getEntryIndex(entry.tableName, entry.columnName)) {
                  return false;
               }

               if(!flag) {
                  break;
               }
            }

            return true;
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return false;
      }
   }

   protected ArrayList<EnsembleHeaderDictionary.Entry> getList() {
      return this.entries;
   }

   public ArrayList<EnsembleHeaderDictionary.Entry> getListOfColumns(String tableName) throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         ArrayList columns = new ArrayList();
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               return columns;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            try {
               if(tableName.equals(entry.tableName)) {
                  columns.add(entry);
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(flag);

         return columns;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public ArrayList<String> getListOfColumnNames(String tableName, String prefix) throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         ArrayList names = new ArrayList();
         prefix = prefix.toUpperCase();
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               Collections.sort(names);
               return names;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();
            if(!flag) {
               return names;
            }

            try {
               if(tableName.equals(entry.tableName) && entry.columnName.toUpperCase().startsWith(prefix)) {
                  names.add(entry.columnName);
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(flag);

         Collections.sort(names);
         return names;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public ArrayList<String> getListOfColumnNames(String tableName) throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         ArrayList names = new ArrayList();
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               Collections.sort(names);
               return names;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();
            if(!flag) {
               return names;
            }

            try {
               if(tableName.equals(entry.tableName)) {
                  names.add(entry.columnName);
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(flag);

         Collections.sort(names);
         return names;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public ArrayList<String> getListOfFirstBreakNames() throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         ArrayList names = new ArrayList();
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               Collections.sort(names);
               return names;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();
            if(!flag) {
               return names;
            }

            try {
               if(entry.tableName.equalsIgnoreCase(strings[7]) && entry.columnName.startsWith(strings[3])) {
                  names.add(entry.columnName);
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(flag);

         Collections.sort(names);
         return names;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public ArrayList<String> getListOfTableNames() throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         ArrayList names = new ArrayList();
         HashMap seen = new HashMap();
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               Collections.sort(names);
               return names;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();
            if(!flag) {
               return names;
            }

            try {
               if(!entry.tableName.equalsIgnoreCase(strings[0]) && !seen.containsKey(entry.tableName)) {
                  seen.put(entry.tableName, entry.tableName);
                  names.add(entry.tableName);
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(flag);

         Collections.sort(names);
         return names;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public boolean containsEntry(String tableName, String columnName) throws Exception {
      boolean flag = Ensemble.secondaryControlFlag();

      try {
         try {
            if(tableName == null || columnName == null) {
               return false;
            }
         } catch (Exception e) {
            throw passThrough(e);
         }

         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         boolean tableMatches;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            try {
               tableMatches = tableName.equalsIgnoreCase(entry.tableName);
               if(flag) {
                  return tableMatches;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }

            try {
               if(tableMatches && columnName.equalsIgnoreCase(entry.columnName)) {
                  return true;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(!flag);

         return false;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public int addEntry(String tableName, String columnName, DataType dataType) throws Exception {
      return this.addEntry(tableName, columnName, dataType, 1);
   }

   public int addEntry(String tableName, String columnName, DataType dataType, int rank) throws Exception {
      boolean flag = Ensemble.secondaryControlFlag();

      try {
         if (dataType == DataType.Long) {
            int count = 0;
            ++count;
         }

         try {
            if (tableName.length() < 1) {
               throw passThrough(new Exception(strings[6]));
            }

            if (columnName.length() < 1) {
               throw passThrough(new Exception(strings[6]));
            }
         } catch (Exception e) {
            throw passThrough(e);
         }

         Iterator iterator = this.entries.iterator();
         boolean matched = false;
         boolean inspectNext = false;

         while (iterator.hasNext()) {
            EnsembleHeaderDictionary.Entry entry = (EnsembleHeaderDictionary.Entry) iterator.next();

            try {
               matched = tableName.equalsIgnoreCase(entry.tableName);
               if (flag) {
                  inspectNext = true;
                  break;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }

            try {
               if (matched && columnName.equalsIgnoreCase(entry.columnName)) {
                  return entry.index;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         }

         // Not present: look for a cleared entry that can be restored
         if (!inspectNext) {
            iterator = this.deletedEntries.iterator();
         }

         while (true) {
            if (inspectNext) {
               EnsembleHeaderDictionary.Entry entry;

               if (!matched) {
                  entry = new EnsembleHeaderDictionary.Entry(tableName, columnName, dataType, this.entries.size(), rank);
               } else {
                  try {
                     entry = (EnsembleHeaderDictionary.Entry) iterator.next();
                  } catch (Exception e) {
                     throw passThrough(e);
                  }

                  if (!flag) {
                     boolean restorable;
                     try {
                        restorable = tableName.equalsIgnoreCase(entry.tableName) && columnName.equalsIgnoreCase(entry.columnName) && dataType == entry.dataType;
                     } catch (Exception e) {
                        throw passThrough(e);
                     }

                     if (restorable) {
                        entry.index = this.entries.size();
                        this.entries.add(entry);
                        this.deletedEntries.remove(entry);
                        return entry.index;
                     }

                     inspectNext = false;
                     continue;
                  }
               }

               this.entries.add(entry);
               return entry.index;
            }

            matched = iterator.hasNext();
            inspectNext = true;
         }
      } catch (Exception exception) {
         ExceptionMonitor.add(exception);
         throw exception;
      }
   }

   public DataType getPreferredType(String tableName, String columnName) throws Exception {
      boolean flag = Ensemble.secondaryControlFlag();

      try {
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               throw passThrough(new Exception(strings[1]));
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            try {
               if(tableName.equalsIgnoreCase(entry.tableName) && columnName.equalsIgnoreCase(entry.columnName)) {
                  return entry.dataType;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(!flag);

         throw passThrough(new Exception(strings[1]));
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public int getEntryIndex(String tableName, String columnName) throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               throw passThrough(new Exception(strings[4]));
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            try {
               if(tableName.equalsIgnoreCase(entry.tableName) && columnName.equalsIgnoreCase(entry.columnName)) {
                  return entry.index;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(flag);

         throw passThrough(new Exception(strings[4]));
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public int getIndexInListArray(String tableName, String columnName) throws Exception {
      boolean flag = Ensemble.controlFlag();

      try {
         for(int position = 0; position < this.entries.size(); ++position) {
            EnsembleHeaderDictionary.Entry entry = (EnsembleHeaderDictionary.Entry)this.entries.get(position);

            try {
               if(tableName.equalsIgnoreCase(entry.tableName) && columnName.equalsIgnoreCase(entry.columnName)) {
                  return position;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }

            if(!flag) {
               break;
            }
         }

         throw passThrough(new Exception(strings[4]));
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public int getEntryIndex_ReturnInvalid(String tableName, String columnName) throws Exception {
      boolean flag = Ensemble.secondaryControlFlag();

      try {
         Iterator iterator = this.entries.iterator();

         EnsembleHeaderDictionary.Entry entry;
         do {
            if(!iterator.hasNext()) {
               return -9999;
            }

            entry = (EnsembleHeaderDictionary.Entry)iterator.next();

            boolean tableMatches;
            try {
               tableMatches = tableName.equalsIgnoreCase(entry.tableName);
               if(flag) {
                  return tableMatches ? 1 : 0;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }

            try {
               if(tableMatches && columnName.equalsIgnoreCase(entry.columnName)) {
                  return entry.index;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } while(!flag);

         return -9999;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   private static Exception passThrough(Exception e) {
      return e;
   }

   // Decodes the string table
   static {
      String[] arr = new String[9];
      int count = 0;
      String src = "";
      int width = "".length();
      char train = '\u0004';
      int slot = -1;
      int[] keys = new int[]{122, 44, 93, 17, 97, 3, 61};

      decode:
      while(true) {
         int rotor = 47;
         ++slot;
         String cipherText = src.substring(slot, slot + train);
         int mode = -1;

         while(true) {
            char[] msg = cipherText.toCharArray();

            for(int tick = 0; tick < msg.length; ++tick) {
               msg[tick] ^= (char)(rotor ^ keys[tick % 7]);
            }

            String clearText = (new String(msg)).intern();
            switch(mode) {
            case 0:
               arr[count++] = clearText;
               if((slot += train) < width) {
                  train = src.charAt(slot);
                  break;
               }

               break decode;
            default:
               arr[count++] = clearText;
               if((slot += train) < width) {
                  train = src.charAt(slot);
                  continue decode;
               }

               src = "";
               width = "".length();
               train = '\u0005';
               slot = -1;
            }

            rotor = 96;
            ++slot;
            cipherText = src.substring(slot, slot + train);
            mode = 0;
         }
      }

      strings = arr;
   }

   public static class Entry implements Serializable {
      public String tableName;
      public String columnName;
      public DataType dataType;
      public int index = -999999;
      public DataType alternateType;
      public int auxIndex = -999;
      public int rank = 1;
      private static final String[] strings;

      public EnsembleHeaderDictionary.Entry createExactCopy() {
         return new EnsembleHeaderDictionary.Entry(this.tableName, this.columnName, this.dataType, this.index, this.rank);
      }

      public Entry(String tableName, String columnName, DataType dataType, int index) {
         this.tableName = tableName;
         this.columnName = columnName;
         this.dataType = dataType;
         this.index = index;
         int count = 0;
         if(this.columnName.equals(strings[0]) || this.columnName.equals(strings[3])) {
            ++count;
         }

         if(count == 0) {
            ++count;
         }
      }

      public Entry(String tableName, String columnName, DataType dataType, int index, int rank) {
         this.tableName = tableName;
         this.columnName = columnName;
         this.dataType = dataType;
         this.index = index;
         this.rank = rank;
         int count = 0;
         if(this.columnName.equals(strings[2]) || this.columnName.equals(strings[1])) {
            ++count;
         }

         if(count == 0) {
            ++count;
         }
      }

      // Decodes the string table
      static {
         String[] arr = new String[4];
         int count = 0;
         String src = "";
         int width = "".length();
         char train = '\t';
         int slot = -1;
         int[] keys = new int[]{19, 34, 114, 49, 82, 2, 70};

         decode:
         while(true) {
            int rotor = 84;
            ++slot;
            String cipherText = src.substring(slot, slot + train);
            int mode = -1;

            while(true) {
               char[] msg = cipherText.toCharArray();

               for(int tick = 0; tick < msg.length; ++tick) {
                  msg[tick] ^= (char)(rotor ^ keys[tick % 7]);
               }

               String clearText = (new String(msg)).intern();
               switch(mode) {
               case 0:
                  arr[count++] = clearText;
                  if((slot += train) < width) {
                     train = src.charAt(slot);
                     break;
                  }

                  break decode;
               default:
                  arr[count++] = clearText;
                  if((slot += train) < width) {
                     train = src.charAt(slot);
                     continue decode;
                  }

                  src = "";
                  width = "".length();
                  train = '\t';
                  slot = -1;
               }

               rotor = 103;
               ++slot;
               cipherText = src.substring(slot, slot + train);
               mode = 0;
            }
         }

         strings = arr;
      }
   }
}
