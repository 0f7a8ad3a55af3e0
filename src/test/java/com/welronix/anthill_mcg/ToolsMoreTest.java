/*
 * Plays the second-page tools, the magnet, the storm and an ant fight against a fresh game under
 * Robolectric, checking the game's own state after each action. Each test first calls start(). It
 * builds a new Host, fixes the shared static random source, runs past the splash and keeps the
 * Anthill in a. The helpers then tap HUD buttons at layout offsets, send down, move and up
 * touches, place still ants, and pick items of one class out of a.items. Because the helpers read
 * host and a, none of them works before start() has run.
 */
package com.welronix.anthill_mcg;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.nontool.Spider;
import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.Blower;
import com.welronix.anthill_mcg.items.tool.Flamethrower;
import com.welronix.anthill_mcg.items.tool.Laser;
import com.welronix.anthill_mcg.items.tool.Magnet;
import com.welronix.anthill_mcg.items.tool.Rock;
import com.welronix.anthill_mcg.items.tool.WaterTool;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntArray;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.control.Button;
import com.welronix.util.Point;
import com.welronix.util.Rect;

/**
 * The second-page tools, the magnet, the storm and ant fights, each
 * played from the start through the HUD and touches on the field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ToolsMoreTest {
	/**
	 * Both fields are set by start(); every helper reads them.
	 */
	Host host;
	Anthill a;

	static LayoutDictionary layout(String dict) {
		return Layout.getDefaultProperties().getChildDictionary(dict, false);
	}

	/** Launches the game and plays through the splash. */
	void start() throws Exception {
		host = new Host();
		// The "seed" system property can replace the default seed of 8, so a run can be repeated
		// with the same random placements.
		Util.rand = new java.util.Random(Long.getLong("seed", 8));
		Util.seed = true;
		host.run(12);
		a = host.anthill();
		assertNotNull("splash over", a);
	}


	/** Taps a HUD button by its layout key, on the first or the second (scrolled) page. */
	void hud(String key, boolean page2) {
		// The button's layout offset is added to the page's HUD origin, plus 20 px to land inside
		// the button. For example, an origin of (400, 0) and an offset of (10, 50) give a tap at
		// (430, 70).
		Point hud = layout("app.Anthill").getPoint(page2 ? "hudLeftPos" : "hudRightPos");
		Point b = layout("app.Anthill").getPoint(key);
		host.tap(hud.getX() + b.getX() + 20, hud.getY() + b.getY() + 20);
		host.run(0.1);
	}

	void page2() {
		// The scroll button sits on the first page, so it is tapped with the right-hand origin.
		hud("scrollRightButtonPos", false);
		host.run(0.5);
	}

	void down(float x, float y) {
		host.touch(MotionEvent.ACTION_DOWN, x, y);
	}

	void move(float x, float y) {
		host.touch(MotionEvent.ACTION_MOVE, x, y);
	}

	void up(float x, float y) {
		host.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Puts a still ant at (x, y) through the game's own factory. */
	Ant ant(float x, float y, boolean red) {
		// Ants come from the game's factory on the ant layer, so the game updates them like its
		// own ants.
		Ant ant = Ant.makeAntAt(Point.makePoint(x, y), a, a.ant_layer);
		ant.setRed(red);
		ant.wait(-1);
		return ant;
	}

	static float dist(Point p, float x, float y) {
		return (float) Math.hypot(p.getXf() - x, p.getYf() - y);
	}

	<T> List<T> items(Class<T> c) {
		List<T> l = new ArrayList<T>();
		// Keeps the order of a.items and casts each match, so callers get typed items.
		for (Object o : a.items)
			if (c.isInstance(o))
				l.add(c.cast(o));
		return l;
	}

	@Test
	public void flamethrowerBurnsWhileHeldAndGoesOnLift() throws Exception {
		start();
		page2();
		hud("flamethrowerButtonPos", true);
		// The two victims sit 30 px above the finger, 20 px apart, and the bystander sits 70 px
		// below it, so the checks bound where the flame reaches.
		Ant[] victims = { ant(230, 150, false), ant(250, 150, false) };
		Ant bystander = ant(240, 250, false);
		down(240, 180);
		host.run(3);
		// burnRect has width only while the finger is down; after the lift both it and the
		// Flamethrower item are gone.
		assertTrue(a.burnRect.getWidth() > 0);
		assertEquals(1, items(Flamethrower.class).size());
		for (Ant v : victims)
			assertEquals(AntAction.Burnt, v.state());
		assertTrue(bystander.state() < AntAction.Dead);
		up(240, 180);
		host.run(0.1);
		assertEquals(0, a.burnRect.getWidth());
		assertEquals(0, items(Flamethrower.class).size());
	}

	@Test
	public void laserZapsAntsThatCrossItThenDrainsAndDies() throws Exception {
		start();
		page2();
		hud("laserButtonPos", true);
		// The drag runs along y 110 across most of the 480 px width, laying one beam.
		down(30, 110);
		move(460, 110);
		host.run(0.1);
		up(460, 110);
		host.run(0.1);
		assertEquals(1, a.lasers.size());
		// The position of the first child part is copied, so that its movement can be measured as
		// the laser dies.
		com.welronix.ui.View part = (com.welronix.ui.View) ((Laser) a.lasers.elementAt(0)).getChildrenNodes().elementAt(0);
		Point from = Point.clone(part.getPosition());
		Ant walker = ant(240, 150, false);
		// The walker starts 40 px below the beam and is turned and sent walking so that it has to
		// cross it.
		walker.setRotation((float) (-Math.PI / 2));
		walker.walk(100);
		host.run(2);
		assertEquals(AntAction.Burnt, walker.state());
		// A further 34 s outlasts the laser, which then leaves both a.lasers and the items.
		host.run(34);
		assertEquals(0, a.lasers.size());
		assertEquals(0, items(Laser.class).size());
		assertTrue("as it dies, its parts fly 50 px apart once", dist(part.getPosition(), from.getXf(), from.getYf()) <= 50.5f);
	}

	@Test
	public void freezeRayFreezesAndTappingAgainRaisesPower() throws Exception {
		start();
		page2();
		hud("freezeRayButtonPos", true);
		// The target is 20 px above the finger.
		Ant target = ant(240, 130, false);
		down(240, 150);
		host.run(0.5);
		assertEquals(AntAction.Frozen, target.state());
		// w0 is the width at the first power level. A second tap on the selected button must
		// double it.
		int w0 = a.burnRect.getWidth();
		up(240, 150);
		host.run(0.1);
		assertEquals(0, a.burnRect.getWidth());
		hud("freezeRayButtonPos", true);
		down(240, 150);
		host.run(0.1);
		assertEquals(2 * w0, a.burnRect.getWidth());
		up(240, 150);
	}

	@Test
	public void fanBlowsAntsAndRocksAwayAndTappingAgainSpeedsItUp() throws Exception {
		start();
		// The rock is dropped and given 2 s to settle, so only the fan moves it afterwards.
		Rock rock = Rock.makeRockAt(Point.makePoint(300, 80), a);
		rock.letGo();
		host.run(2);
		page2();
		hud("fanButtonPos", true);
		// Blower.speed() is static; a fresh game starts at 1 and the second tap raises it to 2.
		assertEquals(1f, Blower.speed(), 0);
		Ant ant = ant(200, 90, false);
		// Copies of the start points are kept, so the live positions can be compared with them.
		Point rock0 = Point.clone(rock.cachedPosition), ant0 = Point.clone(ant.cachedPosition);
		down(240, 140);
		host.run(1);
		// the fan sits 20 px above the finger
		assertTrue(dist(ant.cachedPosition, 240, 120) > dist(ant0, 240, 120) + 10);
		assertTrue(dist(rock.cachedPosition, 240, 120) > dist(rock0, 240, 120) + 5);
		up(240, 140);
		host.run(0.1);
		hud("fanButtonPos", true);
		assertEquals(2f, Blower.speed(), 0);
	}

	static void assertSortedByY(AntArray arr) {
		// dir holds the sign of the last non-zero step, and equal neighbours are skipped. Either
		// order passes if it holds throughout: y 5, 5, 7, 9 passes, while 5, 7, 6 fails at the
		// third ant.
		int dir = 0;
		for (int i = 1; i < arr.size(); i++) {
			int d = Integer.signum(arr.elementAt(i).getY() - arr.elementAt(i - 1).getY());
			if (d != 0 && dir != 0)
				assertEquals("sorted by y", dir, d);
			if (d != 0)
				dir = d;
		}
	}

	@Test
	public void magnetPullsWhileHeldAndRetractsOnRelease() throws Exception {
		start();
		hud("magnetButtonPos", false);
		List<Ant> near = new ArrayList<Ant>();
		for (int i = 0; i < 4; i++)
			near.add(ant(120 + 80 * i, 60 + 40 * (i % 2), i % 2 == 0));
		List<Point> p0 = new ArrayList<Point>();
		for (Ant n : near)
			p0.add(Point.clone(n.cachedPosition));
		down(240, 150);
		host.run(0.3);
		// A short move after the press; the magnet is then held for 1.5 s.
		move(240, 140);
		host.run(1.5);
		assertTrue(Magnet.isOn());
		// the pull point is the magnet's shadow, 75 px below the magnet, which hangs 20 px above
		// the finger
		for (int i = 0; i < near.size(); i++)
			assertTrue("pulled", dist(near.get(i).cachedPosition, 240, 195) < dist(p0.get(i), 240, 195) - 40);
		up(240, 140);
		// Checked straight after the lift with no time run, so the magnet turns off on release
		// itself.
		assertFalse(Magnet.isOn());
		assertSortedByY(a.redAnts);
		assertSortedByY(a.blackAnts);
		host.run(1);
		// The magnet item is gone one second after release.
		assertEquals(0, items(Magnet.class).size());
	}

	@Test
	public void stormRainsFloodsStrikesAndStopsWhenLeft() throws Exception {
		start();
		hud("stormCloudButtonPos", false);
		Ant struck = ant(240, 40, false);
		// No time is run between the tap and the check, so the strike lands on the tap itself.
		down(240, 40);
		up(240, 40);
		assertEquals(AntAction.Zapped, struck.state());
		host.run(1);
		List<Ant> swimmers = new ArrayList<Ant>();
		for (int i = 0; i < 40; i++)
			swimmers.add(ant(60 + 36 * (i % 10), 160 + 36 * (i / 10), false));
		// the main hill floods only once the rising water reaches its lower-left corner
		AntHole hill = Host.find(a, AntHole.class).get(0);
		int size = hill.size;
		Rect r = hill.hillRect();
		// left is held at 1 or more; bottom is the rect's top plus its height, its lower edge.
		float left = Math.max(1, r.getXf()), bottom = r.getYf() + r.getHeightf();
		boolean reached = false;
		// Up to 36 half-second steps, 18 s in all. Until the corner is underwater, the hill's size
		// must not change.
		for (int i = 0; i < 36 && !reached; i++) {
			host.run(0.5);
			reached = WaterTool.isPointUnderwater(Point.makePoint(left, bottom));
			if (!reached)
				assertEquals("flooded at " + (i + 1) / 2f + " s with the water below it", size, hill.size);
		}
		assertTrue(reached);
		// The Wave nested class is looked up by name; its centre y minus half its height is its
		// top edge.
		com.welronix.ui.View wave = (com.welronix.ui.View) items(Class.forName(WaterTool.class.getName() + "$Wave")).get(0);
		assertTrue("reached as the water's top edge passes it", wave.getYf() - wave.getHeightf() / 2 > bottom - 30);
		host.run(0.5);
		assertTrue("flooded once the water reached it", hill.size < size);
		host.run(18);
		assertTrue(WaterTool.isPointUnderwater(Point.makePoint(240, 250)));
		int tread = 0;
		for (Ant s : swimmers)
			if (s.state() == AntAction.TreadWater)
				tread++;
		// More than half of the 40 ants must be treading water.
		assertTrue("tread water: " + tread, tread > 20);
		host.run(60);
		int drowned = 0;
		for (Ant s : swimmers)
			if (s.state() == AntAction.Drowned)
				drowned++;
		System.out.println("storm: tread " + tread + " drowned " + drowned);
		assertTrue(drowned > 0);
		// a restart within the 4 s after a stop leaves one clip of the water, and the next stop
		// takes it away
		Class<?> clip = Class.forName(WaterTool.class.getName() + "$WaterClip");
		// The glass tool stops the storm. The storm is restarted 1 s later, then stopped again and
		// given 5 s to drain.
		hud("magnifyingGlassButtonPos", false);
		host.run(1);
		hud("stormCloudButtonPos", false);
		host.run(10);
		assertEquals(1, items(clip).size());
		hud("magnifyingGlassButtonPos", false);
		host.run(5);
		assertFalse(WaterTool.isPointUnderwater(Point.makePoint(240, 250)));
		assertEquals(0, items(clip).size());
	}

	@Test
	public void aggressiveRedAndBlackAntsFightUntilOneDies() throws Exception {
		start();
		// the antometer's tab opens it; "more aggressive" raises both colours
		host.tap(12, 125);
		host.run(0.5);
		Point m = layout("app.Antometer").getPoint("moreAggressivePos");
		Point at = layout("app.Anthill").getPoint("antometerRightPos");
		float black0 = a.blackAggressiveness;
		// The button's offset is added to the antometer's position, plus 8 px to land inside it.
		host.tap(at.getX() + m.getX() + 8, at.getY() + m.getY() + 8);
		host.run(0.1);
		assertTrue(a.blackAggressiveness > black0);
		// The two ants stand 18 px apart on one row.
		Ant red = ant(300, 180, true), black = ant(318, 180, false);
		host.run(4);
		System.out.println("fight " + red.state() + " " + black.state() + " " + red.hp() + " " + black.hp());
		// Exactly one of the two ants must be in the Attacked state.
		assertTrue((red.state() == AntAction.Attacked) != (black.state() == AntAction.Attacked));
		assertTrue(red.state() < AntAction.Dead || black.state() < AntAction.Dead);
	}

	@Test
	public void spidersDropCatchAntsSpeedUpTurnOffAndBurn() throws Exception {
		start();
		page2();
		Button spider = null;
		// If several buttons carry the spider tag, the last one found is kept.
		for (Button b : Host.find(a, Button.class))
			if (b.tag == Anthill.AnthillSpider)
				spider = b;
		hud("spiderButtonPos", true);
		assertTrue(spider.isSelected());
		List<Ant> seen = new ArrayList<Ant>();
		List<Spider> dropped = new ArrayList<Spider>();
		int caught = 0;
		// tapping the selected button twice speeds the drops up to one a second
		hud("spiderButtonPos", true);
		hud("spiderButtonPos", true);
		// Eighty steps of 0.1 s, 8 s in all. Ants and spiders are recorded as they appear, because
		// caught ants leave a.ants later.
		for (int i = 0; i < 80; i++) {
			for (Object o : a.ants)
				if (!seen.contains(o))
					seen.add((Ant) o);
			for (Spider sp : items(Spider.class))
				if (!dropped.contains(sp))
					dropped.add(sp);
			host.run(0.1);
		}
		for (Ant s : seen)
			if (s.state() == AntAction.Caught)
				caught++;
		System.out.println("spiders " + dropped.size() + " caught " + caught);
		assertTrue(dropped.size() > 6);
		assertTrue(caught > 0);
		// A third tap on the selected button deselects it.
		hud("spiderButtonPos", true);
		assertFalse(spider.isSelected());
		host.run(5);
		assertEquals(0, items(Spider.class).size());
		for (Ant s : seen)
			if (s.state() == AntAction.Caught)
				assertFalse("carried off", a.ants.contains(s));
		host.run(10);
		assertEquals(0, items(Spider.class).size());
		// a spider that drops into the flame burns and catches nothing
		hud("flamethrowerButtonPos", true);
		Ant below = ant(240, 205, false);
		down(240, 180);
		// The spider is made 30 px above the finger, inside the flame, with the ant 25 px below
		// the finger.
		Spider burnt = Spider.makeSpiderAt(Point.makePoint(240, 150), a);
		host.run(2);
		// dead is private, so it is read through reflection.
		Field dead = Spider.class.getDeclaredField("dead");
		dead.setAccessible(true);
		assertTrue((Boolean) dead.get(burnt));
		assertNotEquals(AntAction.Caught, below.state());
		up(240, 180);
		// spiders sped up in one launch start at the first speed in the next
		hud("spiderButtonPos", true);
		hud("spiderButtonPos", true);
		// The static speed is 1 after these two taps, and the next start() resets it to 0.
		assertEquals(1, (int) (Integer) Host.get(Spider.class, "speed"));
		start();
		assertEquals(0, (int) (Integer) Host.get(Spider.class, "speed"));
	}
}
