// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Newsletter {
	/** Starts posting the address to the newsletter server; the listener hears the outcome. */
	public static HttpRunner joinNewsletter(String email, HttpRunnerListener listener) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("email", email);
		return new HttpRunner(HttpRunner.address("newsletterURL"), fields, listener, 0).start();
	}
}
