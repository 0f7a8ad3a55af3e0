package com.welronix.anthill_mcg;

import static com.welronix.anthill_mcg.Host.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.DrawnPath;
import com.welronix.anthill_mcg.items.tool.Firecracker;
import com.welronix.anthill_mcg.items.tool.Food;
import com.welronix.anthill_mcg.items.tool.Mine;
import com.welronix.anthill_mcg.items.tool.Rock;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.util.Point;
import com.welronix.util.Rect;

/**
 * The glass, rocks, food, hills, paths, mines and firecrackers, each played from the start. The HUD button is tapped where it is shown,
 * then the field is touched, dragged and let go, and the game's own state change is checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ToolsTest {
	Host host;
	Anthill a;

	/** Launches the game with a fixed random seed and plays through the splash. */
	void start() {
		host = new Host();
		Util.rand = new Random(Long.getLong("tools.seed", 8));
		Util.seed = true;
		host.run(15);
		a = host.anthill();
		assertNotNull("still on the splash", a);
	}


	Button button(String name) {
		return (Button) get(a, name);
	}

	/** Taps a HUD button at the middle of where it stands on the screen. */
	void tap(String name) {
		Button b = button(name);
		assertTrue(name + " shown", b.isVisible());
		Rect r = b.getRect();
		View hud = b.getParentNode();
		host.tap(hud.getXf() + r.getXf() + r.getWidthf() / 2, hud.getYf() + r.getYf() + r.getHeightf() / 2);
		host.run(0.1);
	}

	void press(float x, float y) {
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.run(0.05);
	}

	void drag(float x, float y) {
		host.touch(MotionEvent.ACTION_MOVE, x, y);
		host.run(0.05);
	}

	void lift(float x, float y) {
		host.touch(MotionEvent.ACTION_UP, x, y);
		host.run(0.05);
	}

	void drop(float x, float y) {
		press(x, y);
		lift(x, y);
	}

	/** A black ant put on the field by the game's own factory, holding still. */
	Ant antAt(float x, float y) {
		Ant ant = Ant.makeAntAt(Point.makePoint(x, y), a, a.ant_layer);
		ant.wait(-1);
		return ant;
	}

	/** Whether a HUD tool button is showing, or has been told to go away. */
	static boolean shown(Button b) {
		return (Boolean) get(b, "showUp");
	}

	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	AntHole mainHill(boolean red) {
		for (Object o : a.hills)
			if (((AntHole) o).isMainHill() && ((AntHole) o).isRedHill() == red)
				return (AntHole) o;
		return null;
	}

	@Test
	public void magnifyingGlassBurnsAntsAtItsFocus() {
		start();
		int burned = (Integer) get(Achievements.class, "antsBurned"), killed = Achievements.totalAntsKilled();
		tap("burnButton");
		Ant ant = antAt(150, 160);
		// The focus lies 10 px above the finger. The player keeps it on the ant, on the side
		// away from the middle of the field, so the burning ant runs back into the field.
		for (int i = 0; i < 200 && ant.state() != AntAction.Burnt; i++) {
			float dx = 240 - ant.getXf(), dy = 130 - ant.getYf(), d = Math.max(1, (float) Math.hypot(dx, dy));
			float x = ant.getXf() - 8 * dx / d + 10, y = ant.getYf() - 8 * dy / d + 10;
			if (i == 0)
				press(x, y);
			else
				drag(x, y);
		}
		lift(ant.getXf(), ant.getYf() + 10);
		assertEquals(ant.cachedPosition + " hp " + ant.hp(), AntAction.Burnt, ant.state());
		assertTrue((Integer) get(Achievements.class, "antsBurned") > burned);
		assertTrue(Achievements.totalAntsKilled() > killed);
	}

	@Test
	public void rocksSquashAntsDamageHillsAndAreCappedAtTwenty() {
		start();
		tap("rockButton");
		Ant ant = antAt(120, 100);
		// The rock lands 20 px above the finger, after a two second fall.
		press(300, 200);
		drag(120, 120);
		lift(120, 120);
		Rock first = (Rock) a.rocks.lastElement();
		assertFalse(first.atRest);
		host.run(2.5);
		assertTrue(first.atRest);
		assertEquals(AntAction.Squashed, ant.state());

		AntHole hill = mainHill(false);
		drop(hill.getXf(), hill.getYf() + 20);
		host.run(2.5);
		assertEquals(AntHole.MAX_ANTHOLE - 5, hill.size);
		for (int i = 0; i < 8; i++)
			drop(hill.getXf(), hill.getYf() + 20);
		host.run(2.5);
		assertFalse("the hill is destroyed", a.hills.contains(hill));
		// The hill comes back elsewhere; the player moves it back to the middle with the hill tool
		// and hits it again. Two hills destroyed before any new ant make a round.
		AntHole second = mainHill(false);
		assertNotNull(second);
		tap("hillButton");
		press(240, 140);
		lift(240, 140);
		AntHole third = mainHill(false);
		assertTrue(third != second);
		tap("rockButton");
		for (int i = 0; i < 30 && a.hills.contains(third); i++) {
			for (int k = 0; k < 600 && third.size == 0; k++)
				host.run(0.1);
			drop(240, 140);
			host.run(2.5);
		}
		assertFalse(a.hills.contains(third));
		antAt(10, 10); // the next ant ends the round
		host.run(0.2);
		assertTrue(dialog(), dialog().startsWith("You destroyed 2 hills with "));

		while (a.rocks.size() < Anthill.MAX_ROCKS)
			drop(40 + a.rocks.size() * 20, 60);
		Rock oldest = (Rock) a.rocks.firstElement();
		drop(60, 200);
		assertEquals(Anthill.MAX_ROCKS, a.rocks.size());
		assertFalse("the oldest rock is shaken away", a.rocks.contains(oldest));
	}

	@Test
	public void foodIsEatenInBitesAndFiveFoodsSwitchToTheRock() {
		start();
		tap("feedButton");
		drop(150, 170);
		Food food = (Food) a.foods.lastElement();
		for (int i = 0; i < 10; i++)
			Ant.makeAntAt(Point.makePoint(100 + 10 * i, 230), a, a.ant_layer);
		for (int i = 0; i < 300 && (Integer) get(food, "HP") == Food.FOOD_HP; i++)
			host.run(0.1);
		int hp = (Integer) get(food, "HP");
		assertTrue(hp < Food.FOOD_HP);
		for (int i = 0; i < 1200 && a.foods.contains(food); i++)
			host.run(0.1);
		assertFalse("eaten up", a.foods.contains(food));

		tap("feedButton");
		host.run(0.5);
		tap("feedTypeButton");
		for (int i = 0; i < Anthill.MAX_STRAWBERRIES; i++)
			drop(60 + 80 * i, 100);
		assertEquals(Anthill.MAX_STRAWBERRIES, a.foods.size());
		assertTrue(button("rockButton").isSelected());
		assertFalse(shown(button("feedButton")));
	}

	@Test
	public void hillsArePlacedGrowBurstAntsAndLoseTheWar() {
		start();
		tap("hillButton");
		host.run(0.5);
		tap("redAnthillButton");
		long warBegan = SystemClock.uptimeMillis(); // the first hill starts the war's clock
		press(400, 120);
		lift(400, 120);
		AntHole red = mainHill(true);
		assertNotNull(red);
		assertFalse(red.placing);
		for (int i = 0; i < 600 && red.size < AntHole.MAX_ANTHOLE; i++)
			host.run(0.1);
		assertEquals(AntHole.MAX_ANTHOLE, red.size);
		Ant born = null;
		for (int i = 0; i < 300 && born == null; i++) {
			host.run(0.1);
			for (Object o : a.ants)
				if (((Ant) o).red() && Math.hypot(((Ant) o).getXf() - 400, ((Ant) o).getYf() - 100) < 60)
					born = (Ant) o;
		}
		assertNotNull("a red ant bursts from the red hill", born);

		// A hill dragged off the top of the screen is not placed.
		press(300, 200);
		AntHole dragged = (AntHole) a.hills.lastElement();
		drag(300, 5);
		lift(300, 5);
		host.run(0.1);
		assertFalse(a.hills.contains(dragged));

		// War: aggressive black ants raze the new red hill, the last main hill of its colour.
		a.blackAggressiveness = 1;
		press(400, 250);
		lift(400, 250);
		AntHole last = mainHill(true);
		assertTrue(last != red);
		for (int i = 0; i < 900 && a.hills.contains(last); i++)
			host.run(0.1);
		assertFalse(a.hills.contains(last));
		assertTrue(dialog(), dialog().startsWith("The war is over!  The Black army has won the day!"));
		Matcher m = Pattern.compile("The war lasted (?:(\\d+) minutes and )?(\\d+) seconds").matcher(dialog());
		assertTrue(dialog(), m.find());
		int lasted = (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + Integer.parseInt(m.group(2));
		assertEquals("the war's length in game time", (SystemClock.uptimeMillis() - warBegan) / 1000, lasted, 1);
	}

	@Test
	public void drawnPathsBringAntsOfTheirColourUpToTheLimit() {
		start();
		tap("pathButton");
		int before = a.ants.size();
		press(50, 60);
		for (int x = 50; x <= 430; x += 20)
			drag(x, 60);
		for (int y = 60; y <= 220; y += 20)
			drag(430, y);
		for (int x = 430; x >= 50; x -= 20)
			drag(x, 220);
		lift(50, 220);
		DrawnPath path = (DrawnPath) a.drawnPaths.lastElement();
		Ant first = (Ant) a.ants.lastElement();
		assertEquals(before + 1, a.ants.size());
		assertEquals(path.red, first.red());
		Point p = first.cachedPosition;
		assertTrue("from off screen " + p, p.getX() < 0 || p.getY() < 0 || p.getX() > 480 || p.getY() > 320);
		host.run(3.5);
		int following = 0;
		for (Object o : a.ants)
			following += (Boolean) get(o, "followingPath") ? 1 : 0;
		assertEquals(4, following);
		host.run(5);
		float nearest = 1000;
		for (Object o : path.path)
			nearest = Math.min(nearest, (float) Math.hypot(((Point) o).getXf() - first.getXf(), ((Point) o).getYf() - first.getYf()));
		assertTrue("on the path " + first.cachedPosition, nearest < 15);
		for (int i = 0; i < 300 && a.drawnPaths.contains(path); i++)
			host.run(0.1);
		assertFalse(a.drawnPaths.contains(path));
		assertTrue("faded", (Boolean) get(path, "gone"));
		assertEquals(a.maxAnts() + 10, a.ants.size());
	}

	@Test
	public void minesArmBlowUpInAChainAndAreCappedAtTen() {
		start();
		tap("mineButton");
		// A mine lands 13 px left of and 32 px above the finger; its blast square is centred
		// 13, 22 further on.
		drop(250, 110);
		Mine near = (Mine) a.mines.lastElement();
		host.run(0.5);
		drop(150, 110);
		Mine mine = (Mine) a.mines.lastElement();
		Ant ant = antAt(150, 100);
		for (int i = 0; i < 100 && mine.state() == Mine.MineWaiting; i++)
			host.run(0.1);
		host.run(0.2);
		assertEquals(AntAction.BlownUp, ant.state());
		host.run(0.5);
		assertEquals(Mine.MineBlowingUp, near.state());
		for (int i = 0; i < 100 && a.mines.size() > 0; i++)
			host.run(0.1);

		for (int i = 0; i < Anthill.MAX_MINES; i++)
			drop(40 + 44 * i, 40);
		assertEquals(Anthill.MAX_MINES, a.mines.size());
		assertTrue(button("rockButton").isSelected());
		assertFalse(shown(button("mineButton")));
		assertFalse(shown(button("firecrackerButton")));
	}

	@Test
	public void firecrackersBurnTheirFuseAndBlowUpAntsNearThem() {
		start();
		tap("firecrackerButton");
		drop(150, 180);
		Firecracker f = (Firecracker) a.mines.lastElement();
		Ant ant = antAt(163, 182);
		host.run(1);
		assertEquals("the fuse burns", Mine.MineActive, f.state());
		assertTrue(ant.state() < AntAction.Dead);
		host.run(2);
		assertEquals(Mine.MineBlowingUp, f.state());
		assertEquals(AntAction.BlownUp, ant.state());
	}
}
