// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.transition;

/** Fades the incoming scene in over the given seconds. */
public class FadeTransition {
	public final float duration;

	/** The flag is unused. */
	public FadeTransition(float duration, boolean flag) { this.duration = duration; }
}
