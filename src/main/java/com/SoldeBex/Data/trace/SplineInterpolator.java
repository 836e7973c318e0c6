/*
 * Resamples a regularly spaced trace with piecewise cubics, one per sample interval, and finds
 * local peaks and troughs of the curve. setData fills four coefficient arrays and sets the
 * validity flag; load feeds it the valid samples of a trace. evaluate and evaluateRange map a time
 * to a segment index and fraction and sum that segment's cubic. findCrossings scans the same
 * coefficients for extrema, and copyTo passes coefficients, range and limit to another instance.
 */
package com.SoldeBex.Data.trace;

import com.SoldeBex.Data.Waveform;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;
import java.util.Arrays;

public class SplineInterpolator implements Interpolator {
  /**
   * Parallel per-segment arrays: on segment i at fraction u the curve is values[i] +
   * u*linearCoefs[i] + u²*quadCoefs[i] + u³*cubicCoefs[i]. Only the first n entries from the last
   * setData are meaningful.
   */
  protected float[] values = new float[30];
  protected float[] linearCoefs = new float[30];
  protected float[] quadCoefs = new float[30];
  protected float[] cubicCoefs = new float[30];
  protected float[] samples = new float[30];
  protected float m_start;
  protected float m_step;
  
  public float[] getSamples()
  {
	  return samples;
  }
  
  public float getStart()
  {
	  return m_start;
  }
  
  public void    setStart(float t)
  {
	  m_start = t;
  }
  
  public float getStep()
  {
	  return m_step;
  }
  
  protected boolean m_inputValid = false;
  /**
   * Cached reciprocal of m_step, so evaluate multiplies instead of dividing.
   */
  protected float m_invStep;
  /**
   * Largest segment coordinate evaluate accepts; it sits just under n-1, so the segment index
   * never exceeds n-2.
   */
  protected float m_maxT;
  
  public boolean isValid() {
    return m_inputValid;
  }
  
  /**
   * One shared instance, created on the first call to getInstance.
   */
  protected static SplineInterpolator m_instance = null;
  public static SplineInterpolator getInstance() {
    try {
      if (m_instance == null)
        m_instance = new SplineInterpolator();
      return m_instance;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
  
  protected void setValid(boolean valid) {
    this.m_inputValid = valid;
  }
  
  protected void setMaxIndex(float maxT) {
    this.m_maxT = maxT;
  }
  
  public void copyTo(Interpolator interpolator) throws Exception {
    try {
      // Only another SplineInterpolator can receive the copy; any other type raises an exception,
      // which is printed and rethrown.
      if (!(interpolator instanceof SplineInterpolator other))
        throw new Exception("");
      other.copyCoefficients(this.values, this.linearCoefs, this.quadCoefs, this.cubicCoefs);
      other.setRange(this.m_start, this.m_step);
      other.setValid(this.m_inputValid);
      other.setMaxIndex(this.m_maxT);
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }
  
  protected void setRange(float start, float step) throws Exception {
    try {
      this.m_start = start;
      this.m_step = step;
      this.m_invStep = 1.0F / step;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }
  
  protected void copyCoefficients(float[] src1, float[] src2, float[] src3, float[] src4) {
    try {
      int n = src1.length;
      // Target arrays are replaced only when their length differs from the source, so afterwards
      // all four match the source length.
      if (this.values.length != n) {
        this.values = new float[n];
        this.linearCoefs = new float[n];
        this.quadCoefs = new float[n];
        this.cubicCoefs = new float[n];
      }
      
      System.arraycopy(src1, 0, this.values, 0, n);
      System.arraycopy(src2, 0, this.linearCoefs, 0, n);
      System.arraycopy(src3, 0, this.quadCoefs, 0, n);
      System.arraycopy(src4, 0, this.cubicCoefs, 0, n);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
  }
  
  /**
   * Scratch copy of a trace's samples for load; it grows to the valid count plus 100 whenever it
   * is not strictly larger than that count.
   */
  protected float[] buffer = new float[20];
  
  public void load(EnsembleTrace et) {
    try {
      this.m_inputValid = false;
      if (et == null)
        return;
      Waveform wave = et.getTraceData();
      if (wave.getValidCount() < 2)
        return;
      if (this.buffer.length <= wave.getValidCount())
        this.buffer = new float[100 + wave.getValidCount()];
      wave.copySamplesInto(this.buffer);
      // setData receives the valid samples, zero-padded to the 4 it needs, so the valid count
      // decides m_maxT.
      this.setData(Arrays.copyOf(this.buffer, Math.max(4, wave.getValidCount())), wave.getTime(), wave.getSampleInterval());
    } catch (Exception ex) {
    	  ex.printStackTrace();      
    }    
  }
  
  // Builds per-sample cubic coefficients; the first and last segments are linear
  public void setData(float[] samples, float start, float delta) {
    try {
      this.m_start = start;
      this.m_step = delta;
      this.m_invStep = 1.0F / delta;
      this.m_inputValid = false;
      // Start and step are kept even when the samples are rejected, but the interpolator stays
      // invalid.
      if (samples == null)
        return;
      if (samples.length < 4)
        return;
      int n = samples.length;
      // Example: n = 10 gives m_maxT = 8.999, so positions map into segments 0 through 8.
      this.m_maxT = (float)(n - 1) - 0.001F;
      // Arrays grow with 50 spare slots and never shrink; entries past n keep old values that
      // evaluate never reaches.
      if (this.samples.length < n || this.values.length < n || this.linearCoefs.length < n
          || this.quadCoefs.length < n || this.cubicCoefs.length < n) {
        this.samples = new float[50 + n];
        this.values = new float[50 + n];
        this.linearCoefs = new float[50 + n];
        this.quadCoefs = new float[50 + n];
        this.cubicCoefs = new float[50 + n];
      }
      
      System.arraycopy(samples, 0, this.samples, 0, n);
      int i = 0;
      this.values[i] = samples[i];
      this.linearCoefs[i] = samples[i + 1] - samples[i];
      this.quadCoefs[i] = 0.0F;
      this.cubicCoefs[i] = 0.0F;
      i = n - 2;
      this.values[i] = samples[i];
      this.linearCoefs[i] = samples[i + 1] - samples[i];
      this.quadCoefs[i] = 0.0F;
      this.cubicCoefs[i] = 0.0F;
      float sixth = 0.16666667F;
      
      for(i = 1; i < n - 2; ++i) {
        this.values[i] = samples[i];
        // For interior segments these terms give the cubic through samples i-1, i, i+1 and i+2. At
        // u = 0 it equals samples[i], and summing all four terms at u = 1 cancels to samples[i+1],
        // so segments join without gaps.
        this.quadCoefs[i] = 0.5F * (samples[i + 1] + samples[i - 1]) - samples[i];
        this.cubicCoefs[i] = (samples[i + 2] - samples[i - 1] + 3.0F * (samples[i] - samples[i + 1])) * sixth;
        this.linearCoefs[i] = 0.5F * (samples[i + 1] - samples[i - 1]) - this.cubicCoefs[i];
      }
      
      // Set last, so an exception part way through leaves the interpolator invalid.
      this.m_inputValid = true;
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
    
  }
  
  /**
   * One extremum found by findCrossings: its curve value and its position in the same units as
   * m_start.
   */
  protected class Crossing {
    public float value;
    public float position;
  }
  
  /**
   * Crossing objects are reused between scans; only the first downCount or upCount entries belong
   * to the latest scan.
   */
  protected ArrayList<Crossing> downCrossings = new ArrayList<>();
  protected int downCount = 0;
  protected ArrayList<Crossing> upCrossings = new ArrayList<>();
  protected int upCount = 0;
  
  // Finds the local extrema of each segment from the roots of its derivative:
  // minima below zero go to upCrossings, maxima above zero to downCrossings
  public void findCrossings() {
    try {
      this.upCount = 0;
      this.downCount = 0;
      // Example: with m_maxT = 8.999 the limit is 8, so segments 1 through 7 are scanned and the
      // linear end segments 0 and 8 are skipped.
      int limit = (int)(this.m_maxT - 0.5F);
      
      for(int i = 1; i < limit; ++i) {
        double disc = 0.0D;
        double root = 0.0D;
        double deriv = 0.0D;
        double value = 0.0D;
        // The segment's derivative is 3c*u² + 2q*u + l, so a, b and c are the quadratic-formula
        // terms. A segment whose cubic term is zero, or whose derivative has a double root, adds
        // nothing.
        double a = 3.0F * this.cubicCoefs[i];
        double b = 2.0F * this.quadCoefs[i];
        double c = this.linearCoefs[i];
        disc = b * b - 4.0D * a * c;
        if (disc > 0.0D && Math.abs(a) > 0.0D) {
          root = (-b + Math.sqrt(disc)) / (2.0D * a);
          if (root >= 0.0D && root <= 1.0D) {
            // Second derivative at the root: positive marks a minimum, negative a maximum.
            deriv = 2.0F * this.quadCoefs[i] + 6.0F * this.cubicCoefs[i] * root;
            value = this.values[i] + root * this.linearCoefs[i] + root * root * this.quadCoefs[i] + root * root * root * this.cubicCoefs[i];
            if (deriv > 0.0D && value < 0.0D) {
              if (this.upCount >= this.upCrossings.size())
                this.upCrossings.add(new Crossing());
              
              Crossing cp = (Crossing)this.upCrossings.get(this.upCount);
              cp.value = (float)value;
              // Converts segment index plus fraction back to time: start 0, step 4, i = 3 and root
              // 0.25 give 13.
              cp.position = this.m_start + this.m_step * (float)((double)i + root);
              ++this.upCount;
            }
            
            if (deriv < 0.0D && value > 0.0D) {
              if (this.downCount >= this.downCrossings.size())
                this.downCrossings.add(new Crossing());
              
              Crossing cp = (Crossing)this.downCrossings.get(this.downCount);
              cp.value = (float)value;
              cp.position = this.m_start + this.m_step * (float)((double)i + root);
              ++this.downCount;
            }
          }
          
          // The other root. Both can fall in [0, 1], so one segment can add two entries.
          root = (-b - Math.sqrt(disc)) / (2.0D * a);
          if (root >= 0.0D && root <= 1.0D) {
            deriv = 2.0F * this.quadCoefs[i] + 6.0F * this.cubicCoefs[i] * root;
            value = this.values[i] + root * this.linearCoefs[i] + root * root * this.quadCoefs[i] + root * root * root * this.cubicCoefs[i];
            if (deriv > 0.0D && value < 0.0D) {
              if (this.upCount >= this.upCrossings.size())
                this.upCrossings.add(new Crossing());
              
              Crossing cp = (Crossing)this.upCrossings.get(this.upCount);
              cp.value = (float)value;
              cp.position = this.m_start + this.m_step * (float)((double)i + root);
              ++this.upCount;
            }
            
            if (deriv < 0.0D && value > 0.0D) {
              if (this.downCount >= this.downCrossings.size())
                this.downCrossings.add(new Crossing());
              
              Crossing cp = (Crossing)this.downCrossings.get(this.downCount);
              cp.value = (float)value;
              cp.position = this.m_start + this.m_step * (float)((double)i + root);
              ++this.downCount;
            }
          }
        }
      }
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
    
  }
  
  public float evaluate(float t) throws Exception {
    try {
      // Evaluating before a successful setData or load throws, and the catch below reports it and
      // returns 0.
      if (!this.m_inputValid)
        throw new Exception("m_inputValid == false");
      // Example: start 0, step 4 and t = 10 give f = 2.5, so segment 2 is evaluated at fraction
      // 0.5.
      float f = (t - this.m_start) * this.m_invStep;
      // Positions before the first sample, or at or past m_maxT, return 0 rather than
      // extrapolating.
      if (f >= 0.0F && f < this.m_maxT) {
        int i = (int)f;
        float tip = f - (float)i;
        return this.values[i] + tip * this.linearCoefs[i] + tip * tip * this.quadCoefs[i] + tip * tip * tip * this.cubicCoefs[i];
      } else {
        return 0.0F;
      }
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return 0.0F;
    }
  }
  
  public void evaluateRange(float[] samples, float first, float step) {
    try {
      for(int j = 0; j < samples.length; ++j) {
        // The output is cleared first, so an invalid interpolator leaves zeros instead of stale
        // values.
        samples[j] = 0.0F;
      }
      
      if (!this.m_inputValid) {
        return;
      }
      
      for(int j = 0; j < samples.length; ++j) {
        samples[j] = this.evaluate(first + (float)j * step);
      }
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
    
  }
}
