// Stand-in for the studio's newsletter/feedback server (not part of the framework): it answers the
// posts of com.welronix.net on this machine. Needs only the JDK:
//   java stubs/com/welronix/net/server/FeedbackServer.java PORT [FILE]
package com.welronix.net.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Takes form posts at /newsletter (field email) and /feedback (fields email, name, message, title,
 * version). Every address signed up and every feedback received is kept, one line each, in a file
 * ("signup EMAIL" or "feedback FORM", URL-encoded), which is read back when the server starts, so
 * an address stays signed up across runs.
 */
public class FeedbackServer {
	static final String ALREADY = "Hi, you've already signed up with this e-mail address";
	static final String[] FEEDBACK_FIELDS = { "email", "name", "message", "title", "version" };

	private final HttpServer http;
	private final Path file;
	private final Set<String> subscribers = new LinkedHashSet<String>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	private FeedbackServer(int port, Path file) throws IOException {
		this.file = file;
		if (Files.exists(file))
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (line.startsWith("signup "))
					subscribers.add(decode(line.substring(7)));
				else if (line.startsWith("feedback "))
					feedback.add(parse(line.substring(9)));
			}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/newsletter", this::newsletter);
		http.createContext("/feedback", this::feedback);
		http.start();
	}

	/** Starts serving on the port, keeping what it takes in the file; stop() ends it. */
	public static FeedbackServer start(int port, Path file) throws IOException {
		return new FeedbackServer(port, file);
	}

	public void stop() { http.stop(0); }

	public Path file() { return file; }

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java FeedbackServer.java PORT [FILE]");
			System.exit(2);
		}
		Path f = args.length > 1 ? Paths.get(args[1]) : Paths.get(System.getProperty("java.io.tmpdir"), "feedback-server.txt");
		start(Integer.parseInt(args[0]), f);
		System.out.println("Newsletter and feedback server on port " + args[0] + ", keeping " + f.toAbsolutePath());
	}

	private synchronized void newsletter(HttpExchange x) throws IOException {
		Map<String, String> form = readForm(x);
		if (form == null)
			return;
		String email = form.get("email");
		if (email == null || email.trim().isEmpty()) {
			reply(x, 400, "No e-mail address was given.");
			return;
		}
		String key = email.trim().toLowerCase(Locale.ROOT);
		if (subscribers.contains(key)) {
			reply(x, 200, ALREADY + " (" + key + ").");
			return;
		}
		keep("signup " + encode(key));
		subscribers.add(key);
		reply(x, 200, "Thanks: " + key + " is signed up; a confirmation is on its way.");
	}

	private synchronized void feedback(HttpExchange x) throws IOException {
		Map<String, String> form = readForm(x);
		if (form == null)
			return;
		List<String> missing = new ArrayList<String>();
		for (String field : FEEDBACK_FIELDS) {
			String v = form.get(field);
			// The version may be empty (the app may not know it); the rest must hold something.
			if (v == null || (!field.equals("version") && v.trim().isEmpty()))
				missing.add(field);
		}
		if (!missing.isEmpty()) {
			reply(x, 400, "Missing: " + String.join(", ", missing));
			return;
		}
		Map<String, String> entry = new LinkedHashMap<String, String>();
		StringBuilder line = new StringBuilder();
		for (String field : FEEDBACK_FIELDS) {
			entry.put(field, form.get(field));
			line.append(line.length() == 0 ? "" : "&").append(field).append('=').append(encode(form.get(field)));
		}
		keep("feedback " + line);
		feedback.add(entry);
		reply(x, 200, "Thank you, " + entry.get("name") + ": feedback number " + feedback.size() + " received.");
	}

	/** The signed-up addresses, as kept. */
	public synchronized List<String> subscribers() { return new ArrayList<String>(subscribers); }

	/** The feedback received, field by field, oldest first. */
	public synchronized List<Map<String, String>> feedback() { return Collections.unmodifiableList(new ArrayList<Map<String, String>>(feedback)); }

	private void keep(String line) throws IOException {
		Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** The posted form, or null (after answering 405 or 400) when it is not a POST or not readable. */
	private static Map<String, String> readForm(HttpExchange x) throws IOException {
		if (!"POST".equals(x.getRequestMethod())) {
			reply(x, 405, "Post a form here.");
			return null;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = x.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
		}
		try {
			return parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			reply(x, 400, "The form could not be read: " + e.getMessage());
			return null;
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return fields;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange x, int status, String text) throws IOException {
		byte[] page = ("<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		x.sendResponseHeaders(status, page.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(page);
		}
	}
}
