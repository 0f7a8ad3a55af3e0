// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

/**
 * The common base of the actions: started afresh each time it begins to run (the same instance may
 * stand several times in a sequence), then stepped once a frame until it reports that it is done.
 */
public abstract class Action {
	private boolean started;

	/** Makes the next step begin the action anew. */
	public void restart() { started = false; }

	/** Advances the action by dt seconds; true when it has completed. */
	public boolean step(float dt) {
		if (!started) {
			started = true;
			begin();
		}
		return advance(dt);
	}

	protected void begin() {
	}

	protected abstract boolean advance(float dt);
}
