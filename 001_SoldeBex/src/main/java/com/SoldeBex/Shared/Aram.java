/*
 * Builds nineteen public string constants once, when the class loads, by unpacking two scrambled
 * blocks and assigning the decoded segments to the settingKey fields in a fixed, non-sequential
 * order. Nothing else runs, and callers only read the constants.
 */
package com.SoldeBex.Shared;

public class Aram {

	static
	{
		// the values are stored scrambled in two packed blocks of
		// length-prefixed segments and decoded on class load
		String[] decodedSettingName = new String[19];
		int count = 0;

		String packed = "";
		int segmentLength = 7;
		int position = 0;
		// The first segment's length is set before the loop (7 here). After each segment, one
		// character's code value gives the next segment's length, and the loop stops once the
		// position reaches the end of the block.
		while (true) {
			decodedSettingName[count++] = unscramble(
				packed.substring(position, position + segmentLength), 15);
			position += segmentLength;
			if (position >= packed.length())
				break;
			segmentLength = packed.charAt(position);
			position++;
		}

		packed = "";
		segmentLength = 6;
		position = 0;
		while (true) {
			// The second block keeps filling the same array from where the first stopped, so its
			// segments take the higher slots.
			decodedSettingName[count++] = unscramble(
				packed.substring(position, position + segmentLength), 21);
			position += segmentLength;
			if (position >= packed.length())
				break;
			segmentLength = packed.charAt(position);
			position++;
		}

		// Field numbers and array slots differ: settingKey1 takes slot 7 and settingKey5 takes
		// slot 0. Changing either side changes which decoded value a field receives.
		settingKey16 = decodedSettingName[10];
		settingKey17 = decodedSettingName[12];
		settingKey15 = decodedSettingName[5];
		settingKey8 = decodedSettingName[11];
		settingKey13 = decodedSettingName[4];
		settingKey7 = decodedSettingName[1];
		settingKey12 = decodedSettingName[14];
		settingKey5 = decodedSettingName[0];
		settingKey10 = decodedSettingName[3];
		settingKey6 = decodedSettingName[9];
		settingKey2 = decodedSettingName[15];
		settingKey11 = decodedSettingName[2];
		settingKey4 = decodedSettingName[6];
		settingKey1 = decodedSettingName[7];
		settingKey9 = decodedSettingName[8];
		settingKey18 = decodedSettingName[18];
		settingKey19 = decodedSettingName[16];
		settingKey3 = decodedSettingName[17];
		settingKey14 = decodedSettingName[13];
	}

	private static String unscramble(String segment, int base) {
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 68;
					break;
				case 4:
					key = 36;
					break;
				case 5:
					key = 51;
					break;
				default:
					key = 127;
					break;
			}
			// Each character is XORed with the segment's base XORed with one of seven keys chosen
			// by its index mod 7, so the key pattern restarts at every segment. Applying the same
			// XOR again restores the input.
			chars[i] = (char) (chars[i] ^ (base ^ key));
		}
		return new String(chars).intern();
	}

	public static final String settingKey1;
	public static final String settingKey2;
	public static final String settingKey3;
	public static final String settingKey4;
	public static final String settingKey5;
	public static final String settingKey6;
	public static final String settingKey7;
	public static final String settingKey8;
	public static final String settingKey9;
	public static final String settingKey10;
	public static final String settingKey11;
	public static final String settingKey12;
	public static final String settingKey13;
	public static final String settingKey14;
	public static final String settingKey15;
	public static final String settingKey16;
	public static final String settingKey17;
	public static final String settingKey18;
	public static final String settingKey19;
}
