/*
 * Holds one seismic trace: its samples and header columns, status flags that decide whether it may
 * be processed, display paint settings, and side records for auto-pick, delay-time and geometry
 * errors that are created on first request. traceOkay combines the status flags and gates
 * normalize, which returns a z-score copy of the samples. Named supplemental sample arrays live in
 * a map that each supplemental accessor creates on first use. createExactCopy builds a new trace
 * through the protected constructor and carries over the status flags and raw SEG-Y header bytes,
 * but not paint settings, supplemental data, pick or error records.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class EnsembleTrace implements Serializable {

	public EnsembleTrace() throws Exception {

		try {
			// The no-argument constructor reserves 30 header columns.
			headerColumns = new Column_Double(stringTable[3], 30);
			samples = new FloatArrayWrapper();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public EnsembleTrace(int headerColumnCount) throws Exception {

		try {
			// Requests below 20 are raised, so new EnsembleTrace(5) still gets 20 header columns.
			headerColumnCount = Math.max(headerColumnCount, 20);
			headerColumns = new Column_Double(stringTable[0], headerColumnCount);
			samples = new FloatArrayWrapper();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected EnsembleTrace(Column_Abstract oldHeadings, FloatArrayWrapper oldData) throws Exception {

		try {
			// createExactCopy passes this trace's own header and samples here, and each is
			// duplicated through its own createExactCopy call.
			headerColumns = oldHeadings.createExactCopy();
			samples = oldData.createExactCopy();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	static public class PaintInfo implements Serializable {

		// Paint information

		public float scale = 1;
		public double paintOffset = 0;
		public int paintColorIndex = -999999;

		public boolean wiggle = false;
		public boolean fill = false;
		public boolean clip = false;
		public boolean reverse = false;
		public boolean showTrace = true;
		public boolean showBorder = true;

		public double paintMin = 0;
		public double paintMax = 0;
		public double paintLeft = 0;
		public double paintRight = 0;

		public boolean highlight = false;
		public Color color = null;
	}

	public PaintInfo paint = new PaintInfo();
	public boolean autoPicked = false;
	public boolean hasDelayError = false;
	public boolean hasGeometryError = false;
	public boolean enabled = true;

	public EnsembleTrace createExactCopy() throws Exception {

		try {

			// Header and samples come through the protected constructor; the status flags are then
			// set one by one, while selected, marked, visible and paint keep their defaults.
			EnsembleTrace newTrace = new EnsembleTrace(headerColumns, samples);
			newTrace.enabled = enabled;
			newTrace.rejected = rejected;
			newTrace.reversed = reversed;
			newTrace.dead = dead;
			newTrace.muted = muted;

			newTrace.autoPicked = autoPicked;
			newTrace.hasDelayError = hasDelayError;
			newTrace.hasGeometryError = hasGeometryError;
			newTrace.flagged = flagged;

			// The raw header goes into a newly allocated array, so the copy and the source never
			// share it.
			if (rawSegyHeader != null) {
				newTrace.rawSegyHeader = new byte[rawSegyHeader.length];
				for (int i = 0; i < rawSegyHeader.length; ++i) {
					newTrace.rawSegyHeader[i] = rawSegyHeader[i];

				}
			}

			return newTrace;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// Public functions

	public boolean hasData() {

		// A null sample wrapper counts as no data, the same as an empty one.
		if (samples == null) {
			return false;
		}
		return samples.length() >= 1;
	}

	public FloatArrayWrapper data() {
		return samples;
	}

	public Column_Abstract header() {
		return headerColumns;
	}

	public float[] normalize() throws Exception {
		try {
			// Traces without samples or rejected by traceOkay throw with a table message, which is
			// recorded and rethrown.
			if (!hasData()) {
				throw new Exception(stringTable[2]);
			}
			if (!traceOkay()) {
				throw new Exception(stringTable[1]);
			}

			double mean = 0;
			for (int i = 0; i < samples.length(); i++) {
				mean += samples.getSample(i);
			}
			mean = mean / samples.length();

			double[] tempArray = new double[samples.length()];

			// Starting the sum at a tiny positive value keeps the variance above zero, so a
			// constant trace yields all-zero z-scores instead of NaN.
			double std2 = 1.0e-20;
			for (int i = 0; i < samples.length(); i++) {
				double wa = samples.getSample(i) - mean;
				tempArray[i] = wa;
				std2 = std2 + wa * wa;
			}
			// Uses the n-1 sample standard deviation; samples 1, 2, 3 give mean 2, squared
			// deviations summing to 2, std sqrt(2/2) = 1, and z-scores -1, 0, 1.
			double std = Math.sqrt(std2 / (samples.length() - 1));

			// With one sample n-1 is zero and the computed std is infinite, so it is forced to 1
			// and the single z-score is 0.
			if (samples.length() == 1)
				std = 1;

			float[] zscore = new float[samples.length()];
			for (int i = 0; i < samples.length(); i++) {
				zscore[i] = (float) (tempArray[i] / std);
			}
			return zscore;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public boolean rejected = false;
	public boolean muted = false;
	public boolean dead = false;
	public boolean reversed = false;
	public boolean selected = false;
	public boolean marked = false;
	public boolean visible = true;
	public boolean flagged = false;
	public byte[] rawSegyHeader;
	public ByteBuffer buffer = null;

	public boolean hasSupplementalData(String keyString) {
		try {
			// The map is created on first use, so a key lookup on a never-used trace reports false
			// rather than failing.
			if (supplementalData == null) {
				supplementalData = new HashMap<>();
			}
			return supplementalData.containsKey(keyString);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public FloatArrayWrapper getSupplementalData(String keyString) {
		try {
			if (supplementalData == null) {
				supplementalData = new HashMap<>();
			}
			if (!supplementalData.containsKey(keyString)) {
				return null;
			}

			return supplementalData.get(keyString);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public void putSupplementalData(String keyString, FloatArrayWrapper data) {

		try {

			if (supplementalData == null) {
				supplementalData = new HashMap<>();
			}

			// If the data already exists, deleted the old data
			if (supplementalData.containsKey(keyString)) {
				supplementalData.remove(keyString);
			}

			// Because any old entry was removed just above, passing null data deletes the entry
			// for that key.
			if (data == null) {
				return;
			}
			supplementalData.put(keyString, data);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void putSupplementalData(String keyString, float[] data, float sampleInterval, float firstSampleTime) {

		try {

			if (data == null) {
				return;
			}
			// Arrays shorter than two samples are ignored and leave any existing entry for the key
			// untouched, since this return comes before the removal.
			if (data.length < 2) {
				return;
			}

			// Insert the new data into a FloatArrayWrapper
			FloatArrayWrapper dataWrapper = new FloatArrayWrapper();
			// The wrapper carries the sample interval and first sample time alongside the values,
			// so the stored array keeps its time axis.
			dataWrapper.insertArray(data, data.length);
			dataWrapper.setSampleInterval(sampleInterval);
			dataWrapper.setFirstSampleCoord(firstSampleTime);

			// Create the map if needed
			if (supplementalData == null) {
				supplementalData = new HashMap<>();
			}

			// If the data already exists, deleted the old data
			if (supplementalData.containsKey(keyString)) {
				supplementalData.remove(keyString);
			}

			// Insert the wrapped data
			if (data == null) {
				return;
			}
			supplementalData.put(keyString, dataWrapper);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static class AutoPickData implements Serializable {

		public boolean pickedFlagA = false;
		public boolean pickedFlagB = false;
		public boolean pickedFlagC = false;
	}

	protected AutoPickData autoPick;

	public int pickIndex = -9999;
	public boolean pickEnabled = false;

	public AutoPickData pickData() {

		// Created on first request, so callers always get a non-null record that persists on this
		// trace.
		if (autoPick == null) {
			autoPick = new AutoPickData();
		}
		return autoPick;
	}

	public void insertRawSegyHeaderBytes(byte[] segyHeaderBytes) {
		try {
			if (segyHeaderBytes == null) {
				return;
			}
			if (segyHeaderBytes.length < 1) {
				return;
			}
			// The array is sized only when absent; an existing array keeps its length, and the
			// loop copies as many bytes as that array holds.
			if (rawSegyHeader == null) {
				rawSegyHeader = new byte[segyHeaderBytes.length];
			}
			for (int i = 0; i < rawSegyHeader.length; i++) {
				rawSegyHeader[i] = segyHeaderBytes[i];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static class DelayTimePickError implements Serializable {

		public float errorValue = -9999;
		public int errorIndex = 0;
	}

	protected DelayTimePickError delayTimePick;

	public DelayTimePickError delayTimePickErrorData() {
		// Created on first request and kept on the trace, so later calls return the same record.
		if (delayTimePick == null) {
			delayTimePick = new DelayTimePickError();
		}
		return delayTimePick;
	}

	public static class GeometryError implements Serializable {

		/**
		 * Only the validity flag and the four sums are reset; positions, offset, azimuth, min/max
		 * and index fields keep their values.
		 */
		public void clear() {

			// Reset the validity flag and the accumulated sums
			valid = false;
			sumX = 0;
			sumY = 0;
			sumXY = 0;
			sumXX = 0;
		}

		public void prepOffAz() {
			// Sets the ready flag before computing, then derives offset and azimuth from the four
			// coordinates.
			offsetAzimuthReady = true;
			double dxr = receiverX - sourceX;
			double dyr = receiverY - sourceY;
			// Offset is the plane source-receiver distance, and the 1.0E-40 term keeps the
			// square-root argument positive; source (0,0) and receiver (3,4) give offset 5 and
			// azimuth atan2(4,3), about 0.927 radians from the x axis.
			offset = Math.sqrt(dxr * dxr + dyr * dyr + 1.0E-40);
			azimuth = 0;
			// If the source and receiver are close to the same location
			// make the azimuth zero due to numerical inacuracy concerns
			if (offset > 0.01)
				azimuth = Math.atan2(dyr, dxr);
		}

		public boolean valid = false;
		public boolean offsetAzimuthReady = false;
		public double sourceX = 0, sourceY = 0, receiverX = 0, receiverY = 0, offset = 0, azimuth = 0;
		public int geometryIndex = 0;
		public float geometryValue = -9999;
		public float[] xValues = new float[10];
		public float[] yValues = new float[10];
		public double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0, minX = 0, minY = 0, maxX = 0, maxY = 0;
		public int firstIndex = -9999, lastIndex = -9999;
	}

	protected GeometryError geometry;

	public GeometryError geometryErrorData() {
		// Created on first request, so each trace holds one geometry record shared by every
		// caller.
		if (geometry == null) {
			geometry = new GeometryError();
		}
		return geometry;
	}

	public float displayScale = 10000.0f;

	public float displayOffset = 0;
	public float displayMin = 0;
	public float displayMax = 0;

	public double minValue = 0;
	public double maxValue = 0;

	public int sampleCount;
	public int sampleIndex;

	public float gain = 0;

	public CubicTraceInterpolator getCubicTraceInterpolator() {

		try {

			CubicTraceInterpolator inter = new CubicTraceInterpolator();
			// Any failure while preparing the interpolator is recorded and null returned, so
			// callers must check the result.
			inter.prepareInput(this);
			return inter;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	

	protected FloatArrayWrapper samples = null;
	public double startTime = 0;
	protected Column_Abstract headerColumns = null;
	protected HashMap<String, FloatArrayWrapper> supplementalData;

	public boolean traceOkay() {

		// A trace is usable only when enabled and free of every error and status flag; autoPicked
		// counts as a fault here, while flagged, selected, marked and visible have no effect.
		boolean faulty = hasDelayError || hasGeometryError || autoPicked;
		boolean okay = enabled && !faulty && !rejected && !muted && !dead && !reversed;

		return okay;
	}

	// private

	private static final String[] stringTable;

	static {
		String[] table = new String[4];
		int count = decodeStrings("", 11, 47, table, 0);
		decodeStrings("", 34, 88, table, count);
		stringTable = table;
	}

	// Decodes consecutive length-prefixed segments of an encoded block into the table
	private static int decodeStrings(String encoded, int firstLength, int key, String[] table, int index) {
		// The first segment length is passed in; each later segment is preceded by one char
		// holding its length, and the returned next free index lets the second call continue
		// filling the table.
		int segmentLength = firstLength;
		int position = 0;
		while (true) {
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Each char is XORed with the key combined with a mask value that repeats every
				// seven positions.
				chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
			}
			table[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= encoded.length()) {
				return index;
			}
			segmentLength = encoded.charAt(position);
			position++;
		}
	}

	/**
	 * Gives the mask for positions 0 to 6, matching the k % 7 index used by decodeStrings.
	 */
	private static int mask(int position) {
		switch (position) {
			case 0:
				return 53;
			case 1:
				return 1;
			case 2:
				return 103;
			case 3:
				return 113;
			case 4:
				return 60;
			case 5:
				return 23;
			default:
				return 127;
		}
	}
}
