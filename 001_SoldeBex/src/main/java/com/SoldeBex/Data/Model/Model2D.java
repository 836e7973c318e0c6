/*
 * Maps world (marker) coordinates into a shifted and rotated 2D model frame and onto a grid of
 * bins. setWorldLocation subtracts the origin, rotates with cached cosine and sine, scales by
 * cached reciprocal bin sizes and rounds to bin indices, leaving every result in public fields for
 * the caller to read. The cache is only refreshed by computeInternals, which the setters, clone
 * and both read methods call, so writing the public origin, bin size or angle fields directly
 * leaves it stale until computeInternals runs. The range finder grows the extent in model
 * coordinates of the points fed to it. Parameters persist either as a binary record or as named
 * ParameterTree entries.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model2D {

	public double originX = 0.0;
	public double originY = 0.0;

	public double binSizeX = 25.0;
	public double binSizeY = 25.0;

	public double angle = 0.0;

	/**
	 * Reciprocals let setWorldLocation multiply instead of divide; at field initialisation they
	 * use the default 25.0, giving 0.04.
	 */
	protected double inverseBinSizeX = 1.0/binSizeX;
	protected double inverseBinSizeY = 1.0/binSizeY;

	/**
	 * Left at 0.0 here; the constructor's computeInternals call sets them to 1.0 and 0.0 for the
	 * default angle of zero.
	 */
	protected double cosAngle = 0.0;
	protected double sinAngle = 0.0;

	/**
	 * Extents of modelX and modelY over the points passed to addToRangeFinder; emptied whenever
	 * computeInternals runs with true.
	 */
	public Range_Double rangeX = new Range_Double();
	public Range_Double rangeY = new Range_Double();

	public Model2D() {

		computeInternals(true);
		prepareRangeFinder();
	}

	/**
	 * Also called by computeInternals(true), so any change of origin, bin size or angle discards
	 * the extent gathered so far.
	 */
	public void prepareRangeFinder() {

		this.rangeX.clearRange();
		this.rangeY.clearRange();
	}

	// assume point is Marker Coordinates (world coordinates)
	public void addToRangeFinder(double worldX, double worldY) {

		try {

			// Goes through setWorldLocation, so it also overwrites the public world, model and
			// index fields as a side effect.
			setWorldLocation(worldX, worldY);

			this.rangeX.expandRange(this.modelX);
			this.rangeY.expandRange(this.modelY);

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Adds the four corners of the world-axis square of half-width worldR; for example (100,200)
	 * with worldR 10 adds (90,190), (90,210), (110,190) and (110,210), each converted to model
	 * coordinates before widening the ranges.
	 */
	public void addToRangeFinder(double worldX, double worldY, double worldR) {

		addToRangeFinder((worldX - worldR), (worldY - worldR));
		addToRangeFinder((worldX - worldR), (worldY + worldR));
		addToRangeFinder((worldX + worldR), (worldY - worldR));
		addToRangeFinder((worldX + worldR), (worldY + worldR));

	}

	/**
	 * Copies only the geometry; the copy's ranges and last-location fields are new, and
	 * computeInternals rebuilds its cached values from the copied fields.
	 */
	@Override
	public Model2D clone() {

		Model2D object = new Model2D();

		object.originX = this.originX;
		object.originY = this.originY;

		object.binSizeX = this.binSizeX;
		object.binSizeY = this.binSizeY;

		object.angle = this.angle;

		object.computeInternals(true);

		return object;
	}

	public double angle() {
		return this.angle;
	}

	public void setAngle(double angle) {

		this.angle = angle;
		computeInternals(true);
	}

	public void setBinSize(double binSizeX, double binSizeY) {

		this.binSizeX = binSizeX;
		this.binSizeY = binSizeY;
		computeInternals(true);
	}
	public double binSizeY() {
		return this.binSizeY;
	}
	public double binSizeX() {
		return this.binSizeX;
	}

	public void setOrigin(double X, double Y) {

		this.originX = X;
		this.originY = Y;
		computeInternals(true);
	}
	public double originX() {
		return this.originX;
	}
	public double originY() {
		return this.originY;
	}

	/**
	 * Expects an int 1000923, an int version 1000, then five doubles in the order originX,
	 * originY, binSizeX, binSizeY, angle; any exception is recorded with ExceptionMonitor and then
	 * rethrown to the caller.
	 */
	public void read(RandomAccessFile fh) throws Exception {

		String tag = Model3D_CoordinateConversion.getTag();

		try {

			int id = fh.readInt();

			if (id != 1000923) {

				throw new Exception(keys[3]);
			}

			int version = fh.readInt();

			if (version == 1000) {

				this.originX = fh.readDouble();
				this.originY = fh.readDouble();

				this.binSizeX = fh.readDouble();
				this.binSizeY = fh.readDouble();

				this.angle = fh.readDouble();

				computeInternals(true);

				if (tag != null) {

					return;
				}
			}

			// Any path that does not return above ends here, including an unknown version number.
			throw new Exception(keys[4]);

		} catch(Exception ex) {

			ExceptionMonitor.add(ex);

			throw ex;
		}
	}

	/**
	 * Writes the same layout that read(RandomAccessFile) expects; write errors are only recorded
	 * with ExceptionMonitor, so the caller gets no failure signal.
	 */
	public void save(RandomAccessFile fh) {

		try {

			int version = 1000;

			fh.writeInt(1000923);
			fh.writeInt(version);

			if (version == 1000) {

				fh.writeDouble(this.originX);
				fh.writeDouble(this.originY);

				fh.writeDouble(this.binSizeX);
				fh.writeDouble(this.binSizeY);

				fh.writeDouble(this.angle);
			}
		}
		catch(Exception x) {

			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Built once by the static block below and used as exception messages and ParameterTree key
	 * names.
	 */
	private static final String [] keys;

	// the keys are packed in two blocks; each segment after the first is preceded by its length
	static {

		String[] strings = new String[13];
		int count = 0;

		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 7;
		int key = 105;
		int position = -1;

		while (true) {

			position++;
			// position starts at -1, so the first segment begins at 0; for later segments the
			// increment steps past the length character.
			strings[count++] = decode(packed.substring(position, position + segmentLength), key);

			if ((position += segmentLength) < packedLength) {

				// The character found just after a segment is taken as the next segment's length.
				segmentLength = packed.charAt(position);
				continue;
			}

			if (key == 125) {

				break;
			}

			packed = "";
			packedLength = packed.length();
			segmentLength = 8;
			key = 125;
			position = -1;
		}

		keys = strings;
	}

	/**
	 * XORs each character with key ^ mask, where the mask cycles with a period of seven positions,
	 * and interns the result so equal strings share one instance.
	 */
	private static String decode(String segment, int key) {

		char[] chars = segment.toCharArray();

		for (int index = 0; index < chars.length; index++) {

			int mask;

			switch (index % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 40;
					break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}

		return new String(chars).intern();
	}

	/**
	 * Names under which save(String) stores each parameter.
	 */
	public static final String originXKey = keys[8];
	public static final String originYKey = keys[0];

	public static final String binSizeXKey = keys[5];
	public static final String binSizeYKey = keys[9];

	public static final String angleKey = keys[2];

	public static final String unusedKey = keys[10];

	/**
	 * Stores the five geometry parameters by name; errors are only recorded with ExceptionMonitor.
	 */
	public void save(String filename) {

		try {

			ParameterTree tree = new ParameterTree();

			tree.double_put(originXKey, this.originX);
			tree.double_put(originYKey, this.originY);

			tree.double_put(binSizeXKey, this.binSizeX);
			tree.double_put(binSizeYKey, this.binSizeY);

			tree.double_put(angleKey, this.angle);

			tree.save(filename);

		} catch(Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Looks up entries by indexing keys directly, and any missing entry becomes 0.0; a bin size of
	 * 0.0 makes the reciprocal infinite, because double division by zero does not throw.
	 */
	public void read(String filename) {

		try {

			ParameterTree tree = new ParameterTree();
			tree.read(filename);

			this.originX = tree.double_get(keys[1], 0.0);
			this.originY = tree.double_get(keys[7], 0.0);

			this.binSizeX = tree.double_get(keys[12], 0.0);
			this.binSizeY = tree.double_get(keys[11], 0.0);

			this.angle = tree.double_get(keys[6], 0.0);

			computeInternals(true);

		} catch(Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	public void computeInternals(boolean prepare) {

		try {

			this.cosAngle = Math.cos(this.angle);
			this.sinAngle = Math.sin(this.angle);

			this.inverseBinSizeX = 1.0/this.binSizeX;
			this.inverseBinSizeY = 1.0/this.binSizeY;

			if (prepare) {

				prepareRangeFinder();
			}

		} catch(Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	public double worldX, worldY;								// original (X,Y) passed in on << void setWorldLocation(double,double) >>
	public double modelX, modelY;								// corresponding (X,Y) converted to Model Coordinates
	//
	public int indexX, indexY;									// [bin indices in x and y directions]

	/**
	 * With origin (100,50), angle pi/2 and bin size 4, world (110,50) gives X=10, Y=0, so modelX =
	 * 0 and modelY = -10, hence indexX = 0 and indexY = Math.round(-2.5) = -2.
	 */
	public void setWorldLocation(double worldX, double worldY) {

		try {

			this.worldX = worldX;
			this.worldY = worldY;

			double X = worldX - this.originX;
			double Y = worldY - this.originY;

			// Rotates the shifted point by minus angle, which expresses it along model axes turned
			// by angle from the world axes.
			this.modelY = (this.cosAngle*Y - this.sinAngle*X);
			this.modelX = (this.cosAngle*X + this.sinAngle*Y);

			// Rounds to the nearest bin, so bin 0 spans minus half to plus half a bin width, and
			// exact halves round toward positive infinity.
			this.indexX = (int)Math.round(this.modelX*this.inverseBinSizeX);
			this.indexY = (int)Math.round(this.modelY*this.inverseBinSizeY);

		} catch(Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}
}
