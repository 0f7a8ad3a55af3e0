// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** A mutable rectangle: origin (top-left, y down) and size. */
public class Rect {
	public static final Rect RECT_ZERO = new Rect(0, 0, 0, 0);

	protected float x, y, width, height;

	public Rect(float x, float y, float width, float height) { set(x, y, width, height); }

	public static Rect makeRect(float x, float y, float w, float h) { return new Rect(x, y, w, h); }

	public void set(float x, float y, float w, float h) { this.x = x; this.y = y; width = w; height = h; }

	/** Positive values shrink the rectangle, negative ones grow it. */
	public void inset(Insets i) {
		x += i.left; y += i.top;
		width -= i.left + i.right; height -= i.top + i.bottom;
	}

	public void union(Rect r) {
		float l = Math.min(x, r.x), t = Math.min(y, r.y);
		float rr = Math.max(x + width, r.x + r.width), b = Math.max(y + height, r.y + r.height);
		set(l, t, rr - l, b - t);
	}

	public boolean doesIntersect(Rect r) {
		return x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
	}

	public boolean contains(Point p) {
		return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
	}

	public int getX() { return Math.round(x); }
	public int getY() { return Math.round(y); }
	public int getWidth() { return Math.round(width); }
	public int getHeight() { return Math.round(height); }
	public float getXf() { return x; }
	public float getYf() { return y; }
	public float getWidthf() { return width; }
	public float getHeightf() { return height; }
	public void setWidth(int w) { width = w; }
	public void setHeight(int h) { height = h; }
	public int rightEdge() { return Math.round(x + width); }
	public int bottomEdge() { return Math.round(y + height); }
	public Point getPosition() { return new Point(x, y); }
	public void setPosition(Point p) { x = p.x; y = p.y; }

	@Override
	public String toString() { return "[" + x + ", " + y + ", " + width + "x" + height + "]"; }

	public static class Int extends Rect {
		public Int(int x, int y, int w, int h) { super(x, y, w, h); }
		public Int(Rect r) { super(r.x, r.y, r.width, r.height); }
	}
}
