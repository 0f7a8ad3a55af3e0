/*
 * Starts races from the HUD of a launched game with a seeded random generator, then checks the
 * result dialog against the game's state. race() taps a tool and the race button over it, notes
 * the start time and keeps the ants that were not shaken away; count, assertTimedWin and
 * assertKillingResult compare those ants and that time with the dialog's text. Timed races show
 * mm:ss.cc, checked against the looper clock, and killing races show the burnt ants per team.
 * Private team fields of Anthill are read by reflection.
 */
package com.welronix.anthill_mcg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.tool.Flamethrower;
import com.welronix.anthill_mcg.items.tool.Freezeray;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.Point;

/**
 * The races started from the race button over a tool, and their
 * result dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class RacesTest {
	Host host;
	Anthill a;
	/**
	 * Uptime at the race tap; Robolectric's clock moves only as the looper is idled, so
	 * differences from it are game time.
	 */
	long raceStart;
	/** The ants of the race: not shaken away by its start. */
	List<Ant> teams = new ArrayList<Ant>();

	/**
	 * The Anthill scene's layout; HUD taps are taken from it rather than from fixed screen points.
	 */
	static LayoutDictionary layout() {
		return Layout.getDefaultProperties().getChildDictionary("app.Anthill", false);
	}

	void start() {
		host = new Host();
		// With the generator seeded, ant placement and the races repeat from run to run, so counts
		// such as five a side hold.
		Util.rand = new java.util.Random(8);
		Util.seed = true;
		// 12 s of game time carries the game past the splash.
		host.run(12);
		a = host.anthill();
		assertNotNull("splash over", a);
	}

	/** Taps a HUD point by its layout key, on the first or the second (scrolled) page. */
	void hud(String key, boolean page2, int dx, int dy) {
		// The HUD base moves with the page: hudRightPos on the first page, hudLeftPos on the
		// scrolled one; the key's point is an offset from that base, and dx, dy aim inside the
		// button.
		Point hud = layout().getPoint(page2 ? "hudLeftPos" : "hudRightPos");
		Point b = layout().getPoint(key);
		host.tap(hud.getX() + b.getX() + dx, hud.getY() + b.getY() + dy);
	}

	/** Picks the tool and taps the race button over it. */
	void race(String toolKey, int tool, boolean page2) {
		hud(toolKey, page2, 20, 20);
		host.run(0.1);
		// Race button offsets are keyed by tool number, so AnthillSquashAnts selects the rock's
		// race button.
		hud("raceButtonOffset" + tool, page2, 24, 12);
		// Taken right at the tap so the measured time covers the whole race, which assertTimedWin
		// uses as the upper bound.
		raceStart = SystemClock.uptimeMillis();
		teams.clear();
		// Snapshot just after the tap: ants shaken away by the start are left out, so later counts
		// cover only the racers.
		for (Object o : a.ants)
			if (((Ant) o).state() != AntAction.Shaken)
				teams.add((Ant) o);
		host.run(0.1);
	}

	/**
	 * Reads a private field of the current scene, here a race's team items.
	 */
	Object field(String name) throws Exception {
		Field f = Anthill.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(a);
	}

	/**
	 * A negative state counts living ants, any state below Dead; otherwise only that exact state,
	 * so count(true, -1) gives the red racers still alive.
	 */
	int count(boolean red, int state) {
		int n = 0;
		for (Ant t : teams)
			if (t.red() == red && (state < 0 ? t.state() < AntAction.Dead : t.state() == state))
				n++;
		return n;
	}

	/** Runs until a new dialog shows, up to the given game time; gives its message. */
	String result(double seconds) {
		// The earlier dialog is remembered so a leftover one from a previous race is not taken as
		// this race's result.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Polls in 0.1 s steps of game time and fails once the given time has passed with no new
		// dialog.
		for (double t = 0; t < seconds; t += 0.1) {
			host.run(0.1);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != before)
				return shadowOf(d).getMessage().toString();
		}
		fail("no result in " + seconds + " s");
		return null;
	}

	/** A team race result: the winner and the race time in game time, to a frame. */
	void assertTimedWin(String msg, boolean redWon) {
		Matcher m = Pattern.compile("The (Red|Black) Team Wins!\n\nTime: (\\d\\d):(\\d\\d)\\.(\\d\\d)").matcher(msg);
		assertTrue(msg, m.matches());
		assertEquals(msg, redWon ? "Red" : "Black", m.group(1));
		// For "01:05.25": 1 * 60 + 5 + 25 / 100.0 = 65.25 s.
		double shown = Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(4)) / 100.0;
		double elapsed = (SystemClock.uptimeMillis() - raceStart) / 1000.0;
		// The shown time may not exceed the clock since the tap, and may trail it by less than
		// 0.15 s.
		assertTrue(msg + " after " + elapsed, shown <= elapsed && shown > elapsed - 0.15);
	}

	/** A killing race result: the team with more ants left wins, with the burnt ants counted. */
	void assertKillingResult(String msg) {
		// Teams left come from the whole scene, while burnt counts come from the racers snapshot.
		int red = a.redAntCount(), black = a.blackAntCount();
		// The substring(8) below drops "You got ", leaving e.g. "2 black and 1 red ants".
		String got = "You got " + count(false, AntAction.Burnt) + " black and " + count(true, AntAction.Burnt) + " red ants";
		// Equal counts give the all-dead line when both are 0 and a tie otherwise; unequal counts
		// name the larger team.
		if (red == black)
			assertEquals(red == 0 ? "They're Dead!  They're all dead!  You killed all " + got.substring(8) + "!"
					: "It's a Tie!\n\n" + got, msg);
		else
			assertEquals("The " + (red > black ? "Red" : "Black") + " Team Wins!\n\n" + got, msg);
	}

	@Test
	public void tugOfWarAndEatingContestEndWhenOneTeamsItemGoes() throws Exception {
		start();
		race("rockButtonPos", Anthill.AnthillSquashAnts, false);
		// With this seed five racers are alive on each side.
		assertEquals(5, count(true, -1));
		assertEquals(5, count(false, -1));
		// The two team items are held as objects; afterwards exactly one is gone, and the team
		// whose item is gone wins.
		Object red = field("redTeam"), black = field("blackTeam");
		assertEquals(2, a.rocks.size());
		String msg = result(180);
		// Comparing the two booleans with != means one rock is still there and the other is not.
		assertTrue(a.rocks.contains(red) != a.rocks.contains(black));
		assertTimedWin(msg, !a.rocks.contains(red));

		// The strawberry race follows on the same scene and is judged by the same rule on foods.
		race("strawberryButtonPos", Anthill.AnthillFeedAnts, false);
		red = field("redTeam");
		black = field("blackTeam");
		assertEquals(2, a.foods.size());
		msg = result(180);
		assertTrue(a.foods.contains(red) != a.foods.contains(black));
		assertTimedWin(msg, !a.foods.contains(red));
	}

	@Test
	public void mineAndFreezeBattlesNameTheTeamThatHeldOut() throws Exception {
		start();
		race("mineButtonPos", Anthill.AnthillPlaceMine, false);
		// The mine battle sets one racer a side and eight mines.
		assertEquals(1, count(true, -1));
		assertEquals(1, count(false, -1));
		assertEquals(8, a.mines.size());
		String msg = result(120);
		// the ant still on the field names the winner
		Ant left = a.ants.contains(teams.get(0)) ? teams.get(0) : teams.get(1);
		// The racer still in a.ants held out, and the other one is gone.
		assertTrue(a.ants.contains(left) && !a.ants.contains(teams.get(teams.get(0) == left ? 1 : 0)));
		assertTimedWin(msg, left.red());

		// The freeze ray is on the second HUD page; 0.5 s lets the page scroll before the race
		// tap.
		hud("scrollRightButtonPos", false, 20, 20);
		host.run(0.5);
		race("freezeRayButtonPos", Anthill.AnthillFreezeAnt, true);
		// the race holds the ray: it freezes before any touch
		assertEquals(1, items(Freezeray.class));
		assertTrue(a.burnRect.getWidth() > 0);
		assertEquals(-1, a.burnAmt());
		// Sweeps along y = 270 from x = 20 to 440 in 20-pixel steps with 0.1 s each, then lifts at
		// 460.
		host.touch(android.view.MotionEvent.ACTION_DOWN, 20, 270);
		for (int x = 20; x < 460; x += 20) {
			host.touch(android.view.MotionEvent.ACTION_MOVE, x, 270);
			host.run(0.1);
		}
		host.touch(android.view.MotionEvent.ACTION_UP, 460, 270);
		assertEquals(1, items(Freezeray.class));
		// Shares are frozen racers over the team's ants left; black is expected to win only when
		// red's share is larger, so equal shares expect red.
		int redFrozen = count(true, AntAction.Frozen), blackFrozen = count(false, AntAction.Frozen);
		float redShare = redFrozen / (float) a.redAntCount(), blackShare = blackFrozen / (float) a.blackAntCount();
		System.out.println("frozen " + redFrozen + "/" + a.redAntCount() + " " + blackFrozen + "/" + a.blackAntCount());
		assertTrue(redFrozen > 0);
		// leaving the tool ends the race: the team with the larger frozen share loses
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Leaving the tool ends the race at once: the dialog is there right after the tap, before
		// any game time runs.
		hud("laserButtonPos", true, 20, 20);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, d);
		assertTimedWin(shadowOf(d).getMessage().toString(), !(redShare > blackShare));
		host.run(0.1);
		// 0.1 s later the ray has left the items.
		assertEquals(0, items(Freezeray.class));
	}

	@Test
	public void flamethrowerAndLaserRacesCountTheBurntAnts() throws Exception {
		start();
		hud("scrollRightButtonPos", false, 20, 20);
		host.run(0.5);
		race("flamethrowerButtonPos", Anthill.AnthillUseFlamethrower, true);
		// Five living racers a side again with this seed.
		assertEquals(5, count(true, -1));
		assertEquals(5, count(false, -1));
		assertEquals(1, items(Flamethrower.class));
		assertTrue(a.burnRect.getWidth() > 0);
		// sweep the flame along the black third
		host.touch(android.view.MotionEvent.ACTION_DOWN, 20, 110);
		// Each 20-pixel step gets 0.15 s of game time, so the flame has time on each spot.
		for (int x = 20; x < 460; x += 20) {
			host.touch(android.view.MotionEvent.ACTION_MOVE, x, 110);
			host.run(0.15);
		}
		host.touch(android.view.MotionEvent.ACTION_UP, 460, 110);
		// 2 s more before the ray's counts are read.
		host.run(2);
		assertEquals(1, items(Flamethrower.class));
		System.out.println("burnt " + count(false, AntAction.Burnt) + " " + count(true, AntAction.Burnt));
		assertTrue(count(false, AntAction.Burnt) > 0);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// As with the freeze ray, picking another tool ends the race within the tap, here with the
		// killing result.
		hud("freezeRayButtonPos", true, 20, 20);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, d);
		assertKillingResult(shadowOf(d).getMessage().toString());
		host.run(0.1);
		assertEquals(0, items(Flamethrower.class));
		// A zero width shows that the burn area went with the tool.
		assertEquals(0, a.burnRect.getWidth());

		host.run(2);
		race("laserButtonPos", Anthill.AnthillShineLaser, true);
		// The laser race sets four lasers, ends by itself within 60 s, and leaves none behind.
		assertEquals(4, a.lasers.size());
		String msg = result(60);
		System.out.println(msg);
		assertKillingResult(msg);
		assertEquals(0, a.lasers.size());
	}

	/**
	 * Counts the scene's items of a class, e.g. the single Flamethrower a race hands out.
	 */
	int items(Class<?> c) {
		int n = 0;
		for (Object o : a.items)
			if (c.isInstance(o))
				n++;
		return n;
	}
}
