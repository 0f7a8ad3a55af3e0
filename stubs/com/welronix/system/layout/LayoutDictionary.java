// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system.layout;

import java.util.Properties;

import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

/**
 * A part of the layout data: keys under a dotted path. Points are "x,y", rects "x,y,w,h" and insets
 * "top,left,bottom,right"; each getter returns a new object.
 */
public class LayoutDictionary {
	private final Properties data;
	private final String prefix;

	LayoutDictionary(Properties data, String prefix) {
		this.data = data;
		this.prefix = prefix;
	}

	/** The flag is unused (the callers pass false). */
	public LayoutDictionary getChildDictionary(String path, boolean flag) {
		return new LayoutDictionary(data, prefix + path + ".");
	}

	public String getString(String key, String defaultValue) {
		return data.getProperty(prefix + key, defaultValue);
	}

	private float[] numbers(String key, int count) {
		String v = data.getProperty(prefix + key);
		if (v == null)
			throw new IllegalArgumentException("No layout value " + prefix + key);
		String[] parts = v.split(",");
		if (parts.length != count)
			throw new IllegalArgumentException("Layout value " + prefix + key + " needs " + count + " numbers");
		float[] n = new float[count];
		for (int i = 0; i < count; i++)
			n[i] = Float.parseFloat(parts[i].trim());
		return n;
	}

	public Point getPoint(String key) {
		float[] n = numbers(key, 2);
		return Point.makePoint(n[0], n[1]);
	}

	public Rect getRect(String key) {
		float[] n = numbers(key, 4);
		return Rect.makeRect(n[0], n[1], n[2], n[3]);
	}

	public Insets getInsets(String key) {
		float[] n = numbers(key, 4);
		return Insets.makeInsets(n[0], n[1], n[2], n[3]);
	}

	public float getFloat(String key) { return numbers(key, 1)[0]; }

	/** The comma-separated names of a style key ("ui.Button.ok"). */
	public String[] getNames(String key) {
		String v = data.getProperty(prefix + key);
		if (v == null)
			throw new IllegalArgumentException("No style " + prefix + key);
		return v.split("\\s*,\\s*");
	}
}
