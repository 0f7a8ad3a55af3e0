// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.util.Point;

/**
 * Moves a view in a straight line to a destination (or by an offset), ending exactly on it. By
 * default positions are applied as whole numbers through setPosition(int, int).
 */
public class MoveAction extends IntervalAction {
	private final View target;
	private final Point from, to;
	private final boolean relative;
	private boolean integerPointsOnly = true;
	private float x0, y0, x1, y1;

	public MoveAction(float duration, View target, Point dest) { this(duration, target, null, dest, false); }

	/** With relative true, moves by delta from where the view is when the move starts. */
	public MoveAction(float duration, View target, Point delta, boolean relative) { this(duration, target, null, delta, relative); }

	/** Starts at p0 and ends at p2; the control point p1 is passed through on a straight line. */
	public MoveAction(float duration, View target, Point p0, Point p1, Point p2) { this(duration, target, p0, p2, false); }

	private MoveAction(float duration, View target, Point from, Point to, boolean relative) {
		super(duration);
		this.target = target;
		this.from = from == null ? null : Point.clone(from);
		this.to = Point.clone(to);
		this.relative = relative;
	}

	public MoveAction setIntegerPointsOnly(boolean only) {
		integerPointsOnly = only;
		return this;
	}

	@Override
	protected void start() {
		Point p = from != null ? from : target.getPosition();
		x0 = p.getXf();
		y0 = p.getYf();
		x1 = relative ? x0 + to.getXf() : to.getXf();
		y1 = relative ? y0 + to.getYf() : to.getYf();
	}

	@Override
	protected void apply(float t) {
		float x = x0 + (x1 - x0) * t, y = y0 + (y1 - y0) * t;
		if (integerPointsOnly)
			target.setPosition(Math.round(x), Math.round(y));
		else
			target.setPosition(x, y);
	}
}
