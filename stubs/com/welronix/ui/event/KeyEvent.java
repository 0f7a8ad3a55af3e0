// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.event;

/** A key press; Back comes as the character '\u0004' (the host's key code for Back). */
public class KeyEvent {
	public static final char BACK = '\u0004';

	private final char character;

	public KeyEvent(char character) { this.character = character; }

	public char getCharacter() { return character; }
}
