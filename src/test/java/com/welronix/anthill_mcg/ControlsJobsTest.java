/*
 * Plays the game's controls by synthetic touches on a 480x320 landscape screen. The controls
 * covered are the HUD tool buttons and their two scrolled pages, the antometer panel with its
 * buttons, gauges and help texts, the About page with its scrolling menu of sixteen buttons, and
 * the Feedback & More list with its outside addresses. Each test first calls start, which launches
 * the game and waits 15 seconds of game time for it to replace the splash. tap and drag aim at a
 * view's rectangle in scene coordinates from Host.sceneRect, then advance game time briefly so the
 * touch is handled. Dialog text is read from the newest Robolectric alert dialog, and addresses
 * from the activities started on the application's shadow.
 */
package com.welronix.anthill_mcg;

import static com.welronix.anthill_mcg.Host.get;
import static com.welronix.anthill_mcg.Host.set;
import static com.welronix.anthill_mcg.Host.sceneRect;
import static com.welronix.anthill_mcg.Host.runningScene;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.Rock;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.views.AboutMenu;
import com.welronix.anthill_mcg.views.AboutScene;
import com.welronix.anthill_mcg.views.Antometer;
import com.welronix.system.ImageManager;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.control.VerticalGauge;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Rect;

/** The HUD, the antometer, the About page and Feedback & More, played by taps on the game's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ControlsJobsTest {
	/**
	 * The freeze button's dialog may show any one of these lines, so the test checks only that its
	 * text is in this list.
	 */
	static final List<String> FREEZE = Arrays.asList("Cool Party.", "Let's kick some ice.", "What killed the dinosaurs?  The ice age!",
			"No matter what anyone tells you, it really is the size of your gun that counts.", "Allow me to break the ice.",
			"The Ice Man Cometh", "Tonight's forecast... a freeze is coming", "Let's put them on ice", "Stay cool, buddy");
	/**
	 * Both fields are set by start, which every test calls first.
	 */
	private Host host;
	private Anthill game;

	/**
	 * A null anthill here would mean the splash scene is still running.
	 */
	private void start() {
		host = new Host();
		host.run(15);
		game = host.anthill();
		assertNotNull("the game scene took over from the splash", game);
	}

	/**
	 * Taps the centre of the view's scene rectangle, then runs 0.1 seconds so the tap is handled
	 * before the caller checks. For example, a 40x20 rectangle at 100,50 is tapped at 120,60.
	 */
	private void tap(View v) {
		Rect r = sceneRect(v);
		host.tap(r.getXf() + r.getWidthf() / 2, r.getYf() + r.getHeightf() / 2);
		host.run(0.1);
	}

	/**
	 * Sends a down at y0, four moves in quarter steps, and an up at y1. For y0 = 100 and y1 = 300
	 * the moves pass through 150, 200, 250 and 300.
	 */
	private void drag(float x, float y0, float y1) {
		host.touch(MotionEvent.ACTION_DOWN, x, y0);
		for (int i = 1; i <= 4; i++)
			host.touch(MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4);
		host.touch(MotionEvent.ACTION_UP, x, y1);
		host.run(0.1);
	}

	/**
	 * Falls back to the title when the message is null or empty, so a dialog that carries only a
	 * title still gives text.
	 */
	static String message(AlertDialog d) {
		CharSequence m = shadowOf(d).getMessage();
		return String.valueOf(m != null && m.length() > 0 ? m : shadowOf(d).getTitle());
	}

	/**
	 * Fails unless a latest dialog exists and is still showing.
	 */
	private static String latestText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog is showing", d);
		assertTrue(d.isShowing());
		return message(d);
	}

	/**
	 * The About scene must already be the running scene after the tap's 0.1 seconds.
	 */
	private AboutScene openAbout() {
		tap((View) get(game, "aboutButton"));
		View s = runningScene();
		assertTrue("the info button opened the About page", s instanceof AboutScene);
		return (AboutScene) s;
	}

	@Test
	public void hudSelectsToolsScrollsAndOpensAbout() {
		start();
		// Burn is selected at start. Tapping rock must move the selection and set the squash
		// action.
		Button burn = get(game, "burnButton"), rock = get(game, "rockButton"), laser = get(game, "laserButton");
		assertTrue(burn.isSelected());
		tap(rock);
		assertTrue(rock.isSelected());
		assertFalse(burn.isSelected());
		assertEquals(Anthill.AnthillSquashAnts, (int) (Integer) get(game, "currentAction"));

		// Scrolling right moves the HUD layer to hudLeftPos, which brings the second tool set into
		// view. Scrolling left moves it back to hudRightPos.
		LayoutDictionary d = Layout.getDefaultProperties().getChildDictionary("app.Anthill", false);
		View hud = get(game, "hud_layer");
		tap((View) get(game, "scrollRightButton"));
		// 0.5 seconds lets the HUD finish its slide before its position is compared.
		host.run(0.5);
		assertEquals(d.getPoint("hudLeftPos"), hud.getPosition());
		assertTrue(laser.isVisible());
		tap(laser);
		assertTrue(laser.isSelected());
		assertFalse(rock.isSelected());
		tap((View) get(game, "scrollLeftButton"));
		host.run(0.5);
		assertEquals(d.getPoint("hudRightPos"), hud.getPosition());
		assertFalse("the second set went away", laser.isVisible());
		assertTrue(rock.isVisible());

		openAbout();
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void hudShowsEveryToolOnAWideScreen() {
		start();
		for (String tool : new String[] { "laserButton", "freezeButton", "fanButton", "flamethrowerButton", "magnetButton", "rockButton" })
			assertTrue(tool, ((Button) get(game, tool)).isVisible());
	}

	@Test
	public void antometerOpensChangesAntsRatioAndAggression() {
		start();
		Antometer m = get(game, "antometer");
		// Child 1 of the antometer is its tab.
		View tab = (View) m.getChildrenNodes().elementAt(1);
		// the antometer takes the touches on it: with the rock tool, neither the tab nor the open
		// panel away from its buttons drops a rock
		tap((View) get(game, "rockButton"));
		tap(tab);
		host.run(0.5);
		// The tab's tap slides the panel to antometerRightPos, its open position.
		assertEquals(game.antometerRightPos, m.getPosition());
		host.tap(30, 70);
		host.run(0.5);
		assertTrue(Host.find(game, Rock.class).isEmpty());

		// holding + : more ants, the needle turns, the main hill makes them
		Button plus = get(m, "plus"), minus = get(m, "minus");
		Sprite needle = get(m, "antGauge");
		int ants0 = game.maxAnts(), alive0 = game.antCount();
		float rot0 = needle.getRotation();
		Rect r = sceneRect(plus);
		// Holds + for 0.2 seconds with a down and an up at the same point near its top-left
		// corner. The count must rise by more than 10, and the needle must turn to a smaller
		// angle.
		host.touch(MotionEvent.ACTION_DOWN, r.getXf() + 5, r.getYf() + 5);
		host.run(0.2);
		host.touch(MotionEvent.ACTION_UP, r.getXf() + 5, r.getYf() + 5);
		int ants1 = game.maxAnts();
		assertTrue(ants1 > ants0 + 10);
		assertTrue("the needle turned", needle.getRotation() < rot0);
		host.run(0.5);
		assertEquals("the count stops on release", ants1, game.maxAnts());
		// 8 seconds gives the main hill time to add at least six more live ants.
		host.run(8);
		assertTrue("the main hill sent more ants", game.antCount() > alive0 + 5);

		// holding - : fewer ants, surplus ones leave
		r = sceneRect(minus);
		host.touch(MotionEvent.ACTION_DOWN, r.getXf() + 5, r.getYf() + 5);
		host.run(0.2);
		host.touch(MotionEvent.ACTION_UP, r.getXf() + 5, r.getYf() + 5);
		assertTrue(game.maxAnts() < ants1 - 10);
		host.run(10);
		// After 10 seconds the live count may exceed the new maximum by at most two.
		assertTrue("surplus ants left", game.antCount() <= game.maxAnts() + 2);

		// red share: buttons and the ratio gauge
		float red0 = game.percentMaxRedAnts();
		// Each step button moves the red share by 0.1. The 1e-4 tolerance absorbs float rounding.
		tap((View) get(m, "moreRed"));
		assertEquals(red0 + 0.1f, game.percentMaxRedAnts(), 1e-4);
		tap((View) get(m, "moreBlack"));
		assertEquals(red0, game.percentMaxRedAnts(), 1e-4);
		VerticalGauge ratio = get(m, "ratioGauge");
		r = sceneRect(ratio);
		// The drag starts 40 px into the gauge and ends a quarter of its height from the top. The
		// share is one minus the fraction of the height, so this gives 0.75; the top gives 1 and
		// the bottom 0.
		drag(r.getXf() + 8, r.getYf() + 40, r.getYf() + r.getHeightf() / 4);
		assertEquals("gauge a quarter down: three quarters red", 0.75f, game.percentMaxRedAnts(), 0.02);

		// aggressiveness
		float black0 = game.blackAggressiveness, redAgg0 = game.redAggressiveness;
		tap((View) get(m, "moreAgg"));
		assertEquals(black0 + 0.1f, game.blackAggressiveness, 1e-4);
		// moreAgg adds 0.1 to both values, and the red value stops at 1, hence the min.
		assertEquals(Math.min(1, redAgg0 + 0.1f), game.redAggressiveness, 1e-4);
		tap((View) get(m, "moreCalm"));
		assertEquals(black0, game.blackAggressiveness, 1e-4);
		r = sceneRect((View) get(m, "blackAggressiveGauge"));
		// Black gauge a quarter down reads 0.75, and red gauge three quarters down reads 0.25, by
		// the same one-minus-fraction rule.
		drag(r.getXf() + 8, r.getYf() + 40, r.getYf() + r.getHeightf() / 4);
		assertEquals(0.75f, game.blackAggressiveness, 0.02);
		r = sceneRect((View) get(m, "redAggressiveGauge"));
		drag(r.getXf() + 8, r.getYf() + 40, r.getYf() + r.getHeightf() * 3 / 4);
		assertEquals(0.25f, game.redAggressiveness, 0.02);

		// the three help texts
		tap((View) get(m, "totalAntsHelp"));
		// Each help button opens a dialog, and the test checks one phrase of each.
		assertTrue(latestText().contains("Add or remove ants"));
		tap((View) get(m, "ratioAntsHelp"));
		assertTrue(latestText().contains("game of checkers"));
		tap((View) get(m, "aggressiveAntsHelp"));
		assertTrue(latestText().contains("These sliders"));

		// with the hill tool, the tab places no hill
		tap((View) get(game, "hillButton"));
		// The hill list is taken before the tab is tapped. The list after the tap must equal it,
		// so the tab placed no hill.
		List<AntHole> hills = Host.find(game, AntHole.class);
		tap(tab);
		host.run(0.5);
		// The second tap on the tab slides the panel back to antometerLeftPos, its closed
		// position.
		assertEquals(game.antometerLeftPos, m.getPosition());
		assertFalse("closed: the controls are hidden", plus.isVisible());
		assertEquals(hills, Host.find(game, AntHole.class));
		assertTrue(hills.get(0).isMainHill());
	}

	@Test
	public void aboutPageShowsItsTextsScrollsAndReturns() {
		start();
		set(Achievements.class, "antsDied", 250);
		AboutScene about = openAbout();
		MenuView view = about.getMenuView();
		AboutMenu menu = Host.find(about, AboutMenu.class).get(0);
		// The version label is the first Label found in the menu.
		Label version = Host.find(menu, Label.class).get(0);
		assertEquals("Version 1.0 (Dev Build)", version.getText());
		LayoutDictionary d = Layout.getDefaultProperties().getChildDictionary("app.About", false);
		Set<Object> headings = new HashSet<Object>();
		// The two heading sprites are picked by the layout points toolLabelPos and statsLabelPos,
		// then compared by texture.
		for (Sprite s : Host.find(menu, Sprite.class))
			if (s.getPosition().equals(d.getPoint("toolLabelPos")) || s.getPosition().equals(d.getPoint("statsLabelPos")))
				headings.add(get(s, "texture"));
		assertEquals("the two headings", new HashSet<Object>(Arrays.asList(ImageManager.getImage("tools.png"),
				ImageManager.getImage("statistics.png"))), headings);

		List<Button> buttons = Host.find(menu, Button.class);
		assertEquals(16, buttons.size());
		// A button counts as shown only if its whole rectangle lies inside the menu view's clip
		// rectangle.
		Rect clip = sceneRect(view);
		Set<String> texts = new HashSet<String>();
		Set<Button> tapped = new HashSet<Button>();
		// Pass 0 taps the buttons in view at the top, then scrolls to the end, and pass 1 taps the
		// rest. tapped.add returns false for a button already tapped, so no button is tapped
		// twice.
		for (int pass = 0; pass < 2; pass++) {
			for (Button b : buttons) {
				Rect r = sceneRect(b);
				boolean shown = r.getYf() >= clip.getYf() && r.getYf() + r.getHeightf() <= clip.getYf() + clip.getHeightf();
				if (!shown || !tapped.add(b))
					continue;
				tap(b);
				String t = latestText();
				texts.add(b.tag + ":" + t);
				// Tag 4 must show one of the FREEZE lines. Tag 16 builds its text from the total
				// and session kill counts.
				if (b.tag == 4)
					assertTrue(t, FREEZE.contains(t));
				if (b.tag == 16)
					assertEquals("Do you have any idea how many ants you've killed?  I do.  " + Achievements.totalAntsKilled()
							+ " overall, and " + Achievements.sessionAntsKilled() + " just now.  Bah! Novice work.", t);
				// Pressing OK closes the dialog before the next button is tapped.
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				host.run(0.1);
			}
			if (pass == 0) {
				// a drag that starts on a button scrolls the menu, and no button stays pressed or clicks
				Rect r = sceneRect(buttons.get(0));
				for (Button b : buttons) {
					Rect rb = sceneRect(b);
					if (rb.getYf() > r.getYf() && rb.getYf() + rb.getHeightf() <= clip.getYf() + clip.getHeightf())
						r = rb;
				}
				float y0 = menu.getYf(), y = r.getYf() + r.getHeightf() / 2;
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				// A 210 px upward drag goes past the end: the menu stops 182 px up.
				drag(r.getXf() + r.getWidthf() / 2, y, y - 210);
				assertEquals("the drag scrolled the menu to its end", y0 - 182, menu.getYf(), 0.5);
				// State 0 on every button means none stayed pressed. The unchanged latest dialog
				// means the drag clicked nothing.
				for (Button b : buttons)
					assertEquals(0, (int) (Integer) get(b, "state"));
				assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
			}
		}
		// Texts are keyed by tag, so sixteen entries means every button showed its dialog once.
		assertEquals("sixteen buttons, sixteen texts", 16, texts.size());

		tap((View) get(about, "okButton"));
		assertSame("OK returns to the game", game, runningScene());
		openAbout();
		// The back key is sent as a down then an up. It must return to the game without finishing
		// the activity.
		host.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run(0.1);
		assertSame("Back returns to the game", game, runningScene());
		assertFalse(host.app.isFinishing());
	}

	@Test
	public void feedbackAndMoreOpensStudioTextAndAddresses() {
		start();
		AboutScene about = openAbout();
		String[] urls = new String[4];
		tap((View) get(about, "feedbackButton"));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Feedback & More", message(list));
		// Item 0 of the list must show the studio's own text.
		shadowOf(list).clickOnItem(0);
		host.run(0.1);
		assertTrue(latestText().contains("was started in 2003"));

		tap((View) get(about, "feedbackButton"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		host.run(0.1);
		String[] keys = { "twitterButton", "facebookButton", "forumButton" };
		// urls[0] is the review address from item 2. urls[1] to urls[3] come from the three link
		// buttons in the order of keys.
		urls[0] = viewed();
		for (int i = 0; i < 3; i++) {
			tap((View) get(about, keys[i]));
			urls[i + 1] = viewed();
		}
		assertEquals("http://www.studio.example/redir/anthill_android_full_review.html", urls[0]);
		assertEquals("http://twitter.com/StudioAccount", urls[1]);
		assertEquals("http://www.studio.example/redir/anthill_android_facebook.html", urls[2]);
		assertEquals("http://www.studio.example/redir/anthill_android_forum.html", urls[3]);
	}

	/** A touch belongs to what took its down: a drag past a gauge's end or out of the menu's window keeps going, a release off + ends the hold, a release on a tool button after a touch on the field is no click. */
	@Test
	public void touchStaysWithTheControlThatTookIt() {
		start();
		Antometer m = get(game, "antometer");
		tap((View) m.getChildrenNodes().elementAt(1));
		host.run(0.5);
		// Drags from the gauge's middle to 60 px below its bottom, then to 40 px above its top.
		// The gauge keeps the touch both times and holds the share at 0 and then 1.
		Rect r = sceneRect((View) get(m, "ratioGauge"));
		float x = r.getXf() + 8, mid = r.getYf() + r.getHeightf() / 2;
		drag(x, mid, r.getYf() + r.getHeightf() + 60);
		assertEquals("dragged past the bottom: no red", 0f, game.percentMaxRedAnts(), 1e-6);
		drag(x, mid, r.getYf() - 40);
		assertEquals("dragged past the top: all red", 1f, game.percentMaxRedAnts(), 1e-6);

		r = sceneRect((View) get(m, "plus"));
		// Down on +, then a move and an up at 300,150, away from the button.
		host.touch(MotionEvent.ACTION_DOWN, r.getXf() + 5, r.getYf() + 5);
		host.run(0.1);
		host.touch(MotionEvent.ACTION_MOVE, 300, 150);
		host.touch(MotionEvent.ACTION_UP, 300, 150);
		int ants = game.maxAnts();
		host.run(0.5);
		assertEquals("released off +: the count stops", ants, game.maxAnts());

		Button burn = get(game, "burnButton"), rock = get(game, "rockButton");
		r = sceneRect(rock);
		// The down at 300,120 is on the field, so the field takes this touch. The move and up over
		// the rock button must not select rock, and on release the glass is put away.
		host.touch(MotionEvent.ACTION_DOWN, 300, 120);
		host.run(0.1);
		host.touch(MotionEvent.ACTION_MOVE, r.getXf() + 20, r.getYf() + 20);
		host.touch(MotionEvent.ACTION_UP, r.getXf() + 20, r.getYf() + 20);
		host.run(0.1);
		assertTrue(burn.isSelected());
		assertFalse(rock.isSelected());
		assertNull("the glass was put away", get(game, "curItem"));

		AboutScene about = openAbout();
		AboutMenu menu = Host.find(about, AboutMenu.class).get(0);
		Rect clip = sceneRect(about.getMenuView());
		// The drag starts inside the menu's window and ends 200 px above it. The menu still stops
		// at its end, -182.
		drag(100, clip.getYf() + 60, clip.getYf() - 200);
		assertEquals("scrolled to the end", -182, menu.getYf(), 0.5);
	}

	/**
	 * Takes the next started activity off Robolectric's queue, so each call must match one tap
	 * that opened a page.
	 */
	private String viewed() {
		Intent i = shadowOf(host.app).getNextStartedActivity();
		assertNotNull("a browser was asked for", i);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}
}
