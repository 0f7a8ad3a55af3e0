/*
 * Checks work that spans launches: settings and statistics kept across a relaunch, the
 * first-launch device profile, sound loading and streams, and the placement of controls. Each test
 * builds a Host and runs the game past its splash, reaching private fields through Host.get; leave
 * finishes and destroys the activity before a second Host is built in the same process, so what
 * the game saved is there for the next launch. Sound checks read Robolectric's SoundPool shadow.
 */
package com.welronix.anthill_mcg;

import static com.welronix.anthill_mcg.Host.get;
import static com.welronix.anthill_mcg.Host.sceneRect;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import com.welronix.anthill_mcg.items.tool.Lightning;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.util.Rect;

/** Settings, first launch, sound and layout, each run from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SystemJobsTest {
	/**
	 * Names of static counters in Achievements, in the order of the calls that bump them below;
	 * each must be above 0 and come back unchanged after a relaunch.
	 */
	static final String[] STATS = { "antsDied", "antsBurned", "antsFrozen", "antsZapped", "rocks", "strawberries", "lasers", "explosions", "races" };

	@Test
	public void settingsAndStatisticsComeBackAfterRelaunch() {
		Host h = new Host();
		h.run(15);
		Anthill a = h.anthill();
		View meter = get(a, "antometer");
		a.openAntOMeter(); // what a tap on its tab calls
		h.run(0.5);
		// Holding plus 0.2 s lifts the ant maximum above 10; two taps on moreRed bring the red
		// share to 0.2 and one on moreAgg puts red aggressiveness at 1/3 + 0.1, about 0.4333.
		hold(h, get(meter, "plus"), 0.2);
		h.tapOn(get(meter, "moreRed"));
		h.tapOn(get(meter, "moreRed"));
		h.tapOn(get(meter, "moreAgg"));
		// The 1e-4 tolerance allows for float rounding in the meter's steps.
		assertTrue(a.maxAnts() > 10);
		assertEquals(0.2f, a.percentMaxRedAnts(), 1e-4);
		assertEquals(0.1f, a.blackAggressiveness, 1e-4);
		assertEquals(1f / 3 + 0.1f, a.redAggressiveness, 1e-4);
		// Bumps each statistic once directly instead of playing for it.
		Achievements.killAnt(); Achievements.burned(); Achievements.freeze(); Achievements.zap();
		Achievements.rock(); Achievements.strawberry(); Achievements.laserCounter(1); Achievements.explosion();
		Achievements.raceOver();
		int[] stats = new int[STATS.length];
		// Each value is stored while it is checked, for the comparison after the relaunch.
		for (int i = 0; i < STATS.length; i++)
			assertTrue(STATS[i], (stats[i] = get(Achievements.class, STATS[i])) > 0);

		// The second Host is a fresh launch in the same process, reading back what the first
		// saved.
		leave(h);
		Host h2 = new Host();
		h2.run(2);
		Anthill b = h2.anthill();
		// Exact equality, with a delta of 0 for floats: values come back as they were saved.
		assertEquals(a.maxAnts(), b.maxAnts());
		assertEquals(a.percentMaxRedAnts(), b.percentMaxRedAnts(), 0);
		assertEquals(a.blackAggressiveness, b.blackAggressiveness, 0);
		assertEquals(a.redAggressiveness, b.redAggressiveness, 0);
		for (int i = 0; i < STATS.length; i++)
			assertEquals(STATS[i], stats[i], (int) get(Achievements.class, STATS[i]));
	}

	@Test
	public void firstLaunchProfilesOnceAndSetsTheAntMaximum() {
		Host h = new Host();
		h.run(15);
		SharedPreferences sp = h.app.getSharedPreferences("preferences", 0);
		// The first launch marks itself and profiles the device once.
		assertTrue(sp.getBoolean("firstLaunch", false));
		assertTrue(sp.contains("isFastDevice"));
		boolean fast = sp.getBoolean("isFastDevice", false);
		// A fast device gets a maximum of 180 ants, any other 50.
		assertEquals(fast ? 180 : 50, Anthill.getMaxAnts());
		leave(h);
		// Flipping the saved flag before the next launch shows that the flag is read rather than
		// measured again: the ceiling then follows the flipped value.
		sp.edit().putBoolean("isFastDevice", !fast).commit(); // a later launch must not profile again
		h = new Host();
		h.run(15);
		assertEquals(!fast, sp.getBoolean("isFastDevice", fast));
		View meter = get(h.anthill(), "antometer");
		h.anthill().openAntOMeter();
		h.run(0.5);
		// Holding plus for 2 s reaches the ceiling: 50 when the first launch was fast, 180
		// otherwise.
		hold(h, get(meter, "plus"), 2);
		assertEquals(fast ? 50 : 180, h.anthill().maxAnts());
	}

	@Test
	public void soundsLoadAndToolSoundsFollowTheTools() throws Exception {
		Host h = new Host();
		h.run(15);
		Anthill a = h.anthill();
		// After 15 s every clip in soundFiles has its loaded flag set.
		for (int i = 0; i < Anthill.AnthillSoundCount; i++)
			assertTrue(Anthill.soundFiles[i], (boolean) get(Sound.getSoundNamed(Anthill.soundFiles[i]), "loaded"));
		// The pool is a static field of the nested Sound$SoundEffect class; its shadow records
		// every play with its resource and loop count.
		ShadowSoundPool pool = Shadow.extract((SoundPool) get(Class.forName("com.welronix.anthill_mcg.utility.Sound$SoundEffect"), "pool"));

		h.tapOn(get(a, "scrollRightButton"));
		h.run(0.5);
		h.tapOn(get(a, "flamethrowerButton"));
		h.run(0.2);
		Sound flame = Sound.getSoundNamed("flamethrower.ogg");
		// The flame sound plays while the finger is down and stops when it lifts.
		h.touch(MotionEvent.ACTION_DOWN, 300, 60);
		assertTrue(flame.isPlaying());
		// A loop count of -1 makes SoundPool repeat the clip until it is stopped.
		assertEquals(-1, last(pool.getResourcePlaybacks(R.raw.flamethrower)).loop);
		h.touch(MotionEvent.ACTION_UP, 300, 60);
		assertFalse(flame.isPlaying());

		h.tapOn(get(a, "laserButton"));
		h.run(0.2);
		Sound loop = Sound.getSoundNamed("laserloop.ogg");
		// A tap with the laser tool places a laser and starts its loop.
		h.tap(300, 60);
		assertTrue(loop.isPlaying());
		assertEquals(-1, last(pool.getResourcePlaybacks(R.raw.laserloop)).loop);
		// another clip (the storm button's click) plays on a stream of its own: the loop keeps
		// its stream and stops with its laser
		h.tapOn(get(a, "stormButton"));
		h.run(0.2);
		// The click went to the pool while the loop went on playing.
		assertTrue(pool.wasResourcePlayed(R.raw.button_click_mini));
		assertTrue(loop.isPlaying());
		h.run(35); // a laser lives 1000 frames
		assertTrue(((Vector) get(a, "lasers")).isEmpty());
		assertFalse(loop.isPlaying());

		// Counting from here ignores thunders recorded by earlier launches in this process.
		int before = thunders(pool); // the pool lives as long as the process
		for (int i = 0; i < 8; i++) {
			// Eight strikes one second apart, at x = 100 to 310.
			h.tap(100 + 30 * i, 120);
			h.run(1);
		}
		assertEquals(before + 2, thunders(pool)); // at most twice in 15 s
		// 8 s more opens a new window, so the next strike thunders.
		h.run(8);
		h.tap(300, 120);
		h.tap(300, 160); // during the bolt's flicker: no second bolt, and no thunder
		h.run(0.1);
		// find walks the scene tree; a single Lightning node shows that the second tap made no
		// bolt.
		assertEquals(1, Host.find(a, Lightning.class).size());
		assertEquals(before + 3, thunders(pool));
		h.run(0.2);
		// 0.2 s later the flicker is over, and a strike sounds again.
		h.tap(300, 160);
		assertEquals(before + 4, thunders(pool)); // the next window
		leave(h);
		h = new Host();
		h.run(15);
		// after a relaunch, pausing the activity pauses the held glass's loop, and resuming plays it
		Sound glass = Sound.getSoundNamed("glass_burning2.ogg");
		// Holding the touch for 0.2 s starts the glass loop.
		h.touch(MotionEvent.ACTION_DOWN, 300, 200);
		h.run(0.2);
		assertTrue(glass.isPlaying());
		// Pause stops the loop and resume starts it again while the finger is still down.
		h.controller.pause();
		assertFalse(glass.isPlaying());
		h.controller.resume();
		assertTrue(glass.isPlaying());
		h.touch(MotionEvent.ACTION_UP, 300, 200);
		h.tapOn(get(h.anthill(), "stormButton"));
		h.run(0.2);
		h.tap(300, 120);
		// The shadow's record runs on across launches, so the count continues from before + 4.
		assertEquals(before + 5, thunders(pool)); // a new launch starts a fresh count
	}

	static int thunders(ShadowSoundPool pool) {
		// Every recorded play of the lightning clip over the pool's life.
		return pool.getResourcePlaybacks(R.raw.lightning).size();
	}

	@Test
	public void layoutPlacesEveryControlOnScreen() {
		Host h = new Host();
		h.run(15);
		Anthill a = h.anthill();
		a.openAntOMeter();
		// Opening the meter and the hill tools shows their controls, so they are part of the
		// on-screen check.
		h.tapOn(get(a, "hillButton"));
		h.run(1);
		assertTrue(((View) get(a, "redAnthillButton")).isVisible() && ((View) get(get(a, "antometer"), "plus")).isVisible());
		assertOnScreen(a);
		// The rock tool brings out the race button, checked again with it showing.
		h.tapOn(get(a, "rockButton"));
		h.run(1);
		assertTrue(((View) get(a, "raceButton")).isVisible());
		assertOnScreen(a);
		h.tapOn(get(a, "scrollRightButton"));
		h.run(0.5);
		h.tapOn(get(a, "laserButton"));
		h.run(1.5);
		assertTrue(((View) get(a, "raceButton")).isVisible() && ((View) get(a, "spiderButton")).isVisible());
		assertOnScreen(a);

		h.tapOn(get(a, "aboutButton"));
		h.run(0.2);
		// The About scene is the newest in the Director's scene list.
		View about = last((Vector<View>) get(Director.class, "scenes"));
		assertOnScreen(about);
		View ok = get(about, "okButton");
		// For a button 80 wide: (480 - 80) / 2 = 200.
		assertEquals((480 - ok.getWidth()) / 2, ok.getX()); // a full build centres OK
		MenuView window = get(about, "menuView");
		Menu menu = (Menu) window.getChildrenNodes().elementAt(0);
		// How far the menu can scroll up: 0 if it fits, else window height minus menu height, e.g.
		// 200 - 300 = -100.
		float lowest = Math.min(0, window.getHeightf() - menu.getHeightf());
		for (Object o : menu.getChildrenNodes()) {
			Rect r = ((View) o).getRect(); // inside the window at the top or the end of the scroll
			// With lowest = -100, an item at y = 250 and 40 high ends below a 200-high window, but
			// 250 - 100 >= 0, so it shows at the end of the scroll.
			boolean seen = r.getXf() >= 0 && r.getXf() + r.getWidthf() <= 480 && r.getHeightf() <= window.getHeightf()
					&& r.getYf() >= 0 && r.getYf() + r.getHeightf() <= menu.getHeightf()
					&& (r.getYf() + r.getHeightf() <= window.getHeightf() || r.getYf() + lowest >= 0);
			assertTrue(o + " " + r, seen);
		}
	}

	// ---- helpers

	static void assertOnScreen(View root) {
		// Walks the tree below root, checking controls in scene coordinates against the 480x320
		// screen.
		for (Object o : root.getChildrenNodes()) {
			View v = (View) o;
			// Hidden nodes and game items, whose classes lie in an ".items." package, are skipped.
			if (!v.isVisible() || o.getClass().getName().contains(".items."))
				continue;
			// Buttons and gauges are checked whole and not descended into; MenuView subtrees
			// scroll and are checked by the About test instead.
			if (v instanceof com.welronix.ui.control.Button || v instanceof com.welronix.ui.control.Gauge) {
				Rect r = sceneRect(v);
				assertTrue(v.getClass().getSimpleName() + " " + v.tag + " at " + r, r.getXf() >= 0 && r.getYf() >= 0
						&& r.getXf() + r.getWidthf() <= 480 && r.getYf() + r.getHeightf() <= 320);
			} else if (!(v instanceof MenuView))
				assertOnScreen(v);
		}
	}

	static void hold(Host h, View v, double seconds) {
		Rect r = sceneRect(v);
		// Presses the node's centre, keeps it down for the given game time, then lifts at the same
		// point.
		h.touch(MotionEvent.ACTION_DOWN, r.getXf() + r.getWidthf() / 2, r.getYf() + r.getHeightf() / 2);
		h.run(seconds);
		h.touch(MotionEvent.ACTION_UP, r.getXf() + r.getWidthf() / 2, r.getYf() + r.getHeightf() / 2);
	}

	/** The player leaves the game: the activity finishes and is destroyed (the shutdown hooks run). */
	static void leave(Host h) {
		// Finish, then pause, stop and destroy: the lifecycle a player's leaving runs.
		h.app.finish();
		h.controller.pause().stop().destroy();
	}

	/**
	 * Newest element of the list; throws on an empty list.
	 */
	static <T> T last(List<T> list) { return list.get(list.size() - 1); }

}
