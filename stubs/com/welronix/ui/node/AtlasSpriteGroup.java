// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.node;

import java.util.HashMap;

import com.welronix.system.ImageManager;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.Rect;

/**
 * Draws its AtlasSprite children from one atlas: a text file in the images folder whose first line
 * names the atlas image and whose other lines are "frameName x y w h".
 */
public class AtlasSpriteGroup extends View {
	final Texture2D atlas;
	private final HashMap<String, Rect> frames = new HashMap<String, Rect>();
	boolean individuallyColored;

	public AtlasSpriteGroup(String atlasFile) {
		String image = null;
		for (String line : ImageManager.readLines(atlasFile)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			if (image == null)
				image = f[0];
			else
				frames.put(f[0], Rect.makeRect(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])));
		}
		atlas = ImageManager.getImage(image);
	}

	Rect frame(String name) {
		Rect r = frames.get(name);
		if (r == null)
			throw new IllegalArgumentException("No frame " + name + " in atlas");
		return r;
	}

	/** When true each child's own tint and opacity are drawn; else the group's. */
	public void setIndividuallyColored(boolean on) { individuallyColored = on; }
}
