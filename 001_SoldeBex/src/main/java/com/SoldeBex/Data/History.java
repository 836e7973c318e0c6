package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History
{
   protected String        fileName;
   protected ArrayList<String> lines = new ArrayList<String>();
   protected long          startTime = System.currentTimeMillis();

   public void resetStartTime()
   {
      startTime = System.currentTimeMillis();
   }

   public History(String fileName)
   {
      try
      {
         this.fileName = fileName;
         if (!Tools_FileSystem.exists_file(this.fileName))
         {
            return;
         }
         BufferedReader in = null;
         in = new BufferedReader(new FileReader(this.fileName));
         String line = in.readLine();
         while (line != null)
         {
            lines.add(line);
            line = in.readLine();
         }
         in.close();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void fillDefaultListModel(DefaultListModel<String> addTo)
   {
      try
      {
         addTo.clear();
         for (String line : lines)
         {
            addTo.addElement(line);
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public String getFileName()
   {
      return (this.fileName);
   }

   public void add(String string)
   {
      try
      {
         lines.add(string);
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
      char chunkLength = '\u0003';
      int position = -1;
      decode: while (true)
      {
         int key = 93;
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
                        chunkLength = '\u0003';
                        position = -1;
                        break;
                  }
                  key = 68;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  mode = 0;
                  break;
               }
               int mask;
               switch (charIndex % 7)
               {
                  case 0:
                     mask = 76;
                     break;
                  case 1:
                     mask = 6;
                     break;
                  case 2:
                     mask = 122;
                     break;
                  case 3:
                     mask = 32;
                     break;
                  case 4:
                     mask = 16;
                     break;
                  case 5:
                     mask = 91;
                     break;
                  default:
                     mask = 30;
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
         lines.add(date.toString() + messages[1] + string);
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
         lines.add(timeMsg + messages[3] + string);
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
         lines.add(messages[4]);
         lines.add(timeMsg + messages[5] + string);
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
         lines.add(messages[0]);
         lines.add(date.toString() + messages[2] + string);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void save()
   {
      try
      {
         BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
         for (String line : lines)
         {
            out.write(line);
            out.newLine();
         }
         out.close();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
}
