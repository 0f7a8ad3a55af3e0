// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system;

/** The framework's own sound switch. */
public class Sound {
	/** Nothing in the framework plays sounds here; the game's utility.Sound keeps its own switch. */
	public static void setSoundsEnabled(boolean on) {
	}
}
