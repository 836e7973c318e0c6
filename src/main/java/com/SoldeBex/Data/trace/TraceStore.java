/*
 * Bins traces by CDP location into square cells and keeps each cell as a file of compressed traces
 * in one directory. ingest assigns each trace to its nearest cell centre and adds a compressed
 * copy to that cell's in-memory list; flush(false) writes the lists once 20000 are pending.
 * TraceFile.flush appends records and finish rewrites the header count. On the read side,
 * scanDirectory loads only headers, while seekNearest, nextFile and previousFile reload one cell
 * with its traces, replay it into an ensemble and move currentIndex through the cells list. ingest
 * relies on m_cellSize and m_radius, which only configure sets.
 */
package com.SoldeBex.Data.trace;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Waveform;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.TraceOps;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TraceStore
{
	protected String         m_directory;
	protected double         m_cellSize;
	protected double         m_radius;	
	/**
	 * Offset limits are inclusive and public, so callers can change them between ingest calls.
	 */
	public    double         m_minOffset = 0.0;
	public    double         m_maxOffset = 20000.0;
	/**
	 * Each compressed trace has m_rowCount rows of m_groupSize samples. m_rowCount and
	 * m_traceCount are set from the first accepted trace while m_needsInit is true.
	 */
	protected int            m_rowCount = 10;
	protected int            m_groupSize = 10;
	protected int            m_traceCount = 200;
	protected boolean        m_needsInit = true;

	// One CMP cell, stored as a header followed by appended compressed traces
	public class TraceFile
	{
		/**
		 * Empty cell built in memory by findOrCreateCell; loaded keeps its default of true.
		 */
		public TraceFile()
		{
			
		}

		public TraceFile(String filename, boolean readTraces)
		{
			RandomAccessFile file = null;
			try 
			{
				loaded = false;

				// "r" fails on a missing file without creating it, leaving loaded false.
				file = new RandomAccessFile(filename, "r");

				int magic = file.readInt();

				// The cell header is magic, version, trace total, centre X and Y as doubles, then
				// cell X and Y. That makes 36 bytes, followed by CompressedTrace records.
				if (magic == 838383)
				{
					int version = file.readInt();
					
					if (version == 1000)
					{
						traceTotal  = file.readInt();
						centerX     = file.readDouble();
						centerY     = file.readDouble();
						cellX       = file.readInt();
						cellY       = file.readInt();

						// Without readTraces only the header is read, which is all scanDirectory
						// needs.
						if (readTraces)
						{
							String debug = String.format("readTraces: (%d,%d)  total = %d", cellX, cellY, traceTotal);
							
							System.out.println(debug);
							
							for (int i=0; i<traceTotal; i++)
							{
								// If the file holds fewer records than its header total, the
								// missing ones are skipped with a message and the cell still
								// counts as loaded.
								if (file.getFilePointer() < file.length())
								{
									traces.add(new CompressedTrace(file));									
								}
								else
								{
									debug = String.format("Out of file %d %d", i, traceTotal);
									System.out.println(debug);									
								}
							}
						}
					}
					else
					{
						file.close();
						return;
					}
				}
				else
				{
					file.close();
					return;					
				}
				
				file.close();			
				loaded = true;

			}
			catch (Exception ex)
			{
				ExceptionLog.report(ex);
				loaded = false;
				try
				{
					if (file != null) file.close();
				}
				catch (Exception closeEx)
				{
				}
			}
		}
		
		public void replayTo(TraceEnsemble ensemble)
		{
			try 
			{
				ensemble.clear(false);

				int shotIdIndex     = ensemble.getHeaders().addEntry("Trace", "ShotID", DataType.Int);
				int receiverIdIndex = ensemble.getHeaders().addEntry("Trace", "ReceiverID", DataType.Int);
				int traceIndexIndex = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);
				float samples[] = new float[10];

				for (CompressedTrace trace : traces)
				{
					EnsembleTrace et = ensemble.acquireTrace();
					et.getHeader().setInt(shotIdIndex, trace.shotId);
					et.getHeader().setInt(receiverIdIndex, trace.receiverId);					
					et.getHeader().setLong(traceIndexIndex, trace.traceIndex);

					// The buffer is reallocated only when a trace's byte count differs, so
					// same-sized traces share one array. Its length equals rowCount*rowLength,
					// zero padding included.
					if (trace.samples.length != samples.length)
					{
						samples = new float[trace.samples.length];
					}
					trace.decompress(samples);
					et.getTraceData().setSamples(samples, samples.length);
					et.getTraceData().setStartTime(trace.delay);
					et.getTraceData().setSampleInterval(trace.sampleInterval);
				}
			}
			catch (Exception ex)
			{
				ExceptionLog.report(ex);
			}
		}

		// Rewrites the header with the current total, or deletes the file when it holds no traces
		public void finish()
		{
			try 
			{
				int version = 1000;
				int magic   = 838383;
				String fileName = buildPath(cellX, cellY);
				
				// A cell that never received traces leaves no file behind.
				if (traceTotal < 1)
				{
					if (PecosFileUtils.isFile(fileName))
					{
						PecosFileUtils.deleteFile(fileName);
					}
					return;
				}
				// Opening with "rw" does not truncate, so overwriting the fixed 36-byte header in
				// place keeps every record appended after it.
				RandomAccessFile file = new RandomAccessFile(fileName, "rw");
				file.writeInt(magic);
				file.writeInt(version);
				
				file.writeInt(traceTotal);
				file.writeDouble(centerX);
				file.writeDouble(centerY);
				file.writeInt(cellX);
				file.writeInt(cellY);
				file.close();
				String debug = String.format("finishAppending: (%d,%d)  total = %d  current = %d", cellX, cellY, traceTotal, traces.size());
				System.out.println(debug);
			}
			catch (Exception ex)
			{
				ExceptionLog.report(ex);
			}
		}

		// Appends the pending traces to the end of the cell file
		public void flush()
		{
			try 
			{
				if (traces.size() < 1)
				{
					return;
				}
				
				int version = 1000;
				int magic   = 838383;
				String fileName = buildPath(cellX, cellY);
				
				// A new file gets its header first, with the total as it stands; finish corrects
				// the count afterwards.
				if (!PecosFileUtils.isFile(fileName))
				{
					RandomAccessFile file = new RandomAccessFile(fileName, "rw");

					file.writeInt(magic);
					file.writeInt(version);
					
					file.writeInt(traceTotal);
					file.writeDouble(centerX);
					file.writeDouble(centerY);
					file.writeInt(cellX);
					file.writeInt(cellY);
					
					file.close();						
				}

				File f = new File(fileName);
				
				try (RandomAccessFile file = new RandomAccessFile(fileName, "rw")) {
				
				// Seeking to the current file length puts each flush's records after the earlier
				// ones.
				file.seek(f.length());
				
				for (CompressedTrace trace : traces)
				{
					trace.write(file);
				}
				}
				
				// The total is raised only after the write loop completes, and the written traces
				// then leave memory.
				traceTotal += traces.size();
				
				String debug = String.format("flush: (%d,%d)  total = %d  current = %d", cellX, cellY, traceTotal, traces.size());
				System.out.println(debug);
				
				traces.clear();
			}
			catch (Exception ex)
			{
				ExceptionLog.report(ex);
			}
		}

		/**
		 * traceTotal counts records on disk and excludes traces still waiting in the traces list.
		 */
		public int    traceTotal = 0;
		public double centerX;
		public double centerY;
		public int    cellX;
		public int    cellY;
		/**
		 * Set to false by the reading constructor when the file is missing, has the wrong magic or
		 * version, or fails to read.
		 */
		public boolean loaded = true;
		public ArrayList<CompressedTrace> traces = new ArrayList<>();
	}
	
	/**
	 * Cells known to the store, in scan or creation order; currentIndex indexes this list.
	 */
	protected ArrayList<TraceFile> cells = new ArrayList<>();

	public TraceStore(String directory)
	{
		try 
		{
			m_directory = directory;			
			scanDirectory();
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	public int getCellCount()
	{
		try 
		{
			return cells.size();
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			return 0;
		}
	}
	
	public double getCellX(int index)
	{
		try 
		{
			return cells.get(index).centerX;
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			return 0.0;
		}
	}
	
	public double getCellY(int index)
	{
		try 
		{
			return cells.get(index).centerY;
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			return 0.0;
		}
	}

	public boolean hasCells()
	{
		return cells.size() >= 1;
	}

	/**
	 * The cell last shown, reloaded from disk. Each navigation call clears it before loading, and
	 * so does any failure.
	 */
	public TraceFile currentCell = null;
	public double    currentX;
	public double    currentY;
	public int       currentIndex = 0;
	
	public boolean seekNearest(double x, double y, TraceEnsemble ensemble)
	{
		try 
		{
			ensemble.clear(false);
			currentCell = null;
			
			if (cells.size() < 1)
			{
				return false;
			}
			
			// Squared distances are compared, so no square root is needed, and a tie keeps the
			// earlier cell.
			double best = 1.0e40;
			TraceFile bestCell = null;
			currentIndex = 0;

			for (int i=0; i<cells.size(); i++)
			{
				TraceFile cell = cells.get(i);
				double dx = cell.centerX - x;				
				double dy = cell.centerY - y;				
				double diff = dx * dx + dy * dy;
				
				if (diff < best)
				{
					best = diff;
					bestCell = cell;
					currentIndex = i;
				}
			}
			
			
			String filename = buildPath(bestCell.cellX, bestCell.cellY);

			// The cell is reread from its file, so traces still pending in memory for it do not
			// appear.
			currentCell = new TraceFile(filename, true);
			currentCell.replayTo(ensemble);
			currentX = currentCell.centerX;
			currentY = currentCell.centerY;
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			currentCell = null;
			return false;
		}
	}
	
	public void nextFile(TraceEnsemble ensemble)
	{
		try 
		{
			ensemble.clear(false);
			currentCell = null;
			
			if (cells.size() < 1)
			{
				return;
			}
			
			currentIndex++;
			
			// Wraps to the first cell after the last, so repeated calls cycle through all cells.
			if (currentIndex >= cells.size())
			{
				currentIndex = 0;
			}
			
			TraceFile cell   = cells.get(currentIndex);
			String    path   = buildPath(cell.cellX, cell.cellY);
			currentCell = new TraceFile(path, true);
			currentCell.replayTo(ensemble);
			currentX = currentCell.centerX;
			currentY = currentCell.centerY;			
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			currentCell = null;			
		}
	}
	
	public void previousFile(TraceEnsemble ensemble)
	{
		try 
		{
			ensemble.clear(false);
			currentCell = null;
			
			if (cells.size() < 1)
			{
				return;
			}
			
			currentIndex--;
			
			// Wraps to the last cell before the first.
			if (currentIndex < 0)
			{
				currentIndex = cells.size()-1;
			}
			
			TraceFile cell   = cells.get(currentIndex);
			String    path   = buildPath(cell.cellX, cell.cellY);
			currentCell = new TraceFile(path, true);
			currentCell.replayTo(ensemble);
			currentX = currentCell.centerX;
			currentY = currentCell.centerY;
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			currentCell = null;
		}
	}	

	// Loads the headers of all cell files; unreadable files are deleted
	public void scanDirectory()
	{
    	try 
    	{
			cells.clear();
			// listFiles returns null when the directory does not exist, which ends the scan with a
			// reported exception.
			File[] files = new File(m_directory).listFiles();
			
			for (int i=0; i<files.length; i++)
			{
				String name = files[i].getAbsolutePath();
				// Only names ending in "data" are treated as cell files.
				if (files[i].isFile()&&(name.endsWith("data")))
				{
					TraceFile cell = new TraceFile(name, false);
					if (cell.loaded)
					{
						cells.add(cell);
					}
					else
					{
						// Files that fail the header check are removed from disk, not just
						// skipped.
						files[i].delete();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}

	protected String buildPath(int cx, int cy)
	{
		try 
		{
			// Example: cell (-3, 4) maps to CMP_-3_4.data in the store directory.
			return String.format("%s/CMP_%d_%d.data", m_directory, cx, cy);			
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			return null;
		}
	}

	// Deletes all files in the directory and starts over with the given cell size and radius
	public void configure(double cellSize, double radius)
	{
		try 
		{
			cells.clear();
			currentCell = null;
			// The next accepted trace sets the compressed layout again.
			m_needsInit = true;
			
			File[] files = new File(m_directory).listFiles();
			// Every plain file in the directory is removed, not only cell files.
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile())
				{
					files[i].delete();
				}
			}
			
			m_cellSize = cellSize;
			m_radius = radius;						
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}	
	
	protected TraceFile findOrCreateCell(double x, double y) throws Exception
	{
		try 
		{
			// Rounds to the nearest cell index. With cell size 25, x = 137 gives floor(5.98) = 5
			// and centre 125, while x = 138 gives 6 and centre 150.
			int cx = (int)Math.floor(0.5 + (x / m_cellSize));
			int cy = (int)Math.floor(0.5 + (y / m_cellSize));
			
			// Linear search. A cell is created and listed even if ingest then rejects the trace,
			// and finish later leaves no file for it.
			for (TraceFile cell : cells)
			{
				if ((cell.cellX == cx)&&(cell.cellY == cy))
				{
					return cell;
				}
			}
			
			TraceFile created = new TraceFile();
			created.cellX   = cx;
			created.cellY   = cy;
			created.centerX = cx * m_cellSize;
			created.centerY = cy * m_cellSize;
			cells.add(created);
			return created;			
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	public void flushAndRescan() throws Exception
	{
		try
		{
			currentCell = null;
			flush(true);
			
			// flush(true) has already finished each cell; this pass rewrites the same headers
			// before scanDirectory replaces the cells with header-only copies read from disk.
			for (TraceFile trace : cells)
			{
				trace.finish();
			}
			
			scanDirectory();
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
		
	// Adds the traces whose CDP lies within the radius of a cell center and whose offset is in range
	public void ingest(TraceEnsemble ensemble) throws Exception
	{
		try 
		{
			// Fills the Offset, CdpX and CdpY headers read below.
			TraceOps.computeOffsetAzimuthCdp(ensemble);
			int shotIdIndex     = ensemble.getHeaders().indexOf("Shot", "ShotID");
			int receiverIdIndex = ensemble.getHeaders().indexOf("Receiver", "ReceiverID");			
			int offsetIndex     = ensemble.getHeaders().indexOf("Trace", "Offset");
			int cdpXIndex       = ensemble.getHeaders().indexOf("Trace","CdpX");
			int cdpYIndex       = ensemble.getHeaders().indexOf("Trace","CdpY");
			int traceIndexIndex = ensemble.getHeaders().indexOf("Trace", "TraceIndex");

			float[] samples = new float[10];
			
			for (int i=0; i<ensemble.getUsedTraceCount(); i++)
			{
				EnsembleTrace et = ensemble.getTrace(i);
				
				double offset = et.getHeader().getDouble(offsetIndex);
				double cdpX   = et.getHeader().getDouble(cdpXIndex);
				double cdpY   = et.getHeader().getDouble(cdpYIndex);
				
				
				TraceFile cell = findOrCreateCell(cdpX, cdpY);
				
				double dx = cell.centerX - cdpX;
				double dy = cell.centerY - cdpY;				
				
				// The distance test is strict, so a CDP exactly m_radius from the centre is
				// dropped.
				if ((Math.sqrt(dx * dx + dy * dy) < m_radius)&&
					(offset >= m_minOffset)&&
					(offset <= m_maxOffset))
				{
					Waveform wave = et.getTraceData();
					
					if (wave.getValidCount() > 0)
					{
						if (m_needsInit)
						{
							m_needsInit = false;
							m_traceCount = wave.getValidCount();
							// Example: 1001 valid samples in groups of 10 give 101 rows and 1010
							// stored bytes, the last 9 zero. Later traces keep only their first
							// m_rowCount*m_groupSize samples.
							m_rowCount   = 1+m_traceCount / m_groupSize;
						}
						
						// The copy buffer matches each trace's valid count, so the compressor sees
						// only valid samples.
						if (samples.length != wave.getValidCount())
						{
							samples = new float[wave.getValidCount()];
						}
						
						wave.copySamplesInto(samples);
						
						int    shotId     = et.getHeader().getInt(shotIdIndex);
						int    receiverId = et.getHeader().getInt(receiverIdIndex);
						long   traceIndex = et.getHeader().getLong(traceIndexIndex);
						
						CompressedTrace tr = new CompressedTrace(shotId, receiverId, traceIndex, wave.getStartTime(), wave.getSampleInterval(), m_rowCount, m_groupSize, samples);
						
						cell.traces.add(tr);
					}
				}
			}
			
			// Pending traces are written only once the store-wide threshold is reached.
			flush(false);
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	// Writes the pending traces to disk when forced or when 20000 or more are held in memory
	public void flush(boolean force) throws Exception
	{
		try
		{
			
			if (force == false)
			{
				int total = 0;
				
				for (TraceFile cell : cells)
				{
					total += cell.traces.size();
				}
				
				// The threshold counts pending traces across all cells, so one busy cell can
				// trigger writing every cell.
				if (total < 20000) return;
			}
			
			for (TraceFile trace : cells)
			{
				trace.flush();
				// Each cell appends and then updates its header, so after every flush the file's
				// count matches its records.
				trace.finish();
			}
			
			System.gc(); System.gc(); System.gc(); System.gc(); System.gc(); System.gc(); System.gc();
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
}
