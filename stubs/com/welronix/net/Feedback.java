// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Feedback {
	/** Posts the feedback and waits for the answer; gives its HTTP status (0 when none came). */
	public static int submitFeedback(String email, String name, String message, String appTitle, String versionName) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("email", email);
		fields.put("name", name);
		fields.put("message", message);
		fields.put("title", appTitle);
		fields.put("version", versionName);
		return new HttpRunner(HttpRunner.address("feedbackURL"), fields, null, 0).runAndWait();
	}
}
