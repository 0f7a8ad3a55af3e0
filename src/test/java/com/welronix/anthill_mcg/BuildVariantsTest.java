/*
 * Runs the game under Robolectric once per build name and checks what each build changes. Each
 * test writes build.properties into the test class output before it creates its Host, and the file
 * is deleted after every test. The checks cover which features the demo locks behind an alert, the
 * buy-now bar and the address it opens, whether statistics are loaded or saved, and which
 * analytics lines are logged. Game time advances through Host.run, views are tapped through
 * Host.tapOn, and private state is read and set by field name with Host.get and Host.set.
 */
package com.welronix.anthill_mcg;

import static com.welronix.anthill_mcg.Host.get;
import static com.welronix.anthill_mcg.Host.set;
import static com.welronix.anthill_mcg.SystemJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.util.Point;

/**
 * The demo, demobuynow and mcg builds. Each test supplies the build data that
 * -Dbuildname writes, as build.properties ahead of the shipped one on the class path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BuildVariantsTest {
	/**
	 * This file is written by build before each launch and removed by shippedBuild after each
	 * test, so no test sees a build name left behind by an earlier one.
	 */
	static final File BUILD = new File("target/test-classes/build.properties");
	static final String NOT_IN_DEMO = "Feature not enabled for this demo";

	/**
	 * Overwrites the file with a single buildname line. It must run before new Host(), so that the
	 * launch reads this name.
	 */
	static void build(String name) throws IOException {
		try (FileWriter w = new FileWriter(BUILD)) {
			w.write("buildname=" + name + "\n");
		}
	}

	/**
	 * JUnit runs this after every test, including a failing one.
	 */
	@After
	public void shippedBuild() {
		BUILD.delete();
	}

	@Test
	public void demoBuildLocksFeatures() throws IOException {
		build("demo");
		// Seeds the saved statistics at 7. The demo must neither load them (rocks reads 0 in game)
		// nor overwrite them on leaving (both still read 7 at the end).
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
		sp.edit().putInt("rocks", 7).putInt("antsDied", 7).commit();
		Host h = new Host();
		// 1.7 seconds is past the splash scene, and the game's splash mine is still on screen.
		h.run(1.7);
		Anthill a = h.anthill();
		assertEquals(0, (int) get(Achievements.class, "rocks")); // statistics are not loaded
		View mine = get(Anthill.class, "splashMine");
		// 240,160 is the centre of the 480x320 landscape screen that the config qualifiers give.
		assertEquals(Point.makePoint(240, 160), mine.getPosition());
		// Ant 16 of the game's ants vector must get closer to the centre over 3 seconds.
		Ant runner = (Ant) ((Vector) get(a, "ants")).elementAt(16);
		float d0 = distanceToCentre(runner);
		h.run(3);
		assertTrue(distanceToCentre(runner) < d0);
		// Polls in half-second steps, at most 60 of them (30 seconds of game time), until the
		// splashMine field is cleared.
		for (int i = 0; i < 60 && get(Anthill.class, "splashMine") != null; i++)
			h.run(0.5);
		assertTrue((boolean) get(a, "splashComplete"));
		assertTrue(logged("start FLURRY_DEMO_API_KEY"));

		Button buy = get(a, "buyNowButton");
		int bar = buy.getHeight();
		assertTrue(buy.isVisible() && bar > 0);
		// The buy bar takes the bottom of the screen. The bar itself, the HUD layer and the
		// antometer therefore each sit bar pixels above 320, 236 and 50.
		assertEquals(320 - bar, buy.getY());
		assertEquals(236 - bar, ((View) get(a, "hud_layer")).getY());
		assertEquals(50 - bar, ((View) get(a, "antometer")).getY());
		h.tapOn(buy);
		assertNull(shadowOf(h.app).getNextStartedActivity()); // no buy address in plain demo

		View meter = get(a, "antometer");
		a.openAntOMeter();
		h.run(0.5);
		// hold comes from SystemJobsTest and keeps + pressed for 2 seconds. The demo stops the
		// count at half of getMaxAnts and says so in an alert.
		hold(h, get(meter, "plus"), 2);
		assertEquals(Anthill.getMaxAnts() / 2, a.maxAnts());
		assertAlert("Maximum number of ants is limited to half in this demo.");

		// Each locked tool raises the demo alert. The scroll button only moves the HUD, so it gets
		// no alert check, and scrolling right comes before the second page's tools are tapped.
		for (String tool : new String[] { "magnetButton", "stormButton", "firecrackerButton", "scrollRightButton",
				"laserButton", "freezeButton", "fanButton", "flamethrowerButton", "spiderButton" }) {
			h.tapOn(get(a, tool));
			h.run(0.5);
			if (!tool.startsWith("scroll"))
				assertAlert(NOT_IN_DEMO);
		}
		// None of the refused taps changed the action, so burn is still current.
		assertEquals(Anthill.AnthillBurnAnts, (int) get(a, "currentAction"));
		h.tapOn(get(a, "scrollLeftButton"));
		h.run(0.5);
		h.tapOn(get(a, "mineButton"));
		h.tapOn(get(a, "raceButton"));
		assertAlert(NOT_IN_DEMO);
		// race is called directly with each of these tools set as the current action, and each
		// call must raise the same alert.
		for (int tool : new int[] { Anthill.AnthillFreezeAnt, Anthill.AnthillUseFlamethrower, Anthill.AnthillShineLaser }) {
			set(a, "currentAction", tool);
			a.race();
			assertAlert(NOT_IN_DEMO);
		}
		h.tapOn(get(a, "rockButton"));
		h.tapOn(get(a, "raceButton"));
		assertTrue(((Button) get(a, "raceButton")).isSelected()); // the rock race is open in the demo

		// Counts one more rock in memory. After leave, the stored values still read 7, so the demo
		// build saved nothing.
		Achievements.rock();
		leave(h);
		assertEquals(7, sp.getInt("rocks", 0)); // and not saved
		assertEquals(7, sp.getInt("antsDied", 0));
	}

	@Test
	public void demoBuyNowOpensTheBuyAddress() throws IOException {
		// Same splash wait as the demo test, then the buy bar must start a view intent and log
		// both the start line and the click.
		build("demobuynow");
		Host h = new Host();
		h.run(1.7);
		for (int i = 0; i < 60 && get(Anthill.class, "splashMine") != null; i++)
			h.run(0.5);
		h.tapOn(get(h.anthill(), "buyNowButton"));
		Intent open = shadowOf(h.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.studio.example/redir/anthill_android_buynow.html", open.getDataString());
		assertTrue(logged("start FLURRY_DEMO_API_KEY"));
		assertTrue(logged("event User clicked Buy Now"));
	}

	@Test
	public void mcgAboutPageShowsMoreApps() throws IOException {
		build("mcg");
		Host h = new Host();
		// 15 seconds of game time is well past the splash, so the About button is live.
		h.run(15);
		assertTrue(logged("start FLURRY_FULL_API_KEY"));
		h.tapOn(get(h.anthill(), "aboutButton"));
		h.run(0.2);
		// last, from SystemJobsTest, takes the newest entry of the Director's scenes vector, which
		// here is the About page.
		View about = last((Vector<View>) get(Director.class, "scenes"));
		// okPos from the app.About dictionary of the default layout shows that the page took its
		// positions from the layout.
		Point okPos = Layout.getDefaultProperties().getChildDictionary("app.About", false).getPoint("okPos");
		assertEquals(okPos, ((View) get(about, "okButton")).getPosition());
		h.tapOn(get(about, "moreAppsButton"));
		assertEquals("http://www.studio.example/redir/allapps_android_mcg.html", shadowOf(h.app).getNextStartedActivity().getDataString());

		h.tapOn(get(about, "feedbackButton"));
		assertTrue(logged("event F&M: User clicked Feedback"));
		// Item 2 must log the review event and open the full build's review page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Write a Review
		h.run(0.1);
		assertTrue(logged("event F&M: User is reviewing our app"));
		assertEquals("http://www.studio.example/redir/anthill_android_full_review.html",
				shadowOf(h.app).getNextStartedActivity().getDataString());
		// Each social button logs its own event and starts a view intent. Their addresses are not
		// checked here.
		String[][] links = { { "twitterButton", "Twitter" }, { "facebookButton", "Facebook" } };
		for (String[] l : links) {
			h.tapOn(get(about, l[0]));
			assertTrue(logged("event F&M: User is going to " + l[1]));
			assertEquals(Intent.ACTION_VIEW, shadowOf(h.app).getNextStartedActivity().getAction());
		}
		h.tapOn(get(about, "forumButton"));
		assertTrue(logged("event F&M: User went to our forum."));
		assertEquals(Intent.ACTION_VIEW, shadowOf(h.app).getNextStartedActivity().getAction());
		leave(h);
		// Leaving the app logs the analytics stop line.
		assertTrue(logged("stop"));
	}

	/**
	 * Straight-line distance from a view's float position to the screen centre.
	 */
	static float distanceToCentre(View v) {
		return (float) Math.hypot(v.getXf() - 240, v.getYf() - 160);
	}

	/**
	 * The failure text is the dialog's own message. Dismissing the dialog makes isShowing false,
	 * so a later check cannot pass on this same dialog.
	 */
	static void assertAlert(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(String.valueOf(shadowOf(d).getMessage()), d.isShowing() && shadowOf(d).getMessage().toString().startsWith(message));
		d.dismiss();
	}

	/**
	 * True only if a line under that tag equals the message exactly. A line that merely starts
	 * with the message does not count.
	 */
	static boolean logged(String message) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FlurryInterface"))
			if (l.msg.equals(message))
				return true;
		return false;
	}

}
