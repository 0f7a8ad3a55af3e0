// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.View;

/** Animates a view's opacity from its current value to the given one. */
public class FadeToAction extends IntervalAction {
	private final View target;
	private final float to;
	private float from;

	public FadeToAction(float duration, View target, float opacity) {
		super(duration);
		this.target = target;
		this.to = opacity;
	}

	@Override
	protected void start() { from = target.getOpacity(); }

	@Override
	protected void apply(float t) { target.setOpacity(from + (to - from) * t); }
}
