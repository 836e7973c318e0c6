/*
 * Converts between world coordinates and a model frame shifted by a 3D origin and rotated about
 * the vertical axis by angle, with Z only shifted. Both conversion methods are synchronized and
 * write their inputs and outputs to public fields, which then hold the latest conversion in either
 * direction. The cached cosine and sine come from computeInternals, which setAngle, setOrigin and
 * read call, and their initial values already match the default angle of zero. The range finder
 * tracks the extent in model coordinates of the points fed to it. The class also holds a static
 * tag string; its static initialiser sets the tag to an empty string, and Model2D and
 * Model3D_Profile read it through getTag.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model3D_CoordinateConversion {

    public double originX = 0.0;
	public double originY = 0.0;
	public double originZ = 0.0;

	public double angle = 0.0;

	/**
	 * No constructor calls computeInternals, so these start at the values for angle zero.
	 */
	protected double cosAngle = 1.0;
	protected double sinAngle = 0.0;

	public Range_Double rangeX = new Range_Double();
	public Range_Double rangeY = new Range_Double();
	public Range_Double rangeZ = new Range_Double();

	public void prepareRangeFinder() {

		this.rangeX.clearRange();
		this.rangeY.clearRange();
		this.rangeZ.clearRange();
	}

	// assume point is Marker Coordinates (world coordinates)
	public void addToRangeFinder(double worldX, double worldY, double worldZ) {

		try {

			this.convertWorldCoordinatesToModelCoordinates(worldX, worldY, worldZ);

			this.rangeX.expandRange(this.modelX);
			this.rangeY.expandRange(this.modelY);
			this.rangeZ.expandRange(this.modelZ);

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Adds the eight corners of the world-axis cube of half-width worldR centred on the point,
	 * four below it and four above.
	 */
	public void addToRangeFinder(double worldX, double worldY, double worldZ, double worldR) {

		this.addToRangeFinder((worldX - worldR), (worldY - worldR), (worldZ - worldR));
		this.addToRangeFinder((worldX - worldR), (worldY + worldR), (worldZ - worldR));
		this.addToRangeFinder((worldX + worldR), (worldY - worldR), (worldZ - worldR));
		this.addToRangeFinder((worldX + worldR), (worldY + worldR), (worldZ - worldR));

		this.addToRangeFinder((worldX - worldR), (worldY - worldR), (worldZ + worldR));
		this.addToRangeFinder((worldX - worldR), (worldY + worldR), (worldZ + worldR));
		this.addToRangeFinder((worldX + worldR), (worldY - worldR), (worldZ + worldR));
		this.addToRangeFinder((worldX + worldR), (worldY + worldR), (worldZ + worldR));
	}

	public double angle() {
		return this.angle;
	}

	public void setAngle(double angle) {

		this.angle = angle;
		this.computeInternals(true);
	}

	public void setOrigin(double originX, double originY, double originZ) {

		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;

		this.computeInternals(true);
	}
	public double originX() {
		return this.originX;
	}
	public double originY() {
		return this.originY;
	}
	public double originZ() {
		return this.originZ;
	}

	/**
	 * Expects an int 1000923, an int version 1000, then the doubles originX, originY, originZ and
	 * angle; other ids or versions throw, and every exception is printed and rethrown.
	 */
	public void read(RandomAccessFile fh) throws Exception {

		String tag = Model3D_CoordinateConversion.getTag();

		try {

			int id = fh.readInt();

			if (id != 1000923) {

				throw new Exception(keys[0]);
			}

			int version = fh.readInt();

			if (version == 1000) {

				this.originX = fh.readDouble();
				this.originY = fh.readDouble();
				this.originZ = fh.readDouble();

				this.angle = fh.readDouble();

				this.computeInternals(true);

				if (tag != null) {

					return;
				}
			}

			throw new Exception(keys[1]);

		} catch(Exception ex) {

			ex.printStackTrace();

			throw ex;
		}
	}

	/**
	 * Write errors are printed and not thrown, so the caller cannot tell whether the record was
	 * written.
	 */
	public void save(RandomAccessFile fh) {

		try {

			int version = 1000;

			fh.writeInt(1000923);
			fh.writeInt(version);

			if (version == 1000) {

				fh.writeDouble(this.originX);
				fh.writeDouble(this.originY);
				fh.writeDouble(this.originZ);

				fh.writeDouble(this.angle);
			}
		}
		catch(Exception x) {

			x.printStackTrace();
		}
	}

	/**
	 * Holds the two exception messages used by read(RandomAccessFile).
	 */
	private static final String [] keys;

	// the keys are packed in one block; each segment after the first is preceded by its length
	static {

		Model3D_CoordinateConversion.setTag("");

		String[] strings = new String[2];
		int count = 0;

		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 16;
		int position = -1;

		while (true) {

			position++;
			strings[count++] = decode(packed.substring(position, position + segmentLength));

			if ((position += segmentLength) < packedLength) {

				segmentLength = packed.charAt(position);
				continue;
			}

			break;
		}

		keys = strings;
	}

	/**
	 * Uses the same cycling-mask XOR as Model2D, but with a fixed key of 71.
	 */
	private static String decode(String segment) {

		char[] chars = segment.toCharArray();

		for (int index = 0; index < chars.length; index++) {

			int mask;

			switch (index % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 17;
					break;
			}

			chars[index] = (char) (chars[index] ^ (71 ^ mask));
		}

		return new String(chars).intern();
	}

	public void computeInternals(boolean prepare) {

		try {

			this.cosAngle = Math.cos(this.angle);
			this.sinAngle = Math.sin(this.angle);

			if (prepare) {

				this.prepareRangeFinder();
			}

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}

	public double worldX, worldY, worldZ;						// World Coordinates of the latest conversion
	public double modelX, modelY, modelZ;						// Model Coordinates of the latest conversion

	/**
	 * With origin (0,0,10) and angle pi/2, earth (0,5,12) shifts to (0,5,2) and gives modelX = 5,
	 * modelY = 0, modelZ = 2.
	 */
	public synchronized void convertWorldCoordinatesToModelCoordinates(double earthX, double earthY, double earthZ) {

		try {

			this.worldX = earthX;
			this.worldY = earthY;
			this.worldZ = earthZ;

			double shiftedX = earthX - this.originX;
			double shiftedY = earthY - this.originY;
			double shiftedZ = earthZ - this.originZ;

			this.modelY = (this.cosAngle*shiftedY - this.sinAngle*shiftedX);
			this.modelX = (this.cosAngle*shiftedX + this.sinAngle*shiftedY);
			this.modelZ = shiftedZ;

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Inverts the conversion above by rotating by plus angle and adding the origin; model (5,0,2)
	 * with the same settings returns world (0,5,12).
	 */
	public synchronized void convertModeCoordinatesToWorldCoordinates(double modelX, double modelY, double modelZ) {

		try {

			this.modelX = modelX;
			this.modelY = modelY;
			this.modelZ = modelZ;

			this.worldX = this.originX + (this.cosAngle*modelX - this.sinAngle*modelY);
			this.worldY = this.originY + (this.cosAngle*modelY + this.sinAngle*modelX);
			this.worldZ = this.originZ + modelZ;

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Static, so all instances and the other model classes share one value.
	 */
	private static String tag;

	public static void setTag(String tag) {

		Model3D_CoordinateConversion.tag = tag;
	}

	public static String getTag() {

		return Model3D_CoordinateConversion.tag;
	}
}
