// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** A width and height; equality compares the values, whatever the subclass. */
public abstract class Size {
	public static final Size SIZE_ZERO = new Size.Int(0, 0);

	public abstract float getWidthf();
	public abstract float getHeightf();
	public abstract void setWidth(float w);
	public abstract void setHeight(float h);

	public int getWidth() { return Math.round(getWidthf()); }
	public int getHeight() { return Math.round(getHeightf()); }

	@Override
	public boolean equals(Object o) {
		return o instanceof Size && ((Size) o).getWidthf() == getWidthf() && ((Size) o).getHeightf() == getHeightf();
	}

	@Override
	public int hashCode() { return java.lang.Float.floatToIntBits(getWidthf()) * 31 + java.lang.Float.floatToIntBits(getHeightf()); }

	public static class Int extends Size {
		public int width, height;
		public Int(int width, int height) { this.width = width; this.height = height; }
		public float getWidthf() { return width; }
		public float getHeightf() { return height; }
		public void setWidth(float w) { width = Math.round(w); }
		public void setHeight(float h) { height = Math.round(h); }
	}

	public static class Float extends Size {
		public float width, height;
		public Float(float width, float height) { this.width = width; this.height = height; }
		public float getWidthf() { return width; }
		public float getHeightf() { return height; }
		public void setWidth(float w) { width = w; }
		public void setHeight(float h) { height = h; }
	}
}
