// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system;

/** The framework's own sound switch; the game's utility.Sound plays the sounds. */
public class Sound {
	private static boolean enabled = true;

	public static void setSoundsEnabled(boolean on) { enabled = on; }
}
