/*
 * Holds one trace in a compact byte form with one float scale per row, and moves it to and from a
 * RandomAccessFile. The sample constructor turns floats into signed bytes row by row, and
 * decompress multiplies them back by the inverse scale. read and write share one binary record
 * layout. Each read consumes exactly one record, so records stored back to back can be read in
 * sequence.
 */
package com.SoldeBex.Data.trace;

import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;

public class CompressedTrace
{
	// Stores the samples as bytes, scaled per row of rowLength samples so each row peaks near 125
	public CompressedTrace(int shotId, int receiverId, long traceIndex, float delay, float sampleInterval, int rowCount, int rowLength, float[] samples)
	{
		try 
		{
			this.shotId        = shotId;
			this.receiverId    = receiverId;
			this.traceIndex    = traceIndex;
			this.delay         = delay;
			this.sampleInterval = sampleInterval;
			this.rowCount      = rowCount;
			this.rowLength     = rowLength;		
			this.scales        = new float[this.rowCount];
			this.samples       = new byte[this.rowCount * this.rowLength];
			
			int total = 0;
			
			for (int r=0; r<this.rowCount; r++)
			{
				// Starting at a tiny positive value instead of zero keeps the scale finite for an
				// all-zero row. Such a row gets a huge scale and stores only zero bytes.
				float maxValue = 1.0e-25f;
				
				int base = r * this.rowLength;
				
				for (int i=0; i<this.rowLength; i++)
				{
					int index = i+base;
					
					if (index < samples.length)
					{
						maxValue = Math.max(maxValue, Math.abs(samples[index])); 
					}
				}
				
				// Example: if the row's largest magnitude is 2.5, the scale is 50, so a sample of
				// -1.0 becomes -50. Every scaled value lies within ±125, which fits a signed byte,
				// and the cast drops the fraction toward zero.
				float scale = 125.0f / maxValue;
				
				for (int i=0; i<this.rowLength; i++)
				{
					int index = i+base;
					
					// When the input is shorter than rowCount*rowLength, the remaining bytes stay
					// zero, padding the last rows.
					this.samples[index] = 0;
					if (index < samples.length)
					{
						this.samples[index] = (byte)(scale * samples[index]);						
					}
				}
				
				this.scales[r] = scale;				
			}			
		}
		catch (Exception ex)
		{
			// Unlike the reading constructor, errors here are reported and not rethrown.
			ExceptionLog.report(ex);
		}
	}
	
	public CompressedTrace(RandomAccessFile file) throws Exception
	{
		try 
		{
			this.read(file);			
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}

	public void decompress(float[] samples) throws Exception
	{
		try 
		{
			for (int r=0; r<rowCount; r++)
			{
				// Inverse of the stored scale: with scale 50, a stored -50 comes back as -1.0, so
				// each sample is off by less than one scale step.
				float scale = 1.0f / scales[r];
				
				for (int i=0; i<rowLength; i++)
				{
					int index = i + r*rowLength;
					
					if (index < samples.length)
					{
						samples[index] = scale * this.samples[index]; 						
					}
				}				
			}
			
			// A caller array longer than the stored bytes has its tail cleared, so no stale values
			// remain after the decoded part.
			for (int i=this.samples.length; i<samples.length; i++)
			{
				samples[i] = 0;
			}
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}	
	
	public void read(RandomAccessFile file) throws Exception
	{
		try
		{
			int magic   = file.readInt();
			
			if (magic == 24671)
			{
				int version = file.readInt();

				if (version == 1001)
				{
					this.shotId       = file.readInt();
					this.receiverId     = file.readInt();
					this.traceIndex     = file.readLong();
					int r             = file.readInt();
					int c             = file.readInt();
					this.delay        = file.readFloat();
					this.sampleInterval = file.readFloat();

					// Buffers are reused when the sizes match. Setting samples to null when the
					// row count changes forces the next block to reallocate it with the new count,
					// so these two blocks must stay in this order.
					if ((this.scales == null)||(this.rowCount != r))
					{
						this.samples = null;						
						this.rowCount = r;
						this.scales = new float[this.rowCount];
					}

					if ((this.samples == null)||(c != this.rowLength))
					{
						this.rowLength = c;						
						this.samples = new byte[this.rowCount * this.rowLength];						
					}

					for (int i=0; i<this.rowCount; i++)
					{
						this.scales[i] = file.readFloat();
					}

					// readFully reads exactly rowCount*rowLength bytes or fails, leaving the file
					// pointer at the start of the next record.
					file.readFully(this.samples, 0, this.samples.length);
				}
				else if (version == 1000)
				{
					// Version 1000 stored the trace index as an int
					this.shotId       = file.readInt();
					this.receiverId     = file.readInt();
					this.traceIndex     = file.readInt();
					int r             = file.readInt();
					int c             = file.readInt();
					this.delay        = file.readFloat();
					this.sampleInterval = file.readFloat();

					if ((this.scales == null)||(this.rowCount != r))
					{
						this.samples = null;						
						this.rowCount = r;
						this.scales = new float[this.rowCount];
					}

					if ((this.samples == null)||(c != this.rowLength))
					{
						this.rowLength = c;						
						this.samples = new byte[this.rowCount * this.rowLength];						
					}

					for (int i=0; i<this.rowCount; i++)
					{
						this.scales[i] = file.readFloat();
					}

					file.readFully(this.samples, 0, this.samples.length);
				}
				else
				{
					throw new Exception("Bad version");
				}
			}
			else
			{
				throw new Exception("magic != 24671");
			}				
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}	

	/**
	 * Always writes version 1001. Errors are reported and rethrown.
	 */
	public void write(RandomAccessFile file) throws Exception
	{
		try 
		{
			int magic   = 24671;
			int version = 1001;
			
			file.writeInt(magic);
			file.writeInt(version);

			if (version == 1001)
			{
				// After magic and version come two ints, a long, row count, row length, delay and
				// interval, then one float scale per row and the raw bytes. That is 40 header
				// bytes plus 4*rowCount plus rowCount*rowLength.
				file.writeInt(this.shotId);
				file.writeInt(this.receiverId);
				file.writeLong(this.traceIndex);
				file.writeInt(this.rowCount);
				file.writeInt(this.rowLength);
				file.writeFloat(this.delay);
				file.writeFloat(this.sampleInterval);

				for (int i=0; i<this.rowCount; i++)
				{
					file.writeFloat(this.scales[i]);					
				}
				
				file.write(this.samples, 0, this.samples.length);
			}
		}		
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
			
	public int   shotId;
	public int   receiverId;
	public long  traceIndex;
	public float delay;
	public float sampleInterval;			
	/**
	 * samples holds rowCount rows of rowLength bytes; each stored byte is the sample times its
	 * row's entry in scales.
	 */
	public int   rowCount   = 0;
	public int   rowLength = 0;
	public float[]  scales;
	public byte[] samples;
}
