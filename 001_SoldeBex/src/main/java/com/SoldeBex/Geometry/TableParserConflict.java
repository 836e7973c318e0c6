/*
 * Records conflicts as depth entries grouped into columns found by name, ignoring case.
 * addConflict gets or creates the column through getConflictColumn, then adds an entry only if no
 * entry already in that column lies within 0.5 of the new depth. Failures are logged to
 * ExceptionMonitor and reported as null or false.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Iterator;

public class TableParserConflict {
	public int firstValue;
	public int secondValue;
	public int thirdValue;
	public int fourthValue;
	public int fifthValue;
	public ArrayList<ConflictColumn> columns;

	public TableParserConflict() {
		columns = new ArrayList<ConflictColumn>();
	}

	public static class ConflictEntry {
		public double offset;
		public int level;
		public long stamp;
	}

	public static class ConflictColumn {
		public String name;
		public double position;
		public ArrayList<ConflictEntry> entries;

		public ConflictColumn() {
			entries = new ArrayList<ConflictEntry>();
		}
	}

	/**
	 * Returns the column whose name matches ignoring case, keeping its first position; otherwise
	 * appends a new column with the given name and position.
	 */
	public ConflictColumn getConflictColumn(String name, double position) {
		String[] flowFlags;
		flowFlags = TableParser.getFlowFlags();
		try {
			ConflictColumn cd = null;
			Iterator<ConflictColumn> iterator = columns.iterator();
			while (iterator.hasNext()) {
				ConflictColumn existing = (ConflictColumn) iterator.next();
				if (flowFlags == null) {
					cd = existing;
					break;
				}
				if (name.equalsIgnoreCase(existing.name)) {
					return existing;
				}
			}
			if (cd == null) {
				cd = new ConflictColumn();
			}
			cd.name = name;
			cd.position = position;
			columns.add(cd);
			return cd;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	/**
	 * Example: with an entry at offset 100.2, depth 100.6 differs by 0.4 and returns false, while
	 * 100.8 differs by 0.6 and is stored with processingIndex as its level.
	 */
	public boolean addConflict(String name, double position, double depth, int processingIndex, long stamp) {
		String[] flowFlags;
		flowFlags = TableParser.getFlowFlags();
		try {
			ConflictColumn cd = getConflictColumn(name, position);
			ConflictEntry ce = null;
			Iterator<ConflictEntry> iterator = cd.entries.iterator();
			while (iterator.hasNext()) {
				ConflictEntry existing = (ConflictEntry) iterator.next();
				if (flowFlags == null) {
					ce = existing;
					break;
				}
				double diff = Math.abs(depth - existing.offset);
				if (diff < .5D) {
					return false;
				}
			}
			if (ce == null) {
				ce = new ConflictEntry();
			}
			ce.offset = depth;
			ce.level = processingIndex;
			ce.stamp = stamp;
			cd.entries.add(ce);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}
}
