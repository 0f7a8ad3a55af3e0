// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** Edge distances in the order top, left, bottom, right. */
public class Insets {
	float top, left, bottom, right;

	public static Insets makeInsets(float top, float left, float bottom, float right) {
		Insets i = new Insets();
		i.top = top; i.left = left; i.bottom = bottom; i.right = right;
		return i;
	}

	public void set(int top, int left, int bottom, int right) {
		this.top = top; this.left = left; this.bottom = bottom; this.right = right;
	}

	public int getTop() { return Math.round(top); }
	public int getLeft() { return Math.round(left); }
	public int getBottom() { return Math.round(bottom); }
	public int getRight() { return Math.round(right); }
}
