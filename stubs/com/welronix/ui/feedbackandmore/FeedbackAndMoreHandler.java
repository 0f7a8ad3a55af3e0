// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.feedbackandmore;

public class FeedbackAndMoreHandler {
	/** Opens an address in the host's browser. */
	public interface BrowserInvoker {
		void gotoURL(String url);
	}
}
