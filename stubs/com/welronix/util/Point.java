// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

/** A mutable 2D point; equality compares coordinates, whatever the subclass. */
public class Point {
	public static final Point POINT_ZERO = new Point(0, 0);

	public float x, y;

	public Point(float x, float y) { this.x = x; this.y = y; }

	public static Point makePoint(float x, float y) { return new Point(x, y); }
	public static Point clone(Point p) { return new Point(p.x, p.y); }

	public int getX() { return Math.round(x); }
	public int getY() { return Math.round(y); }
	public float getXf() { return x; }
	public float getYf() { return y; }
	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void set(float x, float y) { this.x = x; this.y = y; }
	public void set(Point p) { set(p.x, p.y); }
	public void offset(float dx, float dy) { x += dx; y += dy; }
	public void offset(Point d) { offset(d.x, d.y); }

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() { return java.lang.Float.floatToIntBits(x) * 31 + java.lang.Float.floatToIntBits(y); }

	@Override
	public String toString() { return "(" + x + ", " + y + ")"; }

	public static class Float extends Point {
		public Float(float x, float y) { super(x, y); }
		public Float(Point p) { super(p.x, p.y); }
	}

	/** A point with whole coordinates at its making. */
	public static class Int extends Point {
		public Int(Point p) { super(p.getX(), p.getY()); }
	}
}
