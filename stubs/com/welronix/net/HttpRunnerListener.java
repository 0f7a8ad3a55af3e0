// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.net;

public interface HttpRunnerListener {
	/** The request ended with this HTTP status (0 when no answer came). */
	boolean httpFinished(HttpRunner runner, int tag, int status);

	void httpProgress(int tag, int counter);
}
