// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** A reference to a whole image by its file name, as a button background. */
public class ImageRect {
	public final String imageName;

	public ImageRect(String imageName) { this.imageName = imageName; }
}
