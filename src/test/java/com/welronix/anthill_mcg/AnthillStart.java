package com.welronix.anthill_mcg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.views.AnimateButton;
import com.welronix.ui.Director;

/**
 * The start: launches the game under Robolectric, its Android host, runs it for -Dseconds of game
 * time (20 by default) and prints what the scene then holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class AnthillStart {
	@Test
	public void start() {
		Host host = new Host();
		host.run(Double.parseDouble(System.getProperty("seconds", "20")));
		Anthill a = host.anthill();
		System.out.println("screen " + Director.screenSize.width + "x" + Director.screenSize.height);
		if (a == null) {
			System.out.println("still on the splash");
			return;
		}
		System.out.println("ants: " + a.redAntCount() + " red, " + a.blackAntCount() + " black");
		int hills = 0;
		for (Object o : a.items)
			if (o instanceof AntHole)
				hills++;
		System.out.println("hills: " + hills);
		StringBuilder tools = new StringBuilder();
		for (AnimateButton b : Host.find(a, AnimateButton.class))
			if (b.isVisible())
				tools.append(b.tag).append(b.isSelected() ? "* " : " ");
		System.out.println("HUD tools shown (tag, * selected): " + tools);
	}
}
