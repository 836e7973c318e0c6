/*
 * Computes first-arrival travel times over a rectangular grid of node speeds taken from a
 * Model3D_Profile, and stores the arrival time at an end position in minimumTime, which minTime
 * returns. forward_method1 fills the grid row by row, giving each node the smallest time over a
 * window of nodes in the row above, and records the chosen predecessor in pathColumns and
 * pathRows. forward_method2 builds the first rows directly and then sweeps outward from the local
 * minima of each row above, calling computeMinima and updateCorner. Both methods store grid sizes,
 * spacings and arrays in fields before calling prepFromArrays and prepZ, and these helpers depend
 * on those fields. prepZ leaves lowIndex, highIndex and their weights in fields that the callers
 * read straight afterwards.
 */
package com.SoldeBex.Data.Model;

import java.util.Arrays;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Each forward call overwrites every grid field it uses, so one instance holds the state of only
 * its most recent run.
 */
public class Model3D_Profile_SimpleAnalysis {
	/**
	 * Six entries built by the static block, used as keys for profile.getDataArray in the two
	 * forward methods.
	 */
	private static final String[] stringTable;

	static {
		{
			// Both segment loops write into this array in turn, through the shared stringIndex.
			String[] strings = new String[6];
			int stringIndex = 0;
			String seg_0 = "";
			int seg_0_length = seg_0.length();
			// chunkIndex starts at -1 so that the pre-increment in substring reads from 0, and the
			// first chunk is 4 chars long; after each chunk, the char at the next position gives
			// the next chunk's length, and the next pre-increment skips over that char.
			int chunkIndex = -1;
			char seg_0_chunk_char = 4;
			while (true) {
				String seg_0_chunk = seg_0.substring(++chunkIndex,
						chunkIndex + seg_0_chunk_char);
				char[] chunkAsChars = seg_0_chunk.toCharArray();
				int mask = 48;

				for (int i = 0; i < chunkAsChars.length; i++) {
					// The key cycles with period 7 over the position inside the chunk, and each
					// char is XORed with (36 ^ mask).
					switch (i % 7) {
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 96;
					}

					chunkAsChars[i] = (char) (chunkAsChars[i] ^ (36 ^ mask));
				}

				// Interning lets the decoded keys be shared with equal literals elsewhere.
				seg_0_chunk = new String(chunkAsChars).intern();
				strings[stringIndex++] = seg_0_chunk;
				chunkIndex += seg_0_chunk_char;
				// The loop stops once the next length position is at or past the end of the
				// segment.
				if (chunkIndex >= seg_0_length)
					break;
				seg_0_chunk_char = seg_0.charAt(chunkIndex);
			}

			// The second segment repeats the scheme, with a first chunk length of 9 and 107 as the
			// XOR base.
			seg_0 = "";
			seg_0_length = seg_0.length();
			seg_0_chunk_char = 9;
			chunkIndex = -1;

			while (true) {
				String seg_0_chunk = seg_0.substring(++chunkIndex,
						chunkIndex + seg_0_chunk_char);
				char[] chunkAsChars = seg_0_chunk.toCharArray();
				int mask = 96;

				for (int i = 0; i < chunkAsChars.length; i++) {
					switch (i % 7) {
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 96;
					}

					chunkAsChars[i] = (char) (chunkAsChars[i] ^ (107 ^ mask));
				}

				seg_0_chunk = new String(chunkAsChars).intern();
				strings[stringIndex++] = seg_0_chunk;
				chunkIndex += seg_0_chunk_char;
				if (chunkIndex >= seg_0_length)
					break;
				seg_0_chunk_char = seg_0.charAt(chunkIndex);
			}

			stringTable = strings;
		}

	}

	/**
	 * Equals the 1000000.0f that forward_method2 writes into every node first, so a node above
	 * that was never reached is not taken as a minimum.
	 */
	final float largeValue = 1000000;
	/**
	 * Set by prepZ: the two columns that bracket a position, and the linear weights for them
	 * (lowWeight + interpFraction = 1).
	 */
	protected int lowIndex, highIndex;
	protected float lowWeight, interpFraction;
	/**
	 * Caches indexed by the column offset |column - i| between two adjacent rows; forward_method1
	 * grows them to columnCount + 10 when they are shorter than columnCount.
	 */
	protected double[] distances = new double[10]; // cached ray length for
													// each column offset
	protected double[] angles = new double[10]; // angle from vertical for each
												// column offset, in radians
	protected double[] cosSquared = new double[10];
	protected double[] sinSquared = new double[10];
	/**
	 * Predecessor column and row for each node; prepFromArrays replaces these when their size does
	 * not match the grid.
	 */
	protected int[][] pathColumns = new int[3][3];
	protected int[][] pathRows = new int[3][3];

	protected Model3D_Profile profile;
	/**
	 * The slowness arrays hold the reciprocals of the speed arrays, filled by forward_method2 for
	 * computeMinima and updateCorner.
	 */
	protected float[][] times, speedX, speedY, slownessX, slownessY;
	protected int rowCount, columnCount;
	protected double rowSpacing, columnSpacing, origin;
	/**
	 * missingIndex marks a node reached directly from the start point, with no predecessor node;
	 * fillValue marks entries that have not been set yet.
	 */
	protected int missingIndex = -99;
	protected int fillValue = -999999;
	/**
	 * Result of the last forward call; forward_method2 sets it to NaN when an exception stops the
	 * solve.
	 */
	protected double minimumTime;
	protected boolean[] minimaFlags;

	public Model3D_Profile_SimpleAnalysis() { // constructor
	}

	/**
	 * Finds the columns around a position measured from the profile origin, clamping it to column
	 * 0 or to the last column. Example with columnSpacing 10 and position 23: lowIndex 2,
	 * highIndex 3, interpFraction 0.3, lowWeight 0.7. When upd is true, row 0 gets the time from
	 * the position to each bracketing node, and those nodes are marked as having no predecessor.
	 * Exceptions are printed, not rethrown, so the fields can be left partly set.
	 */
	protected void prepZ(double position, boolean upd) // set up z node indices
														// and weights
	{
		// specified position measured from origin
		try {
			// A position at or before the left end collapses both indices onto column 0, with full
			// weight on it.
			if (position <= 0) {
				lowIndex = 0;
				highIndex = 0;
				lowWeight = 1.0f;
				interpFraction = 0.0f;
				if (upd) {
					times[0][lowIndex] = 0.0f;
					times[0][highIndex] = 0.0f;
					pathColumns[0][lowIndex] = missingIndex;
					pathColumns[0][highIndex] = missingIndex;
					pathRows[0][lowIndex] = missingIndex;
					pathRows[0][highIndex] = missingIndex;
				}
			} else {
				lowIndex = (int) (position / columnSpacing);
				// A position at or past the last column clamps to columnCount - 1, so highIndex
				// never goes past the grid.
				if (lowIndex >= columnCount - 1) {
					lowIndex = columnCount - 1;
					highIndex = columnCount - 1;
					lowWeight = 1.0f;
					interpFraction = 0.0f;
					if (upd) {
						times[0][lowIndex] = 0.0f;
						times[0][highIndex] = 0.0f;
						pathColumns[0][lowIndex] = missingIndex;
						pathColumns[0][highIndex] = missingIndex;
						pathRows[0][lowIndex] = missingIndex;
						pathRows[0][highIndex] = missingIndex;
					}
				} else {
					highIndex = lowIndex + 1;
					double lowPos = lowIndex * columnSpacing; // position of
																// lowIndex point
					double highPos = lowPos + columnSpacing; // position of
																// highIndex point
					interpFraction = (float) ((position - lowPos) / columnSpacing);
					lowWeight = 1.0f - interpFraction;
					// The mean of the two bracketing row-0 horizontal speeds is used over the
					// whole interval.
					double layerOneVelocity = 0.5
							* (speedX[0][lowIndex] + speedX[0][highIndex]);
					if (upd) {
						// With position 23 and lowPos 20, the low node gets 3 / v and the high
						// node gets (30 - 23) / v = 7 / v.
						times[0][lowIndex] = (float) ((position - lowPos) / layerOneVelocity);
						times[0][highIndex] = (float) ((highPos - position) / layerOneVelocity);
						pathColumns[0][lowIndex] = missingIndex;
						pathColumns[0][highIndex] = missingIndex;
						pathRows[0][lowIndex] = missingIndex;
						pathRows[0][highIndex] = missingIndex;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double minTime() {
		return minimumTime;
	}

	/**
	 * Needs rowCount and columnCount to be set first. The arrays are reallocated with 20 spare
	 * rows when they have fewer rows than rowCount or a width other than columnCount. Every entry
	 * is then set to fillValue, but only when the tag is non-null.
	 */
	protected void prepFromArrays() {
		String tag = Model3D_CoordinateConversion.getTag();
		boolean isSized = false;

		try {
			if ((pathColumns.length < rowCount)
					|| (!(pathColumns[0].length == columnCount)))
				isSized = false;
			else
				isSized = true;
			// check for correct array dimensions
			if (!isSized) {
				// size pathColumns and pathRows arrays to full dimensioning
				pathColumns = new int[20 + rowCount][columnCount]; // pad rows
				pathRows = new int[20 + rowCount][columnCount];
			}
			// put integers in all pathColumns and pathRows array elements
			// (skipped when no tag is set)
			for (int i = 0; i < pathColumns.length && tag != null; i++) {
				for (int j = 0; j < pathColumns[0].length; j++) {
					pathColumns[i][j] = fillValue;
					pathRows[i][j] = fillValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Fills the time grid with first rows computed directly and then with sweeps from local minima
	 * row by row, and stores in minimumTime a bilinear interpolation at row offsetIndex and the
	 * end column. Any exception from the helpers ends the solve here, with NaN as the result.
	 */
	public void forward_method2(Model3D_Profile profile, double startHorizPos,
			double endHorizPos) {
		String tag = Model3D_CoordinateConversion.getTag();
		int profileStartIndex, profileEndIndex, row, column, rowRange, rowMax,
				firstRow, startColumn, endColumn;
		boolean interrupted = false; // set when a setup loop stops early
		double offset, offsetIndex, xr, z0, vo, z1, vn, z1true, r, root, x, y,
				x1, x2, y1, y2, t1, t2, t3, t4, denominator, t;
		try {
			// Both positions are shifted here, and prepZ and the index divisions below expect
			// these shifted values.
			startHorizPos -= profile.originZ(); // coordinates are adjusted so
												// that the profile "left" end
												// has zero value
			endHorizPos -= profile.originZ();
			this.profile = profile; // save handle for profile
			rowCount = this.profile.nodeCount; // number of rows in timetable
			columnCount = this.profile.nodeCountZ(); // number of columns in
														// timetable
			times = this.profile.getDataArray(stringTable[1]); // time table;
																// first array
																// index (row)
																// goes "top to
																// bottom"
			speedX = this.profile.getDataArray(stringTable[3]); // velocity table
																// in the
																// x-direction
			speedY = this.profile.getDataArray(stringTable[5]); // velocity table
																// in the
																// y-direction
			rowSpacing = this.profile.nodeSpacing(); // row spacing
			columnSpacing = this.profile.nodeSpacing(); // column spacing
			origin = this.profile.originZ();
			// The int cast truncates, so 25 with spacing 10 gives column 2.
			profileStartIndex = (int) (startHorizPos / columnSpacing);
			profileEndIndex = (int) (endHorizPos / columnSpacing);
			prepFromArrays();
			offset = profile.offset();
			xr = startHorizPos - endHorizPos;
			rowMax = profile.maximumIndexH();
			// Fractional row and column coordinates used as x and y in the final interpolation.
			offsetIndex = offset / rowSpacing;
			y = endHorizPos / columnSpacing;
			// Every node starts at 1000000 (largeValue); a null tag stops this reset and marks the
			// run as interrupted.
			for (int i = 0; i < rowCount; i++) {
				if (tag == null) {
					interrupted = true;
					break;
				}
				for (int j = 0; j < this.columnCount; j++) {
					times[i][j] = 1000000.0f;
				}
			}
			// The slowness arrays are allocated only when the reset loop ran to the end.
			if (!interrupted) {
				slownessX = new float[rowCount][this.columnCount];
				slownessY = new float[rowCount][this.columnCount];
			}
			for (int i = 0; i < rowCount; i++) {
				if (tag == null) {
					interrupted = true;
					break;
				}
				for (int j = 0; j < this.columnCount; j++) {
					// Float division, so a zero speed gives Infinity here, not an exception.
					slownessY[i][j] = 1.0f / speedY[i][j];
					slownessX[i][j] = 1.0f / speedX[i][j];
				}
			}
			// prepZ writes the start times into row 0 at lowIndex and highIndex, and the outward
			// walks below build from those two values.
			if (!interrupted) {
				prepZ(startHorizPos, true); // generate node indices and
											// weights for startHorizPos
				column = lowIndex - 1;
			} else {
				column = 0;
			}
			// Each node to the left adds one column of horizontal travel to its right neighbour:
			// for example times[0][1] = times[0][2] + 10 / speedX[0][1].
			for (; column >= 0; column--) {
				times[0][column] = times[0][column + 1]
						+ (float) columnSpacing / speedX[0][column];
				if (tag == null)
					break;
			}
			// Rows 1 to 4 are filled by the direct formula below, unless a null tag changes
			// rowRange.
			rowRange = 5;
			for (column = highIndex + 1; column < columnCount; column++) {
				times[0][column] = times[0][column - 1]
						+ (float) columnSpacing / speedX[0][column];
				if (tag == null) {
					rowRange = column + 1;
					break;
				}
			}
			firstRow = rowRange;
			// A null tag inside this loop sets firstRow to 0, so the sweep loop then starts at row
			// 0.
			for (row = 1; row < rowRange; row++) {
				z0 = lowWeight * speedX[0][lowIndex] + interpFraction
						* speedX[0][highIndex];
				vo = lowWeight * speedY[0][lowIndex] + interpFraction
						* speedY[0][highIndex];
				if (tag == null) {
					firstRow = 0;
					break;
				}
				for (column = 0; column < columnCount; column++) {
					z1 = speedX[row][column];
					vn = speedY[row][column];
					z1true = column * columnSpacing;
					xr = z1true - startHorizPos;
					r = row * rowSpacing;
					// Elliptical travel time that uses the node's own vertical and horizontal
					// speeds: with r = 10, vn = 2, xr = 30 and z1 = 5, the result is sqrt(25 + 36)
					// ≈ 7.81.
					root = Math.sqrt((r * r) / (vn * vn) + (xr * xr) / (z1 * z1));
					times[row][column] = (float) root;
				}
			}
			// When firstRow is 0, minimaFlags is not allocated here.
			if (firstRow != 0)
				minimaFlags = new boolean[columnCount];
			// The window widens by one column per row around profileStartIndex and is clamped to
			// 1..columnCount-2, so column ± 1 stays in range; for start column 2 and row 5 it runs
			// from 1 to min(columnCount-2, 7).
			for (row = firstRow; row < rowCount; row++) { // iterate z's
				startColumn = Math.max(1, profileStartIndex - row);
				endColumn = Math.min(columnCount - 2, profileStartIndex + row);
				float[] upperRow = times[row - 1];
				if (tag == null) {
					return;
				}
				Arrays.fill(minimaFlags, false);
				// local minima of the row above start the sweeps
				for (column = startColumn; column <= endColumn; column++) {
					// The <= comparisons also flag every node on a flat stretch.
					if ((upperRow[column] <= upperRow[column + 1])
							&& (upperRow[column] <= upperRow[column - 1])) {
						if (upperRow[column] != largeValue) {
							minimaFlags[column] = true;
							computeMinima(row, column);
						}
					}
				}
				// sweep right from each minimum while times increase
				for (int i = 0; i <= columnCount - 1; i++) {
					if (minimaFlags[i]) {
						// Moves right while the row above keeps increasing, and stops before the
						// last column; inc -1 makes updateCorner use the left neighbour that is
						// already known.
						for (int j = 1; upperRow[i + j] > upperRow[i + j - 1]; j++) {
							if (i + j >= columnCount - 1) {
								break;
							}
							updateCorner(row, i + j, -1);
						}
					}
				}
				// sweep left from each minimum up to the next one
				for (int i = columnCount - 1; i >= 0; i--) {
					if (minimaFlags[i]) {
						// Moves left until the next flagged minimum, and stops before column 0;
						// inc 1 uses the right neighbour.
						for (int j = 1; !(minimaFlags[i - j]); j++) {
							if (i - j <= 0) {
								break;
							}
							updateCorner(row, i - j, 1);
						}
					}
				}
			}
			// bilinear interpolation of the arrival time at the end point
			x = offsetIndex;
			x1 = rowMax;
			x2 = x1 + 1.0;
			y1 = profileEndIndex;
			y2 = y1 + 1.0;
			t1 = times[rowMax][profileEndIndex];
			t2 = times[rowMax + 1][profileEndIndex];
			t3 = times[rowMax][profileEndIndex + 1];
			t4 = times[rowMax + 1][profileEndIndex + 1];
			denominator = (x2 - x1) * (y2 - y1);
			t = t1 * (x2 - x) * (y2 - y) + t2 * (x - x1) * (y2 - y) + t3
					* (x2 - x) * (y - y1) + t4 * (x - x1) * (y - y1);
			t /= denominator;
			minimumTime = t;
		} catch (Exception e) {
			// NaN lets callers of minTime detect a failed solve.
			minimumTime = Double.NaN;
			e.printStackTrace();
		}
	}

	/**
	 * Estimates a node from three known neighbours: tta diagonally above, ttc directly above and
	 * ttb beside it at column + inc, using slownesses averaged over the four-node cell. The node's
	 * time is only ever lowered. Exceptions are recorded in ExceptionMonitor and rethrown to the
	 * caller.
	 */
	protected void updateCorner(int row, int column, int inc) throws Exception {
		String tag = Model3D_CoordinateConversion.getTag();
		double ttc, ttb, tta, ttti, xs, ys, zs, zzs, sqrts, ddifs;
		try {
			sqrts = 0.25
					* (slownessY[row - 1][column] + slownessY[row][column]
							+ slownessY[row][column + inc] + slownessY[row - 1][column
							+ inc]);
			ddifs = 0.25
					* (slownessX[row - 1][column] + slownessX[row][column]
							+ slownessX[row][column + inc] + slownessX[row - 1][column
							+ inc]);
			xs = sqrts * sqrts + ddifs * ddifs;
			zs = sqrts * sqrts - ddifs * ddifs;
			zzs = 2 * sqrts * ddifs;
			tta = times[row - 1][column + inc];
			ttc = times[row - 1][column];
			ttb = times[row][column + inc];
			// ys is the discriminant; if it is not positive, the formula below would take the root
			// of a negative number.
			ys = rowSpacing * rowSpacing * xs - Math.pow(ttc - ttb, 2.0);
			if (ys > 0) {
				ttti = tta + zs / (xs) * (ttb - ttc) + zzs / (xs)
						* Math.sqrt((ys));
				times[row][column] = Math.min((float) ttti,
						times[row][column]);
				return;
			} else {
				// The fallback takes the smallest of three straight-step estimates: horizontal
				// from ttb, vertical from ttc and diagonal from tta.
				double taq = ttb + columnSpacing * .5
						* (slownessX[row][column] + slownessX[row][column + inc]);
				double taz = ttc + rowSpacing * .5
						* (slownessY[row][column] + slownessY[row - 1][column]);
				double taw = tta
						+ Math.sqrt(sqrts * sqrts * rowSpacing * rowSpacing
								+ ddifs * ddifs * columnSpacing * columnSpacing);
				ttti = Math.min(taz, taw);
				ttti = Math.min(ttti, taq);
				times[row][column] = (float) Math.min(ttti, times[row][column]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		// When the tag is null, a five-slot flag array is given to ExceptionMonitor.
		if (tag == null)
			ExceptionMonitor.setFlags(new String[5]);
	}

	/**
	 * Sets a node below a local minimum from the row above. The two edge branches combine a
	 * vertical step with a diagonal branch, and interior nodes use criticalityTest.
	 * forward_method2 calls this only for columns 1..columnCount-2, so there the interior formula
	 * applies. Exceptions are recorded in ExceptionMonitor and rethrown.
	 */
	protected void computeMinima(int row, int column) throws Exception {
		Model3D_CoordinateConversion.getTag();
		double A = 0;
		double B = 0;
		double branch1, branch2, criticalityTest, dx1, dx2, dy1;
		try {
			if (column == 0) {
				A = 0.5 * (slownessY[row - 1][column] + slownessY[row][column]);
				B = 0.5 * (slownessY[row][column] + slownessY[row][column + 1]);
				dy1 = A * rowSpacing;
				dx2 = B * columnSpacing;
				times[row][column] = (float) (times[row - 1][column] + dy1);
				dy1 = Math.pow((A * (dy1)), 2.0);
				dx2 = Math.pow(B * (dx2), 2.0);
				branch1 = Math.sqrt(Math.pow(dy1, 2.0) + Math.pow(dx2, 2.0));
				branch2 = times[row - 1][column + 1] + branch1;
				times[row][column] = (float) Math.min(times[row][column],
						branch2);
				return;
			} else if (column == columnCount - 1) {
				A = 0.5 * (slownessY[row - 1][column] + slownessY[row][column]);
				B = 0.5 * (slownessY[row][column] + slownessY[row][column - 1]);
				dy1 = A * rowSpacing;
				dx2 = B * columnSpacing;
				times[row][column] = (float) (times[row - 1][column] + dy1);
				dy1 = Math.pow((A * (dy1)), 2.0);
				dx2 = Math.pow(B * (dx2), 2.0);
				branch1 = Math.sqrt(Math.pow(dy1, 2.0) + Math.pow(dx2, 2.0));
				branch2 = times[row - 1][column - 1] + branch1;
				times[row][column] = (float) Math.min(times[row][column],
						branch2);
				return;
			}

			A = 0.25 * (slownessY[row - 1][column] + slownessY[row][column]
					+ slownessY[row - 1][column - 1] + slownessY[row][column - 1]);
			B = 0.25 * (slownessX[row - 1][column] + slownessX[row][column]
					+ slownessX[row - 1][column - 1] + slownessX[row][column - 1]);
			dx1 = times[row - 1][column + 1];
			dx2 = times[row - 1][column - 1];
			// (h·A)² − ¼(t_right − t_left)²(A/B)²: with h = 10, A = 0.5, a time difference of 2
			// and A/B = 1, this gives 25 − 1 = 24, and the added time is about 4.9.
			criticalityTest = Math.pow((rowSpacing * A), 2.0) - .25
					* Math.pow((dx2 - dx1), 2.0) * Math.pow((A / B), 2.0);
			// A negative value means the form with the neighbours does not apply, so a plain
			// vertical step with averaged slowness is used.
			if (criticalityTest < 0) {
				A = .5 * rowSpacing * (slownessY[row - 1][column] + slownessY[row][column]);
				times[row][column] = (float) (times[row - 1][column] + A);
				return;
			} else {
				times[row][column] = (float) (times[row - 1][column] + Math
						.sqrt(criticalityTest));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		// Only the interior path with a non-negative test reaches this check; the other paths
		// return earlier.
		if (ExceptionMonitor.getFlags() == null)
			Model3D_CoordinateConversion.setTag("");
		return;
	}

	/**
	 * Fills the grid with a layered shortest path: each node takes the smallest time over a window
	 * of nodes in the row above, plus a straight step at an averaged directional speed. The final
	 * loop adds one row-spacing leg from each node in row maxColumnIndex to the end position, and
	 * minimumTime keeps the smallest total. Exceptions are printed, and minimumTime keeps its last
	 * value.
	 */
	public void forward_method1(Model3D_Profile profile, double startPos,
			double endPos) {
		String tag = Model3D_CoordinateConversion.getTag();
		int row; // z index
		int column; // x index
		int maxColumnIndex; // row index at which arrival times are evaluated
		int i;
		int startColumn, endColumn;
		int windowWidthIndices;
		int cachedLength;
		float candidate;
		double offset, speedZa, speedZb, nodeSpeedX, nodeSpeedY;
		double distanceFromStartPoint, speedR, speedZ, speedR2, speedZ2, speedZprime, speedZ2prime, speed, distancePointJtoPointK, cosineAlphaOne, sineOmegaOne, cosineAlpha2, sineOmega2, theta, t1, xp, candidateTime;
		try {
			startPos -= profile.originZ(); // coordinates are adjusted so that
											// the profile "left" end has zero
											// value
			endPos -= profile.originZ();
			this.profile = profile; // save handle for profile
			rowCount = this.profile.nodeCount; // number of rows in timetable
			columnCount = this.profile.nodeCountZ(); // number of columns in
														// timetable
			times = this.profile.getDataArray(stringTable[0]); // time table;
																// first array
																// index (row)
																// goes "top to
																// bottom"
			speedX = this.profile.getDataArray(stringTable[4]); // velocity table
																// in the
																// x-direction
			speedY = this.profile.getDataArray(stringTable[2]); // velocity table
																// in the
																// y-direction
			rowSpacing = this.profile.nodeSpacing(); // row spacing
			columnSpacing = this.profile.nodeSpacing(); // column spacing
			origin = this.profile.originZ();
			// Example: rowSpacing 10, |start − end| 200, profile offset 90 and columnSpacing 10
			// give 2000 / 100 = 20, so the window is 10 + 2 = 12, and it is then capped at
			// columnCount / 3.
			offset = ((rowSpacing * Math.abs(startPos - endPos)) / (profile
					.offset() + columnSpacing)); // offset width to check for
													// fastest ray path
			windowWidthIndices = 10 + ((int) (offset / columnSpacing)); // search
																		// window
																		// half
																		// width;
																		// in
																		// columns
			windowWidthIndices = Math.min(windowWidthIndices, columnCount / 3);
			prepFromArrays();
			// Setting this to 0 when the tag is null forces the caches to be reallocated.
			cachedLength = distances.length;
			for (row = 0; row < rowCount; row++) {
				if (tag == null) {
					cachedLength = 0;
					break;
				}
				for (column = 0; column < columnCount; column++)
					times[row][column] = 10000000.0f;
			}
			// grow the per-offset caches when needed
			if (cachedLength < columnCount) {
				distances = new double[columnCount + 10];
				angles = new double[columnCount + 10];
				cosSquared = new double[this.columnCount + 10]; // square of
																// cosine of
																// angle from
																// vertical
				sinSquared = new double[this.columnCount + 10]; // square of
																// sine of angle
																// from vertical
			}
			// Overwrites the earlier fill, so each node starts at 100000 once both loops run to
			// the end.
			for (column = 0; column < columnCount; column++) { // initialize all
																// nodes to the
																// value 100000
				if (tag == null)
					break;
				for (row = 0; row < rowCount; row++) {
					times[row][column] = 100000;
				}
			}
			// For offset i, the step covers one row down and i columns across: with both spacings
			// 10 and i = 1, the distance is 14.14, the angle is π/4 and cos² = sin² = 0.5.
			for (i = 0; i < distances.length; i++) {
				distanceFromStartPoint = columnSpacing * i;
				distances[i] = Math.sqrt(distanceFromStartPoint
						* distanceFromStartPoint + rowSpacing * rowSpacing);
				angles[i] = Math.atan2(distanceFromStartPoint, rowSpacing);
				cosSquared[i] = (Math.cos(angles[i]) * Math.cos(angles[i]));
				sinSquared[i] = (Math.sin(angles[i])) * (Math.sin(angles[i]));
				if (tag == null)
					break;
			}
			prepZ(startPos, true); // generate node indices and weights for
									// startPos
			for (column = lowIndex - 1; column >= 0; column--) {
				times[0][column] = times[0][column + 1]
						+ (float) columnSpacing / speedX[0][column];
				if (tag == null)
					break;
			}
			for (column = highIndex + 1; column < columnCount; column++) {
				times[0][column] = times[0][column - 1]
						+ ((float) columnSpacing / speedX[0][column]);
				if (tag == null)
					return;
			}
			// Speeds at the start position, interpolated along row 0 between the bracketing
			// columns.
			speedZb = lowWeight * speedX[0][lowIndex] + interpFraction
					* speedX[0][highIndex];
			speedZa = lowWeight * speedY[0][lowIndex] + interpFraction
					* speedY[0][highIndex];
			// step through layer 1
			for (i = 0; i < columnCount; i++) {
				nodeSpeedX = speedX[1][i];
				nodeSpeedY = speedY[1][i];
				t1 = i * columnSpacing;
				xp = t1 - startPos;
				distanceFromStartPoint = Math.sqrt(xp * xp + rowSpacing
						* rowSpacing);
				theta = Math.atan2(xp, rowSpacing); // angle from vertical to
													// i'th node in layer 1
				cosineAlphaOne = Math.cos(theta);
				sineOmegaOne = Math.sin(theta);
				speedR = cosineAlphaOne * cosineAlphaOne * speedZa * speedZa
						+ sineOmegaOne * sineOmegaOne * speedZb * speedZb;
				speedZ = cosineAlphaOne * cosineAlphaOne * nodeSpeedY
						* nodeSpeedY + sineOmegaOne * sineOmegaOne * nodeSpeedX
						* nodeSpeedX;
				speedR = Math.sqrt(speedR);
				speedZ = Math.sqrt(speedZ);
				speed = .5 * (speedR + speedZ);
				times[1][i] = (float) (distanceFromStartPoint / speed);
				pathColumns[1][i] = missingIndex;
				pathRows[1][i] = missingIndex;
				if (tag == null)
					break;
			}
			// Starting at row 1 means the direct row-1 times stay unless a path through row 0 is
			// faster.
			for (row = 1; row < rowCount; row++) { // iterate through z's (rows)
				if (tag == null)
					return;
				for (column = 0; column < columnCount; column++) {
					startColumn = Math.max(0, column - windowWidthIndices);
					endColumn = Math.min(columnCount - 1, column
							+ windowWidthIndices);
					speedR = speedX[row][column];
					speedZ = speedY[row][column];
					for (i = startColumn; i <= endColumn; i++) {
						speedR2 = speedX[row - 1][i];
						speedZ2 = speedY[row - 1][i];
						distancePointJtoPointK = distances[Math.abs(column - i)];
						cosineAlpha2 = cosSquared[Math.abs(column - i)];
						sineOmega2 = sinSquared[Math.abs(column - i)];
						speedZprime = Math.sqrt(cosineAlpha2 * speedZ * speedZ
								+ sineOmega2 * speedR * speedR);
						speedZ2prime = Math.sqrt(cosineAlpha2 * speedZ2
								* speedZ2 + sineOmega2 * speedR2 * speedR2);
						speed = 0.5 * (speedZ2prime + speedZprime);
						candidate = times[row - 1][i]
								+ (float) (distancePointJtoPointK / speed);
						// Strict < keeps the first, leftmost, predecessor when times are equal.
						if (candidate < times[row][column]) { // update path if
																// new arrival
																// is less
							times[row][column] = candidate;
							pathColumns[row][column] = i;
							pathRows[row][column] = row - 1;
						}
					}
				}
			}
			maxColumnIndex = profile.maximumIndexH();
			// upd false leaves row 0 unchanged; only the weights for the end position are needed.
			prepZ(endPos, false); // generate node indices and weights for
									// endPos
			speedZb = lowWeight * speedX[maxColumnIndex][lowIndex]
					+ interpFraction * speedX[maxColumnIndex][highIndex];
			speedZa = lowWeight * speedY[maxColumnIndex][lowIndex]
					+ interpFraction * speedY[maxColumnIndex][highIndex];
			minimumTime = 10000000.0;
			offset = 0;
			for (column = 0; column < columnCount; column++) {
				nodeSpeedX = speedX[maxColumnIndex][column];
				nodeSpeedY = speedY[maxColumnIndex][column];
				t1 = column * columnSpacing;
				xp = (t1 - endPos);
				distanceFromStartPoint = Math.sqrt(xp * xp + rowSpacing
						* rowSpacing);
				theta = (Math.atan2(xp, rowSpacing));
				cosineAlphaOne = Math.cos(theta);
				sineOmegaOne = Math.sin(theta);
				speedR = Math.sqrt(cosineAlphaOne * cosineAlphaOne * speedZa
						* speedZa + sineOmegaOne * sineOmegaOne * speedZb
						* speedZb);
				speedZ = Math.sqrt(cosineAlphaOne * cosineAlphaOne * nodeSpeedY
						* nodeSpeedY + sineOmegaOne * sineOmegaOne * nodeSpeedX
						* nodeSpeedX);
				speed = .5 * (speedR + speedZ);
				// Adds a straight leg one rowSpacing deep from the node to the end position;
				// offset keeps the column of the best total so far.
				candidateTime = times[maxColumnIndex][column]
						+ distanceFromStartPoint / speed;
				if (tag == null)
					return;
				if (candidateTime < minimumTime) {
					minimumTime = candidateTime;
					offset = column;
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so minimumTime can keep a partial minimum.
			e.printStackTrace();
		}
	}
}
