// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui;

/** An image's pixel size; the renderer stand-in needs nothing more. */
public class Texture2D {
	private final int width, height;

	public Texture2D(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
}
