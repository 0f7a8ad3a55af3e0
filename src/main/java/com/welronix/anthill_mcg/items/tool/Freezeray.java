/*
 * A single shared freeze ray that burns a square near its right side, sized by a static power
 * level. makeFreezeRayAt creates and animates the instance once, re-adds and re-enables it on
 * later calls, and always moves it to the point. initStatics clears both the instance and the
 * power.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

public class Freezeray extends Item {
	private static Freezeray singleton = null;

	public static void initStatics() {
		singleton = null;
		power = 0;
	}

	private static final String[] freezerayImages = new String[] {
		"freezeray1.png",
		"freezeray2.png",
		"freezeray3.png",
		"freezeray4.png",
		"freezeray5.png",
		"freezeray6.png"
	};
	private static int power = 0;
	private Rect tr = Rect.makeRect(0,0,0,0);
	private Insets ti = Insets.makeInsets(0,0,0,0);

	public static Freezeray makeFreezeRayAt(Point loc, Anthill anthill) {
		if (singleton == null) {
			singleton = new Freezeray(loc, anthill);
			singleton.enabled = true;
			anthill.addItem(singleton);
			singleton.addAction(new RepeatForeverAction(AntUtil.makeAnimation(singleton, singleton.fast ? 0.1f : 0.25f,
					freezerayImages)));
		} else {
			anthill.addItem(singleton);
			singleton.enable();
		}
		singleton.moveToPoint(loc);
		return singleton;
	}

	public Freezeray(Point point, Anthill anthill) {
		super(point, anthill);
		setImageName(freezerayImages[0]);
		zPosition = Item.FLAME_Z;
	}

	public static void doPreloadImages() {
		if (AnthillApp.getAnthillApp().demoMode)
			return;
	}

	/**
	 * Power cycles 0, 1, 2, 0. Reaching 2 reports the achievement, and one more increase wraps to
	 * 0 with no report.
	 */
	public static void increasePower() {
		++power;
		if (power == 2)
			Achievements.powerupFreezeRay();
		else if (power > 2) power = 0;
	}

	public static void resetPower() {
		power = 0;
	}

	public void moveToPoint(Point p) {
		setPosition(p);
		int right = p.getX() + getWidth()/2 - 25;
		int top = p.getY() - getWidth()/2;
		// The half-side doubles per power level: 10, 20, then 40. The zero-size rect at (right,
		// top) is inset by -size on every side. tr and ti are reused on each call rather than
		// allocated.
		int size = (10 << power);
		tr.set(right, top, 0, 0);
		ti.set(-size, -size, -size, -size);
		tr.inset(ti);
		anthill.burnArea(tr);
	}

	@Override
	public void remove() {
		anthill.burn(Point.POINT_ZERO);
		super.remove();
	}

}
