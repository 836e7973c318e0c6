/*
 * Static text helpers for a desktop app: testing and parsing numbers, trimming and filtering
 * characters, splitting lines, formatting numbers and durations, checking column names and
 * attaching file extensions. The methods keep no shared state, and some build on others:
 * validateColumnName uses isValidName, checkCharacters and startsWithDigit; parseIntOr and
 * parseLongOr use trimSpaces; formatNumber falls through to formatWithTolerance and
 * formatDecimals. Most methods catch any exception, pass it to ExceptionLog.report and return a
 * fallback such as false, "" or an empty list. trimPrefix, trimSuffix and stripExtension rethrow
 * after reporting, while isBlank, the space trims and the parse-or helpers return their fallback
 * without reporting.
 */
package com.SoldeBex.util;

import com.SoldeBex.log.ExceptionLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class StringUtils {
	/**
	 * Date.toString renders the current time in the JVM's default time zone; "Error" is returned
	 * only if that throws.
	 */
	public static String getCurrentDate() {
		try {
			return new Date().toString();
		} catch (Exception e) {
			ExceptionLog.report(e);
			return "Error";
		}
	}
	public static boolean isNumeric(String str) {
		try {
			if (str==null) return false;
			if (str.length()<1) return false;
			// Double.parseDouble accepts forms such as "1e3", "NaN", "Infinity" and surrounding
			// whitespace, so all of these count as numeric; null and "" are rejected before
			// parsing.
			try {
				Double.parseDouble(str);
				return true;
			} catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * Linear scan that stops at the first match; a null list, or a null entry reached before a
	 * match, throws inside the try and yields false.
	 */
	public static boolean containsString(ArrayList<String> list, String keyword, boolean ignoreCase) {
		try {
			for (String key : list) {
				if (ignoreCase) {
					if (key.equalsIgnoreCase(keyword)) {
						return true;
					}
				} else {
					if (key.equals(keyword)) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * Strips rstr from the front repeatedly, so ("xxabc","x") gives "abc" and ("xx","x") gives "".
	 * When rstr is empty or at least as long as str, str comes back untouched, so ("x","x") stays
	 * "x". Null arguments throw, are reported and are rethrown.
	 */
	public static String trimPrefix(String str, String rstr) throws Exception {
		try {
			if (rstr.length()<1) return str;
			if (rstr.length()>=str.length()) return str;
			int length = 0;
			while (str.startsWith(rstr)) {
				length = str.length();
				str = str.substring(rstr.length(),length);
			}
			return str;
		} catch (Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	/**
	 * Works like trimPrefix but from the end, with the same guards: ("abc--","-") gives "abc".
	 */
	public static String trimSuffix(String str, String rstr) throws Exception {
		try {
			if (rstr.length()<1) return str;
			if (rstr.length()>=str.length()) return str;
			while (str.endsWith(rstr)) {
				str = str.substring(0,str.length()-rstr.length());
			}
			return str;
		} catch (Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	/**
	 * Cuts at the first dot, not the last, so "data.v2.sgy" becomes "data" and ".cfg" becomes "".
	 */
	public static String stripExtension(String filename) throws Exception {
		try {
			if (!filename.contains(".")) return filename;
			String ext = filename.substring(0,filename.indexOf("."));
			return ext;
		} catch (Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	/**
	 * Compares only the first rstr.length() chars, so ("HelloWorld","hello") is true. A shorter
	 * str gives false, and null input is reported and gives false.
	 */
	public static boolean startsWithIgnoreCase(String str, String rstr) {
		try {
			if (str.length()<rstr.length()) return false;
			String startingSubstring = str.substring(0,rstr.length());
			return startingSubstring.equalsIgnoreCase(rstr);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * Keeps the first occurrence of each non-empty row in input order and drops empty rows. Each
	 * row is compared with every kept row, so cost grows with the square of the list size. For
	 * example ["A","","a","B"] with ignoreCase gives ["A","B"]. A null element throws, and the
	 * whole result falls back to an empty list.
	 */
	public static ArrayList<String> removeDuplicates(ArrayList<String> allRows, boolean ignoreCase) {
		try {
			ArrayList<String> nondups = new ArrayList<String>();
			if (allRows==null) return nondups;
			
			boolean moveToNondups;
			for (String row : allRows) {
				if (row.length()>0) {
					moveToNondups = true;
					for (String nondup : nondups) {
						if (ignoreCase) {
							if (row.equalsIgnoreCase(nondup)) moveToNondups = false;
						} else {
							if (row.equals(nondup)) moveToNondups = false;							
						}
					}
					if (moveToNondups) nondups.add(row);
				}
			}
			return nondups;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	public static String formatNumber(double d, double dbtt, boolean formatAsInt) {
		try {
			if (formatAsInt) {
				//check if is whole number and if so, format as long
				long l = Math.round(d);
				double diff = Math.abs(d - (double)l);
				if (diff<0.00001) {
					return Long.toString(l);
				}
			}
			
			//format as double using number of decimals specified by tolerance
			return formatWithTolerance(d, dbtt);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return Double.toString(d);
		}
	}
	public static String formatWithTolerance(double d, double dbtt) {
		try {
			// The sign of the tolerance is ignored. A tolerance below 0.000001 falls back to
			// Double.toString, and any value smaller than 0.00001 times the tolerance prints as
			// "0.0".
			dbtt = Math.abs(dbtt);
			if (dbtt<0.000001) return Double.toString(d);
			if (Math.abs(d)<(0.00001*dbtt)) return "0.0";
			// The decimal count is 3 minus the rounded base-10 log of the tolerance, clamped to
			// 1..5. Tolerance 10 gives log 1 and 2 decimals, so 3.14159 prints "3.14". Tolerance
			// 0.01 gives 5 decimals. Tolerance 1000 gives 0, which is raised to 1.
			double dlog10 = Math.log10(dbtt);
			int log10 = (int) Math.round(dlog10);
			int numDecimals = 3 - log10;
			numDecimals = Math.max(1, numDecimals);
			numDecimals = Math.min(5, numDecimals);
			return formatDecimals(d, numDecimals);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return Double.toString(d);
		}
	}
	/**
	 * Truncates rather than rounds. "%f" gives six decimals, e.g. "3.141590", and the text is cut
	 * numDecimals places after the dot, giving "3.14" for 2. "%f" follows the default locale, so
	 * where the decimal mark is a comma the dot test fails and the full six-decimal text is
	 * returned. Values within 0.0000001 of zero print "0".
	 */
	public static String formatDecimals(double d, int numDecimals) {
		try {
			if (Math.abs(d)<0.0000001) return "0";
			String num = String.format("%f", d);
			if (!num.contains(".")) return num;
			String decs = num.substring(0,Math.min(num.indexOf(".")+numDecimals+1,num.length()));
			return decs;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return Double.toString(d);
		}
	}
	/**
	 * Moves into larger units only as needed: 3725 gives 62 min and 5 sec, then "1 h, 2 m, 5 s".
	 * 90000 gives "1 d, 1 h, 0 m, 0 s". Negative input stays below 60 and prints as "-5 seconds".
	 */
	public static String formatDuration(int sec /*seconds*/) {
		try {
			if (sec<60) return Integer.toString(sec) + " seconds";
			int min = sec/60;
			int rem = sec%60;
			if (min<60) return Integer.toString(min) + " min, " + Integer.toString(rem) + " sec";
			int hr = min/60;
			min = min%60;
			if (hr<24) return Integer.toString(hr) + " h, " + Integer.toString(min) + " m, " + Integer.toString(rem) + " s";
			int d = hr/24;
			hr = hr%24;
			return Integer.toString(d) + " d, " + Integer.toString(hr) + " h, " + Integer.toString(min) + " m, " 
			+ Integer.toString(rem) + " s";
		} catch (Exception e) {
			ExceptionLog.report(e);
			return "0 sec";
		}
	}
	//return true if str != null, str.length() > 0, and the first char of str is a digit
	public static boolean startsWithDigit(String str) {
		try {
			if (str==null) return false;
			if (str.length()<1) return false;
			// Only ASCII '0' to '9' count; other Unicode digits give false.
			char c = str.toCharArray()[0];
			return (c>='0' && c<='9');
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	//return true if any two consecutive chars in str are char c
	public static boolean containsDoubledChar(String str, char c) {
		try {
			char[] chars = str.toCharArray();
			// Stops one short of the end so chars[i+1] stays in range. ("a--b",'-') is true and
			// ("a-b-",'-') is false; a null str is reported and gives false.
			for (int i=0; i<(chars.length-1); i++) {
				char t = chars[i];
				char u = chars[i+1];
				if (c==t && c==u) {
					return true;
				}
			}	
			return false;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	//return a String built from str that's the same as str, except for any characters NOT in the allowed set
	//(upper/lower case letter, digit, + - . ,) are removed
	public static String filterFileNameChars(String str) {
		try {
			if (str==null) return "";
			if (str.isEmpty()) return "";
			char[] schars = str.toCharArray();
			char[] fchars = null;
			// Two passes over the same chars. The first only counts the allowed chars so fchars
			// can be sized exactly; the second copies them. The allowed-char test must therefore
			// stay identical in both passes. Pass 1 returns "" when nothing survives, so fchars is
			// always allocated before pass 2 writes to it. For example "my file/v1.sgy" becomes
			// "myfilev1.sgy".
			for (int pass=1; pass<=2; pass++) {
				int i2=0;
				for (int i=0; i<schars.length; i++) {
					final char schi = schars[i];
					boolean isLC = (schi>='a') && (schi<='z');
					boolean isUC = (schi>='A') && (schi<='Z');
					boolean isDigit = (schi>='0') && (schi<='9');
					boolean isSpecial = (schi=='+') || (schi=='-') || (schi=='.') || (schi==',');
					if (isLC || isUC || isDigit || isSpecial) {
						if (pass==2) fchars[i2] = schi;
						i2++;
					}
				}
				if (pass==1) {
					if (i2<1) return "";
					fchars = new char[i2];
					continue;
				} else {
					String ret = new String(fchars);
					return ret;
				}
			}
			return "";
		} catch (Exception e) {
			ExceptionLog.report(e);
			return "";
		}
	}
	public static String stripNonAlphanumeric(String str) {
		try {
			return filterAlphanumeric(str, false);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return "";
		}
	}
	/**
	 * Uses the same count-then-copy scheme as filterFileNameChars, keeping ASCII letters and
	 * digits plus '_' when allowUnderscore is set. "a_b-1" gives "a_b1" with underscores allowed
	 * and "ab1" without. Null input, or input with nothing left, gives "".
	 */
	public static String filterAlphanumeric(String str, boolean allowUnderscore) {
		try {
			if (str==null) return "";
			char[] schars = str.toCharArray();
			char[] fchars = null;
			int i2=0;
			for (int pass=1; pass<=2; pass++) {
				i2=0;
				for (int i=0; i<schars.length; i++) {
					final char schi = schars[i];
					boolean isLC = (schi>='a') && (schi<='z');
					boolean isUC = (schi>='A') && (schi<='Z');
					boolean isDigit = (schi>='0') && (schi<='9');
					if (isLC || isUC || isDigit) {
						if (pass==2) fchars[i2] = schi;
						i2++;
					} else if (schi=='_' && allowUnderscore) {
						if (pass==2) fchars[i2] = schi;
						i2++;
					}
				}
				if (pass==1) {
					if (i2<1) return "";
					fchars = new char[i2];
				}
			}
			String ret = new String(fchars);
			return ret;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return "";
		}
	}
	public static boolean startsWithUnderscore(String str) {
		try {
			// A null str throws here and is reported as false; an empty one gives false.
			char[] schars = str.toCharArray();
			if (schars.length<1) return false;
			char schi = schars[0];
			return (schi=='_');
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	public static boolean endsWithUnderscore(String str) {
		try {
			char[] schars = str.toCharArray();
			if (schars.length<1) return false;
			char last = schars[schars.length-1];
			return (last=='_');
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * Checks run in order (null, empty, allowed characters, leading digit), and only the first
	 * failure shows a modal error dialog before false is returned. Letters, digits and '_' are
	 * allowed, so "_id" and "col_2" pass while "2col" and "my-col" fail.
	 */
	public static boolean validateColumnName(String str) {
		try {
			if (str==null) {
				JOptionPane.showMessageDialog(null, "Name cannot be null",
						"Column name not valid", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (str.length()<1) {
				JOptionPane.showMessageDialog(null, "Name cannot be zero length",
						"Column name not valid", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			boolean isAlphaNumericWithUnderscores = isValidName(str,true,true);
			if (!isAlphaNumericWithUnderscores) {
				JOptionPane.showMessageDialog(null, "Name must be alphanumeric",
						"Column name not valid", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (startsWithDigit(str)) {
				JOptionPane.showMessageDialog(null, "Name cannot start with a number",
						"Column name not valid", JOptionPane.ERROR_MESSAGE);
				return false;				
			}
			return true;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	//return true if str is either null, 0-length, or entirely made up of spaces
	public static boolean isBlank(String str) {
		// Only ' ' counts as blank, so "\t" is not blank. The trim helpers below rely on this test
		// for their "" result.
		try {
			if (str==null) return true;
			if (str.length()<1) return true;
			char[] chars = str.toCharArray();
			for (int i=0; i<chars.length; i++) {
				if (' '!=chars[i]) return false;
			}
			return true;
		} catch (Exception e) {
			return true;
		}
	}
	//return a String containing str with any spaces that occur at the beginning or the end of the string
	//removed; result is non-null (empty if str is blank)
	public static String trimSpaces(String str) {
		// Only ' ' is removed, so tabs at the ends survive: " \tab " becomes "\tab".
		try {
			str = trimTrailingSpaces(str);
			str = trimLeadingSpaces(str);
			return str;
		} catch (Exception e) {
			return "";
		}
	}
	//return a String containing str with any spaces that occur at the end of the string removed; result
	//is non-null (empty if str is blank)
	public static String trimTrailingSpaces(String str) {
		try {
			if (isBlank(str)) return "";
			char[] chars = str.toCharArray();
			int len = chars.length;
			char last = chars[len-1];
			if (last!=' ') return str;
			// Scans back from the second-to-last char to the last non-space and keeps everything
			// up to it, so "ab  " gives "ab".
			for (int i=(len-2); i>=0; i--) {
				char c = chars[i];
				if (' ' != c) {
					return str.substring(0,i+1);
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	//return a String containing str with any spaces that occur at the beginning of the string removed; result
	//is non-null (empty if str is blank)
	public static String trimLeadingSpaces(String str) {
		try {
			if (isBlank(str)) return "";
			char[] chars = str.toCharArray();
			int len = chars.length;
			char first = chars[0];
			if (first!=' ') return str;
			// Scans forward to the first non-space and keeps the rest, so "  ab" gives "ab".
			for (int i=1; i<len; i++) {
				char c = chars[i];
				if (' ' != c) {
					return str.substring(i,len);
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * No trimming is needed here because Double.parseDouble ignores surrounding whitespace. Null
	 * or unparsable input gives defaultValue.
	 */
	public static double parseDoubleOr(String astr, double defaultValue) {
		try {
			double d = Double.parseDouble(astr);
			return d;
		} catch (Exception e) {
			return defaultValue;
		}
	}
	public static int parseIntOr(String astr, int defaultValue) {
		try {
			// Spaces are trimmed first because Integer.parseInt rejects them. Tabs are not
			// trimmed, so " 7\t" gives the default, as does a value outside int range.
			astr = trimSpaces(astr);
			int i = Integer.parseInt(astr);
			return i;
		} catch (Exception e) {
			return defaultValue;
		}
	}
	public static long parseLongOr(String astr, long defaultValue) {
		try {
			// Same trimming as parseIntOr, for the long range.
			astr = trimSpaces(astr);
			long l = Long.parseLong(astr);
			return l;
		} catch (Exception e) {
			return defaultValue;
		}
	}
	/**
	 * Letters are always accepted and hyphens never are. "" returns true because checkCharacters
	 * has nothing to reject.
	 */
	public static boolean isValidName(String str, boolean acceptDigits, boolean acceptUnderscores) {
		try {			
			return checkCharacters(str,acceptDigits,acceptUnderscores,false);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	public static boolean startsWithLetterOrDigit(String str) {
		try {
			if (str == null) return false;
			char[] schars = str.toCharArray();
			if (schars.length<1) return false;
			char schi = schars[0];
			boolean isLC = (schi>='a') && (schi<='z');
			boolean isUC = (schi>='A') && (schi<='Z');
			boolean isDigit = (schi>='0') && (schi<='9');
			return (isLC || isUC || isDigit);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * Every char must be an ASCII letter or one of the enabled extras. An empty string passes and
	 * null fails. ("a-b", false, false, true) is true.
	 */
	public static boolean checkCharacters(String str, boolean acceptDigits, boolean acceptUnderscores, boolean acceptHyphen) {
		try {
			if (str == null) return false;
			char[] schars = str.toCharArray();
			for (int i=0; i<schars.length; i++) {
				final char c = schars[i];
				boolean isLC = (c>='a') && (c<='z');
				boolean isUC = (c>='A') && (c<='Z');
				boolean isUscore = (c=='_') && acceptUnderscores;
				boolean isDigit = (c>='0') && (c<='9') && acceptDigits;
				boolean isHyphen = (c=='-') && acceptHyphen;
				if (isLC || isUC || isUscore || isDigit || isHyphen) continue;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	public static String removeSpaces(String str) {
		try {
			if (str == null) return "";
			if (str.length()<1) return "";
			// Splitting on " " and concatenating the parts drops every space, including runs, so "
			// a  b " gives "ab"; tabs stay.
			String parts[] = str.split(" ");
			String ret = "";
			for (String part : parts) {
				ret+=part;
			}
			return ret;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return str;
		}
	}
	/**
	 * Unlike isBlank, null throws here and is reported as false, while "" gives true.
	 */
	public static boolean isAllSpaces(String str) {
		try {
			char[] chars = str.toCharArray();
			for (char ch : chars) {
				if (ch != ' ') return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * Records every separator index, then emits the text between neighbouring separators. Any
	 * empty field, including a leading or trailing one, becomes the literal "NULL". For example
	 * "a,,b," on ',' has separators at 1, 2 and 4 and gives [a, NULL, b, NULL]. Text without the
	 * char, including "", comes back as a single element. seppositions is longer than the string,
	 * so every index fits.
	 */
	public static ArrayList<String> splitOnChar(String allString, char splitOn) {
		try {
			char[] schars = allString.toCharArray();
			int[] seppositions = new int[10 + allString.length()];
			int numsep = 0;
			for (int i=0; i<schars.length; i++) {
				char schar = schars[i];
				if (splitOn==schar) {
					seppositions[numsep]=i;
					numsep++;
				}
			}
			ArrayList<String> eles = new ArrayList<String>();
			if (numsep<1) {
				eles.add(allString);
				return eles;
			}
			if (schars[0]==splitOn) eles.add("NULL");
			else eles.add(allString.substring(0,seppositions[0]));
			for (int i=0; i<(numsep-1); i++) {
				if (seppositions[i]==(seppositions[i+1]-1)) {
					eles.add("NULL");
				} else {
					eles.add(allString.substring(seppositions[i]+1,seppositions[i+1]));					
				}
			}
			if (schars[schars.length-1]==splitOn) eles.add("NULL");
			else eles.add(allString.substring(seppositions[numsep-1]+1,schars.length));
			return eles;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	public static ArrayList<String> splitOnWhitespace(String line, boolean includeMeaninglessEmptyStrings) {
		try {
			ArrayList<String> strings = new ArrayList<String>();
			// Tabs become spaces and the line is split on single spaces, so runs yield empty
			// strings; these are kept only when includeMeaninglessEmptyStrings is set.
			// String.split drops trailing empties either way, so "a\t\tb " gives [a, b] or [a, "",
			// b].
			line = line.replace('\t', ' ');
			String elements[] = line.split(" ");
			for (String element : elements) {
				if (includeMeaninglessEmptyStrings || element.length()>0) {
					strings.add(element);
				}
			}
			return strings;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	public static ArrayList<String> splitOnDot(String line, boolean includeMeaninglessEmptyStrings) {
		try {
			ArrayList<String> strings = new ArrayList<String>();
			// The dot is escaped because split takes a regular expression. "a..b" gives [a, b] or
			// [a, "", b].
			String elements[] = line.split("\\.");
			for (String element : elements) {
				if (includeMeaninglessEmptyStrings || element.length()>0) {
					strings.add(element);
				}
			}
			return strings;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	public static ArrayList<String> splitOnComma(String line, boolean includeMeaninglessEmptyStrings) {
		try {
			ArrayList<String> strings = new ArrayList<String>();
			String elements[] = line.split(",");
			for (String element : elements) {
				if (includeMeaninglessEmptyStrings || element.length()>0) {
					strings.add(element);
				}
			}
			return strings;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	public static ArrayList<String> splitOnDelimiter(String line, String delimiter, boolean includeMeaninglessEmptyStrings) {
		try {
			ArrayList<String> strings = new ArrayList<String>();
			// The delimiter is a regular expression, so characters such as "|" or "." need
			// escaping by the caller. An invalid pattern is reported and gives an empty list.
			String elements[] = line.split(delimiter);
			for (String element : elements) {
				if (includeMeaninglessEmptyStrings || element.length()>0) {
					strings.add(element);
				}
			}
			return strings;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	//return as delimiting elements in line delimited by 1+ space characters
	//do not do anything with tab characters 
	public static ArrayList<String> splitOnSpaces(String line) {
		try {
			ArrayList<String> strings = new ArrayList<String>();
			// Empty strings from runs of spaces are always dropped: "a  b" gives [a, b].
			String elements[] = line.split(" ");
			for (String element : elements) {
				if (element.length()>0) {
					strings.add(element);
				}
			}
			return strings;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return new ArrayList<String>();
		}
	}
	//return the String built from filename with the file extension ext added.  Consider issues with
	//directory structures, so a dot in a directory name is not taken as the extension.
	public static String addExtension(String filename, String extension) {
		try {
			// A null, empty or dotted extension leaves filename unchanged. A null filename with a
			// valid extension is reported and returned as null.
			if (extension==null) return filename;
			if (extension.length()<1) return filename;
			if (extension.contains(".")) return filename;
			// With no dot, or only a leading one, the extension is simply appended:
			// "/home/user/junk" gives "/home/user/junk.sgy" and ".cfg" gives ".cfg.sgy".
			if (filename.indexOf(".")<=0) {
				String newfilename = filename + "." + extension;
				return newfilename;
			}
			new StringTokenizer(filename, File.pathSeparator, false);
			char pathSeparatorChar = File.pathSeparatorChar;
			char separatorChar = File.separatorChar;
			char backSlashChar = '\\';
			char[] schars = filename.toCharArray();
			int lastSlash = 0;
			// lastSlash ends at the last '/', '\\' or File.pathSeparatorChar, so a dot inside a
			// directory name lies before it and is not treated as an extension.
			for (int i=0; i<schars.length; i++) {
				char schar = schars[i];
				if (schar==pathSeparatorChar) {
					lastSlash = i;
				}
				if (schar==separatorChar) {
					lastSlash = i;
				}
				if (schar==backSlashChar) {
					lastSlash = i;
				}
			}
			int lastDot = filename.lastIndexOf(".");
			// A dot after the last separator is replaced along with the old extension:
			// "/home/user/junk.old" gives "/home/user/junk.sgy". "/home/user.windows/junk" falls
			// through and gives "/home/user.windows/junk.sgy".
			if (lastDot>=lastSlash) {
				filename = filename.substring(0,lastDot);
				String newfilename = filename + "." + extension;
				return newfilename;
			}
			String newfilename = filename + "." + extension;
			return newfilename;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return filename;
		}
	}
	//print addExtension results for a few sample paths
	public static void runExtensionExamples() {
		// Covers each branch of addExtension: names with and without an extension, under
		// directories with and without a dot, printed to standard output.
		try {
			String root = "/home/user";
			printExtensionExample(root + "/junk", "sgy");
			printExtensionExample(root + "/junk.old", "sgy");
			root = "/home/user.windows";
			printExtensionExample(root + "/junk", "sgy");
			printExtensionExample(root + "/junk.old", "sgy");		
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
	}
	public static void printExtensionExample(String str, String ext) {
		try {
			// Prints the input, extension and result on one line, so each branch's output can be
			// compared by eye.
			String out = addExtension(str,ext);
			System.out.println("str = " + str + ", suffix = " + ext + ", output ===> " + out);
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
	}
	//delegates to addExtension
	public static String addExtensionSafely(String fileName, String ext) {
		try {
			// Returns exactly what addExtension returns, including an unchanged filename when the
			// extension is rejected.
			return addExtension(fileName, ext);
		} catch (Exception e) {
			ExceptionLog.report(e);
			return fileName;
		}
	}
}
