/*
 * Maps each (line, point, index) triple to a unique integer id and stores the rows in four
 * parallel integer columns, with a TupleMap kept in step for lookups. add appends a row and
 * registers its key, findId looks a key up, and importTrace writes the found ids into every used
 * trace header of an ensemble. save writes the version, count, flags and columns, and load reads
 * them back and rebuilds the lookup from the rows. When lineEnabled or indexEnabled is false, add
 * and findId both replace that part of the key with -9999, so stored and queried keys match.
 */
package com.SoldeBex.conflict;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.index.TupleMap;
import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;

public class PointTable 
{

	public int getCount() { return count; }

	/**
	 * Number of filled rows; add writes the next entry at this row of every column.
	 */
	protected int count = 0;
	public boolean lineEnabled = true;
	public boolean indexEnabled = true;

	//
	// this table is basically special
	// values of the "trace %".
	//
	protected Column_Int ids;
	/**
	 * Row k of each column belongs to the same entry.
	 */
	protected Column_Int lines;
	protected Column_Int points;
	protected Column_Int indices;

	//
	// after loading, this guy
	// has to be filled in
	// or when adding?
	//
	protected TupleMap<Integer> lookup = new TupleMap<Integer>();

	/**
	 * If a column cannot be created the error is only reported and that field stays null.
	 */
	public PointTable()
	{
		try
		{
			ids = new Column_Int("ID");
			lines = new Column_Int("Line");
			points = new Column_Int("Point");
			indices = new Column_Int("Index");
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}


	/**
	 * Missing PointNumber, LineNumber or PointIndex headers give -9999 for that part of the key,
	 * as does any failed lookup for the id.
	 */
	public void importTrace(TraceEnsemble b, String points)
	{
		try
		{
			//
			// do we need to add these columns
			//
			int traceID = b.getHeaders().addEntry("Trace", points+"ID", DataType.Int);
			int pointID = b.getHeaders().addEntry(points, points+"ID", DataType.Int);

			//
			// non-negative value means that the column we 
			// are referring to currently EXISTS in the trace %.
			//
			int pointValueCol = -9999;
			if (b.getHeaders().containsEntry(points,"PointNumber")) { pointValueCol = b.getHeaders().indexOf(points, "PointNumber"); }
			int lineValueCol = -9999;
			if (b.getHeaders().containsEntry(points, "LineNumber")) { lineValueCol = b.getHeaders().indexOf(points,"LineNumber"); }
			int pointIndexCol = -9999;
			if (b.getHeaders().containsEntry(points, "PointIndex")) { pointIndexCol = b.getHeaders().indexOf(points,"PointIndex"); }


			for(int k=0;k<b.getUsedTraceCount();++k)
			{
				//
				// get each trace / it's headers
				//
				Column th = b.getTrace(k).getHeader();

				//
				// lookup by column
				//
				int point = -9999;
				if (pointValueCol>=0) { point = th.getInt(pointValueCol); }
				int line = -9999;
				if (lineValueCol>=0) { line = th.getInt(lineValueCol); }
				int index = -9999;
				if (pointIndexCol>=0) { index = th.getInt(pointIndexCol); }
							
				//
				// the *unique* ID for each trace.
				//
				int id;
				try { id = findId(line, point, index); }
				catch(Exception ex) { id = -9999; }

				//
				// store in the trace & the associated point table
				//
				th.setInt(traceID, id);
				// The same id goes into both the Trace entry and the entry under the points group.
				th.setInt(pointID, id);
			}

		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}


	public void load(String fileName)
	{
		try
		{
			RandomAccessFile ras = new RandomAccessFile(fileName, "r");
			try {
			// Body is read only for version 1000; any other version leaves the columns alone but
			// still rebuilds the lookup from the current count.
			int vers = ras.readInt();
			if (vers==1000)
			{
				//
				// read data
				//
				count = ras.readInt();
				lineEnabled = ras.readBoolean();
				indexEnabled = ras.readBoolean();
				ids.readFromFile(ras);
				lines.readFromFile(ras);
				points.readFromFile(ras);
				indices.readFromFile(ras);
			}
			} finally { ras.close(); }

			//
			// set up some more data.
			//
			lookup = new TupleMap<Integer>();
			// Stored rows already carry the -9999 substitutions made by add, so keys are rebuilt
			// as they were.
			for(int k=0;k<count;++k)
			{
				
				int id = ids.getInt(k);
				int line = lines.getInt(k);
				int point = points.getInt(k);
				int index = indices.getInt(k);

				lookup.put(new Integer(id), line, point, index);
			}

		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}

	public void save(String fileName)
	{
		try
		{
			RandomAccessFile ras = new RandomAccessFile(fileName, "rw");
			try {
			// Version is written first so load can decide whether to read the body.
			final int vers = 1000;
			ras.writeInt(vers);
			if (vers==1000)
			{
				ras.writeInt(count);
				ras.writeBoolean(lineEnabled);
				ras.writeBoolean(indexEnabled);
				ids.writeToFile(ras);
				lines.writeToFile(ras);
				points.writeToFile(ras);
				indices.writeToFile(ras);
			}
			} finally { ras.close(); }
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}

	/**
	 * Exceptions, including a key not found, are reported and rethrown to the caller.
	 */
	public int findId(int line, int point, int index)
		throws Exception
	{
		try
		{
			//
			// disable where necessary
			//
			if (!lineEnabled) { line = -9999; }
			if(!indexEnabled) { index = -9999; }

			//
			// find in the lookup table
			//
			return lookup.get(line, point, index).intValue();

		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex; }
	}

	public void add(int id, int line, int point, int index)
		throws Exception
	{
		try
		{
			//
			// disable where necessary
			//
			if (!lineEnabled) { line = -9999; }
			if(!indexEnabled) { index = -9999; }

			// A duplicate key is rejected before any column is written, leaving count and the
			// columns unchanged.
			if(lookup.contains(line, point, index)) 
			{ throw new Exception("Already exists"); }

			ids.setInt(count, id);
			lines.setInt(count, line);
			points.setInt(count, point);
			indices.setInt(count, index);
			count++;
		
			// Key is registered only after the row is stored and count advanced.
			lookup.put(new Integer(id), line, point, index);

			
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex; }

	}


}
