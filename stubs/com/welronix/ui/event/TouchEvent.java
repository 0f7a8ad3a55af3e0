// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.event;

import com.welronix.util.Point;

/** One touch event of the game's view. */
public class TouchEvent {
	public final Touch touch;

	public TouchEvent(Touch touch) { this.touch = touch; }

	public static class Touch {
		private final float x, y;

		public Touch(float x, float y) { this.x = x; this.y = y; }

		/** The location in scene coordinates, as a new point. */
		public Point getLocation() { return Point.makePoint(x, y); }
	}
}
