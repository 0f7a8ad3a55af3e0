// Stand-in for the analytics service: each call writes a line to the host's log and nothing is sent.
package com.welronix.system;

import java.util.Map;

import android.util.Log;

public class FlurryInterface {
	static final String TAG = "FlurryInterface";

	public static void startFlurry(String apiKey) { Log.i(TAG, "start " + apiKey); }

	public static void destroyFlurry() { Log.i(TAG, "stop"); }

	public static void logFlurryEvent(String event, Map<String, String> params) { Log.i(TAG, "event " + event); }
}
