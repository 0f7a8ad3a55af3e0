/*
 * Launches the game through Host and checks the start sequence, touch tools, the pause and resume
 * hooks, shake handling and a second launch. Each check advances game time and then inspects the
 * scene. pastSplash is the usual entry: it polls until the splash has ended and every ant present
 * is alive and not running. Scene contents come from Host.find by class, private fields from
 * Host.get, and tool buttons from their tag, which the tests match against the Anthill action
 * constants. Two tests finish and destroy one Host's activity before a second Host starts, to see
 * what carries over to the next launch.
 */
package com.welronix.anthill_mcg;

import static com.welronix.anthill_mcg.Host.get;
import static com.welronix.anthill_mcg.Host.runningScene;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.nontool.Leaf;
import com.welronix.anthill_mcg.items.nontool.Spider;
import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.Blower;
import com.welronix.anthill_mcg.items.tool.Flamethrower;
import com.welronix.anthill_mcg.items.tool.Freezeray;
import com.welronix.anthill_mcg.items.tool.Magnet;
import com.welronix.anthill_mcg.items.tool.Mine;
import com.welronix.anthill_mcg.items.tool.Sunlight;
import com.welronix.anthill_mcg.items.tool.WaterTool;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.views.Antometer;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.scene.SplashScene;
import com.welronix.util.Point;

/** The game's start, touches, leaving and returning, shake and a second launch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class CoreJobsTest {

	// ---- the start, the glass, leaving and coming back

	@Test
	public void startShowsSplashThenGameWhoseSplashEndsWhenTheSpiderLands() {
		// After one second the splash scene still runs and no anthill exists. One more second
		// brings up the game scene.
		Host h = new Host();
		h.run(1);
		assertNull(h.anthill());
		assertTrue(runningScene() instanceof SplashScene);
		h.run(1);
		Anthill a = h.anthill();
		assertSame(a, runningScene());
		// Counts on arrival: 64 ants with 35 red, 7 leaves, 3 spiders, a hidden antometer and no
		// hill yet.
		assertEquals(64, Host.find(a, Ant.class).size());
		assertEquals(35, a.redAntCount());
		assertEquals(7, Host.find(a, Leaf.class).size());
		assertEquals(3, Host.find(a, Spider.class).size());
		Antometer antometer = Host.find(a, Antometer.class).get(0);
		assertFalse(antometer.isVisible());
		assertEquals(0, Host.find(a, AntHole.class).size());

		// Waits up to 15 seconds, in quarter-second steps, for splashComplete.
		double t = 0;
		while (!(Boolean) get(a, "splashComplete") && t < 15) {
			h.run(0.25);
			t += 0.25;
		}
		assertTrue("the splash spider never landed", (Boolean) get(a, "splashComplete"));
		h.run(0.1);
		assertTrue(antometer.isVisible());
		// Every first-page tool and the About button must be visible, burn must be selected, and
		// exactly one hill, the main one, must stand.
		for (int tool : new int[] { Anthill.AnthillBurnAnts, Anthill.AnthillSquashAnts, Anthill.AnthillFeedAnts,
				Anthill.AnthillMoveHill, Anthill.AnthillSetPath, Anthill.AnthillPlaceMine, Anthill.AnthillAttractAnts,
				Anthill.AnthillThrowFirecracker, Anthill.AnthillDrownAnts })
			assertTrue("tool " + tool + " hidden", button(a, tool).isVisible());
		assertTrue(button(a, Anthill.AnthillBurnAnts).isSelected());
		assertTrue(button(a, Anthill.AnthillAbout).isVisible());
		List<AntHole> hills = Host.find(a, AntHole.class);
		assertEquals(1, hills.size());
		assertTrue(hills.get(0).isMainHill());

		List<Ant> splashAnts = Host.find(a, Ant.class);
		pastSplash(h);
		List<Ant> born = Host.find(a, Ant.class);
		// Ants present after pastSplash, minus the splash ants, are the ones born since. At least
		// one must move within a second.
		born.removeAll(splashAnts);
		assertFalse("the main hill burst no ants", born.isEmpty());
		List<Point> before = new ArrayList<Point>();
		for (Ant ant : born)
			before.add(ant.getPosition());
		h.run(1);
		int walked = 0;
		// before and born share indexes, so each comparison sets an ant against its own earlier
		// position.
		for (int i = 0; i < born.size(); i++)
			if (!before.get(i).equals(born.get(i).getPosition()))
				walked++;
		assertTrue("ants do not walk", walked > 0);
	}

	@Test
	public void magnifyingGlassFollowsTheFingerAndBurnsTheAntsAtItsFocus() {
		Host h = new Host();
		Anthill a = pastSplash(h);
		Ant ant = walkingAnt(a);
		int glassHeight = com.welronix.system.ImageManager.getImage("magnifying_glass.png").getHeight();
		// dragOffset1 lifts the glass 74 px above the finger; its focus is a glass height lower.
		int x = ant.getX(), y = ant.getY() + 74 - glassHeight;
		h.touch(MotionEvent.ACTION_DOWN, x, y);
		h.run(0.1);
		assertEquals(Point.makePoint(x, y - 74), Host.find(a, Sunlight.class).get(0).getPosition());
		// A burning ant shows as an AntFlame whose parentAnt field is this ant.
		assertTrue("the ant at the focus did not burn",
				Host.find(a, Ant.AntFlame.class).stream().anyMatch(f -> get(f, "parentAnt") == ant));
		h.touch(MotionEvent.ACTION_UP, x, y);
		// 0.04 seconds after release, the Sunlight is gone and burnRect has zero width.
		h.run(0.04);
		assertTrue(Host.find(a, Sunlight.class).isEmpty());
		assertEquals(0, a.burnRect.getWidth());
	}

	@Test
	public void pauseAndResumeRunTheHooksAndFinishingSavesForTheNextLaunch() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The backtrack_enabled system setting is cleared when the Host launches. Pause sets it
		// back to 1, and resume clears it again.
		Settings.System.putInt(cr, "backtrack_enabled", 1);
		Host h = new Host();
		assertEquals(0, Settings.System.getInt(cr, "backtrack_enabled", -1));
		h.controller.pause();
		assertEquals(1, Settings.System.getInt(cr, "backtrack_enabled", -1));
		h.controller.resume();
		assertEquals(0, Settings.System.getInt(cr, "backtrack_enabled", -1));

		h.run(2);
		// A maximum of 37 ants, set before finish and destroy, must be what the next launch reads.
		h.anthill().setMaxAnts(37);
		h.app.finish();
		h.controller.pause().stop().destroy();

		Host next = new Host();
		next.run(2);
		assertEquals(37, next.anthill().maxAnts());
	}

	// ---- the ant layer, shake and a second launch

	@Test
	public void queuedAntsJoinAndLeaveItemsAndTheAntLayer() {
		Host h = new Host();
		h.run(2);
		Anthill a = h.anthill();
		List<Ant> splashAnts = Host.find(a, Ant.class);
		// The splash ants' parent is the ant layer, a child of the scene. Ants made later must
		// have the same parent and also be in items.
		View antLayer = splashAnts.get(0).getParentNode();
		assertSame(a, antLayer.getParentNode());
		assertTrue(a.items.containsAll(splashAnts));
		pastSplash(h);
		// Each splash ant must be detached from the layer and gone from items.
		for (Ant ant : splashAnts) {
			assertNull(ant.getParentNode());
			assertFalse("a deleted ant stayed in items", a.items.contains(ant));
		}
		List<Ant> now = Host.find(a, Ant.class);
		assertFalse(now.isEmpty());
		for (Ant ant : now) {
			assertSame(antLayer, ant.getParentNode());
			assertTrue(a.items.contains(ant));
		}
	}

	@Test
	public void shakingTheDeviceClearsTheFieldAndLeavesOneNewMainHill() {
		Host h = new Host();
		Anthill a = pastSplash(h);
		List<Ant> ants = Host.find(a, Ant.class);
		AntHole old = Host.find(a, AntHole.class).get(0);
		assertFalse(ants.isEmpty());

		// 1.2 g leaves the old hill in place.
		shake(h, 1.2f); // a gentle movement is no shake
		h.run(0.1);
		assertTrue(a.items.contains(old));
		shake(h, 3f);
		// After 3 seconds one new main hill stands, and none of the old ants remain in items.
		h.run(3);
		List<AntHole> hills = Host.find(a, AntHole.class);
		assertEquals(1, hills.size());
		assertNotSame(old, hills.get(0));
		assertTrue(hills.get(0).isMainHill());
		assertFalse(a.items.contains(old));
		for (Ant ant : ants)
			assertFalse("an ant was not shaken away", a.items.contains(ant));
	}

	@Test
	public void aSecondLaunchGivesToolsThatActOnTheNewScene() {
		// The magnifying glass and magnet are on the HUD's first page, the others on the second.
		int[] tools = { Anthill.AnthillBurnAnts, Anthill.AnthillAttractAnts, Anthill.AnthillUseFlamethrower,
				Anthill.AnthillFanAnts, Anthill.AnthillFreezeAnt, Anthill.AnthillDrownAnts };
		// kinds[i] is the item class that tools[i] puts on the field while a finger is held.
		Class<?>[] kinds = { Sunlight.class, Magnet.class, Flamethrower.class, Blower.class, Freezeray.class, WaterTool.class };
		Host first = new Host();
		useTools(first, pastSplash(first), tools, kinds);
		// The first game is finished and destroyed before the second one launches.
		first.app.finish();
		first.controller.pause().stop().destroy();

		Host second = new Host();
		Anthill a = pastSplash(second);
		List<Item> used = useTools(second, a, tools, kinds);
		// Each tool found in the second game must hold that game in its anthill field.
		for (Item tool : used)
			assertSame(tool.getClass().getSimpleName() + " acts on the old scene", a, get(tool, "anthill"));
	}

	// ---- the framework's rules as the game leans on them

	@Test
	public void frameworkRulesTheGameLeansOn() {
		Host h = new Host();
		Anthill a = null;
		// Loops in half-second steps, up to 15 seconds, until the game exists and its splash is
		// complete.
		for (double t = 0; t < 15 && (a == null || !(Boolean) get(a, "splashComplete")); t += 0.5) {
			h.run(0.5);
			a = h.anthill();
		}
		h.run(3); // the splash ants have left
		// The antometer's tab opens or closes the panel by whether it rests exactly where a move
		// put it. A press on the tab falls through to the field, which holds the glass up again
		// (its layer already has it); the field hears of the release that went to the tab.
		Antometer m = Host.find(a, Antometer.class).get(0);
		Point open = (Point) get(a, "antometerRightPos"), closed = (Point) get(a, "antometerLeftPos");
		for (int i = 0; i < 3; i++) {
			// Taps alternate between x 12 and x 196 at y 125, opening, closing and reopening the
			// panel. No glass may stay out after any of them.
			h.tap(i % 2 == 0 ? 12 : 196, 125);
			h.run(0.5);
			assertEquals(i % 2 == 0 ? open : closed, m.getPosition());
			assertNull(get(a, "curItem"));
		}

		// A mine drops, blinks three times with one rewound animation, arms and starts beeping.
		h.tapOn(button(a, Anthill.AnthillPlaceMine));
		h.run(0.1);
		// With the mine tool selected, a tap at 400,100 drops a mine there.
		h.tap(400, 100);
		h.run(0.5);
		Mine mine = Host.find(a, Mine.class).get(0);
		// After 0.5 seconds the floatingMine view has left the scene.
		assertNull(((View) get(mine, "floatingMine")).getParentNode());
		// After 2.5 more seconds the mine is waiting. After another 2.5 it is active and its sound
		// is the beep.
		h.run(2.5);
		assertEquals(Mine.MineWaiting, mine.state());
		h.run(2.5);
		assertEquals(Mine.MineActive, mine.state());
		assertEquals(Anthill.AnthillSoundMineBeep, (int) get(mine, "currentSoundId"));
	}

	// ---- helpers

	/** Selects each tool from the HUD and holds a finger on the field; gives the tools found there. */
	private static List<Item> useTools(Host h, Anthill a, int[] tools, Class<?>[] kinds) {
		// When i is 2 the HUD scrolls once, since the tools from index 2 on are on the second
		// page. Each tool is held at 240,120 for 0.1 seconds, and the first item of its class is
		// taken before the finger lifts.
		List<Item> used = new ArrayList<Item>();
		for (int i = 0; i < tools.length; i++) {
			if (i == 2) {
				h.tapOn(button(a, Anthill.AnthillScrollRight));
				h.run(0.5);
			}
			h.tapOn(button(a, tools[i]));
			h.run(0.1);
			h.touch(MotionEvent.ACTION_DOWN, 240, 120);
			h.run(0.1);
			List<?> found = Host.find(a, kinds[i]);
			assertFalse(kinds[i].getSimpleName() + " not on the field", found.isEmpty());
			used.add((Item) found.get(0));
			h.touch(MotionEvent.ACTION_UP, 240, 120);
			h.run(0.1);
		}
		return used;
	}

	/** Runs until the splash is over and the main hill's first ants walk the field. */
	private static Anthill pastSplash(Host h) {
		Anthill a = null;
		// Loops for up to 30 seconds of game time, then runs another 0.5 seconds after the ants
		// first walk.
		for (double t = 0; t < 30 && (a == null || !(Boolean) get(a, "splashComplete") || !antsWalk(a)); t += 0.5) {
			h.run(0.5);
			a = h.anthill();
		}
		assertTrue("no ants came out of the main hill", antsWalk(a));
		h.run(0.5);
		return a;
	}

	/**
	 * False if any ant's state is at or past AntAction.Dead or its running flag is set. An empty
	 * field also gives false.
	 */
	private static boolean antsWalk(Anthill a) {
		List<Ant> ants = Host.find(a, Ant.class);
		for (Ant ant : ants)
			if (ant.state() >= AntAction.Dead || (Boolean) get(ant, "running"))
				return false;
		return !ants.isEmpty();
	}

	private static Ant walkingAnt(Anthill a) {
		// Takes the first live, non-running ant with x between 30 and 420 and y between 40 and
		// 180, exclusive.
		for (Ant ant : Host.find(a, Ant.class))
			if (ant.state() < AntAction.Dead && !(Boolean) get(ant, "running") && ant.getX() > 30 && ant.getX() < 420
					&& ant.getY() > 40 && ant.getY() < 180)
				return ant;
		throw new AssertionError("no walking ant on the field");
	}

	private static void shake(Host h, float g) {
		// Sends one accelerometer event with g times Earth gravity on x and zero on y and z. For
		// example, 3 gives about 29.4 m/s².
		SensorManager sm = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 }).build());
	}

	private static Button button(Anthill a, int tag) {
		// Returns the first button whose tag equals the action constant, and fails the test if
		// there is none.
		for (Button b : Host.find(a, Button.class))
			if (b.tag == tag)
				return b;
		throw new AssertionError("no button " + tag);
	}
}
