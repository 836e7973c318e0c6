/*
 * Spatial index that groups points, each an id with x and y, into square grid cells whose side is
 * bucketSize. Both add and the lookup map a coordinate to a cell by dividing by bucketSize and
 * rounding. That shared mapping is why bucketSize must not change once points have been added. add
 * finds a cell with a linear scan over entries. getClosestElementList keeps only the cells within
 * a square block of indices around the query cell, then passes each of their points, with its
 * Euclidean distance, to a ClosestElementList.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class MapBucket
{
   /**
    * ids, xs and ys are parallel lists, so index i in each describes one point. add appends to all
    * three together, and ids are never checked for duplicates.
    */
   public class MapBucketEntry
   {
      public double                 bucketX;
      public double                 bucketY;
      public long                   column;
      public long                   row;
      public ArrayList<Long>        ids = new ArrayList<Long>();
      public ArrayList<Double>      xs  = new ArrayList<Double>();
      public ArrayList<Double>      ys  = new ArrayList<Double>();

      public void add(long id, double x, double y)
      {
         this.ids.add(id);
         this.xs.add(x);
         this.ys.add(y);
      }
   }
   /**
    * The only constructor replaces this default.
    */
   public double                     bucketSize = 1000;
   public ArrayList<MapBucketEntry>  entries    = new ArrayList<MapBucketEntry>();

   public MapBucket(double bucketSize)
   {
      this.bucketSize = bucketSize;
   }

   public ClosestElementList getClosestElementList(long objectFrom,
                                                   double x, double y,
                                                   int numOfClosest,
                                                   double maxDistance) throws Exception
   {
      try
      {
         ClosestElementList closestElements = new ClosestElementList(objectFrom, numOfClosest, maxDistance);
         // The block reaches past maxDistance by a margin of three cells to allow for rounding.
         // With maxDistance 2500 and bucketSize 1000 it is 3+2=5 cells each way, an 11x11 block.
         int bucketRange = 3 + (int) (maxDistance / bucketSize);
         // Casting truncates toward zero. With size 1000, x=1499 gives cell 1 and x=1500 gives
         // cell 2, but x=-1200 (-0.7) gives cell 0.
         long column = (long) (x / bucketSize + 0.5);
         long row = (long) (y / bucketSize + 0.5);
         ArrayList<MapBucketEntry> closeEntries = new ArrayList<MapBucketEntry>();
         for (MapBucketEntry entry : entries)
         {
            if (entry.column < column - bucketRange)
            {
               continue;
            }
            if (entry.column > column + bucketRange)
            {
               continue;
            }
            if (entry.row < row - bucketRange)
            {
               continue;
            }
            if (entry.row > row + bucketRange)
            {
               continue;
            }
            closeEntries.add(entry);
         }
         // Every point in a nearby cell is passed on. Any limit by count or distance is left to
         // closestElements.
         for (MapBucketEntry entry : closeEntries)
         {
            for (int i = 0; i < entry.ids.size(); i++)
            {
               double xDist = x - entry.xs.get(i);
               double yDist = y - entry.ys.get(i);
               double distance = Math.sqrt(xDist * xDist + yDist * yDist);
               closestElements.add(entry.ids.get(i), distance);
            }
         }
         return (closestElements);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         // The exception is recorded and then rethrown, whereas add only records it.
         throw (e);
      }
   }

   public void add(long id, double x, double y)
   {
      try
      {
         long column = (long) (x / bucketSize + 0.5);
         long row = (long) (y / bucketSize + 0.5);
         for (int i = 0; i < entries.size(); i++)
         {
            MapBucketEntry entry = entries.get(i);
            if (column == entry.column && row == entry.row)
            {
               entry.add(id, x, y);
               return;
            }
         }
         MapBucketEntry entry = new MapBucketEntry();
         entry.column = column;
         entry.row = row;
         // Because of the rounding, column*bucketSize is the centre of the cell.
         entry.bucketX = column * bucketSize;
         entry.bucketY = row * bucketSize;
         entry.add(id, x, y);
         entries.add(entry);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
}
