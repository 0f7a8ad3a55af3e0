// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

public class MathUtilities {
	public static double atan2(double y, double x) { return Math.atan2(y, x); }
	public static double log10(double v) { return Math.log10(v); }
}
