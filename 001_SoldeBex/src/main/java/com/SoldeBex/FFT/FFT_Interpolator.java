package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static wavelet shifter. This class uses spectral interpolation to shift traces by small fractional sample lags/leads.
 * The input trace is transformed forward, its spectrum is zero-padded to the upsampled length and transformed back
 * to obtain the upsampled trace.
 */
public class FFT_Interpolator
{
	protected boolean hasValidInput = false; /** <code>true</code> if last trace was transformed OK and is available for shift. */
	protected float[] inputBuffer = new float[10]; /** 1D array of input trace values in time domain. All values are initialized to 0. */
	protected float[] interpolated = new float[10]; /** 1D array of output values in time domain. Contents of the array are valid only when <code>hasValidInput</code> is <code>true</code> */
	protected FFT_1D_Wrapper inputFft = new FFT_1D_Wrapper(100); /** Forward transform of the input trace. */
	protected FFT_1D_Wrapper interpolationFft = new FFT_1D_Wrapper(100);  //* Power of 2 complex conjugate to be transformed backwards to generate interpolated trace */
	protected FFT_1D_Wrapper windowFft = new FFT_1D_Wrapper(10);  //* Forward transform of the zero-padded window extracted from the interpolated trace */
	protected int upsampleFactor = 4; /** How many times to upsample the input trace. Upsampling is done by zero-padding the spectrum */
	protected int windowLength = 32; /** Length of the output window to be extracted from the interpolated trace */
	protected int taperWidth = 2; /** Length of the linear taper near the ends of the window */
	protected boolean taperEnabled = true; 
	protected float[] window;
	protected float[] taper;
	protected float[] bufferedWindow;
		
	public FFT_Interpolator()
	{
		// This call runs while upsampleFactor still holds its initial value of 4. setNumUptick
		// then rebuilds the window and taper.
		prepareWindowAndTaper(32,2,true);
		this.setNumUptick(4);
	}

	public float[] windowAmplitude()
	{
		return this.windowFft.amplitude();
	}
	
	
	/**
	 * Returns the upsampled trace. The returned 1D array only contains valid time series when <code>valid()</code> method returns <code>true</code>.
	 */
	public float[] output()
	{
		return this.interpolated;
	}
	
	public boolean valid()
	{
		return this.hasValidInput;
	}
	
	
	/**
	 * @param factor - Rounded up to a power of 2, at least 2
	 */
	public void setNumUptick(int factor)
	{
		// Start at 2 and double until the value reaches factor. For example, 5 becomes 8, and 1 or
		// less becomes 2.
		this.upsampleFactor = 2;
		
		while(this.upsampleFactor < factor)
		{
			this.upsampleFactor *= 2;
		}
		
		// The window and taper lengths depend on upsampleFactor, so they must be rebuilt after it
		// changes.
		prepareWindowAndTaper(this.windowLength, this.taperWidth, this.taperEnabled);
	}
	
	public float[] bufferedWindowArray()
	{
		return this.bufferedWindow;
	}
	
	public float[] windowArray()
	{
		return this.window;
	}
	
	public void prepareWindowAndTaper(int windowLen, int taperPaddingSamples , boolean useTaper)
	{
		try
		{
			// The window length is at least 8 original samples. The taper must be at least 2
			// samples wide to take effect.
			this.windowLength = Math.max(windowLen, 8);
			this.taperWidth   = Math.max(taperPaddingSamples, 0);
			this.taperWidth   = Math.min(taperPaddingSamples , windowLength/4);
			this.taperEnabled = useTaper && (this.taperWidth >= 2);
			
			this.window = new float[this.windowLength*this.upsampleFactor];
			this.taper  = new float[this.windowLength*this.upsampleFactor];
			
			for(int i=0; i < this.taper.length; i++)
			{
				this.taper[i] = 1.0f;
			}
			
			// The padded window length is a power of 2 and at least 256. For example, 32*4=128
			// samples still gives 256.
			int fftLen = 256;
			
			while(fftLen<this.window.length)
			{
				fftLen *= 2;
			}
			
			this.bufferedWindow = new float[fftLen];
            
			if (!this.taperEnabled) return;
			
			// Linear ramp mirrored at both ends. For example, a width of 2 gives 1/3 and 2/3, and
			// the middle values stay 1.
			for (int t=0; t<this.taperWidth; t++)
			{
				this.taper[t] = (t+1.0f)/(this.taperWidth + 1);
				this.taper[this.taper.length-t-1] = this.taper[t];
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Extracts a window centered on the given index of the interpolated trace, optionally tapers it,
	 * transforms the zero-padded window forward and returns the maximum spectral amplitude.
	 *
	 * @param windLoc Window center, as an index into the interpolated trace
	 * @param applyTaper Whether to multiply the window by the taper
	 */
	public float prepareCenteredWindow(int windLoc, boolean applyTaper)
	{
		try
		{
			// The window starts half its length before windLoc. Samples that fall outside the
			// interpolated trace stay zero, so windows near either end come out zero-filled rather
			// than failing.
			int j = windLoc-this.window.length/2;
			
			for (int k=0; k<this.window.length; k++)
			{
				this.window[k]=0;
				 if (j>=0 && j<this.interpolated.length) this.window[k] = interpolated[j];
				 j++;
				 if (applyTaper) this.window[k] *= this.taper[k];
			}
			
			for(j=0; j < this.window.length; j++)
			{
				this.bufferedWindow[j] = this.window[j];
			}
			
			// Clear the padding tail, since bufferedWindow is reused and may hold an earlier
			// window.
			for(j = this.window.length; j < this.bufferedWindow.length; j++)
			{
				this.bufferedWindow[j] = 0;
			}

			
			// Grow the window transform only when the padded window no longer fits, so repeated
			// calls reuse one wrapper.
			if(this.bufferedWindow.length > this.windowFft.getPowerOfTwo())
			{
				this.windowFft = new FFT_1D_Wrapper(this.bufferedWindow.length);
			}
			
			this.windowFft.forward(this.bufferedWindow);
			
			float[] amp = this.windowFft.amplitude();
			
			float c = 0;
			
			for(j=0; j< amp.length; j++)
			{
				c = Math.max(c,  amp[j]);
			}
			
			return c;
			
			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	
	
	
	
	/** 
	 * Shift a given wavelet (input array) in place by an arbitrary (fractional) number of samples.
	 * It can be positive or negative, and it can involve partial samples. The array is left
	 * unchanged if the input could not be transformed.
	 * 
	 * @param input Input array containing wavelet to shift; receives the shifted wavelet
	 * @param shift Sample lag to apply to every element
	 */
	public  void shift(float [] input, float shift)
	{
		try
		{
			
			this.setInputTrace(input);
			if (!this.hasValidInput) return;
			
			// Each output sample i reads the input at position i-shift, so a positive shift moves
			// the wavelet later.
			for(int i =0; i < input.length; i++)
			{
				input[i] = this.getValue(((float) i)-shift);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Maps an original-sample position j to the upsampled trace and interpolates linearly between
	 * the two nearest upsampled samples. For example, with factor 4, j=2.3 gives 9.2, so the
	 * result is 0.8*interpolated[9] + 0.2*interpolated[10]. Negative positions give 0, and
	 * positions past the end repeat the last sample.
	 */
	protected float getValue(float j) throws Exception
	{
		try
		{
			j *= this.upsampleFactor;
			if (j<0) return 0;
			int jj=(int)j;
			if (jj<=0) return this.interpolated[0];
			if (jj+1>=this.interpolated.length) return this.interpolated[this.interpolated.length-1];
			return (1-(j-jj))*this.interpolated[jj] + (j-jj)*this.interpolated[jj+1];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	
	public void setInputTrace(float[] input)
	{
		try
		{
			// Cleared first, so any early return or exception leaves the output marked invalid.
			this.hasValidInput = false;
			
			if (input==null) return;
			
			int inputLen = input.length;
			
			// Traces shorter than 4 samples are rejected and leave hasValidInput false.
			if (inputLen < 4) return;
			
			// The buffer only grows. For a shorter trace, samples beyond inputLen are cleared to
			// zero.
			if (this.inputBuffer.length < inputLen)
			{
				this.inputBuffer = new float[inputLen];
			}
			
			System.arraycopy(input, 0, this.inputBuffer, 0, inputLen);
			for (int q = inputLen; q < this.inputBuffer.length; q++) this.inputBuffer[q] = 0;
			
			if (this.inputBuffer.length > this.inputFft.getPowerOfTwo())
			{
				this.inputFft = new FFT_1D_Wrapper(this.inputBuffer.length);
			}
			
			this.inputFft.forward(this.inputBuffer);
			
			// nw is the input transform length times upsampleFactor. For example, a 128-point
			// transform with factor 4 gives nfreq=64 and nw=512.
			int nfreq = this.inputFft.getPowerOfTwo()/2;
			
			int nw = 2*nfreq*this.upsampleFactor;
			
			if (this.interpolated.length != nw)
			{
				this.interpolated = new float[nw];
			}
			
			if (nw != this.interpolationFft.getPowerOfTwo())
			{
				this.interpolationFft = new FFT_1D_Wrapper(2*nfreq*this.upsampleFactor);
			}
			
			this.interpolationFft.clearArrays();

			float [] r = this.interpolationFft.real();
			float [] c =  this.interpolationFft.imag(); 
			float [] R = this.inputFft.real();
			float [] C =  this.inputFft.imag();
			
			int tLen = nw;
			int mLen = this.inputFft.getPowerOfTwo();
			
			// Every copied spectral value is scaled by sqrt(upsampleFactor), which is 2 for factor
			// 4.
			float sf = (float) Math.sqrt(this.upsampleFactor);
			
			// Copy the low and high halves of the input spectrum to both ends of the larger spectrum, leaving zeros in between
			for (int q=0; q<r.length; q++){ r[q]=0; c[q]=0; }
			// The lowest nfreq bins go to the start of the larger spectrum, and the highest nfreq
			// bins go to its end at mirrored offsets. Everything in between stays zero, and this
			// zero padding is what produces the upsampling.
			for (int k=0; k<nfreq; k++)
			{
				r[k] = sf*R[k];
				c[k] = sf*C[k];
				r[tLen-k-1] = sf*R[mLen-k-1];
				c[tLen-k-1] = sf*C[mLen-k-1];
			}
			this.interpolationFft.setForwardInputDataLength(this.interpolated.length);
			this.interpolationFft.inverse(this.interpolated);
			this.hasValidInput = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	
}
