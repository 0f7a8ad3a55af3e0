// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.net;

import java.util.regex.Pattern;

public class Validation {
	static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

	/** Not null and not blank. */
	public static boolean checkString(String s) { return s != null && !s.trim().isEmpty(); }

	/** A plausible e-mail address: a name, an @ and a dotted domain. */
	public static boolean checkEmail(String s) { return s != null && EMAIL.matcher(s.trim()).matches(); }
}
