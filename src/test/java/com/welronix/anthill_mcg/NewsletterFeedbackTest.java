/*
 * Walks the About page's dialog flows in a launched game, pressing each AlertDialog's buttons,
 * list items and text field and reading the newest dialog's text after every step. A
 * FeedbackServer is started on a fresh temporary file before each test and stopped after it; a
 * test may stop it early to reach the error path. Each press runs the game 0.1 s so the next
 * dialog can appear, and awaitChange polls while a request runs off the main thread. The last test
 * calls the address and text checks and the submit call directly, without dialogs.
 */
package com.welronix.anthill_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welronix.net.Feedback;
import com.welronix.net.Validation;
import com.welronix.net.server.FeedbackServer;
import com.welronix.system.Preferences;

/**
 * Newsletter sign-up and feedback from the About page (info button, feedback button, "Feedback &
 * More"), answered by the server stand-in on the port the shipped settings name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class NewsletterFeedbackTest {
	/**
	 * Several steps lead back to this prompt, so the tests compare against it again and again.
	 */
	static final String ASK_EMAIL = "Please enter your email address";
	/**
	 * OK is the positive button (Yes or OK), BACK the negative one, which ends a question or steps
	 * back one prompt.
	 */
	static final int OK = DialogInterface.BUTTON_POSITIVE, BACK = DialogInterface.BUTTON_NEGATIVE;
	Host host;
	FeedbackServer server;
	/**
	 * The file the server writes to; the feedback test reads it back, and it is deleted after each
	 * test.
	 */
	Path file;

	@Before
	public void startServer() throws Exception {
		// A fresh file per test keeps one test's entries out of the next one's checks.
		file = Files.createTempFile("feedback-server", ".txt");
		server = FeedbackServer.start(8642, file);
	}

	@After
	public void stopServer() throws Exception {
		// Stops the server before the file it writes to is deleted.
		stopServerNow();
		Files.deleteIfExists(file);
	}

	void stopServerNow() {
		// The null check makes a second call harmless, as when a test stopped the server and the
		// @After calls again.
		if (server != null)
			server.stop();
		server = null;
	}

	/**
	 * Robolectric keeps the most recently shown AlertDialog, so every helper works on the newest
	 * dialog, even one already dismissed.
	 */
	static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	/** The showing dialog's message (its title for a list). */
	static String text() {
		ShadowAlertDialog d = shadowOf(dialog());
		// Fails rather than reading a dismissed dialog, so each text check also proves that the
		// flow left a dialog open.
		assertTrue("a dialog is showing", dialog().isShowing());
		CharSequence m = d.getMessage();
		// A list dialog such as "Feedback & More" has no message, so a null or empty message falls
		// back to the title.
		return String.valueOf(m != null && m.length() > 0 ? m : d.getTitle());
	}

	/**
	 * The text field is the dialog's custom view; the cast fails if the newest dialog has none.
	 */
	static EditText field() { return (EditText) shadowOf(dialog()).getView(); }

	void press(int button) {
		dialog().getButton(button).performClick();
		// The 0.1 s of game time lets the main looper show the next dialog before the caller reads
		// it.
		host.run(0.1);
	}

	void enter(String typed, int button) {
		field().setText(typed);
		press(button);
	}

	/** Runs the game until the showing dialog says something else (the request runs on another thread). */
	void awaitChange(String from) throws InterruptedException {
		// Up to 100 rounds of 0.1 s game time plus 50 ms of real sleep, about 5 s of wall clock;
		// the sleep gives the request thread real time to answer. On timeout it returns quietly
		// and leaves the next assertion to fail.
		for (int i = 0; i < 100 && text().equals(from); i++) {
			host.run(0.1);
			Thread.sleep(50);
		}
	}

	void launchToAbout() {
		host = new Host();
		// 15 s of game time carries the game past its splash, after which the Anthill scene is
		// there.
		host.run(15);
		assertNotNull("past the splash", host.anthill());
		// Centre of the info button: 440 + 36/2 = 458 and 4 + 24/2 = 16.
		host.tap(458, 16); // info button (infoHudPos 440,4; 36x24)
		host.run(0.5);
	}

	/** Feedback button on the About page, then an item of "Feedback & More". */
	void feedbackAndMore(int item) {
		// Centre of the feedback button: 74 + 68/2 = 108 and 284 + 22/2 = 295.
		host.tap(108, 295); // app.About.feedbackPos 74,284; 68x22
		host.run(0.1);
		assertEquals("Feedback & More", text());
		// Index into the list: the tests use 1 for feedback and 3 for the newsletter.
		shadowOf(dialog()).clickOnItem(item);
		host.run(0.1);
	}

	@Test
	public void newsletterSignUp() throws Exception {
		launchToAbout();
		feedbackAndMore(3);
		assertTrue(text().startsWith("Sign up to recieve"));
		AlertDialog question = dialog();
		press(BACK); // No
		host.run(0.5);
		// No new dialog came after No, so the newest dialog is still the question, now dismissed.
		assertSame("No ends the flow", question, dialog());
		assertFalse(question.isShowing());

		feedbackAndMore(3);
		press(OK); // Yes
		assertEquals(ASK_EMAIL, text());
		// An empty address is refused, and OK on that message returns to the address prompt.
		enter("", OK);
		assertEquals("Your email address is required.", text());
		press(OK);
		assertEquals(ASK_EMAIL, text());
		// "ant@hill" has no dot in its domain and is refused; OK then returns to the prompt with
		// the typed text kept.
		enter("ant@hill", OK);
		assertEquals("Please make sure your email is valid.", text());
		press(OK);
		assertEquals("ant@hill", field().getText().toString());
		enter("ant@hill.example", OK);
		// The address is saved in preferences once it passes the check, before the server has
		// answered.
		assertEquals("ant@hill.example", Preferences.getSharedPreferences().getString("savedEmail"));
		// The request runs on another thread, so the wait message shows until the reply comes.
		awaitChange("Please wait while we process your request.");
		assertEquals("Please check your email for a confirmation to finish signing up.", text());
		// The server now holds the address, so the next sign-up with it gets the "already signed
		// up" answer.
		assertTrue(server.subscribers().contains("ant@hill.example"));
		press(OK);

		feedbackAndMore(3);
		press(OK);
		// The saved address fills the field on the next run.
		assertEquals("ant@hill.example", field().getText().toString());
		press(OK);
		awaitChange("Please wait while we process your request.");
		assertEquals("You've already signed up for the newsletter with this email.", text());
		press(OK);

		// With the server stopped the request fails, and the error leads back to the address
		// prompt.
		stopServerNow();
		feedbackAndMore(3);
		press(OK);
		press(OK);
		awaitChange("Please wait while we process your request.");
		assertTrue(text().startsWith("An error occurred while processing your request."));
		press(OK);
		assertEquals(ASK_EMAIL, text());
	}

	@Test
	public void feedback() throws Exception {
		launchToAbout();
		feedbackAndMore(1);
		// Item 1 opens the feedback flow, which first shows a notice about the address.
		assertEquals("Your email will not be used for any purpose other than to respond to your feedback.", text());
		press(OK);
		// A lone space counts as no address, as an empty string does.
		enter(" ", OK);
		assertEquals("Your email address is required.", text());
		press(OK);
		enter("bee@hive.example", OK);
		assertEquals("Please enter your name", text());
		enter("", OK);
		assertEquals("Your name is required", text());
		press(OK);
		// BACK on the name prompt returns to the address prompt with both entries kept; OK then
		// steps forward with the name still filled in.
		enter("Bea", BACK);
		assertEquals(ASK_EMAIL, text());
		assertEquals("bee@hive.example", field().getText().toString());
		press(OK);
		assertEquals("Bea", field().getText().toString());
		press(OK);
		assertEquals("Please enter your feedback", text());
		// A lone newline counts as no feedback.
		enter("\n", OK);
		assertEquals("Your feedback is required", text());
		press(OK);
		// BACK on the feedback prompt returns to the name prompt, and the typed feedback is kept
		// for the next step forward.
		enter("More ants, please.", BACK);
		assertEquals("Please enter your name", text());
		press(OK);
		assertEquals("More ants, please.", field().getText().toString());
		press(OK);
		// Read right after the press, with no polling, unlike the newsletter reply.
		assertEquals("Thank you for submitting your feedback.", text());
		Map<String, String> got = server.feedback().get(0);
		// Joins the four fields the server recorded so one comparison checks them all.
		assertEquals("bee@hive.example|Bea|More ants, please.|Pocket Ants",
				got.get("email") + "|" + got.get("name") + "|" + got.get("message") + "|" + got.get("title"));
		// The file holds the form-encoded body, in which spaces become '+'.
		assertTrue("kept in the file", Files.readString(file).contains("More+ants"));
		press(OK);

		// The next run is prefilled with the saved address and name; with the server down the
		// error leads back to the address prompt, with the entries kept.
		stopServerNow();
		feedbackAndMore(1);
		press(OK);
		assertEquals("bee@hive.example", field().getText().toString());
		press(OK);
		assertEquals("Bea", field().getText().toString());
		press(OK);
		// Unlike the address and name, the feedback text is not filled in from the last run.
		assertEquals("", field().getText().toString());
		enter("Bigger hills.", OK);
		// Again read without polling, unlike the newsletter's error.
		assertTrue(text().startsWith("An error occurred while processing your feedback."));
		press(OK);
		assertEquals(ASK_EMAIL, text());
		// Two OKs step past the kept address and name to the feedback prompt, which keeps the text
		// that failed to send.
		press(OK);
		press(OK);
		assertEquals("Bigger hills.", field().getText().toString());
	}

	@Test
	public void addressChecksAndIncompleteFeedback() {
		// One broken address per entry: null, empty, no '@', no dot in the domain, trailing dot,
		// empty local part, two '@', domain starting with a dot, empty label, and a space.
		for (String bad : new String[] { null, "", "ant", "ant@hill", "ant@hill.", "@hill.example", "ant@@hill.example",
				"ant@.example", "ant@hill..example", "an t@hill.example" })
			assertFalse(bad, Validation.checkEmail(bad));
		// Dots and '+' in the local part and several domain labels pass.
		assertTrue(Validation.checkEmail("a.n+t@mound.hill.example"));
		assertFalse(Validation.checkString(null));
		// Whitespace alone counts as empty, while spaces around other text are allowed.
		assertFalse(Validation.checkString(" \t\n"));
		assertTrue(Validation.checkString(" x "));

		// The app is launched first; the calls below then reach the running server directly, with
		// no dialogs.
		host = new Host();
		// A blank name or a null title gets status 400, and the empty list shows that nothing was
		// recorded.
		assertEquals(400, Feedback.submitFeedback("bee@hive.example", " ", "Hello", "Pocket Ants", "1.0"));
		assertEquals(400, Feedback.submitFeedback("bee@hive.example", "Bea", "Hello", null, "1.0"));
		assertEquals(0, server.feedback().size());
		// A null version is still accepted with status 200.
		assertEquals(200, Feedback.submitFeedback("bee@hive.example", "Bea", "Hello", "Pocket Ants", null));
	}
}
