// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** A colour with components from 0 to 1. */
public class RGBAColor {
	public final float r, g, b, a;

	public RGBAColor(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; }
}
