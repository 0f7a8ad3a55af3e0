// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;

/** Turns a sprite by an angle (radians) over the duration. */
public class RotationAction extends IntervalAction {
	private final Sprite target;
	private final float angle;
	private float from;

	public RotationAction(Sprite target, float angle, float duration) {
		super(duration);
		this.target = target;
		this.angle = angle;
	}

	@Override
	protected void start() { from = target.getRotation(); }

	@Override
	protected void apply(float t) { target.setRotation(from + angle * t); }
}
