// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

/** An action that runs for a duration and applies its progress t from 0 to 1. */
public abstract class IntervalAction extends Action {
	protected final float duration;
	private float elapsed;

	protected IntervalAction(float duration) { this.duration = duration; }

	@Override
	protected void begin() {
		elapsed = 0;
		start();
	}

	@Override
	protected boolean advance(float dt) {
		elapsed += dt;
		boolean done = elapsed >= duration;
		apply(done ? 1 : elapsed / duration);
		return done;
	}

	protected void start() {
	}

	protected abstract void apply(float t);
}
