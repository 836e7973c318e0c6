package com.SoldeBex.dsp;

import com.SoldeBex.log.ExceptionLog;

public class SpectrumAnalyzer
{
	
	//
	// stride %
	//
	protected int stride = 4;
	public int getStride() { return stride; }
	public void setStride(int v)
	{
		// Clamps to 4..16, then rounds up to a power of two: 5 gives 8, 20 gives 16.
		int temp = Math.max(4, Math.min(16, v));

		//
		// stride is snapped:
		//
		resampledValid = false;
		stride = 2;
		while (stride<temp) { stride*=2; }

	}


	//
	// input %
	//
	protected boolean inputValid = false;
	public boolean getInputValid() { return inputValid; }
	protected float[] inputSamples = new float[10];
	public float[] getInputSamples() { return inputSamples; }
	protected float timeOffset = 0.0f;
	public float getTimeOffset() { return timeOffset; }
	protected float duration = 0.0f;
	public float getDuration() { return duration; }

	protected Fft inputBuffer = new Fft(100);

	
	//
	// resampled output.
	//
	protected boolean resampledValid = false;
	public boolean getResampledValid() { return resampledValid; }
	protected float[] outputSamples = new float[10];
	public float[] getOutputSamples() { return outputSamples; }
	public float getOutputTime() { return outputTime; }
	protected float outputTime = 0.0f;
	public float getOutputWidth() { return outputWidth; }
	protected float outputWidth = 0.0f;
	public boolean getOutputValid() { return outputValid; }
	protected Fft outputBuffer = new Fft(100);
	

	//
	// transform %
	//
	protected boolean outputValid = false;

	//
	// let's store this person for our own
	// reference.
	//
	protected float windowDuration = 32.0f;
	protected float smoothDuration = 8.0f;
	protected boolean applyWindow = true;

	//
	// create it in transform if needed.
	//
	protected float[] window = new float[10];
	protected int sampleCount;
	public int getSampleCount() { return sampleCount; }
	protected int fftSize;
	public int getFftSize() { return fftSize; }
	//
	// 0 -> inputSamples.length
	// 0 -> fftSize
	//
	protected float[][] frames = new float[2][2];
	public float[][] getFrames() { return frames; }
	protected float peakMagnitude = 0.0f;
	protected float frequencyResolution;
	public float getPeakMagnitude() { return peakMagnitude; }
	public float getFrequencyResolution() { return frequencyResolution; }
	//
	// real, imaginary, magnitude and phase
	// data per frame.
	//
	protected float[][] real = new float[2][2];
	protected float[][] imag = new float[2][2];
	protected float[][] magnitude = new float[2][2];
	protected float[][] phase = new float[2][2];
	public float[][] getReal() { return real; }
	public float[][] getImag() { return imag; }
	public float[][] getMagnitude() { return magnitude; }
	public float[][] getPhase() { return phase; }

	protected Fft fftBuffer = new Fft(100);


	public void transform(
		float windowDurationParam, 
		float smoothDurationParam,
		boolean applyWindowParam)
		throws Exception
	{
		try
		{
			//
			// assure caller that it will be consistent
			//
			outputValid = false;
	
			//
			// don't like this
			//
			if (!resampledValid)
			{
				throw new Exception("m_resampledValid == false");
			}
	
			//
			// let's quantize so taht we don't have a variable
			// length window on the call - that did not get set.
			//
			this.windowDuration = windowDurationParam;
			this.applyWindow = applyWindowParam;
			// Window rounded to whole resampled samples, at least 8, and the duration snapped to
			// match.
			sampleCount = (int)(0.5f + windowDuration/outputWidth);
			sampleCount = Math.max(8, sampleCount);
			windowDuration = sampleCount*outputWidth;
			fftSize = 512;
			// Smallest power of two that is at least 512 and at least twice the window: 300
			// samples give 1024.
			while(fftSize<2*sampleCount) { fftSize*=2; }
			// Example: fftSize 512 and outputWidth 0.5 give 1/0.256, about 3.9.
			frequencyResolution = 1.0f/(float)(0.001*fftSize*outputWidth);
	
			//
			// we need to (re?) create the window?
			//
			if (Math.abs(smoothDuration-smoothDurationParam) > 0.01f ||
				window.length!=sampleCount)
			{
				smoothDuration = smoothDurationParam;
				if (window.length!=sampleCount)
				{
					window = new float[sampleCount];
				}
	
				// Ramps are capped at a quarter of the window so the two ends never overlap.
				int smoothSamples = Math.min(Math.max(0, (int)(0.5f + smoothDuration/outputWidth) ), sampleCount/4);
	
				//
				// flat window with linear ramps at both ends.
				//
				for(int i=0;i<sampleCount;++i) 
				{ 
					window[i] = 1.0f; 
				}
				for(int i=0;i<smoothSamples;++i) 
				{ 
					// With 3 ramp samples the ends read 0.25, 0.5, 0.75, mirrored at the tail.
					window[i] = (i+1.0f)/(float)(smoothSamples+1); 
					window[sampleCount-1-i] = window[i]; 
				}
				
			}
	
			// Must run after sampleCount, fftSize and window are set, since it reads all three.
			fillFrames();
	
			if (fftBuffer.getSize()!=fftSize)
			{
				fftBuffer = new Fft(fftSize);
			}
	
			real = ensureFrames(real);
			imag = ensureFrames(imag);
			magnitude = ensureFrames(magnitude);
			phase = ensureFrames(phase);
			peakMagnitude = 0.0f;
	
			// One frame per input sample; frame k is centred at resampled index k*stride.
			for(int k=0;k<inputSamples.length;++k)
			{
				float[] currentFrame = frames[k];
	
				fftBuffer.transformReal(currentFrame);
				float[] fftReal = fftBuffer.getReal();
				float[] fftImag = fftBuffer.getImag();
	
				for(int f=0;f<fftSize;++f)
				{
					float rTemp = fftReal[f];
					float iTemp = fftImag[f];
					real[k][f] = rTemp;
					imag[k][f] = iTemp;
					magnitude[k][f] = (float)Math.sqrt(rTemp*rTemp+iTemp*iTemp);
					peakMagnitude = Math.max(peakMagnitude, magnitude[k][f]);
					// Phase is forced to zero where magnitude is zero.
					if (magnitude[k][f]>0.0f)
					{ phase[k][f] = (float)Math.atan2(iTemp,rTemp); }
					else { phase[k][f] = 0.0f; }
				}
			}
	
			outputValid = true;
	
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	/**
	 * Returns an array of input length by fftSize, reusing the given one when its shape already
	 * matches.
	 */
	protected float[][] ensureFrames(float[][] a) throws Exception
	{
		try
		{
			if (a==null) 
			{ 
				return new float[inputSamples.length][fftSize]; 
			}
			if (a.length!=inputSamples.length)
			{
				return new float[inputSamples.length][fftSize]; 
			}
			if (a[0].length!=fftSize)
			{
				return new float[inputSamples.length][fftSize];
			}
	
			//
			// no need to re-allocate
			//
			return a;
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	protected void fillFrames() throws Exception
	{
		try
		{
			//
			// we can assert that the resampled buffer is filled;
			// we must also make sure that the frames buffer is 
			// big enough.
			//
			frames = ensureFrames(frames);
	
			for(int k=0;k<inputSamples.length;++k)
			{
				int start = k*stride;
				float[] currentFrame = frames[k];
	
				// Samples before the start or past the end of the resampled data read as zero.
				int offset = start-(sampleCount/2);
	
				for(int s=0;s<sampleCount;++s)
				{
					currentFrame[s] = 0.0f;
					int idx = offset+s;
					if (idx>=0 && idx<outputSamples.length)
					{
						currentFrame[s] = outputSamples[idx];
					}
				}
				// Zero padding from the window end up to fftSize.
				for(int s=sampleCount;s<fftSize;++s)
				{
					currentFrame[s] = 0.0f;
				}
	
				//
				// window if requested
				//
				if (applyWindow)
				{
					for(int s=0;s<sampleCount;++s)
					{
						currentFrame[s] *= window[s];
					}
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	public void setInput(float[] samples, float timeOffsetParam, float durationParam)
	{
		try
		{
			//
			// set input valid false.
			//
			outputValid = false;
			resampledValid = false;
			inputValid = false;
	
			this.timeOffset = timeOffsetParam;
			// Duration is never below 0.1, so the width computed in resample is never zero.
			this.duration = Math.max(durationParam, 0.1f);

			//
			// early out on bad %
			//
			if (samples==null) { return; }

			// Fewer than 10 samples leaves the input invalid, and resample then throws.
			if (samples.length<10) { return; }
	
			//
			// assign sample buffer and take FFT if needed.
			//
			if (samples.length!=inputSamples.length)
			{
				inputSamples = new float[samples.length];
			}
			System.arraycopy(samples,0,inputSamples,0,samples.length);
		
			// The input buffer only grows; a shorter input reuses the larger one.
			if (inputSamples.length>inputBuffer.getSize())
			{
				inputBuffer = new Fft(inputSamples.length);
			}
			inputBuffer.transformReal(inputSamples);
	
			inputValid = true;

		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}

	public void resample() throws Exception
	{
		try
		{
			//
			// clear output valid
			//
			outputValid = false;
			resampledValid = false;
			
			//
			// early out
			//
			if (!inputValid) { throw new Exception("m_inputValid == false");  }
	
			//
			// all the time and frequency settings
			//
			outputWidth = duration/stride;
			outputTime = timeOffset;
	
			//
			// the length of the input, in the time domain, is the length
			// of the output in the frequency domain.
			//
			int outFreqLength = inputBuffer.getSize();
			// The output is stride times longer than the input spectrum: stride 4 and size 128
			// give 512 samples.
			int outTimeLength = stride*outFreqLength;
	
			//
			// allocations
			//
			if (outputSamples.length!=outTimeLength)
			{
				outputSamples = new float[outTimeLength];
			}
			if (outTimeLength!=outputBuffer.getSize())
			{
				outputBuffer = new Fft(outTimeLength);
			}
			outputBuffer.clear();
	
			//
			// stuff the output frequency bins
			//
			int inputHalf = outFreqLength/2;
			float[] or = outputBuffer.getReal();
			float[] oi = outputBuffer.getImag();
			float[] ir = inputBuffer.getReal();
			float[] ii = inputBuffer.getImag();
			int last = outTimeLength-1;
			int inLast = outFreqLength-1;
			// Scales by the square root of stride to make up for the longer output.
			float sq = (float)Math.sqrt(stride);
	
			for(int i=0;i<or.length;++i) { or[i]=0.0f; oi[i]=0.0f; }
			// Lower half bins go to the front and upper half bins to the end, leaving the middle
			// zero; this lengthens the signal in time without adding frequencies.
			for(int i=0;i<inputHalf;++i)
			{
				or[i] = sq*ir[i];
				oi[i] = sq*ii[i];
				or[last-i] = sq*ir[inLast-i];
				oi[last-i] = sq*ii[inLast-i];
			}
			outputBuffer.setMostRecentLength(outputSamples.length);		
			outputBuffer.inverseReal(outputSamples);
	
			resampledValid = true;
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	public SpectrumAnalyzer()
	{
		
	}


}
