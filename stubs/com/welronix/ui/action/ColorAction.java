// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;
import com.welronix.util.RGBAColor;

/** Tints a sprite to a colour over the duration (0 is at once). */
public class ColorAction extends IntervalAction {
	private final Sprite target;
	private final RGBAColor to;
	private float[] from;

	public ColorAction(Sprite target, float duration, RGBAColor to) {
		super(duration);
		this.target = target;
		this.to = to;
	}

	@Override
	protected void start() { from = target.getColor(); }

	@Override
	protected void apply(float t) {
		target.setColor(from[0] + (to.r - from[0]) * t, from[1] + (to.g - from[1]) * t, from[2] + (to.b - from[2]) * t);
	}
}
