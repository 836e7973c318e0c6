/*
 * Checks StringUtils text helpers by example, including the edge cases noted below.
 */
package com.SoldeBex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void textHelpers() throws Exception {
		// Empty fields, the trailing one included, come back as the string NULL.
		assertEquals(List.of("a", "NULL", "b", "NULL"), StringUtils.splitOnChar("a,,b,", ','));
		// With true the leading space of a field is kept; with false, a tab-and-space run yields
		// no empty token.
		assertEquals(List.of("a", " b"), StringUtils.splitOnComma("a, b", true));
		assertEquals(List.of("a", "b"), StringUtils.splitOnWhitespace("a\t b", false));
		// Only spaces are removed; the tab stays.
		assertEquals("1a\tb", StringUtils.removeSpaces(" 1 a\tb "));
		assertEquals("3.14", StringUtils.formatDecimals(3.14159265, 2));
		assertEquals("-0.01", StringUtils.formatDecimals(-0.0123, 2));
		assertEquals("2 min, 5 sec", StringUtils.formatDuration(125));
		// 90061 s = 86400 + 3600 + 60 + 1, one of each unit, while 125 s above uses the longer
		// unit names min and sec.
		assertEquals("1 d, 1 h, 1 m, 1 s", StringUtils.formatDuration(90061));
		assertEquals("file", StringUtils.stripExtension("file.sgy"));
		assertEquals("name.xml", StringUtils.addExtension("name", "xml"));
		assertEquals(".rc.xml", StringUtils.addExtension(".rc", "xml"));
		// Both trims repeat: ab is removed twice, and .bak is removed twice.
		assertEquals("x", StringUtils.trimPrefix("ababx", "ab"));
		assertEquals("file", StringUtils.trimSuffix("file.bak.bak", ".bak"));
		assertTrue(StringUtils.isNumeric("-12.5") && !StringUtils.isNumeric("12a"));
		assertEquals(-4, StringUtils.parseIntOr("x", -4));
		assertEquals(2.5, StringUtils.parseDoubleOr("2.5", 0));
		// With true, alpha matches Alpha despite the case difference.
		assertTrue(StringUtils.containsString(new java.util.ArrayList<>(List.of("Alpha")), "alpha", true));
	}
}
