/*
 * Lists the value types with a description and a size in bytes, where -9999 marks variable-length
 * types. Types convert to and from a numeric index and can be found by their description.
 */
package com.SoldeBex.Data;

public enum DataType
{
	Short("short", 2),
	Int("int", 4),
	Float("float", 4),
	Bool("bool", 1),
	Double("double", 8),
	Text("string", -9999),
	FloatIBM("float ibm", 4),
	Long("long", 8),
	IntArray("intArray", -9999),
	FloatArray("floatArray", -9999),
	Byte("byte", 1),
	Unknown("unknown", 4);

	public final int Length; // length in bytes
	public final String Description;
	private DataType(String description, int length) {
		Length = length;
		Description = description;
	}

	/**
	 * Indexes 8 and 9 are skipped; IntArray, FloatArray and Unknown return -1, and
	 * typeFromTypeIndex gives null for -1, so those three do not round-trip.
	 */
	public int getTypeIndex() {
		if (this.equals(Short)) return 0;
		else if (this.equals(Int)) return 1;
		else if (this.equals(Float)) return 2;
		else if (this.equals(Bool)) return 3;
		else if (this.equals(Double)) return 4;
		else if (this.equals(Text)) return 5;
		else if (this.equals(FloatIBM)) return 6;
		else if (this.equals(Long)) return 7;
		else if (this.equals(Byte)) return 10;
		else return -1;
	}

	public static DataType typeFromTypeIndex(int typeIndex) {
		if (typeIndex == 0) return Short;
		else if (typeIndex == 1) return Int;
		else if (typeIndex == 2) return Float;
		else if (typeIndex == 3) return Bool;
		else if (typeIndex == 4) return Double;
		else if (typeIndex == 5) return Text;
		else if (typeIndex == 6) return FloatIBM;
		else if (typeIndex == 7) return Long;
		else if (typeIndex == 10) return Byte;
		else return null;
	}

	/**
	 * Compares each description ignoring case, so "FLOAT IBM" finds FloatIBM; any unmatched text,
	 * and a null whose exception is swallowed, falls back to Int.
	 */
	public static DataType typeFromDescription(String description) {
		try {
			DataType[] values = DataType.values();
			for (int i = 0; i < values.length; i++) {
				if (description.equalsIgnoreCase(values[i].Description)) {
					return values[i];
				}
			}
			if (description.equalsIgnoreCase("float")) return Float;
			return Int;
		} catch (Exception e) {

		}

		return Int;
	}

	/**
	 * Only Float and Double count here; FloatIBM does not.
	 */
	public static boolean floatingPointType(DataType type) {
		return type == Float || type == Double;
	}
}
