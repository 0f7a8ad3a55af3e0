// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;

/**
 * An HTTP form post run off the game thread. When it ends, unless cancelled, the listener hears
 * the status on the game thread. The server addresses come from assets/server.properties.
 */
public class HttpRunner {
	static final int TIMEOUT_MS = 10000;
	private final String url, form;
	private final HttpRunnerListener listener;
	private final int tag;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private String response;
	private int status;

	HttpRunner(String url, Map<String, String> fields, HttpRunnerListener listener, int tag) {
		this.url = url;
		this.listener = listener;
		this.tag = tag;
		StringBuilder f = new StringBuilder();
		try {
			for (Map.Entry<String, String> kv : fields.entrySet())
				f.append(f.length() == 0 ? "" : "&").append(kv.getKey()).append('=')
						.append(URLEncoder.encode(kv.getValue() == null ? "" : kv.getValue(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		form = f.toString();
	}

	/** The address named by key in the shipped server settings. */
	static String address(String key) {
		Properties p = new Properties();
		try (InputStream in = ConcreteApplication.getConcreteApplication().getAssets().open("server.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("No server settings", e);
		}
		return p.getProperty(key);
	}

	/** Runs the request on its own thread. */
	HttpRunner start() {
		new Thread(new Runnable() {
			public void run() {
				execute();
				if (!cancelled && listener != null)
					Director.runOnMainThread(new Runnable() {
						public void run() {
							if (!cancelled)
								listener.httpFinished(HttpRunner.this, tag, status);
						}
					});
			}
		}, "HttpRunner").start();
		return this;
	}

	/** Runs the request on its own thread and waits for it; gives the status. */
	int runAndWait() {
		Thread t = new Thread(this::execute, "HttpRunner");
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return status;
	}

	private void execute() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			connection = c;
			c.setConnectTimeout(TIMEOUT_MS);
			c.setReadTimeout(TIMEOUT_MS);
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream s = in) {
					byte[] buf = new byte[4096];
					for (int n; (n = s.read(buf)) > 0;)
						body.write(buf, 0, n);
				}
			}
			response = body.toString("UTF-8");
		} catch (IOException | RuntimeException e) {
			// Whatever went wrong, the listener still hears (status 0) and the wait dialog ends.
			status = 0;
			response = null;
		}
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
	}

	/** The body of the answer, or null when none came. */
	public String getResponseAsText() { return response; }
}
