/*
 * Parses a 400-byte binary header and exposes its fields as a three-column Swing table model. It
 * finds the byte order from the format code, then derives sample width, trace length and sample
 * interval. loadHeader copies the bytes into headerBuffer and sets the buffer's order. readField,
 * refreshSamplesPerTrace and getValueAt then read that buffer at absolute offsets, so they reflect
 * the last load. HeaderField gives each field's offset and width, and SampleFormat maps the format
 * code to bytes per sample.
 */
package com.SoldeBex.segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.table.AbstractTableModel;

import com.SoldeBex.log.ExceptionLog;

public class BinaryHeader extends AbstractTableModel {

  public ByteBuffer headerBuffer = ByteBuffer.allocate(400);
  public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

  public int bytesPerSample = 0;
  public int traceByteCount = 0;

  public SampleFormat format = SampleFormat.INVALID;
  public int samplesPerTrace = 0;
  public float sampleIntervalSeconds = 4.0f;

  /**
   * Offsets are 0-based into the 400-byte buffer. A width of 2 is read as a short and any other
   * width as an int. Table rows follow declaration order, not offset order.
   */
  public static enum HeaderField {
    JobID(0,4),
    LineNumber(4,4),
    ReelNumber(8,4),
    EnsembleTraceCount(12,2),
    EnsembleTraceCountAuxiliary(14,2),
    SampleIntervalMicro(16,2),
    SampleIntervalMicroOriginal(18,2),
    SamplesPerTrace(20,2),
    SamplesPerTraceOriginal(22,2),
    FormatCode(24,2),
    TracesPerEnsembleExpected(26,2),
    SortingCode(28,2),
    SweepType(38,2),
    Units(54,2),
    CorrelatedTraces(48,2),
    AmplitudeRecoveryMethod(52,2),
    ImpulseSignalPolarity(56,2);

    public final int ByteOffset;
    public final int ByteCount;

    HeaderField(int byteOffset, int bytes) {
        ByteOffset = byteOffset;
        ByteCount = bytes;
    }

    
  }

  public void loadHeader(byte[] headerbytes) {

    try {
      // Reset first so that any early return leaves isFormatValid false.
      format = SampleFormat.INVALID;

      if(headerbytes == null)
	return;

      if(headerbytes.length != 400)
	return;

      // Rewinding makes put copy the 400 bytes from offset 0. Later reads use absolute offsets, so
      // the position left behind does not matter.
      headerBuffer.rewind();
      headerBuffer.put(headerbytes);

      // try little endian first, fall back to big endian if the format code is not recognised
      byteOrder = ByteOrder.LITTLE_ENDIAN;
      headerBuffer.order(byteOrder);

      format = SampleFormat.getFormat(readField(HeaderField.FormatCode));

      if(format == SampleFormat.INVALID) {
        byteOrder = ByteOrder.BIG_ENDIAN;
	headerBuffer.order(byteOrder);

        format = SampleFormat.getFormat(readField(HeaderField.FormatCode));
      }

      if(format == SampleFormat.INVALID) {
        System.out.println( "cannot figure out header format" );
	return;
      }

      samplesPerTrace = readField(HeaderField.SamplesPerTrace);
      bytesPerSample = format.BytesPerSample;
      // Each trace is a 240-byte header plus its samples. For example, format 1 (4 bytes) with
      // 1000 samples gives 240 + 4000 = 4240.
      traceByteCount = 240 + (bytesPerSample * samplesPerTrace);
      // A stored value of 4000 gives 4.0.
      sampleIntervalSeconds = .001f * readField(HeaderField.SampleIntervalMicro);

    } catch (Exception e) {
      ExceptionLog.report(e);
    }
  }

  public void refreshSamplesPerTrace() {
    try {
      // Re-reads with the byte order chosen by the last loadHeader. The short is sign-extended, so
      // stored values above 32767 come back negative.
      samplesPerTrace = headerBuffer.getShort(HeaderField.SamplesPerTrace.ByteOffset);
    } catch (Exception e) {
      ExceptionLog.report(e);
    }
  }

  public boolean isFormatValid() {
    return (format != SampleFormat.INVALID);
  }

  public int readField(HeaderField field) {
    // Returned unchanged when the read throws.
    int value = -999999;

    try {
      if(field.ByteCount == 2) {
        value = headerBuffer.getShort(field.ByteOffset);
      } else {
        value = headerBuffer.getInt(field.ByteOffset);
      }
    } catch (Exception e) {
          ExceptionLog.report(e);
    }

    return value;
  }

  @Override
  public String getColumnName(int column) {
    try {
      if(column == 0) {
	      return "Header";
      } else if(column == 1 ) {
	      return "Value";
      } else if(column == 2) {
	      return "Bytes";
      }  
    }  catch (Exception e) {
      ExceptionLog.report(e);
    }
    
    return "Error";
  }

  @Override
  public int getRowCount() {
    return HeaderField.values().length;
  }

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public Object getValueAt(int row, int column) {
    
    try {
      if (column == 0) {
        return HeaderField.values()[row];
      } else if(column == 1) {
        return Integer.toString(readField(HeaderField.values()[row]));
      } else if(column == 2 ) {
	// Shows a 1-based inclusive byte range: FormatCode at offset 24 with width 2 gives "25 - 26".
	int start = 1 + HeaderField.values()[row].ByteOffset;
	int end = HeaderField.values()[row].ByteCount + HeaderField.values()[row].ByteOffset;

	return Integer.toString(start) + " - " + Integer.toString(end);
      } 
    } catch (Exception e) {
      ExceptionLog.report(e);
    }

    return "Error";
  }
}
