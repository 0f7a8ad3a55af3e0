// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

public class StringUtil {
	/** Replaces every occurrence of find. */
	public static String replace(String s, String find, String repl) {
		return s.replace(find, repl);
	}
}
