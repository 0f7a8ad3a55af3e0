// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** A mutable rectangle: origin (top-left, y down) and size. The origin is a Point of its own, which getPosition hands out. */
public class Rect {
	public static final Rect RECT_ZERO = new Rect(0, 0, 0, 0);

	protected final Point origin = new Point(0, 0);
	protected float width, height;

	public Rect(float x, float y, float width, float height) { set(x, y, width, height); }

	public static Rect makeRect(float x, float y, float w, float h) { return new Rect(x, y, w, h); }

	public void set(float x, float y, float w, float h) { origin.set(x, y); width = w; height = h; }

	/** Positive values shrink the rectangle, negative ones grow it. */
	public void inset(Insets i) {
		origin.offset(i.left, i.top);
		width -= i.left + i.right; height -= i.top + i.bottom;
	}

	public void union(Rect r) {
		float x = origin.x, y = origin.y, rx = r.origin.x, ry = r.origin.y;
		float l = Math.min(x, rx), t = Math.min(y, ry);
		float rr = Math.max(x + width, rx + r.width), b = Math.max(y + height, ry + r.height);
		set(l, t, rr - l, b - t);
	}

	public boolean doesIntersect(Rect r) {
		float x = origin.x, y = origin.y, rx = r.origin.x, ry = r.origin.y;
		return x < rx + r.width && rx < x + width && y < ry + r.height && ry < y + height;
	}

	public boolean contains(Point p) {
		float x = origin.x, y = origin.y;
		return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
	}

	public int getX() { return Math.round(origin.x); }
	public int getY() { return Math.round(origin.y); }
	public int getWidth() { return Math.round(width); }
	public int getHeight() { return Math.round(height); }
	public float getXf() { return origin.x; }
	public float getYf() { return origin.y; }
	public float getWidthf() { return width; }
	public float getHeightf() { return height; }
	public void setWidth(int w) { width = w; }
	public void setHeight(int h) { height = h; }
	public int rightEdge() { return Math.round(origin.x + width); }
	public int bottomEdge() { return Math.round(origin.y + height); }
	/** The rect's own origin, not a copy: moving it moves the rect. */
	public Point getPosition() { return origin; }
	public void setPosition(Point p) { origin.set(p); }

	@Override
	public String toString() { return "[" + origin.x + ", " + origin.y + ", " + width + "x" + height + "]"; }

	public static class Int extends Rect {
		public Int(int x, int y, int w, int h) { super(x, y, w, h); }
		public Int(Rect r) { super(r.origin.x, r.origin.y, r.width, r.height); }
	}
}
