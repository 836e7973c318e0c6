/*
 * Maps a binary-header format code to its sample width. getFormat scans the constants in order and
 * returns INVALID for any unmatched code; INVALID's own -9999 code also yields INVALID.
 */
package com.SoldeBex.segy;

import com.SoldeBex.log.ExceptionLog;

public enum SampleFormat {  
  IBM(1, 4),  Int(2, 4),  Short(3, 2),  IEEE(5, 4),  INVALID(-9999, -9999); 
  
  public final int BytesPerSample;
  public final int Value;

  SampleFormat(int value, int bytesPer) { Value = value; BytesPerSample = bytesPer; }
  
  public static SampleFormat getFormat(int fmt) {
    try {
      for (int i = 0; i < SampleFormat.values().length; i++) {
	if (fmt == SampleFormat.values()[i].Value) {
	    return SampleFormat.values()[i];
	}
      }

      return SampleFormat.INVALID;
    } catch (Exception e) {
      ExceptionLog.report(e);
    }

    return SampleFormat.INVALID;
  }

}
