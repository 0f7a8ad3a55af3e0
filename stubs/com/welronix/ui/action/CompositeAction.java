// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import java.util.Vector;

/** Runs its actions together and completes when the last of them does. */
public class CompositeAction extends Action {
	private final Object[] actions;
	private boolean[] done;

	public CompositeAction(Vector actions) { this.actions = actions.toArray(); }

	@Override
	protected void begin() {
		done = new boolean[actions.length];
		for (Object a : actions)
			((Action) a).restart();
	}

	@Override
	protected boolean advance(float dt) {
		boolean all = true;
		for (int i = 0; i < actions.length; i++) {
			if (!done[i])
				done[i] = ((Action) actions[i]).step(dt);
			all &= done[i];
		}
		return all;
	}
}
