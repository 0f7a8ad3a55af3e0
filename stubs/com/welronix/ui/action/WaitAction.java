// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

/** Does nothing for the given seconds. */
public class WaitAction extends IntervalAction {
	public WaitAction(float seconds) { super(seconds); }

	@Override
	protected void apply(float t) {
	}
}
