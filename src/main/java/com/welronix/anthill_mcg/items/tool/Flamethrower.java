/*
 * A single shared flamethrower that burns a fixed strip beside wherever it is moved. On first use,
 * makeFlamethrowerAt creates, animates and registers the instance; later calls re-add and
 * re-enable the same one. Every call then moves it to the given point and reports to Achievements.
 * initStatics clears the instance, so the next call builds a new one.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

public class Flamethrower extends Item {
	private static Flamethrower singleton = null;

	public static void initStatics() {
		singleton = null;
	}

	private static final String[] flamethrowerImages = new String[] {
		"flamethrower_1.png",
		"flamethrower_2.png",
		"flamethrower_3.png",
		"flamethrower_4.png",
		"flamethrower_5.png",
		"flamethrower_6.png",
		"flamethrower_7.png"
	};

	public static Flamethrower makeFlamethrowerAt(Point loc, Anthill anthill) {
		if (singleton == null) {
			singleton = new Flamethrower(loc, anthill);
			singleton.enabled = true;
			anthill.addItem(singleton);
			singleton.addAction(new RepeatForeverAction(AntUtil.makeAnimation(singleton, singleton.fast ? 0.1f : 0.25f,
					flamethrowerImages)));
		} else {
			anthill.addItem(singleton);
			singleton.enable();
		}
		singleton.moveToPoint(loc);

		Achievements.flameThrowerOn();

		return singleton;
	}

	public Flamethrower(Point point, Anthill anthill) {
		super(point, anthill);
		setImageName(flamethrowerImages[0]);
		zPosition = Item.FLAME_Z;
	}

	public static void doPreloadImages() {
		if (AnthillApp.getAnthillApp().demoMode)
			return;
	}

	public void moveToPoint(Point p) {
		setPosition(p);
		Size s = getSize();
		// The strip starts 20 past the sprite's left edge at y + 10 and is 200 by 40. At x 300
		// with width 100, left is 250, so the strip spans x 270 to 470.
		int left = p.getX() - s.getWidth()/2;
		anthill.burnArea(Rect.makeRect(left + 20, p.getY() + 10, 200, 40));
	}

	@Override
	public void remove() {
		anthill.burn(Point.POINT_ZERO);
		super.remove();
	}

}
