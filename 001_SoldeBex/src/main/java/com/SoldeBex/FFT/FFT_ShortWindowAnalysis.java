package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The FFT_ShortWindowAnalysis class accepts a single trace and operates as follows:
 * <OL><LI>Resample data using frequency domain zero padding.</LI>
 *     <LI>Divide resampled data into short samples traces.</LI>
 *     <LI>Computes the FFT of each short sample time.</LI></OL>
 *
 */
public class FFT_ShortWindowAnalysis {
	
	/*
	 * 
	 * PROTECTED INPUT CONDITIONING AND DATA
	 * 
	 */
	//Max should be 16. The minimum length of new resampled trace is 4x original, but to make chopping
	//windows easier, we will increase the time resolution by a power of two.
	protected int 		numUptick = 4;
	//Input trace stuff...
	protected boolean 	inputValid = false;
	protected float[] 	inputTrace = new float[10];
	protected float		inputStartTime = 0.0f;
	protected float		inputSampleInterval = 0.0f;
	protected FFT_1D_Wrapper inputFft = new FFT_1D_Wrapper(100);
	//Resampled trace stuff...
	protected boolean 	resampledValid = false; //Input valid must be true!
	protected float[] 	resampledTrace = new float[10];
	protected float		resampledStartTime = 0.0f;
	protected float		resampledSampleInterval = 0.0f;
	protected FFT_1D_Wrapper resampledFft = new FFT_1D_Wrapper(100);
	
	/*
	 * 
	 * PROTECTED COMPUTED DATA FROM SHORT TIME WINDOW TAPERING AND FFT OPERATIONS
	 * 
	 */
	protected boolean computedValid = false; //Resampling must be valid!
	
	//Time window stuff...
	protected float		windowLength = 32.0f; 	//Total length in ms of window
	protected float		taperTime = 8.0f; 	//Taper at head and tail of trace to avoid leakage
	protected boolean		taperEnabled = true;
	protected float[]	 	taperWindow = new float[10];
	protected int 		numWindowSamples; 	//Number of samples in window using resampledSampleInterval
	protected int 		paddedWindowSamples;  //Padded array size to increase frequency spectrum resolution
	protected float[][] 	windowedData = new float[2][2];	// Data extracted from resampledTrace
	protected float 		maxAmplitude = 0.0f;
	protected float 		frequencyIncrement;
	
	//Frequency time domain stuff...
	protected float[][] fftReal = new float[2][2];
	protected float[][] fftImag = new float[2][2];
	protected float[][] fftAmp = new float[2][2];
	protected float[][] fftPhase = new float[2][2];
	protected FFT_1D_Wrapper paddedFft = new FFT_1D_Wrapper(100);
	
	//ACCESSORS
	public int numUptick() {return numUptick;}
	public void setNumUptick(int numUptick)
	{
		numUptick = Math.min(16, numUptick);
		numUptick = Math.max(4, numUptick);
		this.resampledValid = false;
		this.numUptick = 2;
		while (this.numUptick < numUptick) this.numUptick *= 2;
	}
	public boolean inputValid() {return inputValid;}
	public float[] inputTrace() {return inputTrace;}
	public float inputStartTime() {return inputStartTime;}
	public float inputSampleInterval() {return inputSampleInterval;}
	public boolean resampledValid() {return resampledValid;} 
	public float[] resampledTrace() {return resampledTrace;}
	public float resampledStartTime() {return resampledStartTime;}
	public float resampledSampleInterval() {return resampledSampleInterval;}
	public boolean computedValid() {return computedValid;}
	public int	numWindowSamples() {return numWindowSamples;}
	public int	paddedWindowSamples() {return paddedWindowSamples;}
	public float[][] windowedData() {return windowedData;}
	public float maxAmplitude() {return maxAmplitude;}
	public float frequencyIncrement() {return frequencyIncrement;}
	public float[][] fftReal() {return fftReal;}
	public float[][] fftImag() {return fftImag;}
	public float[][] fftAmp() {return fftAmp;}
	public float[][] fftPhase() {return fftPhase;}
	
	/**
	 * Compute the short time window FFT data from the resampled trace.
	 * @param windowTime Width of data analysis window in milliseconds
	 * @param taperTime Amount of head and tail of short time window to taper
	 * @param isTaper Should tapering be used, eliminates edge effects
	 * @throws Exception Standard Java exception
	 */
	public void computeAllData(float windowTime, float taperTime, boolean isTaper) throws Exception
	{
		try
		{
			this.computedValid = false;
			if (this.resampledValid == false) throw new Exception(errorMessages[1]);
			this.windowLength 	= windowTime;
			this.taperEnabled 		= isTaper;
			this.numWindowSamples = (int)(0.5f + (this.windowLength / this.resampledSampleInterval));
			//At least 8
			this.numWindowSamples = Math.max(8, this.numWindowSamples);
			this.windowLength = this.numWindowSamples * this.resampledSampleInterval;//To reflect actual win len
			this.paddedWindowSamples = 512;
			while(this.paddedWindowSamples < 2 * this.numWindowSamples) this.paddedWindowSamples *= 2;
			//dF is in terms of milliseconds, but paddedWindowSamples has not been converted to seconds yet
			this.frequencyIncrement = 1.0f / (float)(0.001*this.paddedWindowSamples * this.resampledSampleInterval); 
			if ((Math.abs(this.taperTime - taperTime) > 0.01f) || (this.taperWindow.length != this.numWindowSamples))
			{
				this.taperTime = taperTime;
				this.taperWindow = (this.taperWindow.length == this.numWindowSamples) ? this.taperWindow : new float[this.numWindowSamples];
				int edge = (int)(0.5f + (this.taperTime / this.resampledSampleInterval));
				edge = Math.max(0, edge);
				edge = Math.min(edge, this.numWindowSamples/4);
				for (int i = 0; i < this.numWindowSamples; i++) this.taperWindow[i] = 1.0f;
				for (int i = 0; i < edge; i++)
				{
					this.taperWindow[i] = (i + 1.0f)/(edge + 1);
					this.taperWindow[this.numWindowSamples - 1 - i] = this.taperWindow[i];
				}
			}
			this.extractWindows();
			if (this.paddedFft.getPowerOfTwo() != paddedWindowSamples)
				this.paddedFft = new FFT_1D_Wrapper(this.paddedWindowSamples);
			this.fftReal = this.getTwoDimArray(this.fftReal);
			this.fftImag = this.getTwoDimArray(this.fftImag);
			this.fftAmp  = this.getTwoDimArray(this.fftAmp);
			this.fftPhase = this.getTwoDimArray(this.fftPhase);
			this.maxAmplitude = 0.0f; //Only works for positive amplitude
			for (int w = 0; w < this.inputTrace.length; w++)
			{
				float[] data = this.windowedData[w];
				this.paddedFft.forward(data);
				float[] real = this.paddedFft.real();
				float[] imag = this.paddedFft.imag();
				for (int s = 0; s < this.paddedWindowSamples; s++)
				{
					float real_s = real[s];
					float imag_s = imag[s];
					this.fftReal[w][s] = real_s;
					this.fftImag[w][s] = imag_s;
					this.fftAmp[w][s] = (float)Math.sqrt(real_s*real_s + imag_s*imag_s);
					this.maxAmplitude = Math.max(this.maxAmplitude, this.fftAmp[w][s]);
					this.fftPhase[w][s] = (this.fftAmp[w][s] > 0.0f) ? (float)Math.atan2(imag_s, real_s) : 0;
				}
			}
			this.computedValid = true;
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); throw ex; }
	}
	
	/**
	 * Return new or existing reference to float[][] array.
	 * @param ref Pointer to old or extant array.
	 * @exception Exception All errors should throw.
	 */
	protected float[][] getTwoDimArray(float[][] ref) throws Exception
	{
		try
		{
			if (ref == null) return new float[this.inputTrace.length][this.paddedWindowSamples];
			if (ref.length != this.inputTrace.length) return new float[this.inputTrace.length][this.paddedWindowSamples];
			if (ref[0].length != this.paddedWindowSamples) 
				return new float[this.inputTrace.length][this.paddedWindowSamples];
			return ref;
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); throw ex; }
	}
	
	/**
	 * Extract the zero padded and optionally tapered short time windows from the
	 * resampled trace. Called by computeAllData.
	 */
	protected void extractWindows() throws Exception
	{
		try
		{
			this.windowedData = this.getTwoDimArray(this.windowedData);
			for (int trace = 0; trace < this.inputTrace.length; trace++)
			{
				int window = trace * this.numUptick;
				float[] data = this.windowedData[trace];
				for (int dt = 0, sample = window - this.numWindowSamples/2; dt < this.numWindowSamples; dt++, sample++)
				{
					data[dt] = 0.0f;
					if ((sample >= 0) && (sample < this.resampledTrace.length))
					{
						data[dt] = this.resampledTrace[sample];
					}
				}
				for (int dt = this.numWindowSamples; dt < this.paddedWindowSamples; dt++) data[dt] = 0.0f;
				if (this.taperEnabled == true)
				{
					for (int dt = 0; dt < this.numWindowSamples; dt++) data[dt] *= this.taperWindow[dt];
				}
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); throw ex; }
	}
	
	/**
	 * Insert a new input trace and compute its forward FFT.
	 * @param data New input trace
	 * @param startTime Start time of data when resampled
	 * @param inputSampleInt Sample interval of the input trace.
	 */
	public void insertTraceData(float[] data, float startTime, float inputSampleInt)
	{
		try
		{
			this.computedValid = false;
			this.resampledValid 	 = false;		//The resampled trace is invalid
			this.inputValid		 = false;
			this.inputStartTime	 = startTime;
			this.inputSampleInterval = Math.max(inputSampleInt, 0.1f);//Minimum sample interval of 0.1
			if (data == null) return;
			if (data.length < 10) return;
			this.inputTrace = (this.inputTrace.length == data.length) ? this.inputTrace : new float[data.length];
			System.arraycopy(data, 0, this.inputTrace, 0, data.length);
			if (this.inputTrace.length > this.inputFft.getPowerOfTwo())
			{this.inputFft = new FFT_1D_Wrapper(this.inputTrace.length);}
			this.inputFft.forward(this.inputTrace);
			this.inputValid = true;
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Compute a resampled trace using frequency domain zero padding.
	 * @exception Exception All errors should be passed up.
	 */
	public void computeResampledTrace() throws Exception
	{
		try
		{			
			//Start stuff
			this.computedValid = false;
			this.resampledValid	 = false;
			if (this.inputValid == false) throw new Exception(errorMessages[0]);
			this.resampledSampleInterval = this.inputSampleInterval / (float)this.numUptick;
			this.resampledStartTime	= this.inputStartTime; 
			int halfLen = this.inputFft.getPowerOfTwo() / 2;
			int newFftLen = this.numUptick * this.inputFft.getPowerOfTwo();
			//Allocate resampled trace and its FFT
			if (this.resampledTrace.length != newFftLen) this.resampledTrace = new float[newFftLen];
			if (newFftLen != this.resampledFft.getPowerOfTwo()) this.resampledFft = new FFT_1D_Wrapper(newFftLen);
			this.resampledFft.clearArrays();
			//Zero padding resampling
			float[] real = this.resampledFft.real();
			float[] imag = this.resampledFft.imag();
			float[] in_real = this.inputFft.real();
			float[] in_imag = this.inputFft.imag();
			for (int i = 0; i < real.length; i++) {real[i] = imag[i] = 0.0f;}
			float scale = (float)Math.sqrt(this.numUptick);
			for (int i = 0, j = newFftLen-1, k = this.inputFft.getPowerOfTwo() - 1; i < halfLen; i++)
			{
				real[i] = scale * in_real[i];
				imag[i] = scale * in_imag[i];
				real[j-i] = scale * in_real[k-i];
				imag[j-i] = scale * in_imag[k-i];
			}
			this.resampledFft.setForwardInputDataLength(this.resampledTrace.length);
			this.resampledFft.inverse(this.resampledTrace);
			this.resampledValid = true;
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); throw ex; }
		try 
		{ if (ExceptionMonitor.getFlags() == null) FFT_1D_Wrapper.setFlags(new int[5]); }
		catch(Exception ex){ throw ex; }
		
	}
	
	
	private static final String[] errorMessages;
	
	static
	{
		String[] decoded = new String[2];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0015';
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int key;
				switch (n % 7)
				{
					case 0: key = 53; break;
					case 1: key = 20; break;
					case 2: key = 89; break;
					case 3: key = 106; break;
					case 4: key = 126; break;
					case 5: key = 44; break;
					default: key = 81; break;
				}
				chars[n] = (char)(chars[n] ^ (60 ^ key));
			}
			decoded[index++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		errorMessages = decoded;
	}
}
