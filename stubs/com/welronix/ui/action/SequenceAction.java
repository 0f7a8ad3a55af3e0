// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import java.util.Vector;

/** Runs its actions one after another. */
public class SequenceAction extends Action {
	private final Object[] actions;
	private int index;

	public SequenceAction(Vector actions) { this.actions = actions.toArray(); }

	@Override
	protected void begin() {
		index = 0;
		if (actions.length > 0)
			((Action) actions[0]).restart();
	}

	@Override
	protected boolean advance(float dt) {
		while (index < actions.length) {
			if (!((Action) actions[index]).step(dt))
				return false;
			dt = 0;
			if (++index < actions.length)
				((Action) actions[index]).restart();
		}
		return true;
	}
}
