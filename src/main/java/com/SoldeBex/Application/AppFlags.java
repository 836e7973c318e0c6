/*
 * Builds a seven-string table once, at class load, and exposes entries as three named constants
 * and a three-entry lines array; print writes the table's first entry and those lines to standard
 * output, with the SystemInfo flag deciding how many.
 */
package com.SoldeBex.Application;

public class AppFlags
{
	private static final String[] table;
	public static final String primaryValue;
	public static final String secondaryValue;
	public static final String tertiaryValue;
	/**
	 * Public and not final, so callers may replace it; print reads whichever array it holds at
	 * call time.
	 */
	public static String[] lines;
	
	// Decodes the string table with a rolling XOR key.
	static
	{
		String[] array = new String[7];
		int n = 0;
		String str = "";
		int length = str.length();
		char c = '\u0010';
		int beginIndex = -1;
		outer:
		while (true) {
			int key = 47;
			++beginIndex;
			// The segment length comes from c, which after the first segment is the character just
			// before it.
			String s = str.substring(beginIndex, beginIndex + c);
			int access$3 = -1;
			while (true) {
				final char[] charArray = s.toCharArray();
				for (int i = 0; i < charArray.length; ++i) {
					int n6 = 0;
					switch (i % 7) {
						case 0: {
							n6 = 3;
							break;
						}
						case 1: {
							n6 = 7;
							break;
						}
						case 2: {
							n6 = 61;
							break;
						}
						case 3: {
							n6 = 91;
							break;
						}
						case 4: {
							n6 = 59;
							break;
						}
						case 5: {
							n6 = 1;
							break;
						}
						default: {
							n6 = 22;
							break;
						}
					}
					// The mask is key XOR a position value repeating every seven characters;
					// position 0 in the first section uses 47 XOR 3 = 44.
					charArray[i] = (char) (charArray[i] ^ (key ^ n6));
				}
				s = new String(charArray).intern();
				switch (access$3) {
					case 0: {
						array[n++] = s;
						if ((beginIndex += c) < length) {
							c = str.charAt(beginIndex);
							break;
						}
						// Set only after the second section's last segment is stored, so the
						// constants read a complete table.
						table = array;
						secondaryValue = AppFlags.table[1];
						tertiaryValue = AppFlags.table[6];
						primaryValue = AppFlags.table[5];
						final String[] lines2 = new String[3];
						lines2[0] = AppFlags.table[3];
						lines2[1] = AppFlags.table[4];
						lines2[2] = AppFlags.table[2];
						AppFlags.lines = lines2;
						break outer;
					}
					default: {
						array[n++] = s;
						if ((beginIndex += c) < length) {
							c = str.charAt(beginIndex);
							continue outer;
						}
						str = "";
						length = str.length();
						c = '\n';
						beginIndex = -1;
					}
				}
				key = 37;
				++beginIndex;
				s = str.substring(beginIndex, beginIndex + c);
				access$3 = 0;
			}
		}
	}
	
	public static void print() {
		int i = SystemInfo.isFlagSet() ? 1 : 0;
		System.out.println();
		System.out.println(AppFlags.table[0]);
		final String[] lines = AppFlags.lines;
		int length = lines.length;
		int n = 0;
		while (n < length) {
			final String s = lines[n];
			System.out.println(s);
			++n;
			// With the flag clear, print stops after lines[0] and skips the trailing blank line.
			if (i == 0) {
				return;
			}
			if (i == 0) {
				break;
			}
		}
		System.out.println();
	}
}
