// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

/** Runs its Runnable once and completes at once. */
public class CallFunctionAction extends Action {
	private final Runnable function;

	public CallFunctionAction(Runnable function) { this.function = function; }

	@Override
	protected boolean advance(float dt) {
		function.run();
		return true;
	}
}
