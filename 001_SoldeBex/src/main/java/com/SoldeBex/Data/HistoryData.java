package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

@SuppressWarnings("serial")
public class HistoryData implements Serializable
{
   protected ArrayList<String> entries   = new ArrayList<String>();
   protected long              startTime = System.currentTimeMillis();

   public List<String> getHistoryAsList()
   {
      return entries;
   }

   public long getStartTimeInMS()
   {
      return startTime;
   }

   public void resetStartTime()
   {
      startTime = System.currentTimeMillis();
   }

   public void fillDefaultListModel(DefaultListModel<String> addTo)
   {
      try
      {
         addTo.clear();
         for (String entry : entries)
         {
            addTo.addElement(entry);
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void add(String string)
   {
      try
      {
         entries.add(string);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   private final static String[] messages;

   // Decodes the message table from its encoded form.
   static
   {
      String[] decoded = new String[6];
      int index = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0004';
      int position = -1;
      decode: while (true)
      {
         int key = 32;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int mode = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int charIndex = 0;
            while (true)
            {
               if (charCount <= charIndex)
               {
                  String value = new String(chars).intern();
                  switch (mode)
                  {
                     case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                           chunkLength = encoded.charAt(position);
                           break;
                        }
                        messages = decoded;
                        break decode;
                     default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                           chunkLength = encoded.charAt(position);
                           continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0004';
                        position = -1;
                        break;
                  }
                  key = 6;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  mode = 0;
                  break;
               }
               int mask;
               switch (charIndex % 7)
               {
                  case 0:
                     mask = 116;
                     break;
                  case 1:
                     mask = 79;
                     break;
                  case 2:
                     mask = 100;
                     break;
                  case 3:
                     mask = 10;
                     break;
                  case 4:
                     mask = 112;
                     break;
                  case 5:
                     mask = 14;
                     break;
                  default:
                     mask = 71;
                     break;
               }
               chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
               charIndex++;
            }
         }
      }
   }

   public void addWithTimeNoSpace(String string)
   {
      try
      {
         Date date = new Date();
         entries.add(date.toString() + messages[0] + string);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void addWithElapsedTimeNoSpace(String string)
   {
      try
      {
         long elapsedTime = System.currentTimeMillis() - startTime;
         elapsedTime = elapsedTime / 1000L;
         String timeMsg = Tools_Strings.runTimeMessage((int) elapsedTime);
         entries.add(timeMsg + messages[1] + string);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void addWithElapsedTime(String string)
   {
      try
      {
         long elapsedTime = System.currentTimeMillis() - startTime;
         elapsedTime = elapsedTime / 1000L;
         String timeMsg = Tools_Strings.runTimeMessage((int) elapsedTime);
         entries.add(messages[2]);
         entries.add(timeMsg + messages[3] + string);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void addWithTime(String string)
   {
      try
      {
         Date date = new Date();
         entries.add(messages[5]);
         entries.add(date.toString() + messages[4] + string);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
}
