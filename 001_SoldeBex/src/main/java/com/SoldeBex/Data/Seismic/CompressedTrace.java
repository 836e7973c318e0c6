package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class CompressedTrace
{

	public int sampleCount;
	public int traceNumber;
	public long timestamp;
	public float startTime;
	public float sampleInterval;
	public int traceCount;
	public int samplesPerTrace;
	public float traceScales[];
	public byte compressedData[];
	private static final String MESSAGES[];

	public CompressedTrace(int traceNumber, int sampleCount, long timestamp, float startTime, float sampleInterval, int traceCount, int samplesPerTrace, float data[])
	{
		int checkFlags[] = CubicTraceInterpolator.checkFlags();
		this.traceCount = 0;
		this.samplesPerTrace = 0;
		try
		{
			this.traceNumber = traceNumber;
			this.sampleCount = sampleCount;
			this.timestamp = timestamp;
			this.startTime = startTime;
			this.sampleInterval = sampleInterval;
			this.traceCount = traceCount;
			this.samplesPerTrace = samplesPerTrace;
			traceScales = new float[this.traceCount];
			compressedData = new byte[this.traceCount * this.samplesPerTrace];
			for(int tI = 0; tI < traceCount; tI++)
			{
				float darkestTapNumber = 1.00E-025F;
				int tSOff = tI * this.samplesPerTrace;
				if(checkFlags == null)
				{
					return;
				}
				for(int tS = 0; tS < this.samplesPerTrace; tS++)
				{
					if(tS + tSOff < data.length)
					{
						darkestTapNumber = Math.max(darkestTapNumber, Math.abs(data[tS + tSOff]));
					}
				}

				float scale = 125.000F / darkestTapNumber;
				for(int tS = 0; tS < this.samplesPerTrace; tS++)
				{
					compressedData[tS + tSOff] = 0;
					if(tS + tSOff < data.length){
						compressedData[tS + tSOff] = (byte)(int)(scale * data[tS + tSOff]);
					}
				}

				traceScales[tI] = scale;

			}
			return;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}

		return;
	}

	public CompressedTrace(RandomAccessFile rfI)
		throws Exception
	{
		traceCount = 0;
		samplesPerTrace = 0;
		try
		{
			read(rfI);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}

	}

	public void getData(float data[])
		throws Exception
	{
		int checkFlags[] = CubicTraceInterpolator.checkFlags();
		try
		{
			int zeroFrom = 0;
			int tI = 0;
			for(; tI < traceCount; tI++)
			{
				float scaleR = 1.000F / traceScales[tI];

				if(checkFlags == null)
				{
					break;
				}
				for(int tS = 0; tS < samplesPerTrace; tS++)
				{
					if(tS + tI * samplesPerTrace < data.length)
					{
						data[tS + tI * samplesPerTrace] = scaleR * (float)compressedData[tS + tI * samplesPerTrace];
					}
				}

			}

			// clear the samples beyond the compressed data
			if(tI >= traceCount)
			{
				zeroFrom = compressedData.length;
			}
			for(int tJ = zeroFrom; tJ < data.length; tJ++)
			{
				data[tJ] = 0.0F;
				if(checkFlags == null)
				{
					break;
				}
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	public void read(RandomAccessFile rfI)
		throws Exception
	{
		int checkFlags[] = CubicTraceInterpolator.checkFlags();
		try
		{
			int magic = rfI.readInt();
			if(magic != 24671){
				throw new Exception(MESSAGES[1]);
			}
			int ftV = rfI.readInt();
			if(ftV == 1001)
			{
				traceNumber = rfI.readInt();
				sampleCount = rfI.readInt();
				timestamp = rfI.readLong();
				int traceCountI = rfI.readInt();
				int samplesPerTraceI = rfI.readInt();
				startTime = rfI.readFloat();
				sampleInterval = rfI.readFloat();
				checkSizes(rfI, traceCountI, samplesPerTraceI);

				if(traceScales == null || traceCount != traceCountI){
					compressedData = null;
					traceCount = traceCountI;
					traceScales = new float[traceCount];
				}
				if(compressedData == null || samplesPerTrace != samplesPerTraceI)
				{
					samplesPerTrace = samplesPerTraceI;
					compressedData = new byte[traceCount * samplesPerTrace];
				}

				for(int tI = 0; tI < traceCount; tI++)
				{
					traceScales[tI] = rfI.readFloat();
					if(checkFlags == null)
					{
						break;
					}
				}

				if(checkFlags != null || traceCount == 0)
				{
					rfI.read(compressedData, 0, compressedData.length);
				}
				if(checkFlags != null)
				{
					return;
				}
			}
			if(ftV == 1000)
			{
				traceNumber = rfI.readInt();
				sampleCount = rfI.readInt();
				timestamp = rfI.readInt();
				int traceCountI = rfI.readInt();
				int samplesPerTraceI = rfI.readInt();
				startTime = rfI.readFloat();
				sampleInterval = rfI.readFloat();
				checkSizes(rfI, traceCountI, samplesPerTraceI);
				if(traceScales == null || traceCount != traceCountI){
					compressedData = null;
					traceCount = traceCountI;
					traceScales = new float[traceCount];
				}
				if(compressedData == null || samplesPerTrace != samplesPerTraceI)
				{
					samplesPerTrace = samplesPerTraceI;
					compressedData = new byte[traceCount * samplesPerTrace];
				}

				for(int tI = 0; tI < traceCount; tI++)
				{
					traceScales[tI] = rfI.readFloat();
					if(checkFlags == null)
					{
						break;
					}
				}

				if(checkFlags != null || traceCount == 0)
				{
					rfI.read(compressedData, 0, compressedData.length);
				}
				if(checkFlags != null)
				{
					return;
				}
			}
			throw new Exception(MESSAGES[0]);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	public void write(RandomAccessFile rfI) throws Exception
	{
		int checkFlags[] = CubicTraceInterpolator.checkFlags();
		try
		{
			int magic = 24671;
			int ftV = 1001;
			rfI.writeInt(magic);
			rfI.writeInt(ftV);

			if(ftV == 1001)
			{
				rfI.writeInt(traceNumber);
				rfI.writeInt(sampleCount);
				rfI.writeLong(timestamp);
				rfI.writeInt(traceCount);
				rfI.writeInt(samplesPerTrace);
				rfI.writeFloat(startTime);
				rfI.writeFloat(sampleInterval);
				for(int tI = 0; tI < traceCount; tI++)
				{
					rfI.writeFloat(traceScales[tI]);
					if(checkFlags == null)
					{
						return;
					}
				}

				rfI.write(compressedData, 0, compressedData.length);
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}

		return;
	}

	private static void checkSizes(RandomAccessFile rfI, int traceCountI, int samplesPerTraceI)
		throws Exception
	{
		long remaining = rfI.length() - rfI.getFilePointer();
		if(traceCountI < 0 || samplesPerTraceI < 0
			|| (long)traceCountI * (long)samplesPerTraceI > Integer.MAX_VALUE
			|| (long)traceCountI * (4L + (long)samplesPerTraceI) > remaining)
		{
			throw new Exception("Trace header sizes do not match the file contents");
		}
	}

	static
	{
		String decoded[] = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int pos = -1;
		while(true)
		{
			pos++;
			char chars[] = packed.substring(pos, pos + chunkLength).toCharArray();
			// each chunk is XOR-masked with a seven-value key
			for(int l = 0; l < chars.length; l++)
			{
				chars[l] = (char)(chars[l] ^ (104 ^ (l % 7 != 0 ? l % 7 != 1 ? l % 7 != 2 ? l % 7 != 3 ? l % 7 != 4 ? l % 7 != 5 ? 51 : 93 : 47 : 104 : 43 : 65 : 38)));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packedLength)
			{
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		MESSAGES = decoded;
	}

}
