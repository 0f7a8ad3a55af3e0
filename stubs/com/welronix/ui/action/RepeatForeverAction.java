// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

/** Restarts its action whenever it completes (at most once a frame) and never completes. */
public class RepeatForeverAction extends Action {
	private final Action action;

	public RepeatForeverAction(Action action) { this.action = action; }

	@Override
	protected void begin() { action.restart(); }

	@Override
	protected boolean advance(float dt) {
		if (action.step(dt))
			action.restart();
		return false;
	}
}
