/*
 * Writes trace ensembles to a file laid out as a 3200-byte text header, then a 400-byte binary
 * header, then for each trace a 240-byte header followed by its samples. writeHeaders must run
 * first: it recreates the file, clamps sampleCount and interval, writes both headers and only then
 * sets open, which writeTraces checks before appending. Each writeTraces call reopens the file and
 * appends at its end. It skips rejected traces and killed traces whose exclude option is on.
 * Samples are either resampled through the interpolator or copied raw, then stored as scaled
 * shorts or as 4-byte values encoded by FloatBytes. sequenceNumber and the killed counters carry
 * over between calls.
 */
package com.SoldeBex.segy;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.trace.Interpolator;
import com.SoldeBex.Data.trace.SplineInterpolator;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.util.FloatBytes;
import com.SoldeBex.util.PecosFileUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SegyWriter {

  protected boolean open = false;
  /**
   * Resamples each trace when writeTraces is called with combined set to true.
   */
  protected Interpolator filter = new SplineInterpolator();

  public String fileName;
  public int sampleCount;
  public float interval;
  public float sampleRate = 1000;
  public boolean excludeKilledShots = false;
  public boolean excludeKilledReceivers = false;
  public boolean excludeKilledTraces = false;
  public boolean writePolarity = false;
  /**
   * 1-based byte position of the polarity short in each trace header; the default 35 writes at
   * offset 34.
   */
  public int polarityPosition = 35;
  public boolean shortSamples = false;

  /**
   * Supplies the dictionary entries listed in the text header and maps and copies each trace's
   * header values. It must be set before writeHeaders or writeTraces runs.
   */
  public SegyDictionaryModel textHeaders;

  protected ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
  protected boolean useFeet = true;
  protected boolean flushed = false;

  protected ByteBuffer headerBuffer = ByteBuffer.allocate(240);
  protected float[] traceValues = new float[100];
  /**
   * filteredValues and encodedBytes are sized once, on the first write with a positive
   * sampleCount, and kept for later calls.
   */
  protected float[] filteredValues;
  protected byte[] encodedBytes;

  /**
   * Counts written traces across all writeTraces calls, starting at 1; writeHeaders does not reset
   * it.
   */
  protected int sequenceNumber = 1;

  public void write(TraceEnsemble ensemble) throws Exception {
    writeTraces(ensemble, true);
  }

  /**
   * The killed counters include excluded traces and are never reset here.
   */
  protected int killedTraceCount = 0;
  protected int killedShotCount = 0;
  protected int killedReceiverCount = 0;

  public void writeTraces(TraceEnsemble ensemble, boolean combined) throws Exception {
    try {
      if (!open)
        return;

      try (RandomAccessFile raf = new RandomAccessFile(fileName, "rw")) {
      // Appends after whatever the file already holds, which after writeHeaders is the two file
      // headers.
      raf.seek(raf.length());

      headerBuffer.order(byteOrder);

      if(sampleCount> 0 && filteredValues == null) {
        filteredValues = new float[sampleCount];
        if(shortSamples) {
                encodedBytes = new byte[sampleCount * 2];
        } else {
                encodedBytes = new byte[sampleCount * 4];
        }
      }

      // Must run before writeHeaderValues so the dictionary knows where this ensemble's header
      // fields sit.
      textHeaders.mapHeaderIndices(ensemble.getHeaders());

      // The value -9999 marks a field absent from the ensemble's headers, and the later >= 0 tests
      // skip reading it.
      int traceRejectField = -9999;
      if (ensemble.getHeaders().containsEntry("Trace", "Polarity"))
        traceRejectField = ensemble.getHeaders().indexOf("Trace", "Polarity");

      int receiverRejectField = -9999;
      if (ensemble.getHeaders().containsEntry("Receiver", "Polarity"))
        receiverRejectField = ensemble.getHeaders().indexOf("Receiver", "Polarity");

      int shotRejectField = -9999;
      if (ensemble.getHeaders().containsEntry("Shot", "Polarity"))
        shotRejectField = ensemble.getHeaders().indexOf("Shot", "Polarity");

      int traceKilledField = -9999;
      if (ensemble.getHeaders().containsEntry("Trace", "Killed"))
        traceKilledField = ensemble.getHeaders().indexOf("Trace", "Killed");

      int receiverKilledField = -9999;
      if (ensemble.getHeaders().containsEntry("Receiver", "Killed"))
        receiverKilledField = ensemble.getHeaders().indexOf("Receiver", "Killed");

      int shotKilledField = -9999;
      if (ensemble.getHeaders().containsEntry("Shot", "Killed"))
        shotKilledField = ensemble.getHeaders().indexOf("Shot", "Killed");

      // This pooled buffer is used only for short samples. Writes use absolute putShort at 2*i, so
      // its position never matters.
      ByteBuffer transposeBuffer = ByteBufferPool.getBuffer(0, encodedBytes.length);
      transposeBuffer.order(byteOrder);

      for (int traceIndex = 0; traceIndex < ensemble.getUsedTraceCount(); traceIndex++) {
        EnsembleTrace trace = ensemble.getTrace(traceIndex);

        boolean isTraceKill = false;
        boolean isReceiverKill = false;
        boolean isShotKill = false;

        if (traceKilledField >= 0) {
          isTraceKill = trace.getHeader().getBoolean(traceKilledField);
        }

        if (receiverKilledField >= 0) {
          isReceiverKill = trace.getHeader().getBoolean(receiverKilledField);
        }

        if (shotKilledField >= 0) {
          isShotKill = trace.getHeader().getBoolean(shotKilledField);
        }

        // A kill flag excludes a trace only when the matching exclude option is on. Otherwise the
        // trace is still written, with identification code 2.
        boolean killShot = isShotKill && excludeKilledShots;
        boolean killReceiver = isReceiverKill && excludeKilledReceivers;
        boolean killTrace = isTraceKill && excludeKilledTraces;

        boolean excluded = trace.rejected || killShot || killReceiver || killTrace;

        // Counted whether or not the trace is excluded.
        if (isTraceKill)
          killedTraceCount++;
        if (isShotKill)
          killedShotCount++;
        if (isReceiverKill)
          killedReceiverCount++;

        boolean deadTrace = isTraceKill || isReceiverKill || isShotKill;

        if (!excluded) {
          // headerBuffer is reused for every trace. The fixed fields below are written after the
          // dictionary values, so they override any mapped value at those offsets.
          textHeaders.writeHeaderValues(trace.getHeader(), headerBuffer);

          // trace identification code: 2 = dead, 1 = live
          if (deadTrace) {
            headerBuffer.putShort(28, (short) 2);
          } else {
            headerBuffer.putShort(28, (short) 1);
          }

          // Offset 24 gets the trace's 1-based position within this ensemble. Offsets 0 and 4 both
          // get the running sequence number, which advances only for written traces.
          headerBuffer.putInt(24, traceIndex + 1);
          headerBuffer.putInt(0, sequenceNumber);
          headerBuffer.putInt(4, sequenceNumber);

          headerBuffer.putShort(68, (short) 1);
          headerBuffer.putShort(70, (short) 1);

          if (writePolarity) {

            boolean badPolarity = false;

            // If any of the three polarity fields is negative, the trace gets -1; otherwise it
            // gets 1.
            if (traceRejectField >= 0) {
              int polarity = trace.getHeader().getInt(traceRejectField);
              badPolarity = badPolarity || polarity < 0;
            }

            if (shotRejectField >= 0) {
              int polarity = trace.getHeader().getInt(shotRejectField);
              badPolarity = badPolarity || polarity < 0;
            }

            if (receiverRejectField >= 0) {
              int polarity = trace.getHeader().getInt(receiverRejectField);
              badPolarity = badPolarity || polarity < 0;
            }

            if (badPolarity) {
              headerBuffer.putShort(polarityPosition - 1, (short) -1);
            } else {
              headerBuffer.putShort(polarityPosition - 1, (short) 1);
            }
          }

          sequenceNumber++;
          raf.write(headerBuffer.array(), 0, 240);

        if(sampleCount > 0) {
                // Cleared so that bytes the encoder leaves unset are zero rather than the previous
                // trace's.
                for(int i=0; i< encodedBytes.length; i++) {
                        encodedBytes[i] = 0;
                }
                
                // Grows to the trace's valid sample count and never shrinks.
                if(traceValues.length < trace.getTraceData().getValidCount()) {
                        traceValues = new float[trace.getTraceData().getValidCount()];   
                }
                trace.getTraceData().copySamplesInto(traceValues);
          
                if(combined) {
                        filter.load(trace);
                        // Fills filteredValues by evaluating the loaded trace from time 0 in steps
                        // of interval.
                        filter.evaluateRange(filteredValues, 0, interval);
                      
                        if(this.shortSamples) {
                              // Scales the peak magnitude to 30000 so samples fit a short, and the
                              // tiny floor stops an all-zero trace from dividing by zero. For
                              // example, a peak of 2.5 gives gain 12000, so a sample of -1.0 is
                              // stored as -12000.
                              float maxValue = 0.0000000001f;
                              for(int i=0; i< sampleCount; i++) {
                                      maxValue = Math.max(maxValue, Math.abs(filteredValues[i]));
                              }
                              float gain = 30000.0f / maxValue;
                              
                              for(int i=0; i < sampleCount; i++) {
                                      transposeBuffer.putShort(2*i, (short) (gain * filteredValues[i] ));
                              }
                              raf.write(transposeBuffer.array(), 0, 2*sampleCount );                                
                        } else {
                                  // Encodes the first sampleCount values into encodedBytes as
                                  // 4-byte words via FloatBytes.
                                  FloatBytes.encodeMbfFloats(encodedBytes, filteredValues, sampleCount);
                                  raf.write(encodedBytes);
                        }
                } else {
                  if(this.shortSamples) {
                    float maxValue = 0.0000000001f;
                    // Samples beyond the raw array's length are written as 0, so the output holds
                    // exactly sampleCount shorts.
                    for(int i=0; i< Math.min(sampleCount, traceValues.length); i++) {
                            maxValue = Math.max(maxValue, Math.abs(traceValues[i]));
                    }
                    float gain = 30000.0f / maxValue;
                    
                    for(int i=0; i < sampleCount; i++) {
                            transposeBuffer.putShort(2*i, (short) (i < traceValues.length ? gain * traceValues[i] : 0));
                    }
                            raf.write(transposeBuffer.array(), 0, 2*sampleCount );                                
                  } else {
                          FloatBytes.encodeMbfFloats(encodedBytes, traceValues, sampleCount);
                                  raf.write(encodedBytes);
                  }
                }                
        }
      }
            
    }

    }

  } catch (Exception e) {
      // Printed and rethrown so the caller sees the failure.
      e.printStackTrace();
      throw e;
    }
  }

  public boolean isOpen() {
    return open;
  }

  public ArrayList<String> textLines = new ArrayList<String>();
  
  public void writeHeaders() {

    try {
      // Cleared first, so a failure anywhere below leaves writeTraces refusing to append.
      open = false;
      PecosFileUtils.deleteFile(fileName);

      try (RandomAccessFile raf = new RandomAccessFile(fileName, "rw")) {

      byte[] headerbuffer = new byte[3200];

      // The 3200 bytes, filled with spaces, form 40 rows of 80 characters, and row 0 holds the
      // banner.
      for (int j = 0; j < headerbuffer.length; j++) {
        headerbuffer[j] = ' ';
      }

      int lineCount = 0;

      String chars = "Created by Sample Survey Software - Example Corp";

      for (int j = 0; j < chars.getBytes().length; j++) {
        headerbuffer[(80*lineCount) + j] = chars.getBytes()[j];
      }

      lineCount++;
      
      
      for(int i=0; i< textLines.size(); i++ ) {
        String textLine = textLines.get(i);
        
        // Each text line starts a fresh 80-byte row and is copied without truncation.
        for (int j = 0; j < textLine.getBytes().length; j++) {
          headerbuffer[(80*lineCount) + j] = textLine.getBytes()[j];
        }
        lineCount++;
      }

      // two dictionary entries per 80-character line
      for (int j = 0; j < textHeaders.getEntryCount(); j++) {
        SegyDictionaryModel.HeaderEntry entry = textHeaders.getEntry(j);
        // With lineCount 3, entry j = 5 lands at (3 + 2) * 80 + 40 = 440.
        int offset = ( (lineCount + j / 2) * 80);

        if ( (j % 2) == 1) {
          offset += 40;
        }

        entry.writeRecord(headerbuffer, offset);
      }

      // The bytes are decoded with the platform default charset and re-encoded to the Cp1047
      // EBCDIC code page.
      byte[] bytes = (new String(headerbuffer)).getBytes("Cp1047");
      raf.write(bytes, 0, bytes.length);

      // Clamped to 1–5000 samples and an interval of 0.25–50. writeTraces relies on these values
      // for buffer sizes and the resampling step.
      sampleCount = Math.max(sampleCount, 1);
      sampleCount = Math.min(sampleCount, 5000);

      interval = Math.max(interval, 0.25f);
      interval = Math.min(interval, 50f);

      ByteBuffer binaryBuf = ByteBuffer.allocate(400);
      binaryBuf.order(byteOrder);

      binaryBuf.putInt(BinaryHeader.HeaderField.JobID.ByteOffset, 1000);
      binaryBuf.putInt(BinaryHeader.HeaderField.LineNumber.ByteOffset, 1000);
      binaryBuf.putInt(BinaryHeader.HeaderField.ReelNumber.ByteOffset, 1000);
      binaryBuf.putShort(BinaryHeader.HeaderField.EnsembleTraceCount.ByteOffset, (short) (0));
      binaryBuf.putShort(BinaryHeader.HeaderField.TracesPerEnsembleExpected.ByteOffset, (short) (0));
      binaryBuf.putShort(BinaryHeader.HeaderField.EnsembleTraceCountAuxiliary.ByteOffset, (short) (0));
      // The interval is rounded by adding 0.5 before the short cast, so sampleRate 1000 and
      // interval 2.0 store 2000.
      binaryBuf.putShort(BinaryHeader.HeaderField.SampleIntervalMicro.ByteOffset, (short) (0.5f + sampleRate * interval));
      binaryBuf.putShort(BinaryHeader.HeaderField.SampleIntervalMicroOriginal.ByteOffset, (short) (0.5f + sampleRate * interval));
      binaryBuf.putShort(BinaryHeader.HeaderField.SamplesPerTrace.ByteOffset, (short) (sampleCount));
      binaryBuf.putShort(BinaryHeader.HeaderField.SamplesPerTraceOriginal.ByteOffset, (short) (sampleCount));

      // Codes 3 and 1 match SampleFormat's Short and IBM, which give 2 and 4 bytes per sample.
      if(shortSamples) {
        binaryBuf.putShort(BinaryHeader.HeaderField.FormatCode.ByteOffset, (short) 3);
      } else {
        binaryBuf.putShort(BinaryHeader.HeaderField.FormatCode.ByteOffset, (short) 1);
      }

      // The units code is 2 when useFeet is set and 1 otherwise; fields not written stay zero from
      // allocate.
      int units = 1; 

      if (useFeet)
        units = 2;

      binaryBuf.putShort(BinaryHeader.HeaderField.Units.ByteOffset, (short) units );

      raf.write(binaryBuf.array(), 0, 400);

      }
      // Reached only after both headers are written and the file is closed without an exception.
      open = true;

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only affects headers written after this call.
   */
  public void setUseFeet(boolean feet) {
    useFeet = feet;
  }

  
}
