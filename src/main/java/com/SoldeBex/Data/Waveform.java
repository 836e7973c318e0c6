/*
 * Holds a float sample series with a start time, a current time and a sample interval, and shows
 * it as a read-only three-column table of index, time and value. setSamples copies values in and
 * records min, max and the accumulator; the other methods read only the first validCount samples
 * to scale them to 16-bit shorts, resample them linearly, build an FFT-based upsampled array, or
 * sum and compare them. In the time-based methods sample 0 sits at m_time, not m_startTime, so
 * advanceTime shifts where samples are placed.
 */
package com.SoldeBex.Data;

import com.SoldeBex.dsp.BufferCache;
import com.SoldeBex.dsp.Fft;
import com.SoldeBex.log.DoubleRange;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

public class Waveform extends AbstractTableModel implements Serializable {
	
	protected float[] samples = null;
	/**
	 * Returns the backing array itself, which may be longer than validCount.
	 */
	public float[] getSamples() { return samples; }
	
	protected int validCount = 0;
	/**
	 * Folded from the first valid sample, so they are the samples' own range. Both are 0 when there
	 * are no samples.
	 */
	protected float maxValue = 0F;
	protected float minValue = 0F;
	protected DoubleRange accumulator = new DoubleRange();
	public DoubleRange getAccumulator() { return accumulator; }
	
	/**
	 * Copies the whole backing array, including slots past validCount left from earlier data.
	 */
	public float[] copySamples() {
		float[] copy = new float[samples.length];
		for (int i = 0; i < samples.length; i++) copy[i] = samples[i];
		return copy;
	}
	
	/**
	 * Scales so the largest absolute sample maps to 30000, inside the short range: a peak of 2.0
	 * gives scale 15000, so -1.0 becomes -15000, and the returned 1/scale of about 0.0000667 turns
	 * the shorts back into values. Only min(validCount, shortsOut.length) entries are written;
	 * all-zero samples give zeros.
	 */
	public float toShorts(short[] shortsOut) throws Exception {
		try	{
			if (validCount < 1) return 0F;

			float maxSpan = 1e-40F;
			for (int i = 0; i < validCount; i++) {
				maxSpan = Math.max(maxSpan, Math.abs(samples[i]));
			}

			final float scale = (float)(30000f / maxSpan);

			int count = Math.min(validCount, shortsOut.length);
			for (int i = 0; i < count; i++) {
				float value = samples[i];
				shortsOut[i] = (short)(value * scale);
			}

			return 1f / scale;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	/**
	 * Same scaling as toShorts, but writes every valid sample at absolute offsets two bytes apart
	 * in the buffer's own byte order, leaving its position alone, and returns the scale itself
	 * rather than its inverse.
	 */
	public float writeShorts(ByteBuffer buffer, int bufferLocation) throws Exception {
		try	{
			float maxSpan = 1e-40F;
			for (int i = 0; i < validCount; i++) {
				maxSpan = Math.max(maxSpan, Math.abs(samples[i]));
			}

			final float scale = (float)(30000f / maxSpan);

			for (int i = 0; i < validCount; i++) {
				float value = samples[i];
				final short shortValue = (short)(value * scale);
				buffer.putShort(bufferLocation, shortValue);
				bufferLocation += 2;
			}

			return scale;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	/**
	 * Upsampling factor; computeSpectrum rounds it up to a power of two of at least 2.
	 */
	protected int m_fftSize = 4;
	protected float[] m_spectrum = null;
	/**
	 * Recomputes only when nothing is cached or the factor differs; a request of 3 is stored as 4,
	 * so it recomputes on every call, and setSamples does not clear the cache.
	 */
	public float[] getSpectrum(int fftSize) throws Exception {
		try	{
			if (m_spectrum == null || fftSize != m_fftSize) {
				m_fftSize = fftSize;
				computeSpectrum();
			}
			return m_spectrum;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	/**
	 * Needs a computed spectrum; with interval 4 and factor 8 this gives 0.5.
	 */
	public float getBinWidth() throws Exception {
		try	{
			if (m_spectrum == null) throw new Exception("m_upArray == null");
			return m_sampleInterval / m_fftSize;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	protected float m_sampleInterval = 4F;
	protected float m_startTime = 0F;
	protected float m_time = 0F;
	
	public Waveform() {
	}
	
	/**
	 * A size of zero or less leaves samples null and validCount 0.
	 */
	public Waveform(int size) throws Exception {
		try	{
			
			validCount = Math.max(0, size);
			if (validCount > 0) {
				samples = new float[validCount];
				for (int i = 0; i < validCount; i++) {
					samples[i] = 0F;
				}
				
				minValue = 0;
				maxValue = 0;
			}
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	/**
	 * Interpolates linearly at sampleCount points spaced sampleInterval apart from startTime,
	 * measured from m_time. With m_time 0, interval 4 and startTime 6, sCount is 1.5, so the
	 * result is 0.5 * samples[1] + 0.5 * samples[2]. Times at or before m_time, including sample
	 * 0's own time, give 0, the last sample's time gives that sample, and later times give 0.
	 */
	public float[] resample(float startTime, float sampleInterval, int sampleCount) throws Exception {
		try	{
			
			float[] result = new float[sampleCount];
			
			int length = validCount;
			float time = startTime - m_time;
			float samplesPerUnitTime = 1F / m_sampleInterval;
			
			for (int i = 0; i < sampleCount; i++) {
				if (time <= 0f) {
					result[i] = 0F;

				} else {

					float sCount = samplesPerUnitTime * time;
					int index = (int)sCount;
					int slightlyBigger = index + 1;

					if (index < length - 1) {
						float fractionThis = (float)slightlyBigger - sCount;
						float fractionNext = 1F - fractionThis;
						float valueA = samples[index];
						float valueB = samples[slightlyBigger];
						result[i] = fractionThis * valueA + fractionNext * valueB;

					} else if (index == length - 1) {
						result[i] = samples[index];

					} else {
						result[i] = 0;

					}
				}

				time += sampleInterval;
			}

			return result;
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	/**
	 * Rounds the factor up to a power of two (5 becomes 8, 1 becomes 2) before checking that at
	 * least four samples exist, so m_fftSize changes even when this then throws. The forward
	 * transform of the valid samples is copied into a buffer factor times longer, scaled by
	 * sqrt(factor), and its inverse fills m_spectrum.
	 */
	public void computeSpectrum() throws Exception {
		try {

			m_fftSize = Math.max(m_fftSize, 2);
			int fftSize = 2;
			while (fftSize < m_fftSize) {
				fftSize *= 2;
			}
			m_fftSize = fftSize;

			if (validCount < 4) throw new Exception("m_validSampleCount < 4");

			// Perform initial waveform FFT

			Fft fft = BufferCache.getBuffer(validCount);
			fft.transformReal(Arrays.copyOf(samples, validCount));

			int waveFftSize = fft.getSize();
			int spectrumLength = waveFftSize * m_fftSize;
			m_spectrum = new float[spectrumLength];

			// Create upsampled FFT

			Fft upFft = BufferCache.getBuffer(spectrumLength);
			// The loop below writes only the two ends of this cached buffer, so the bins between
			// them rely on this clear to be zero.
			upFft.clear();

			// For waveFftSize 8, bins 0 to 3 go to the start and bins 4 to 7 to the last four
			// slots of the larger array.
			final int halfSize = waveFftSize / 2;
			float[] upReal = upFft.getReal();
			float[] upImaginary = upFft.getImag();

			float[] real = fft.getReal();
			float[] imaginary = fft.getImag();

			int upLength1 = spectrumLength - 1;
			int inLength1 = waveFftSize - 1;

			float multiplier = (float)Math.sqrt(m_fftSize);

			for (int i = 0; i < halfSize; i++) {
				upReal[i] = multiplier * real[i];
				upImaginary[i] = multiplier * imaginary[i];

				upReal[upLength1 - i] = multiplier * real[inLength1 - i];
				upImaginary[upLength1 - i] = multiplier * imaginary[inLength1 - i];
			}

			upFft.setMostRecentLength(m_spectrum.length);
			upFft.inverseReal(m_spectrum);

		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	public float get(int sampleIndex) throws Exception { 
		try
		{
			if (sampleIndex < 0 || sampleIndex >= validCount) throw new Exception("bad index");
			return samples[sampleIndex];
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
		
	/**
	 * Setting the start time and then advancing by our duration gives the target the same m_time;
	 * setSign copies only the flag without touching the copied samples.
	 */
	public void copyTo(Waveform waveform) throws Exception {
		try	{
			
			waveform.setSamples(samples, validCount);
			waveform.setStartTime(m_startTime);
			waveform.advanceTime(getDuration());
			waveform.setSampleInterval(m_sampleInterval);
			waveform.setSign(m_sign);
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	public Waveform copy() throws Exception {
		try	{
			
			Waveform waveform = new Waveform();
			copyTo(waveform);
			return waveform;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	public void resetTime() { m_time = m_startTime; }
	public void setStartTime(float startTime) { m_startTime = startTime; m_time = startTime; }
	public void advanceTime(float deltaTime) { m_time += deltaTime; }
	/**
	 * The 0.0001 floor keeps the divisions by the interval in resample and resampleInto finite.
	 */
	public void setSampleInterval(float sampleInterval) { m_sampleInterval = Math.max(sampleInterval, 0.0001F); }
	
	public float getDuration() { return m_time - m_startTime; }
	public float getStartTime() { return m_startTime; }
	public float getTime() { return m_time; }
	/**
	 * Time of the last valid sample; with no samples it is one interval before m_time.
	 */
	public float getEndTime() { return m_time + m_sampleInterval * (getValidCount()-1); }
	public float getSampleInterval() { return m_sampleInterval; }
	
	public int getValidCount() { return validCount; }
	
	/**
	 * Keeps the array, min, max and accumulator; only the count drops to zero.
	 */
	public void clear() {
		validCount = 0;
	}

	/**
	 * Uses the min and max recorded by setSamples; setSignFlipped and subtractMean change samples
	 * without updating them.
	 */
	public float getMaxAbs() throws Exception {
		try {
			return Math.max(maxValue, Math.abs(minValue));
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	public float getMinValue() throws Exception {
		try {
			return minValue;
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	public float getMaxValue() throws Exception {
		try {
			return maxValue;
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	/**
	 * Fewer than two samples count as not constant; otherwise a span under 0.000001 does.
	 */
	public boolean isConstant() {
		try {
			if (validCount < 2) return false;
			else if ((maxValue - minValue) < 0.000001f) return true;
			else return false;
		} catch (Exception ex) {
			ExceptionLog.report(ex);
			return true;
		}
	}
	
	/**
	 * Starts at the sample nearest arrayStartTime: with m_time 0, interval 4 and arrayStartTime 9,
	 * 0.5 + 2.25 truncates to index 2. Earlier times clamp to index 0, and output slots past the
	 * last sample keep their old values.
	 */
	public void resampleInto(float[] samplesOut, float arrayStartTime) throws Exception {
		try	{
			if (validCount < 1) throw new Exception("m_length < 1");
			if (samplesOut == null) throw new Exception("array == null");
			if (validCount > samplesOut.length) throw new Exception("m_validSampleCount > array.length");
			
			int startIndex = Math.max(0, (int)(0.5F + (arrayStartTime - m_time) / m_sampleInterval));
			
			for (int i = 0; i < samplesOut.length; i++) {
				int index = startIndex + i;
				if (index < this.validCount) samplesOut[i] = samples[index];
				// else the value remains unchanged
			}
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	public boolean isValid() { return true; }

	/**
	 * Does not check validCount, so any index inside the backing array formats; others report and
	 * give "Error".
	 */
	public String formatValue(int index) {
		try {
			return Float.toString(samples[index]); 
		} catch (Exception e) {
			ExceptionLog.report(e);
			return "Error";
		}
	}
	
	/**
	 * The output array must hold every valid sample, and its tail past them is zeroed.
	 */
	public void copySamplesInto(float[] samplesOut) throws Exception {
		try	{
			if (validCount < 1) throw new Exception("m_length < 1");
			if (samplesOut == null) throw new Exception("array == null");
			if (validCount > samplesOut.length) throw new Exception("m_validSampleCount > array.length");

			for (int i = 0; i < this.validCount; i++) samplesOut[i] = samples[i];
			for (int i = validCount; i < samplesOut.length; i++) samplesOut[i] = 0F;

		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	/**
	 * Returns -99999 when empty or all below 1e-30, while firstNonZeroIndex uses -9999 and 1e-20,
	 * so callers must test the matching sentinel.
	 */
	public int lastNonZeroIndex() {
		try	{
			if (validCount < 1) return -99999;
			
			for (int i = validCount-1; i >= 0; i--) {
				if (Math.abs(samples[i]) > 1e-30f) return i;
			}

			return -99999;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return -99999;
		}
	}

	/**
	 * Only 1 or -1 is stored; setSign changes just this flag, while setSignFlipped also negates
	 * the samples when the sign changes. Calling setSignFlipped(-1) twice negates once.
	 */
	protected int m_sign = 1;
	public void resetSign() { m_sign = 1; }
	public void setSign(int sign) {
		try	{		
			if (sign == m_sign) return;
			
			boolean valid = (sign == 1 || sign == -1);
			if (!valid) return;
			
			m_sign = sign;
		} catch(Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	
	public void setSignFlipped(int sign) {
		try	{		
			if (sign == m_sign) return;
			
			boolean valid = (sign == 1 || sign == -1);
			if (!valid) return;
			
			m_sign = sign;
			
			if (validCount < 1) return;
			
			// Flip signs
			float multiplier = -1f;
			
			for (int i = 0; i < validCount; i++) {
				samples[i] *= multiplier;
			}
		} catch(Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	
	public int firstNonZeroIndex() {
		try	{
			if (validCount < 1) return -9999;
			
			for (int i = 0; i < validCount; i++) {
				if (Math.abs(samples[i]) > 1e-20f) return i;
			}

			return -9999;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return -9999;
		}
	}
	
	/**
	 * Sample i sits at m_time plus i intervals, reached by repeated addition; absolute values with
	 * times in the closed range are summed, stopping once a time passes endTime.
	 */
	public float sumAbsBetween(float startTime, float endTime) {
		try {
			if (validCount < 1) return 0f;

			float sum = 0f;
			float time = this.m_time;

			for (int i = 0; i < this.validCount; i++) {
				if (time >= startTime && time <= endTime) {
					float value = this.samples[i];
					sum += Math.abs(value);
				}

				if (time > endTime) return sum;
				else time += m_sampleInterval;
			}

			return sum;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return 0f;
		}
}

	/**
	 * Sums absolute values of samples timed strictly before endTime, stopping at the first that is
	 * not.
	 */
	public float sumAbsUntil(float endTime) {
		try {

			if (validCount < 1) return 0f;

			float sum = 0f;
			float time = this.m_time;

			for (int i = 0; i < this.validCount; i++) {
				if (time < endTime) {
					sum += Math.abs(samples[i]);
					time += m_sampleInterval;
				} else {
					return sum;
				}
			}

			return sum;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return 0f;
		}
	}

	/**
	 * Keeps a sliding sum of window absolute values and compares its min and max once i reaches
	 * window. Samples 1, 1, 3, 3 with window 2 give sums 4 and 6, so 0.667; with no such i the
	 * ratio clamps to 1.
	 */
	public float minMaxRatio(int window) {
		try {
			double sum = 0f;
			double max = 1e-20;
			double min = 1e20;

			for (int i = 0; i < this.validCount; i++) {
				sum += Math.abs(samples[i]);

				if (i >= window) {
					sum -= Math.abs(samples[i - window]);
				}

				if (i >= window) {
					max = Math.max(max, sum);
					min = Math.min(min, sum);
				}
			}

			float ratio = (float) Math.min(Math.max(min / max, 0), 1);
			return (float) ratio;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return 1.0f;
		}
	}

	/**
	 * The mean is summed in double; min, max and the accumulator are left as they were.
	 */
	public void subtractMean() {
		try {
			if (validCount < 1) return;
			
			double mean = 0;
			for (int i = 0; i < this.validCount; i++) mean += samples[i];
			mean = mean / (double)this.validCount;

			for (int i = 0; i < this.validCount; i++) samples[i] -= (float) mean;
		} catch(Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	
	public float meanAbs() {
		try {
			if (validCount < 1) return 0f;
			
			float absSum = 0f;
			for (int i = 0; i < this.validCount; i++) absSum += Math.abs(samples[i]);

			float mean = absSum / (float)validCount;
			return mean;
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return 0f;
		}
	}
	
	/**
	 * Statistics are reset first, so a null or empty source leaves min and max at 0; a negative
	 * count becomes 0. The array is reused when big enough, leaving older values past validCount
	 * in place.
	 */
	public void setSamples(float[] source, int validSampleCount) throws Exception	{
		try	{
			accumulator.reset();
			maxValue = 0;
			minValue = 0;
			
			if (source == null) {
				validCount = 0;
				return;
			}
			
			if (validSampleCount > source.length) throw new Exception("validSampleCount > array.length");
			
			validCount = Math.max(validSampleCount, 0);
			if (validCount < 1) return;
			maxValue = source[0];
			minValue = source[0];
			
			if (samples == null) samples = new float[validCount];
			if (validCount > samples.length) samples = new float[validCount];
			for (int i = 0; i < validCount; i++) {
				samples[i] = source[i];
				
				maxValue = Math.max(maxValue, samples[i]);
				minValue = Math.min(minValue, samples[i]);

				accumulator.include(samples[i]);
			}
			
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	//////////////////////////////////////////////////////////
	// AbstractTableModel

	@Override
	public void setValueAt(Object value, int row, int col) { }

	/**
	 * Every cell is read-only, and setValueAt ignores edits.
	 */
	@Override
	public boolean isCellEditable(int row, int col) { return false; }
	
	@Override
	public String getColumnName(int column) { 
		try {
			if (column == 0) return "Index";
			else if (column == 1) return "Time";
			else if (column == 2) return "Value";
			else return "ERROR";
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return "Error";
		}
	}
	
	@Override
	public int getRowCount() {	
		return validCount;
	}
	
	@Override
	public int getColumnCount() {
		return 3;
	}

	/**
	 * Rows come from validCount; the time column is m_time plus row intervals, shown with one
	 * decimal.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		try {
			if (column == 0) return Integer.toString(row);
			else if (column == 1) return StringUtils.formatDecimals(m_time + row * m_sampleInterval, 1);
			else if (column == 2) return Float.toString(samples[row]);
			else return "Error";
		} catch(Exception ex) {
			ExceptionLog.report(ex);
			return "Error";
		}
	}

}
