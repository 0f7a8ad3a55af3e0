/*
 * Provides one shared fan that pushes ants and rocks away from itself every frame. makeBlowerAt
 * creates it once with a looping fan animation and afterwards only repositions, re-adds and
 * enables it. The static speed, which increaseSpeed cycles through 1x, 2x and 4x, sets how hard
 * the fan pushes.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.util.Point;

import java.util.Vector;

public class Blower extends Item {
	/**
	 * initStatics resets this so a new game builds a fresh blower.
	 */
	private static Blower singleton = null;

	private static float speed = 200.0f;

	private static final String fanImages[] = { "fan1.png", "fan2.png", "fan3.png", };

	private MoveAction moveAction;

	// ===========================================================================
	// = Static
	// ===========================================================================

	public static void initStatics() {
		singleton = null;
		speed = 200.0f;
	}

	public static Blower makeBlowerAt(Point at, Anthill parent) {
		if (singleton == null) {
			singleton = new Blower(at, parent);
			singleton.enabled = true;
			parent.addItem(singleton);
			singleton.addAction(new RepeatForeverAction(AntUtil.makeAnimation(singleton, 0.1f, fanImages)));
		} else {
			singleton.setPosition(at);
			parent.addItem(singleton);
			singleton.enable();
		}

		// The achievement fires whenever the fan is placed at the top speed.
		if (speed() == 4) {
			Achievements.highFan();
		}
		return singleton;
	}

	/**
	 * Doubling goes 200 → 400 → 800; then 1600 exceeds 1000 and wraps to 200, so speed() cycles 1,
	 * 2, 4.
	 */
	public static void increaseSpeed() {
		speed *= 2.0f;
		if (speed > (5.0f * 200)) {
			resetSpeed();
		}
	}

	public static void resetSpeed() {
		speed = 200.0f;
	}

	public static float speed() {
		return speed / 200.0f;
	}

	// ===========================================================================
	// = Constructors
	// ===========================================================================

	/**
	 * Creates a new blower at the given location.
	 *
	 * @param at -- The location of the blower
	 * @param parent -- The anthill being played in
	 */
	public Blower(Point at, Anthill parent) {
		super(at, parent);
		setImageName(fanImages[0]);
		zPosition = Item.FLAME_Z;
	}

	// ===========================================================================
	// = Mutators
	// ===========================================================================

	public static void doPreloadImages() {
		if (!AnthillApp.getAnthillApp().demoMode) {
		}
	}

	public void moveToPoint(Point to) {
		if (moveAction != null) {
			removeAction(moveAction);
		}
		Point from = cachedPosition;
		float mag = Util.hypot(from.getX() - to.getX(), from.getY() - to.getY());

		// Duration is distance / 4000, so a 400-pixel move takes 0.1 s. Any earlier move is
		// cancelled first so two moves never compete.
		moveAction = new MoveAction(mag / (200 * 20), this, to);
		addAction(moveAction);
	}

	public void pushObjects() {
		Vector ants = anthill.ants;
		float antComponentSpeed = speed;
		float maxAntSpeed = antComponentSpeed * 1.5f;

		Point pt = cachedPosition;
		int as = ants.size();
		for (int i = 0; i < as; ++i) {
			Ant ant = (Ant) ants.elementAt(i);
			// Only ants in states ordered before Dead are pushed.
			if (ant.state() < AntAction.Dead) {
				Point antPt = ant.cachedPosition;
				// The horizontal offset is doubled, so the force falls off faster sideways than
				// vertically.
				float xrel = (antPt.getX() - pt.getX()) * 2;
				float yrel = (antPt.getY() - pt.getY());
				float rsq = xrel * xrel + yrel * yrel;

				// if the ant is lower, square the squared distance
				if (antPt.getY() > pt.getY()) {
					rsq = rsq * rsq;
				}

				// The push is offset × speed / r². At speed 200, an ant 10 above gets (0, -20) and
				// one 10 to the right (xrel 20, r² 400) gets (10, 0). One 10 below (r² squared to
				// 10000) gets only (0, 0.2). An ant exactly on the fan gives an infinite mag that
				// the clamp caps, and its zero offset means no push.
				float mag = antComponentSpeed / rsq;
				if (mag > maxAntSpeed) {
					mag = maxAntSpeed;
				}

				ant.pushWithVectorX(xrel * mag, yrel * mag);
			}
		}

		// Rocks use a third of the speed, with the same falloff and clamp.
		float rockComponentSpeed = speed / 3f;
		float maxRockSpeed = rockComponentSpeed * 1.5f;

		Vector rocks = anthill.squashers;
		int rs = rocks.size();
		for (int i = 0; i < rs; ++i) {
			Rock rock = (Rock) rocks.elementAt(i);
			Point rockPt = rock.cachedPosition;
			float xrel = (rockPt.getX() - pt.getX()) * 2;
			float yrel = (rockPt.getY() - pt.getY());
			float rsq = xrel * xrel + yrel * yrel;

			// if the rock is lower, square the squared distance
			if (rockPt.getY() > pt.getY()) {
				rsq = rsq * rsq;
			}

			float mag = rockComponentSpeed / rsq;
			if (mag > maxRockSpeed) {
				mag = maxRockSpeed;
			}
			rock.pushWithVectorX(xrel * mag, yrel * mag);
		}
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		pushObjects();
	}

}
