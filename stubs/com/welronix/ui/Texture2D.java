// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui;

/** An image known by its file name and pixel size; the renderer stand-in needs nothing more. */
public class Texture2D {
	private final String name;
	private final int width, height;

	public Texture2D(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public String getName() { return name; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
}
