/*
 * Runs the ant scene. It builds a stack of draw layers and the tool HUD, plays a splash of placed
 * ants, turns touches into the selected tool's item, and advances everything in update. Ants and
 * items join through addAnt/addItem and leave through deleteAnt/deleteItem. The typed lists change
 * at once, but the items list waits for updateAnts and updateItems in the next update, and so does
 * layer attachment for items. Red and black ants are also kept in AntArrays that update re-sorts
 * each frame for enemy lookup. Race modes share redTeam, blackTeam, curItem and persistentToolWar,
 * and raceOver resets them.
 */
package com.welronix.anthill_mcg;

import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.nontool.Leaf;
import com.welronix.anthill_mcg.items.nontool.Smoke;
import com.welronix.anthill_mcg.items.nontool.Spider;
import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.Blower;
import com.welronix.anthill_mcg.items.tool.DrawnPath;
import com.welronix.anthill_mcg.items.tool.Firecracker;
import com.welronix.anthill_mcg.items.tool.Flamethrower;
import com.welronix.anthill_mcg.items.tool.Food;
import com.welronix.anthill_mcg.items.tool.Freezeray;
import com.welronix.anthill_mcg.items.tool.Laser;
import com.welronix.anthill_mcg.items.tool.Lightning;
import com.welronix.anthill_mcg.items.tool.Magnet;
import com.welronix.anthill_mcg.items.tool.Mine;
import com.welronix.anthill_mcg.items.tool.Rock;
import com.welronix.anthill_mcg.items.tool.Sunlight;
import com.welronix.anthill_mcg.items.tool.WaterTool;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntArray;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Sound;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.anthill_mcg.views.AnimateButton;
import com.welronix.anthill_mcg.views.Antometer;
import com.welronix.anthill_mcg.views.DragButton;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

public class Anthill extends Scene {
	/**
	 * Draw layers, one for each Item zPosition that addItemToLayer knows. setupControls adds them
	 * to the scene in this same declared order, with ant_layer slotted in after
	 * lightning_strike_layer, so their stacking follows this order.
	 */
	public View puddle_layer = new View(), puddle_ripple_layer = new View(), puddle_clip_layer = new View(),
			ant_hole_layer = new View(), low_leaves_layer = new View(), mine_layer = new View(), lightning_strike_layer = new View(),
			ant_flame_layer = new View(), high_leaves_layer = new View(),
			food_layer = new View(), rock_layer = new View(), floating_mine_layer = new View(), laser_layer = new View(),
			water_drops_layer = new View(), lightning_layer = new View(), dead_ant_layer = new View(),
			flame_layer = new View(), smoke_layer = new View(), shadow_layer = new View(),
			magnet_layer = new View(), spider_layer = new View(), falling_rock_layer = new View(),
			cloud_layer = new View(), path_layer = new View();
	/**
	 * All ants share this one atlas group. Ant.makeAntAt is handed it as the parent, and
	 * updateAnts removes deleted ants from it. setupControls switches on individual colouring.
	 */
	public AtlasSpriteGroup ant_layer = new AtlasSpriteGroup("ants.atlas");
	public AtlasSpriteGroup fallenDroplets = new AtlasSpriteGroup("raindrop.atlas");

	/**
	 * Set by endChangeAntCount when one press of the ant-count buttons moved maxAnts by fewer than
	 * 4.
	 */
	boolean shouldShowAntometerTip = false;
	/**
	 * maxAnts as it was when the current press of the ant-count buttons began; endChangeAntCount
	 * compares against it.
	 */
	int maxAntsAtChangeStart = 0;

	/**
	 * Every ant and item once the pending queues are applied. shake() walks this list, so anything
	 * still only queued is not shaken.
	 */
	public Vector items;

	/**
	 * Pending changes. addItem/addAnt append here, and deleteItem/deleteAnt append a deletion and
	 * cancel a pending addition. updateItems and updateAnts apply them to items during update,
	 * deletions first.
	 */
	private Vector addItems;
	private Vector deleteItems;
	private Vector addAnts;
	private Vector deleteAnts;

	/**
	 * Item type flags are single bits so getItemCount can test several in one mask; for example,
	 * AnthillItemAnt | AnthillItemRock is 5. Bits 3, 5 and 6 are declared near getItemCount. Tool
	 * ids 1 to 13 index dragOffsets and raceButtonOffsets, which AnthillToolCount (14) sizes so
	 * that AnthillNone, 0, also fits. Sound ids index soundFiles and loops, so those tables must
	 * keep this order and have AnthillSoundCount entries.
	 */
	public static final int
	AnthillNone = 0,

	// Item type flags
	AnthillItemAnt = 1 << 0,
	AnthillItemFood = 1 << 1,
	AnthillItemRock = 1 << 2,
	AnthillItemLeaf = 1 << 4,
	AnthillItemWater = 1 << 7,

	// Tools
	AnthillBurnAnts = 1,
	AnthillSquashAnts = 2,
	AnthillFeedAnts = 3,
	AnthillMoveHill = 4,
	AnthillSetPath = 5,
	AnthillPlaceMine = 6,
	AnthillAttractAnts = 7,
	AnthillThrowFirecracker = 8,
	AnthillUseFlamethrower = 9,
	AnthillShineLaser = 10,
	AnthillFreezeAnt = 11,
	AnthillFanAnts = 12,
	AnthillDrownAnts = 13,

	// scroll buttons
	AnthillScrollRight = 15,
	AnthillScrollLeft = 16,

	// misc buttons
	AnthillSpider = 17,

	// anthills
	AnthillBlackHill = 18,
	AnthillRedHill = 19,

	AnthillRace = 20,
	AnthillAbout = 21,
	AnthillBuyNow = 22,

	// count	
	AnthillToolCount = 14,

	// Different sounds
	AnthillSoundEating = 0,
	AnthillSoundBuilding = 1,
	AnthillSoundClicked = 2,
	AnthillSoundBurning = 3,
	AnthillSoundAntScreaming = 4,
	AnthillSoundCrushingAnt = 5,
	AnthillSoundPop = 6,
	AnthillSoundRockMoving = 7,
	AnthillSoundRockFalling = 8,
	AnthillSoundHardImpact = 9,
	AnthillSoundSoftImpact = 10,
	AnthillSoundAntKilledByAnt = 11,
	AnthillSoundAntBurnt = 12,
	AnthillSoundHillFinished = 13,
	AnthillSoundRockHitRock = 14,
	AnthillSoundAntometer = 15,
	AnthillSoundExplosion = 16,
	AnthillSoundArmMine = 17,
	AnthillSoundMineBeep = 18,
	AnthillSoundMineWarning = 19,
	AnthillSoundFuse = 20,
	AnthillSoundFlamethrower = 21,
	AnthillSoundLaserStart = 22,
	AnthillSoundLaserLoop = 23,
	AnthillSoundLaserDie = 24,
	AnthillSoundAntZap = 25,
	AnthillSoundFreezeray = 26,
	AnthillSoundAntFreeze = 27,
	AnthillSoundFan = 28,
	AnthillSoundRain = 29,
	AnthillSoundThunder = 30,
	AnthillSoundFizzle = 31,
	AnthillSoundAntsGoMarching = 32,
	AnthillSoundCount = AnthillSoundAntsGoMarching + 1,

	// Misc
	MIN_ANTS = 1,	
	MAX_STRAWBERRIES = 5;
	/**
	 * Item caps. cleanUpRocks shakes the earliest rocks past MAX_ROCKS. When mines reach
	 * MAX_MINES, finishCurrentAction switches to the rock tool and hides the mine and firecracker
	 * buttons until deleteItem sees room again.
	 */
	public static final int MAX_ROCKS = 20;
	public static final int MAX_MINES = 10;

	public static final float BASE_FPS = 1.0f;
	public static final float FPS = 30.0f;

	/**
	 * Frame rate from profile() below which isFastDevice is saved as false, which lowers
	 * getMaxAnts from 180 to 50.
	 */
	private static final int SLOW_DEVICE = 36;
	
	/** Extra ants allowed beyond maxAnts for drawn paths */
	private static final int extraPathAnts = 10;
	
	/**
	 * Screen centre set by setupVariables. The splash mine, the splash-end hill and the scatter at
	 * splash end all use it.
	 */
	public Point center;
	private static final float timelimit = 15.0f; // seconds before an annoying sound may play again
	// number of plays above which a sound counts as annoying
	private static final int threshold = 1;
	
	/**
	 * Splash facing angles in radians: V is π/2, UR about 3π/4, DR about π/4 and H zero.
	 */
	private static final float V = (float) (Math.PI / 2);
	private static final float UR = 2.356194f;
	private static final float DR = 0.785398f;
	private static final float H = 0;

	/**
	 * The first 35 splash ants by index are red and the other 29 black. splashRotations holds
	 * exactly 64 angles, one for each splash position.
	 */
	private static final int splashRedAntCount = 35, splashAntCount = 64;
	private static final float[] splashRotations = new float[] { V, DR, V, UR, V, UR, H, DR, V, V, DR, H, UR, UR, H, DR,
		V, DR, H, UR, V, UR, V, V, DR, UR, DR, V, H, V, H, V, H, V, V, 4.9741f,
		4.9741f, 4.9741f, 4.3633f,
		4.3633f,
		4.3633f, H, V, V, V, 1.2217f, 1.2217f, V, V, V, H, H, V, DR, H, UR, V, DR,
		H, DR, V, UR, H, DR, };
	/**
	 * Static point tables filled from the layout by setupControls: 64 splash ant points and seven
	 * leaf points, which splashScreen reads.
	 */
	private static Point[] splashPositions = new Point[splashAntCount], leafPositions = new Point[7];

	private Button aboutButton;
	public Point aboutButtonPos;
	/**
	 * Rocks and foods together, because addItem files a Food under the Rock branch as well.
	 * destinations() hands out this list, and the squash checks read it.
	 */
	public Vector squashers;
	/**
	 * Per-kind lists filled by addItem and emptied by deleteItem. Lasers are the exception:
	 * finishCurrentAction and laserRace add them.
	 */
	public Vector rocks, foods, mines, lasers, drawnPaths;
	/**
	 * Every ant registered through addAnt and not yet deleted, in registration order.
	 * updateAntCount trims from the front of this list.
	 */
	public Vector ants;
	/**
	 * Per-colour ant lists kept in binaryIndexOfEntry order for the outward scan in
	 * enemyAntTouchingAnt. While the magnet is on, ants are appended unsorted and updateArrays
	 * skips sorting.
	 */
	public AntArray blackAnts, redAnts;
	/**
	 * Every ant hole registered through addItem. Main-hill checks and hill overlap tests read it.
	 */
	public Vector hills;
	public Vector leaves;
	/**
	 * maxAnts saved by mineBattle before it forces the count to 2; -1 means nothing is saved.
	 * lineUpAnts or a raceOver won by an ant side restores it.
	 */
	private int oldMaxAnts;

	private View hud_layer;

	/**
	 * Latest move location, or POINT_ZERO when none is waiting for updateTouch.
	 */
	private Point touchPoint;
	/**
	 * The item the current gesture created and moves, null between gestures. A war's flamethrower
	 * or freeze ray and a finished drawn path stay here after the touch lifts.
	 */
	private Item curItem;
	/**
	 * currentAction is a tool id, or AnthillNone once the ant cap takes the path tool away.
	 * maxAnts stays within MIN_ANTS and getMaxAnts() whenever it is set through setMaxAnts.
	 */
	private int currentAction, maxAnts;
	/**
	 * splashComplete gates touch handling and enemy lookup; placeRedAnthills picks the hill colour
	 * for the hill tool.
	 */
	private boolean splashComplete, started, placeRedAnthills;
	/**
	 * Pending wait-then-createSpider action, or null when no spider chain is running.
	 */
	private SequenceAction spiderTimer;

	private Button buyNowButton;

	/**
	 * Per-tool offsets from the layout, indexed by tool id. dragOffsets shifts each touch point
	 * before the tool uses it; raceButtonOffsets places the race button.
	 */
	private static Point[] dragOffsets=new Point[AnthillToolCount], raceButtonOffsets = new Point[AnthillToolCount];
	/**
	 * whackCount and moleCount are -1 while no whack-a-mole run is counted. whackAMole counts
	 * hills in moleCount and addItem counts placed rocks in whackCount. maxAntsDirection is 0 when
	 * idle, otherwise the signed step updateAntCount applies each frame.
	 */
	private int whackCount, moleCount, maxAntsDirection;
	/**
	 * Red share of maxAnts as read from the antometer; maxRedAnts truncates maxAnts times this
	 * share.
	 */
	private float percentMaxRedAnts;
	/**
	 * Scales enemy reach in enemyAntTouchingAnt (45 px times the value); 0 turns fighting off for
	 * that colour.
	 */
	public float redAggressiveness, blackAggressiveness;

	/**
	 * Area set by burn or burnArea; RECT_ZERO means nothing is burning.
	 */
	public Rect burnRect;
	/**
	 * Set per tool: 1 for sunlight, 50 for the flamethrower and its war, -1 for the freeze ray.
	 * Read through burnAmt().
	 */
	private int burnAmt;

	/**
	 * inKillingRace marks the flamethrower and laser races. antDied raises killingRaceOver when a
	 * colour runs out, and updateRaces consumes it. antFrozen holds for a single update.
	 */
	private boolean inKillingRace, antFrozen, killingRaceOver;
	/**
	 * Burnt ants per colour during a killing race; raceOver reports them.
	 */
	private int redAntsBurnt, blackAntsBurnt;
	/**
	 * Race sides: two rocks in tugOWar, two foods in eatingContest, two ants in mineBattle, or the
	 * two AntArrays in freezeBattle. raceOver compares the winning side against redTeam.
	 */
	private Object redTeam, blackTeam;
	/**
	 * Tool id of a running flamethrower or freeze war, otherwise 0. While it is set,
	 * finishCurrentAction keeps that tool's item when the touch lifts.
	 */
	private int persistentToolWar;
	/**
	 * gameBegan times races and whack-a-mole runs, and blocks a new race for 2 seconds. warBegan
	 * is stamped when the first hill of a colour is placed, and destroyCity measures from it.
	 */
	private long gameBegan, warBegan;

	DialogView showingAlertTip;
	/**
	 * Closed (left) and open (right) antometer spots, both raised by the ad height in the demo.
	 */
	public Point antometerLeftPos, antometerRightPos;
	/**
	 * hud_layer spots: hudRightPos is the start and first tool page, hudLeftPos shows the second
	 * page.
	 */
	private Point hudLeftPos, hudRightPos;
	public Point spiderPos1, spiderPos2, spiderPos3;
	private Sprite hud;
	private Antometer antometer;
	private Button scrollLeftButton;
	private Button scrollRightButton;
	private Button spiderButton;
	private Button raceButton;
	private DragButton burnButton, rockButton, mineButton, feedButton, flamethrowerButton, feedTypeButton, fanButton,
	blackAnthillButton, redAnthillButton,
	hillButton, laserButton, freezeButton, firecrackerButton;
	private AnimateButton pathButton, magnetButton, stormButton;
	/**
	 * Demo splash mine. deleteItem ends the splash when this exact mine is deleted.
	 */
	private static Mine splashMine;

	public int burnAmt() {
		return burnAmt;
	}

	public float percentMaxRedAnts() {
		return percentMaxRedAnts;
	}

	/**
	 * Lays out the splash: 64 ants at fixed points and angles, seven leaves, and then either a
	 * demo mine at the centre or three spiders. In demo mode, finishSplashScreen is reached
	 * through deleteItem.
	 */
	public void splashScreen() {
		splashComplete = false;
		int i;

		// Place ants
		for (i = 0; i < splashAntCount; i++) {
			Point p = splashPositions[i];
			Ant a = Ant.makeAntAt(p, this, ant_layer);
			a.setRotation(splashRotations[i]);

			// Indices 0 to 34 are red.
			a.setRed(i < splashRedAntCount);
			a.setOpacity(1f);

			// Hold still during the splash
			a.wait(-1);
		}

		for (i = 0; i < 7; i++) {
			Point p = leafPositions[i];
			// Moves each leaf point one screen width to the right, writing into the shared static
			// Point from the layout.
			p.setX(p.getX() + Director.screenSize.width);
			Leaf.makeLeafAt(p, this);
		}

		if (AnthillApp.getAnthillApp().demoMode) {
			// Place mine in the center
			Mine.doPreloadImages();
			splashMine = Mine.makeMineAt(center, this);
			splashMine.dropMine();
			splashMine.baseSpeed *= 5;

			// Order ants to procure mine
			Ant ant = (Ant) ants.elementAt(ants.size() / 4);
			ant.resetState();
			ant.wait(60);
			ant.walkTo(center, 0);
		} else {
			// Spider
			Spider spider = Spider.makeSpiderAt(spiderPos2, this);
			spider.splashSpider = true;
			Spider.makeSpiderAt(spiderPos1, this);
			Spider.makeSpiderAt(spiderPos3, this);
		}
	}

	/**
	 * Ends the splash. Living ants scatter from the centre, a main hill forms there, the HUD
	 * appears, and the device speed is measured once.
	 */
	public void finishSplashScreen() {

		splashComplete = true;

		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant) ants.elementAt(i);
			// Only living ants (state below Dead) are released and sent away from the centre.
			if (ant.state() < AntAction.Dead) {
				ant.resetState();
				ant.runFrom(center, 1000);
			}
		}

		AntHole hole = AntHole.makeAntHoleAt(center, this);
		// Builds at four times the normal rate per ant.
		hole.speedPerAnt *= 4;
		hole.setMainHill(true);
		// Show the hud!
		showHud();

		profile();
	}

	/**
	 * The whole scene is built at construction; onEnter runs once here.
	 */
	public Anthill() {
		onEnter();
	}

	public static float underwaterCoefficient0, underwaterCoefficient1, underwaterCoefficient2, underwaterCoefficient3;

	/**
	 * The order matters. setupControls creates the antometer that loadGame's setMaxAnts and
	 * setAntRatio write to, and splashScreen needs the splash points that setupControls reads and
	 * the centre that setupVariables sets.
	 */
	private void onEnter() {
		// touch_layer is added before every other child; its handlers turn unhandled touches into
		// tool actions.
		addChild(touch_layer);

		setupVariables();
		setupControls();

		loadGame();

		started = false;

		splashScreen();
	}

	/**
	 * Runs only while the firstLaunch flag is still false. Director.profile(20) gives a frame-rate
	 * estimate that decides isFastDevice, which getMaxAnts reads.
	 */
	private void profile() {
		Preferences prefs = Preferences.getSharedPreferences();
		if (!prefs.getBoolean("firstLaunch")) {
			System.out.println("Checking performance...");
			float framerate = Director.profile(20);
			System.out.println("Estimated framerate: " + framerate);
			// For example, an estimate of 30 is below 36, so isFastDevice becomes false and
			// getMaxAnts returns 50.
			if (framerate < SLOW_DEVICE) {
				System.out.println("Selecting default options for SLOW devices");
				prefs.set("isFastDevice", false);
			} else {
				System.out.println("Selecting default options for FAST devices");
				prefs.set("isFastDevice", true);
			}
			// Setting firstLaunch to true marks profiling as done for these preferences.
			prefs.set("firstLaunch", true);
			prefs.savePreferences();
		}
	}

	/**
	 * Reads positions from the layout's app.Anthill dictionary. It then builds the layer stack,
	 * the HUD strip with its buttons, the about button and the antometer, all hidden until
	 * showHud. Each button reports to defaultListener, which dispatches on tag.
	 */
	private void setupControls() {
		LayoutDictionary gameDict = Layout.getDefaultProperties().getChildDictionary("app.Anthill", false);

		spiderPos1 = gameDict.getPoint("splashSpiderPos1");
		spiderPos2 = gameDict.getPoint("splashSpiderPos2");
		spiderPos3 = gameDict.getPoint("splashSpiderPos3");
		int i;
		// The layout keys are numbered from 1 (splashPos1 to splashPos64), but the array from 0.
		for (i = 1; i <= splashAntCount; i++) {
			splashPositions[i - 1] = gameDict.getPoint("splashPos" + i);
		}
		for (i = 0; i < 7; i++) {
			leafPositions[i] = gameDict.getPoint("leafPos" + i);
		}

		for (i = 0; i < AnthillToolCount; i++) {
			dragOffsets[i] = gameDict.getPoint("dragOffset" + i);
		}
		for (i = 0; i < AnthillToolCount; i++) {
			raceButtonOffsets[i] = gameDict.getPoint("raceButtonOffset" + i);
		}
		underwaterCoefficient0 = gameDict.getFloat("underwaterCoefficient0");
		underwaterCoefficient1 = gameDict.getFloat("underwaterCoefficient1");
		underwaterCoefficient2 = gameDict.getFloat("underwaterCoefficient2");
		underwaterCoefficient3 = gameDict.getFloat("underwaterCoefficient3");

		// Layers are added in their declared order, and each has interaction turned off so it
		// takes no touches.
		addChild(puddle_layer);
		puddle_layer.setInteractionEnabled(false);
		addChild(puddle_ripple_layer);
		puddle_ripple_layer.setInteractionEnabled(false);
		addChild(puddle_clip_layer);
		puddle_clip_layer.setInteractionEnabled(false);
		addChild(ant_hole_layer);
		ant_hole_layer.setInteractionEnabled(false);
		addChild(low_leaves_layer);
		low_leaves_layer.setInteractionEnabled(false);
		addChild(mine_layer);
		mine_layer.setInteractionEnabled(false);
		addChild(lightning_strike_layer);
		lightning_strike_layer.setInteractionEnabled(false);
		addChild(ant_layer);
		ant_layer.setInteractionEnabled(false);
		// Lets each ant sprite in the atlas group carry its own colour.
		ant_layer.setIndividuallyColored(true);
		addChild(ant_flame_layer);
		ant_flame_layer.setInteractionEnabled(false);
		addChild(high_leaves_layer);
		high_leaves_layer.setInteractionEnabled(false);
		addChild(food_layer);
		food_layer.setInteractionEnabled(false);
		addChild(rock_layer);
		rock_layer.setInteractionEnabled(false);
		addChild(floating_mine_layer);
		floating_mine_layer.setInteractionEnabled(false);
		addChild(laser_layer);
		laser_layer.setInteractionEnabled(false);
		addChild(water_drops_layer);
		water_drops_layer.setInteractionEnabled(false);
		addChild(lightning_layer);
		lightning_layer.setInteractionEnabled(false);
		addChild(dead_ant_layer);
		dead_ant_layer.setInteractionEnabled(false);
		addChild(flame_layer);
		flame_layer.setInteractionEnabled(false);
		addChild(smoke_layer);
		smoke_layer.setInteractionEnabled(false);
		addChild(shadow_layer);
		shadow_layer.setInteractionEnabled(false);
		addChild(magnet_layer);
		magnet_layer.setInteractionEnabled(false);
		addChild(spider_layer);
		spider_layer.setInteractionEnabled(false);
		addChild(falling_rock_layer);
		falling_rock_layer.setInteractionEnabled(false);
		addChild(cloud_layer);
		cloud_layer.setInteractionEnabled(false);
		addChild(path_layer);
		path_layer.setInteractionEnabled(false);
		addChild(fallenDroplets);
		fallenDroplets.setIndividuallyColored(true);
		fallenDroplets.setInteractionEnabled(false);

		// Height reserved at the bottom: in the demo, the buy-now button's height when no ad shows
		// or the ad's height otherwise; outside the demo, 0.
		int adHeight = 0;

		// BUY NOW BUTTON
		// ******************************************************************
		if (AnthillApp.getAnthillApp().demoMode && AnthillApp.getAnthillApp().adView.getHeight() == 0) {
			if (AnthillApp.getAnthillApp().buyNowURL != null) {
				buyNowButton = new Button(null, "ui.Button.buynowlink");
			} else {
				buyNowButton = new Button(null, "ui.Button.buynow");
			}
			adHeight = buyNowButton.getHeight();
			buyNowButton.setPosition(0, Director.screenSize.height - adHeight);

			buyNowButton.addListener(defaultListener);
			buyNowButton.setVisible(false);
			buyNowButton.tag = AnthillBuyNow;
			addChild(buyNowButton);
		} else if (AnthillApp.getAnthillApp().demoMode) {
			adHeight = AnthillApp.getAnthillApp().adView.getHeight();
		}

		// ******************************************************************

		// HUD Items
		// ******************************************************************

		hud_layer = new View();
		hudRightPos = gameDict.getPoint("hudRightPos");
		hudLeftPos = gameDict.getPoint("hudLeftPos");
		// In the demo, both HUD positions move up by adHeight to clear the bottom strip.
		if (AnthillApp.getAnthillApp().demoMode) {
			hudRightPos.setY(hudRightPos.getY() - adHeight);
			hudLeftPos.setY(hudLeftPos.getY() - adHeight);
		}
		// hud_layer is two screens wide so scrollRight and scrollLeft can slide it between
		// hudRightPos and hudLeftPos. Its height runs from the HUD's y to the screen bottom.
		hud_layer.setSize(new Size.Int(Director.screenSize.width * 2, Director.screenSize.height - hudRightPos.getY()));
		hud_layer.setPosition(hudRightPos);
		addChild(hud_layer);

		hud = new Sprite("hud_stick.png");
		hud.setPosition(gameDict.getPoint("hudStickPos"));
		hud.setVisible(false);
		hud_layer.addChild(hud);

		//BUTTONS
		burnButton = new DragButton();
		burnButton.setPosition(gameDict.getPoint("magnifyingGlassButtonPos"));
		burnButton.setAnimation("ma%@.png", 1);
		burnButton.tag = AnthillBurnAnts;
		burnButton.setVisible(false);
		burnButton.addListener(defaultListener);
		hud_layer.addChild(burnButton);

		flamethrowerButton = new DragButton();
		flamethrowerButton.setPosition(gameDict.getPoint("flamethrowerButtonPos"));
		flamethrowerButton.setAnimation("flamethrower_icon_%@.png", 7);
		flamethrowerButton.setVisible(false);
		flamethrowerButton.tag = AnthillUseFlamethrower;
		flamethrowerButton.addListener(defaultListener);
		hud_layer.addChild(flamethrowerButton);

		rockButton = new DragButton();
		rockButton.setPosition(gameDict.getPoint("rockButtonPos"));
		rockButton.setAnimation("ro%@.png", 1);
		rockButton.setVisible(false);
		rockButton.addListener(defaultListener);
		rockButton.tag = AnthillSquashAnts;
		hud_layer.addChild(rockButton);

		mineButton = new DragButton();
		mineButton.setPosition(gameDict.getPoint("mineButtonPos"));
		// The mine button's touch area is padded by insets from the layout.
		Insets temp = gameDict.getInsets("mineButtonInsets");
		mineButton.setClickAreaPadding(temp.getTop(),temp.getBottom(),temp.getLeft(),temp.getRight());
		mineButton.setAnimation("mine_leaf%@.png", 8);
		mineButton.setVisible(false);
		mineButton.addListener(defaultListener);
		mineButton.tag = AnthillPlaceMine;
		hud_layer.addChild(mineButton);

		feedButton = new DragButton();
		feedButton.setPosition(gameDict.getPoint("strawberryButtonPos"));
		feedButton.setAnimation("st%@.png", 9);
		feedButton.setVisible(false);
		feedButton.addListener(defaultListener);
		feedButton.tag = AnthillFeedAnts;
		hud_layer.addChild(feedButton);

		// Shares AnthillFeedAnts with feedButton; setCurrentAction tells the two apart to choose
		// watermelon over strawberry.
		feedTypeButton = new DragButton();
		feedTypeButton.setPosition(gameDict.getPoint("watermelonButtonPos"));
		feedTypeButton.setAnimation("watermelon_icon%@.png", 1);
		feedTypeButton.setVisible(false);
		feedTypeButton.addListener(defaultListener);
		feedTypeButton.tag = AnthillFeedAnts;
		hud_layer.addChild(feedTypeButton);

		hillButton = new DragButton();
		hillButton.setPosition(gameDict.getPoint("hillButtonPos"));
		hillButton.setAnimation("mh%@.png", 9);
		hillButton.setVisible(false);
		hillButton.addListener(defaultListener);
		hillButton.tag = AnthillMoveHill;
		hud_layer.addChild(hillButton);

		blackAnthillButton = new DragButton();
		blackAnthillButton.setPosition(gameDict.getPoint("blackHillButtonPos"));
		blackAnthillButton.setAnimation("mhb%@.png", 11);
		blackAnthillButton.setVisible(false);
		blackAnthillButton.addListener(defaultListener);
		blackAnthillButton.tag = AnthillBlackHill;
		hud_layer.addChild(blackAnthillButton);

		redAnthillButton = new DragButton();
		redAnthillButton.setPosition(gameDict.getPoint("redHillButtonPos"));
		redAnthillButton.setAnimation("mhr%@.png", 11);
		redAnthillButton.setVisible(false);
		redAnthillButton.addListener(defaultListener);
		redAnthillButton.tag = AnthillRedHill;
		hud_layer.addChild(redAnthillButton);

		firecrackerButton = new DragButton();
		firecrackerButton.setPosition(gameDict.getPoint("firecrackerButtonPos"));
		firecrackerButton.setAnimation("firecracker_leaf_frame%@.png", 5);
		firecrackerButton.setVisible(false);
		firecrackerButton.addListener(defaultListener);
		firecrackerButton.tag = AnthillThrowFirecracker;
		hud_layer.addChild(firecrackerButton);

		laserButton = new DragButton();
		laserButton.setPosition(gameDict.getPoint("laserButtonPos"));
		laserButton.setAnimation("laser_tool%@.png", 4);
		laserButton.setVisible(false);
		laserButton.addListener(defaultListener);
		laserButton.tag = AnthillShineLaser;
		hud_layer.addChild(laserButton);
		
		freezeButton = new DragButton();
	    freezeButton.setPosition(gameDict.getPoint("freezeRayButtonPos"));
	    freezeButton.setAnimation("freezeray_icon%@.png", 7);
	    freezeButton.setVisible(false);
	    freezeButton.addListener(defaultListener);
	    freezeButton.tag = AnthillFreezeAnt;
	    hud_layer.addChild(freezeButton);
	    
	    fanButton = new DragButton();
	    fanButton.setPosition(gameDict.getPoint("fanButtonPos"));
	    fanButton.setAnimation("fanbutton%@.png", 8);
	    fanButton.setVisible(false);
	    fanButton.addListener(defaultListener);
	    fanButton.tag = AnthillFanAnts;
	    hud_layer.addChild(fanButton);

	    
		// Path, magnet and storm use AnimateButton; the other tools use DragButton.
		pathButton = new AnimateButton();
		pathButton.setPosition(gameDict.getPoint("pathButtonPos"));
		pathButton.setAnimation("p%@.png", 9);
		pathButton.setVisible(false);
		pathButton.addListener(defaultListener);
		pathButton.tag = AnthillSetPath;
		hud_layer.addChild(pathButton);

		magnetButton = new AnimateButton();
		magnetButton.setPosition(gameDict.getPoint("magnetButtonPos"));
		magnetButton.setAnimation("magnet_frame%@.png", 11);
		magnetButton.setVisible(false);
		magnetButton.addListener(defaultListener);
		magnetButton.tag = AnthillAttractAnts;
		hud_layer.addChild(magnetButton);

		stormButton = new AnimateButton();
		stormButton.setPosition(gameDict.getPoint("stormCloudButtonPos"));
		stormButton.setAnimation("stormcloud%@.png", 4);
		stormButton.setVisible(false);
		stormButton.addListener(defaultListener);
		stormButton.tag = AnthillDrownAnts;
		hud_layer.addChild(stormButton);

		scrollRightButton = new Button(null, "ui.Button.moreRight");
		scrollRightButton.setPosition(gameDict.getPoint("scrollRightButtonPos"));
		scrollRightButton.setVisible(false);
		scrollRightButton.addListener(defaultListener);
		scrollRightButton.tag = AnthillScrollRight;
		hud_layer.addChild(scrollRightButton);

		scrollLeftButton = new Button(null, "ui.Button.moreLeft");
		scrollLeftButton.setPosition(gameDict.getPoint("scrollLeftButtonPos"));
		scrollLeftButton.setVisible(false);
		scrollLeftButton.addListener(defaultListener);
		scrollLeftButton.tag = AnthillScrollLeft;
		hud_layer.addChild(scrollLeftButton);

		spiderButton = new Button(null, "ui.Button.spider");
		spiderButton.setPosition(gameDict.getPoint("spiderButtonPos"));
		spiderButton.setVisible(false);
		spiderButton.addListener(defaultListener);
		spiderButton.tag = AnthillSpider;
		hud_layer.addChild(spiderButton);

		// Has no position here; setCurrentAction places it from raceButtonOffsets for the selected
		// tool.
		raceButton = new Button(null, "ui.Button.race");
		raceButton.setVisible(false);
		raceButton.addListener(defaultListener);
		raceButton.tag = AnthillRace;
		hud_layer.addChild(raceButton);

		// Added to the scene rather than hud_layer, so it does not slide when the HUD scrolls.
		aboutButton = new Button(null, "ui.Button.info");
		aboutButtonPos = gameDict.getPoint("infoHudPos");
		aboutButton.setPosition(aboutButtonPos);
		aboutButton.setVisible(false);
		aboutButton.addListener(defaultListener);
		aboutButton.tag = AnthillAbout;
		addChild(aboutButton);

		// ANTOMETER
		antometerRightPos = gameDict.getPoint("antometerRightPos");
		antometerLeftPos = gameDict.getPoint("antometerLeftPos");
		// In the demo, both antometer positions rise by adHeight, as the HUD positions do.
		if (AnthillApp.getAnthillApp().demoMode) {
			antometerRightPos.setY(antometerRightPos.getY() - adHeight);
			antometerLeftPos.setY(antometerLeftPos.getY() - adHeight);
		}
		// Starts at the left (closed) spot; openAntOMeter and closeAntOMeter slide it between the
		// two.
		antometer = new Antometer(this, antometerLeftPos);
		antometer.setVisible(false);
		addChild(antometer);

		//Bring buy now button to the front
		if (AnthillApp.getAnthillApp().demoMode && AnthillApp.getAnthillApp().adView.getHeight() == 0) {
			// The buy-now button was added before the HUD and antometer, so it is raised above
			// them here.
			bringChildToFront(buyNowButton);
		}
		
		// Black hills are the default for the hill tool.
		setHillType(blackAnthillButton);
		spiderButton.setSelected(false);
	}

	/**
	 * Reveals the HUD after the splash: the demo buy-now button or ad, the antometer, and the
	 * tools that fit the screen width. It then selects the magnifying glass.
	 */
	private void showHud() {
		if (AnthillApp.getAnthillApp().demoMode && AnthillApp.getAnthillApp().adView.getHeight() == 0) {
			buyNowButton.setVisible(true);
		}
		else if(AnthillApp.getAnthillApp().demoMode)
		{
			// Android views must be changed on the UI thread.
			AnthillApp.getAnthillApp().runOnUiThread(new Runnable() {
				public void run() {
					AnthillApp.getAnthillApp().adView.setVisibility(android.view.View.VISIBLE);
				}
			});
			
		}
		antometer.setVisible(true);
		hud.setVisible(true);
		burnButton.showUp();
		feedButton.showUp();
		mineButton.showUp();
		pathButton.showUp();
		rockButton.showUp();
		hillButton.showUp();
		stormButton.showUp();
		// Screens at least 480 wide also show the magnet and firecracker, and screens at least 600
		// wide show every tool; narrower screens reach the rest by scrolling.
		if (Director.screenSize.width >= 480) {
			magnetButton.showUp();
			firecrackerButton.showUp();

			if (Director.screenSize.width >= 600) {
				laserButton.showUp();
				freezeButton.showUp();
				fanButton.showUp();
				flamethrowerButton.showUp();
			}
		}
		scrollRightButton.setVisible(true);
		aboutButton.setVisible(true);

		// setCurrentAction selects the burn tool, highlights its button and plays the click sound.
		setCurrentAction(burnButton);

	}

	/**
	 * Creates the lists and sentinel values. It runs before setupControls, so it touches no view.
	 */
	private void setupVariables() {
		center = Point.makePoint(Director.screenSize.width / 2, Director.screenSize.height / 2);
		deleteItems = new Vector(8);
		addItems = new Vector(8);
		deleteAnts = new Vector(8);
		addAnts = new Vector(8);
		items = new Vector(128);
		ants = new Vector(64);
		blackAnts = new AntArray(32);
		redAnts = new AntArray(32);
		hills = new Vector(4);
		leaves = new Vector(8);
		squashers = new Vector(25);
		rocks = new Vector(25);
		foods = new Vector(5);
		mines = new Vector(MAX_MINES);
		lasers = new Vector(MAX_MINES);
		drawnPaths = new Vector();
		// -1 means idle: no whack-a-mole run is counted and no maxAnts is saved.
		whackCount = -1;
		moleCount = -1;
		oldMaxAnts = -1;
		maxAntsDirection = 0;
		touchPoint = Point.makePoint(0, 0);
		showingAlertTip = null;
		burnAmt = 0;
		burnRect = Rect.RECT_ZERO;
	}

	// ********************************* SPIDER ***********************************

	public void createSpider() {
		// Reschedules itself. Each call drops any pending timer. While the spider button is
		// selected, it adds one spider and calls itself again after Spider.getDelay(); deselecting
		// the button ends the chain at the next call.
		if (spiderTimer != null) {
			removeAction(spiderTimer);
		}
		if (spiderButton.isSelected()) {
			Point p = Spider.viableSpiderLocationForAnthill(this);
			Spider.makeSpiderAt(p, this);

			Vector actions = new Vector();

			actions.addElement(new WaitAction(Spider.getDelay()));

			actions.addElement(new CallFunctionAction(new Runnable() {

				public void run() {
					Anthill.this.createSpider();
				}
			}));

			spiderTimer = new SequenceAction(actions);

			addAction(spiderTimer);
		} else {
			spiderTimer = null;
		}
	}

	/**
	 * Tapping an active spider button calls Spider.increaseSpeed: true deselects the button, which
	 * ends the chain at the next createSpider, and false spawns a spider at once. Tapping an
	 * inactive button selects it and starts the chain unless a timer is still pending.
	 */
	public void toggleSpider(Button theButton) {
		if (AnthillApp.getAnthillApp().demoMode) {
			DialogView.alert(null, "Feature not enabled for this demo", "OK");
		} else {
			if (theButton.isSelected()) {
				if (Spider.increaseSpeed()) {
					theButton.setSelected(false);
				} else {
					createSpider();
				}
			} else {
				theButton.setSelected(!theButton.isSelected());
				if (theButton.isSelected()) {
					if (spiderTimer == null) {
						createSpider();
					}
				}
			}

		}
	}

	// ********************************* BURNING ***********************************

	public void burnArea(Rect rect) {
		burnRect = rect;
	}

	/**
	 * POINT_ZERO clears the burn area. Any other point gives a 20 by 20 box centred on it, made by
	 * insetting a zero-size rect by -10 on each side.
	 */
	public void burn(Point pt) {
		burnRect = new Rect.Int(Rect.RECT_ZERO);
		if (!pt.equals(Point.POINT_ZERO)) {
			burnRect.setPosition(pt);
			burnRect.inset(Insets.makeInsets(-10, -10, -10, -10));
		}
	}

	/**
	 * Sets up a face-off: black ants on a line near the top and red ants near the bottom, one pair
	 * per step, each walking 50 px inward and then stopping.
	 */
	public void lineUpAnts() {
		// A maxAnts saved by mineBattle is restored first.
		if (oldMaxAnts > -1) {
			setMaxAnts(oldMaxAnts);
			oldMaxAnts = -1;
		}

		// At least 2, so each colour gets at least one ant.
		setMaxAnts(Math.max(2, maxAnts));

		int range = maxAnts / 2;

		// The black line sits at a tenth of the height and the red line at nine tenths.
		float topY = Director.screenSize.height / 10;
		float bottomY = topY * 9;
		float walkDist = 50;
		float spread = 50;

		for (int i = range - 1; i >= 0; i--) {
			// Example: maxAnts 10 gives range 5, so offsets are i * 50 / 2.5 = 20·i px, with odd i
			// to the left. i = 3 lands 60 px left of centre and i = 4 lands 80 px right.
			float xPos = (float) (((i % 2) != 0 ? -1 : 1) * i * spread / (range / 2.0) + getX() + getWidth() / 2);
			Point blackPos = Point.makePoint(xPos, topY);
			Point redPos = Point.makePoint(xPos, bottomY);

			Ant a = Ant.makeAntAt(blackPos, this, ant_layer);
			a.setRotation(V);
			a.setRed(false);
			int walkCount = a.ticksForGoing(walkDist);
			// Each ant walks 50 px and then stops for the rest of 65 ticks, never less than 0; a
			// 20-tick walk leaves 45.
			int waitCount = 60 - walkCount + 5;
			if (waitCount < 0) {
				waitCount = 0;
			}
			a.walk(walkCount);
			a.queueAction(AntAction.Stopped, waitCount);

			a = Ant.makeAntAt(redPos, this, ant_layer);
			// Red ants face 3π/2, the opposite of the black ants' π/2.
			a.setRotation((float) ((Math.PI / 2) * 3));
			a.setRed(true);

			a.walk(walkCount);
			a.queueAction(AntAction.Stopped, waitCount);
		}
	}

	// *************************************KILLING RACE***********************************
	public void race() {
		// No new race while a flamethrower or freeze war runs, while a laser race runs with the
		// laser tool selected, or within 2 seconds of the last start.
		if (persistentToolWar != 0
				|| (inKillingRace && currentAction == AnthillShineLaser)
				|| (gameBegan > System.currentTimeMillis() - 2000))
			return;
		// In the demo, races for the freeze ray, flamethrower, mine and laser are refused.
		if (AnthillApp.getAnthillApp().demoMode) {
			switch (currentAction) {
			case AnthillFreezeAnt:
			case AnthillUseFlamethrower:
			case AnthillPlaceMine:
			case AnthillShineLaser:
				DialogView.alert(null, "Feature not enabled for this demo.", "OK");
				return;
			default:
				break;
			}
		}

		// Clears earlier race state before clear() shakes the board.
		persistentToolWar = 0;
		inKillingRace = false;
		moleCount = whackCount = 0;
		raceButton.setSelected(true);

		clear();

		// Start time for raceOver's clock and for the 2-second guard above.
		gameBegan = System.currentTimeMillis();

		// Only these six tools start a race, matching the tools that show the race button in
		// setCurrentAction. The freeze battle records no achievement here.
		switch (currentAction) {
		case AnthillSquashAnts:
			Achievements.rockRace();
			tugOWar();
			break;
		case AnthillFeedAnts:
			Achievements.foodRace();
			eatingContest();
			break;
		case AnthillPlaceMine:
			Achievements.mineRace();
			mineBattle();
			break;
		case AnthillUseFlamethrower:
			Achievements.flamethrowerRace();
			flamethrowerBattle();
			break;
		case AnthillShineLaser:
			Achievements.laserRace();
			laserRace();
			break;
		case AnthillFreezeAnt:
			freezeBattle();
			break;
		}

	}

	/**
	 * Drops the race sides and ends a running war's tool, then shakes every rock and food, ant,
	 * mine and laser.
	 */
	public void clear() {
		redTeam = blackTeam = null;

		if (persistentToolWar != 0)
			curItem.remove();

		for (int i = squashers.size() - 1; i >= 0; i--) {
			Rock squasher = (Rock) squashers.elementAt(i);
			squasher.shake();
		}

		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant) ants.elementAt(i);
			ant.shake();
		}

		for (int i = 0; i < mines.size(); i++) {
			Mine mine = (Mine) mines.elementAt(i);
			mine.shake();
		}

		for (int i = 0; i < lasers.size(); i++) {
			Laser laser = (Laser) lasers.elementAt(i);
			laser.shake();
		}
	}

	/**
	 * Lines up the teams, then drops one food 70 px above the centre for blackTeam and one 10 px
	 * below for redTeam. When either food is deleted, deleteItem makes raceOver report that food's
	 * team as the winner.
	 */
	public void eatingContest() {
		lineUpAnts();

		blackTeam = Food.makeFoodAt(Point.makePoint(getX() + getWidth() / 2, getY() + getHeight() / 2 - 70), this);
		((Food) blackTeam).letGo();

		redTeam = Food.makeFoodAt(Point.makePoint(getX() + getWidth() / 2, getY() + getHeight() / 2 + 10), this);
		((Food) redTeam).letGo();
	}

	/**
	 * Works like eatingContest but with two rocks 40 px above and below the centre. cleanUpRocks
	 * skips these two when trimming.
	 */
	public void tugOWar() {
		lineUpAnts();

		blackTeam = Rock.makeRockAt(Point.makePoint(getX() + getWidth() / 2, getY() + getHeight() / 2 - 40), this);
		((Rock) blackTeam).letGo();

		redTeam = Rock.makeRockAt(Point.makePoint(getX() + getWidth() / 2, getY() + getHeight() / 2 + 40), this);
		((Rock) redTeam).letGo();
	}

	/**
	 * Places one ant per side, 80 px apart, both made to wait 120, inside a ring of mines. The ant
	 * count is forced to 2 and restored by raceOver when an ant side ends the race.
	 */
	public void mineBattle() {
		blackTeam = Ant.makeAntAt(
				Point.makePoint(getXf() + getWidthf() / 2, getYf() + getHeightf() / 2 - 40), this, ant_layer);
		redTeam = Ant.makeAntAt(Point.makePoint(getXf() + getWidthf() / 2, getYf() + getHeightf() / 2 + 40), this,
				ant_layer);

		((Ant) blackTeam).setRed(true);
		((Ant) blackTeam).setRotation(3 * V);
		((Ant) redTeam).setRotation(V);

		((Ant) blackTeam).wait(120);
		((Ant) redTeam).wait(120);

		// oldMaxAnts is -1 unless already saved, so the player's count is saved only once.
		if (maxAnts != 2 && oldMaxAnts < getMaxAnts()) {
			oldMaxAnts = maxAnts;
			setMaxAnts(2);
		}

		// Steps of about 0.79 rad. Eight values, from 0 to about 5.53, stay under 2π, so eight
		// mines sit on a 100 px circle around the centre.
		for (float i = 0; i < Math.PI * 2; i += 0.7903981633974483) {
			float dist = 100;

			int x = (int) (Math.cos(i) * dist + (getXf() + getWidthf() / 2));
			int y = (int) (Math.sin(i) * dist + (getYf() + getHeightf() / 2));
			final Mine mine = Mine.makeMineAt(Point.makePoint(x, y), this);
			mine.setPosition(x - mine.imageOffset.getX(), y - mine.imageOffset.getY());

			Vector actions = new Vector();
			// Drops are staggered by angle at 0.08 s per radian, so the last mine drops about 0.44
			// s after the first.
			actions.addElement(new WaitAction(i * .08f));
			actions.addElement(new CallFunctionAction(new Runnable() {

				public void run() {
					mine.dropMine();
				}
			}));

			mine.addAction(new SequenceAction(actions));
		}
	}

	/**
	 * Spreads maxAnts / 2 ants of each colour over the board. It writes maxAnts directly rather
	 * than through setMaxAnts, so the antometer gauge does not move.
	 */
	public void scatterAnts() {
		maxAnts = Math.max(2, maxAnts);

		int range = maxAnts / 2;

		for (int i = range - 1; i >= 0; i--) {
			// Black ants start in the top third and red ants in the bottom third, each turned up
			// to 1 rad off its team heading.
			float xPos = Util.rnd(0, Director.screenSize.width);
			float yPos = Util.rnd(0, Director.screenSize.height / 3);
			Point blackPos = Point.makePoint(xPos, yPos);

			xPos = Util.rnd(0, Director.screenSize.width);
			yPos = Util.rnd(Director.screenSize.height / 3 * 2, Director.screenSize.height);
			Point redPos = Point.makePoint(xPos, yPos);

			Ant a = Ant.makeAntAt(blackPos, this, ant_layer);
			a.setRotation(V + Util.frnd(-1f, 1f));
			a.setRed(false);

			a.emergeFromHill();

			a.walk(1000f);

			a = Ant.makeAntAt(redPos, this, ant_layer);
			a.setRotation((float) ((Math.PI / 2) * 3) + Util.frnd(-1f, 1f));
			a.setRed(true);

			a.emergeFromHill();
			a.walk(1000f);
		}
	}

	/**
	 * Starts the flamethrower war: a flamethrower held near the centre, burn counters at zero, and
	 * scattered ants. antDied and updateRaces decide when it ends.
	 */
	public void flamethrowerBattle() {
		burnAmt = 50;
		redAntsBurnt = blackAntsBurnt = 0;
		Point ctr = Point.makePoint(getX() + getWidth() / 2 + 60, getY() + getHeight() / 2 - 30);

		// A flamethrower already held is moved rather than replaced.
		if (curItem instanceof Flamethrower) {
			((Flamethrower) curItem).moveToPoint(ctr);
		} else {
			curItem = Flamethrower.makeFlamethrowerAt(ctr, this);
		}

		// Marks the war so finishCurrentAction keeps the flamethrower when the touch lifts.
		// raceOver, or pressing another tool, ends it.
		persistentToolWar = AnthillUseFlamethrower;
		inKillingRace = true;
		killingRaceOver = false;
		scatterAnts();
	}

	/**
	 * Starts the freeze war with a held freeze ray and scattered ants. updateRaces ends it once a
	 * colour is fully frozen.
	 */
	public void freezeBattle() {
		burnAmt = -1;
		antFrozen = false;
		Point ctr = Point.makePoint(getX() + getWidth() / 2 - 60, getY() + getHeight() / 2 + 40);

		if (curItem instanceof Freezeray) {
			((Freezeray) curItem).moveToPoint(ctr);
		} else {
			curItem = Freezeray.makeFreezeRayAt(ctr, this);
		}

		persistentToolWar = AnthillFreezeAnt;
		// The teams are the live colour arrays, so raceOver(redAnts) reports red as the winner and
		// raceOver(blackAnts) reports black.
		redTeam = redAnts;
		blackTeam = blackAnts;
		scatterAnts();
	}

	/**
	 * Starts the laser race: an even number of ants of both colours and four moving beams from the
	 * screen edges. It ends when a colour runs out or a moving beam is deleted.
	 */
	public void laserRace() {
		killingRaceOver = false;
		inKillingRace = true;
		redAntsBurnt = blackAntsBurnt = 0;

		setMaxAnts(Math.max(2, maxAnts));

		// maxAnts / 2 * 2 rounds down to even (11 gives 10 ants), and odd indices are red, so the
		// colours are equal. Ants land at least 100 px inside each edge.
		for (int i = maxAnts / 2 * 2 - 1; i >= 0; i--) {
			float xPos = Util.rnd(100, Director.screenSize.width - 100);
			float yPos = Util.rnd(100, Director.screenSize.height - 100);
			Point pos = Point.makePoint(xPos, yPos);
			Ant a = Ant.makeAntAt(pos, this, ant_layer);
			a.setRed(i % 2 == 1);

			a.emergeFromHill();
		}

		// Horizontal-moving beams step by the screen's aspect ratio times 0.4 per tick (480 by 320
		// gives 0.6); vertical ones step 0.4. A nonzero perTickOffset is what marks a race laser
		// for deleteItem and raceOver.
		float travelX = Director.screenSize.width / (float) Director.screenSize.height * .4f;
		Laser laser = Laser.makeLaserAt(Point.makePoint(10, Director.screenSize.height / 2), this);
		laser.activate();
		laser.perTickOffset = new Size.Float(travelX, 0);
		lasers.addElement(laser);

		laser = Laser.makeLaserAt(Point.makePoint(Director.screenSize.width - 10, Director.screenSize.height / 2), this);
		laser.activate();
		laser.perTickOffset = new Size.Float(-travelX, 0);
		lasers.addElement(laser);

		laser = Laser.makeLaserAt(Point.makePoint(Director.screenSize.width / 2, 10), this);
		laser.moveToPoint(Point.makePoint(Director.screenSize.width, 10));
		laser.activate();
		laser.perTickOffset = new Size.Float(0, .4f);
		lasers.addElement(laser);

		laser = Laser.makeLaserAt(Point.makePoint(Director.screenSize.width / 2, Director.screenSize.height - 10), this);
		laser.moveToPoint(Point.makePoint(Director.screenSize.width, Director.screenSize.height - 10));
		laser.activate();
		laser.perTickOffset = new Size.Float(0, -.4f);
		lasers.addElement(laser);

		playSound(AnthillSoundLaserLoop);
	}

	/**
	 * Counts one hill hit. When no race is running and no run is counted (whackCount below 0), a
	 * new run starts at zero with a fresh clock, then the hit is counted.
	 */
	public void whackAMole() {
		if (!inKillingRace && redTeam == null && blackTeam == null && whackCount < 0) {
			moleCount = whackCount = 0;
			gameBegan = System.currentTimeMillis();
		}
		moleCount++;
	}

	/**
	 * Announces the war result and how long it lasted since warBegan, as long as any hill of
	 * either colour remains.
	 */
	public void destroyCity(AntHole destroyedHill) {
		if (AntHole.someRedHillExists() || AntHole.someBlackHillExists()) {
			// The side opposite the destroyed hill's colour wins.
			boolean redWon = !destroyedHill.isRedHill();

			float timeVal = (System.currentTimeMillis() - warBegan) / 1000f;

			// Example: 125.7 s gives 2 min and 5 s, shown as "2 minutes and 5 seconds". Under a
			// minute, only seconds are shown.
			int min = (int) (timeVal / 60);
			int sec = (int) (timeVal - (min * 60));

			String time;

			if (min != 0) {
				time = StringUtil.replace(StringUtil.replace("%a minutes and %b seconds", "%a", String.valueOf(min)),
						"%b", String.valueOf(sec));
			} else {
				time = StringUtil.replace("%i seconds", "%i", String.valueOf(sec));
			}
			DialogView.alert(null, StringUtil.replace(StringUtil.replace(
					"The war is over!  The %a army has won the day!\n\n The war lasted %b", "%a", redWon ? "Red"
							: "Black"), "%b", time), "OK");
		}
	}

	/**
	 * Trims rocks down to MAX_ROCKS by shaking the earliest-listed ones, skipping race sides. With
	 * 22 rocks, the first two non-team rocks are shaken.
	 */
	public void cleanUpRocks() {
		if (rocks.size() > Anthill.MAX_ROCKS) {
			Achievements.maxRocks();
			int total = (rocks.size() - Anthill.MAX_ROCKS);
			int count = 0;
			int i = 0;
			while (count < total) {
				Rock rock = (Rock) rocks.elementAt(i);
				//Don't shake out rocks that are being used for tugOWar
				if (!(rock == redTeam) && !(rock == blackTeam)) {
					rock.shake();
					count++;
				}
				i++;
			}
		}
	}

	/**
	 * Registers an ant at once in ants and in its colour array, and queues it for items.
	 */
	public void addAnt(Ant item) {
		addAnts.addElement(item);
		ants.addElement(item);

		// Outside magnet mode the ant goes in at its sorted place, so the per-frame insertion sort
		// has only small repairs to make.
		if (item.red()) {
			if (Magnet.isOn()) {
				redAnts.addElement(item);
			} else {
				int idx = redAnts.binaryIndexOfEntry(item);
				redAnts.insertElementAt(idx, item);
			}
		} else if (Magnet.isOn()) {
			blackAnts.addElement(item);
		} else {
			int idx = blackAnts.binaryIndexOfEntry(item);
			blackAnts.insertElementAt(idx, item);
		}

		// A new ant appearing during a whack-a-mole run ends that run.
		if (moleCount > 0) {
			whackAMoleOver(item);
		}

		// No room left for path ants: hide the path tool
		if (ants.size() >= maxAnts + extraPathAnts) {
			pathButton.goAway();
			// If the path tool is active, a path being drawn is finished first. The tool then
			// stays at AnthillNone until deleteAnt sees room again.
			if (currentAction == AnthillSetPath) {
				if (curItem != null) {
					finishCurrentAction();
				}
				currentAction = AnthillNone;
			}
		}
	}

	/**
	 * Queues the item for updateItems to attach, and files it at once into the list for its kind.
	 */
	public void addItem(Item item) {
		addItems.addElement(item);

		if (item instanceof AntHole) {
			hills.addElement(item);
		} else if (item instanceof Rock) {
			squashers.addElement(item);

			// Food is checked inside the Rock branch, so foods count as squashers but not as
			// rocks.
			if (item instanceof Food) {
				foods.addElement(item);
			} else {
				rocks.addElement(item);

				// During a whack-a-mole run, each rock placed counts as a throw.
				if (moleCount > 0) {
					whackCount++;
				}

				cleanUpRocks();
			}
		} else if (item instanceof Leaf) {
			leaves.addElement(item);
		} else if (item instanceof Mine) {
			mines.addElement(item);
		} else if (item instanceof DrawnPath) {
			drawnPaths.addElement(item);
		}
	}

	/**
	 * Appends value left-padded with zeros to digits characters. It appends once to measure the
	 * length, cuts back, pads, and appends again: value 5 with digits 2 gives "05", and 123 gives
	 * "123" with no padding.
	 */
	private void formatInt(int value, StringBuffer buffer, int digits) {
		int zeroLocation = buffer.length();
		buffer.append(value);
		int valueLength = buffer.length() - zeroLocation;
		buffer.setLength(zeroLocation);
		for (int digitsNeeded = digits - valueLength, i = 0; i < digitsNeeded; i++) {
			buffer.append("0");
		}
		buffer.append(value);
	}

	/**
	 * Ends any race. It reports the winner and the time or burnt tally, clears the team state,
	 * deselects the race button and removes curItem.
	 */
	public void raceOver(Object winningSide) {
		if (winningSide instanceof Ant) {
			// An ant side means mineBattle, so the saved ant count comes back.
			setMaxAnts(oldMaxAnts);
			oldMaxAnts = -1;
		}

		boolean redWon;

		// Placeholders %1$@ (time or burnt tally) and %2$@ (team colour) are filled by
		// StringUtil.replace below.
		String msg = "The %2$@ Team Wins!\n\nTime: %1$@";

		float timeVal = System.currentTimeMillis() - gameBegan;

		int min = (int) ((timeVal % 3600000) / 60000);
		int sec = (int) ((timeVal % 3600000) % 60000) / 1000;
		// Hundredths: 83,450 ms gives min 1, sec 23 and cen 45, shown as "01:23.45". The % 3600000
		// drops whole hours.
		int cen = (int) (((timeVal % 3600000) % 60000) % 1000) / 10;

		StringBuffer buffer = new StringBuffer();
		formatInt(min, buffer, 2);
		buffer.append(":");
		formatInt(sec, buffer, 2);
		buffer.append(".");
		formatInt(cen, buffer, 2);
		String param = buffer.toString();

		if (inKillingRace) {
			inKillingRace = false;

			// In a killing race, the colour with more ants left wins, and the message reports
			// burnt counts instead of the time.
			redWon = (redAnts.size() > blackAnts.size());
			boolean tie = (redAnts.size() == blackAnts.size());

			param = StringUtil.replace(StringUtil.replace("%a black and %b red ants", "%a",
					String.valueOf(blackAntsBurnt)), "%b", String.valueOf(redAntsBurnt));

			if (tie) {
				// Equal sizes with no red ants left means both colours are wiped out.
				if (redAnts.size() == 0) {
					msg = "They're Dead!  They're all dead!  You killed all %1$@!";
				} else {
					msg = "It's a Tie!\n\nYou got %1$@";
				}
			} else {
				msg = "The %2$@ Team Wins!\n\nYou got %1$@";
			}

			// Moving lasers (nonzero perTickOffset) came from laserRace and are removed; lasers
			// with a zero offset stay.
			for (int i = lasers.size() - 1; i >= 0; i--) {
				Laser l = (Laser) lasers.elementAt(i);
				Size s = l.perTickOffset;

				if (s.getWidthf() != 0 || s.getHeightf() != 0) {
					l.remove();
				}
			}
		} else {
			// Otherwise, the side passed in wins if it is redTeam. In freezeBattle that is the
			// redAnts array itself.
			redWon = (winningSide == redTeam);
		}

		DialogView.alert(null,
				StringUtil.replace(StringUtil.replace(msg, "%1$@", param), "%2$@", redWon ? "Red" : "Black"), "OK");

		// The war flag and teams are cleared before curItem.remove(), so if that removal reaches
		// deleteItem, none of its race checks match.
		persistentToolWar = 0;
		redTeam = blackTeam = null;
		raceButton.setSelected(false);
		if (curItem != null) {
			curItem.remove();
		}

		Achievements.raceOver();

	}

	/**
	 * Reports a run of at least two hits, using the same min:sec.hundredths clock as raceOver,
	 * then resets both counters to -1 (idle).
	 */
	public void whackAMoleOver(Ant theAntThatRuinedItAll) {
		if (moleCount > 1) {
			float timeVal = System.currentTimeMillis() - gameBegan;

			int min = (int) ((timeVal % 3600000) / 60000);
			int sec = (int) ((timeVal % 3600000) % 60000) / 1000;
			int cen = (int) (((timeVal % 3600000) % 60000) % 1000) / 10;

			StringBuffer buffer = new StringBuffer();
			formatInt(min, buffer, 2);
			buffer.append(":");
			formatInt(sec, buffer, 2);
			buffer.append(".");
			formatInt(cen, buffer, 2);
			String time = buffer.toString();

			DialogView
					.alert(null, StringUtil.replace(StringUtil.replace(StringUtil.replace(
							"You destroyed %a hills with %b rocks.\n\nTime: %c", "%a", String.valueOf(moleCount)),
							"%b", String.valueOf(whackCount)), "%c", String.valueOf(time)), "OK");

			Achievements.whackAHoleScore(moleCount);
		}
		moleCount = whackCount = -1;
	}

	// Called when an ant dies; counts burnt ants during a killing race
	public void antDied(Ant ant) {
		// empty is set only during a killing race, when the dying ant leaves its colour's array
		// empty. The race then ends on a later updateRaces, not here.
		boolean empty = false;

		if (ant.red()) {
			redAnts.removeElement(ant);
			if (inKillingRace) {
				empty = redAnts.size() == 0;
				if (ant.state() == AntAction.Burnt) {
					redAntsBurnt++;
				}
			}
		} else {
			blackAnts.removeElement(ant);
			if (inKillingRace) {
				empty = blackAnts.size() == 0;
				if (ant.state() == AntAction.Burnt) {
					blackAntsBurnt++;
				}
			}
		}

		if (empty) {
			killingRaceOver = true;
		}
	}

	public void antFroze() {
		// This flag lasts one frame: update passes it to Achievements and updateRaces, which then
		// clears it.
		antFrozen = true;
		Achievements.freeze();
	}

	/**
	 * Queues the ant's removal for updateAnts and cancels any pending add. If the ant is a race
	 * side, the race ends with that side reported as the winner.
	 */
	public void deleteAnt(Ant item) {
		deleteAnts.addElement(item);
		addAnts.removeElement(item);

		if (item == redTeam || item == blackTeam) {
			raceOver(item);
		}

		ants.removeElement(item);

		// Below maxAnts + 10 the path tool returns: its button shows once the splash is over, and
		// an AnthillNone selection goes back to the path tool.
		if (ants.size() < maxAnts + extraPathAnts) {
			// room for path ants again: show the path button
			if (splashComplete) {
				pathButton.showUp();
			}
			if (currentAction == AnthillNone) {
				currentAction = AnthillSetPath;
			}
		}
	}

	/**
	 * Queues the item's removal, unfiles it from its kind's list, and updates the buttons, sounds,
	 * race state and ants that depend on it.
	 */
	public void deleteItem(Item item) {
		deleteItems.addElement(item);
		addItems.removeElement(item);

		// Deleting a race side, or the war tool during a flamethrower or freeze war, ends the race
		// with that object passed as the winner.
		if ((item == redTeam) || (item == blackTeam) || (persistentToolWar != 0 && item == curItem)) {
			raceOver(item);
		}

		if (item instanceof AntHole) {
			hills.removeElement(item);
		} else if (item instanceof Rock) {
			squashers.removeElement(item);
			if (item instanceof Food) {
				foods.removeElement(item);

				// Dropping under MAX_STRAWBERRIES brings the feed button back.
				if (foods.size() < MAX_STRAWBERRIES) {
					feedButton.showUp();
				}
			} else {
				rocks.removeElement(item);
			}

		} else if (item instanceof Leaf) {
			leaves.removeElement(item);
		} else if (item instanceof Mine) {
			// Deleting the demo splash mine is what ends the demo splash.
			if (item == splashMine) {
				splashMine = null;
				finishSplashScreen();
			}

			mines.removeElement(item);
			if (mines.size() < MAX_MINES) {
				mineButton.showUp();
				firecrackerButton.showUp();
			}
		} else if (item instanceof Laser) {
			lasers.removeElement(item);
			// During a killing race, losing a moving race laser ends the race.
			if (inKillingRace && !((Laser) item).perTickOffset.equals(Size.SIZE_ZERO)) {
				raceOver(item);
			}
			// The laser hum and the marching tune stop once their last laser or path is gone.
			if (lasers.size() == 0) {
				stopSound(Anthill.AnthillSoundLaserLoop);
			}
		} else if (item instanceof DrawnPath) {
			drawnPaths.removeElement(item);
			if (drawnPaths.size() == 0) {
				stopSound(Anthill.AnthillSoundAntsGoMarching);
			}
		}

		// curItem is dropped so later tool code does not act on the deleted item.
		if (curItem == item) {
			curItem = null;
		}

		// Every ant is told when a destination item goes.
		if (item.isDestination()) {
			for (int i = 0; i < ants.size(); i++) {
				Ant ant = (Ant) ants.elementAt(i);
				ant.itemDeleted(item);
			}
		}
	}

	// ********************************* TOOLS ***********************************

	public void setCurrentAction(AnimateButton controlSource) {
		// Switches the selected tool. It handles repeat presses, demo limits and leaving the
		// magnet or storm. It also preloads the tool's images, sets the highlights, and shows the
		// race, hill-colour and food-type buttons.
		int idx = controlSource.tag;
		boolean sameValue = idx == currentAction;
		// While an item is held and a different tool is pressed, the tool does not change. The
		// only effect is to end a running flamethrower or freeze war.
		if (curItem != null && !sameValue) {
			if ((persistentToolWar == AnthillUseFlamethrower && curItem instanceof Flamethrower)
					|| (persistentToolWar == AnthillFreezeAnt && curItem instanceof Freezeray)) {
				if (persistentToolWar == AnthillFreezeAnt) {
					//The team with the larger share of frozen ants loses
					int redCount = 0;
					int blackCount = 0;
					for (int i = 0; i < ants.size(); i++) {
						Ant a = (Ant) ants.elementAt(i);
						if (a.state() == AntAction.Frozen) {
							if (a.red()) {
								redCount++;
							} else {
								blackCount++;
							}
						}
					}

					// Example: 3 of 10 red frozen (0.3) against 2 of 8 black (0.25) gives red the
					// larger share, so raceOver(blackAnts) reports black as the winner.
					if (redCount / (float) redAnts.size() > blackCount / (float) blackAnts.size()) {
						raceOver(blackAnts);
					} else {
						raceOver(redAnts);
					}
				} else {
					raceOver(curItem);
				}
			}
		} else {
			// Pressing the freeze ray or fan again raises its power or speed; choosing it anew
			// resets that.
			switch (idx) {
			case AnthillFreezeAnt:
				if (sameValue) {
					Freezeray.increasePower();
				} else {
					Freezeray.resetPower();
				}
				break;
			case AnthillFanAnts:
				if (sameValue) {
					Blower.increaseSpeed();
				} else {
					Blower.resetSpeed();
				}
				break;
			default:
				break;
			}

			//In demo mode prevent access to these tools
			if (AnthillApp.getAnthillApp().demoMode) {
				switch (idx) {
				case AnthillUseFlamethrower:
				case AnthillAttractAnts:
				case AnthillDrownAnts:
				case AnthillThrowFirecracker:
				case AnthillShineLaser:
				case AnthillFreezeAnt:
				case AnthillFanAnts:
					DialogView.alert(null, "Feature not enabled for this demo.", "OK");
					return;

				default:
					break;
				}
			}

			// Leaving the magnet retracts it, and leaving the storm stops the water and the
			// marching tune. Pressing the storm again while it is active returns here and changes
			// nothing else.
			if (currentAction == AnthillAttractAnts && idx != AnthillAttractAnts) {
				Magnet.retract();
			} else if (currentAction == AnthillDrownAnts && idx != AnthillDrownAnts) {
				WaterTool.stop();
				stopSound(Anthill.AnthillSoundAntsGoMarching);
			} else if (currentAction == AnthillDrownAnts) {
				return;
			}
			currentAction = idx;

			// Every tool highlight is cleared before the chosen one is set.
			burnButton.setSelected(false);
			flamethrowerButton.setSelected(false);
			mineButton.setSelected(false);
			rockButton.setSelected(false);
			feedButton.setSelected(false);
			feedTypeButton.setSelected(false);
			hillButton.setSelected(false);
			pathButton.setSelected(false);
			magnetButton.setSelected(false);
			firecrackerButton.setSelected(false);
			laserButton.setSelected(false);
			freezeButton.setSelected(false);
			fanButton.setSelected(false);
			stormButton.setSelected(false);

			//Preload the images of the selected tool
			switch (currentAction) {
			case AnthillSquashAnts:
				Rock.doPreloadImages();
				Smoke.doPreloadImages();
				break;
			case AnthillFeedAnts:
				Food.doPreloadImages();
				break;
			case AnthillPlaceMine:
				Mine.doPreloadImages();
				break;
			case AnthillUseFlamethrower:
				Flamethrower.doPreloadImages();
				break;
			case AnthillAttractAnts:
				Magnet.doPreloadImages();
				break;
			case AnthillFreezeAnt:
				Freezeray.doPreloadImages();
				break;
			case AnthillFanAnts:
				Blower.doPreloadImages();
				break;
			case AnthillDrownAnts:
				WaterTool.doPreloadImages();
				Lightning.doPreloadImages();
				break;
			case AnthillBurnAnts:
				Sunlight.doPreloadImages();
				break;
			case AnthillThrowFirecracker:
				Firecracker.doPreloadImages();
				break;
			case AnthillShineLaser:
				Laser.doPreloadImages();
				break;
			case AnthillMoveHill:
				AntHole.doPreloadImages();
				break;
			case AnthillSetPath:
				DrawnPath.doPreloadImages();
				break;
			default:
				break;
			}

			if (currentAction == hillButton.tag) {
				hillButton.setSelected(true);
			} else {
				controlSource.setSelected(true);
			}

			// The race button shows only for the six race tools, at that tool's offset from
			// raceButtonOffsets.
			switch (currentAction) {
			case AnthillShineLaser:
			case AnthillPlaceMine:
			case AnthillFreezeAnt:
			case AnthillUseFlamethrower:
			case AnthillFeedAnts:
			case AnthillSquashAnts:
				raceButton.setPosition(raceButtonOffsets[currentAction]);
				raceButton.setVisible(true);
				break;
			default:
				raceButton.setVisible(false);
				break;
			}

			// The colour buttons appear black first and red 0.25 s later, and leave in the reverse
			// order.
			if (currentAction == AnthillMoveHill) {
				blackAnthillButton.showUp();
				Vector actions = new Vector();
				actions.addElement(new WaitAction(1f / 4));
				actions.addElement(new CallFunctionAction(new Runnable() {
					public void run() {
						redAnthillButton.showUp();
					}
				}));
				addAction(new SequenceAction(actions));
			} else {
				redAnthillButton.goAway();
				Vector actions = new Vector();
				actions.addElement(new WaitAction(1f / 4));
				actions.addElement(new CallFunctionAction(new Runnable() {
					public void run() {
						blackAnthillButton.goAway();
					}
				}));
				addAction(new SequenceAction(actions));
			}

			if (currentAction == AnthillFeedAnts) {
				// feedButton picks strawberries and feedTypeButton watermelon; the type button
				// shows while feeding is selected.
				Food.setFoodType(controlSource == feedButton ? Food.AnthillFoodStrawberry : Food.AnthillFoodWatermelon);
				feedTypeButton.showUp();
			} else {
				feedTypeButton.goAway();
			}

			// Choosing the storm starts the water tool at once, and the marching tune plays too if
			// any paths exist.
			if (currentAction == AnthillDrownAnts) {
				WaterTool.startForHill(this);
				if (drawnPaths.size() > 0) {
					Achievements.antsGoMarching();
					playSound(AnthillSoundAntsGoMarching);
				}
			}
			playSound(AnthillSoundClicked);
		}
	}

	/**
	 * Highlights the chosen colour button and makes the hill tool place that colour.
	 */
	public void setHillType(AnimateButton controlSource) {
		boolean isRedHill = controlSource == redAnthillButton;
		redAnthillButton.setSelected(isRedHill);
		blackAnthillButton.setSelected(!isRedHill);
		placeRedAnthills = isRedHill;
	}

	/**
	 * dir is the starting step; updateAntCount grows it by one each frame while the button is
	 * held.
	 */
	public void beginChangeAntCount(int dir) {
		maxAntsAtChangeStart = maxAnts;
		maxAntsDirection = dir;
	}

	/**
	 * Example: starting at 10 and ending at 12 is a change of 2, under 4, so the antometer tip
	 * flag is set.
	 */
	public void endChangeAntCount() {
		maxAntsDirection=0;
		if (Math.abs(maxAntsAtChangeStart - maxAnts) < 4) {
			shouldShowAntometerTip = true;
		}
	}

	/**
	 * Applies the antometer's red share. It shakes random surplus ants of each colour, then lets
	 * the main hill burst new ants when a colour is short.
	 */
	public void changeAntRatio() {
		percentMaxRedAnts = antometer.getAntRatio();

		int suggestedRedAntCount = maxRedAnts();
		int suggestedBlackAntCount = maxBlackAnts();

		int blackAntCount = blackAntCount();
		int redAntCount = redAntCount();
		int removeBlack = blackAntCount - suggestedBlackAntCount;
		// Example: maxAnts 20 and a share of 0.25 suggest 5 red and 15 black. With 18 black and 2
		// red, removeBlack is 3 and removeRed is -3, so red ants are to be added.
		int removeRed = redAntCount - suggestedRedAntCount;

		boolean addRed = (removeRed < 0);
		boolean addBlack = (removeBlack < 0);

		// Without a red hill no red ants can be made, so only black additions are tried.
		if (!AntHole.someRedHillExists()) {
			addRed = false;
			addBlack = true;
		}

		if (removeBlack >= 0) {
			// Shuffles the indices, then shakes the first removeBlack of them, so surplus ants
			// leave in random order. The red block below does the same.
			int indicies[] = new int[blackAntCount];

			for (int i = 0; i < blackAntCount; i++) {
				indicies[i] = i;
			}

			for (int i = blackAntCount - 1; i > 0; i--) {
				int tmp = indicies[i];
				int rndIdx = Util.rnd(0, i);

				indicies[i] = indicies[rndIdx];
				indicies[rndIdx] = tmp;
			}

			for (int i = 0; i < removeBlack; i++) {
				Ant a = blackAnts.elementAt(indicies[i]);
				a.shake();
			}
		}

		int i;

		if (removeRed >= 0) {
			int indicies[] = new int[redAntCount];

			for (i = 0; i < redAntCount; i++) {
				indicies[i] = i;
			}

			for (i = redAntCount - 1; i > 0; i--) {
				int tmp = indicies[i];
				int rndIdx = Util.rnd(0, i);

				indicies[i] = indicies[rndIdx];
				indicies[rndIdx] = tmp;
			}
			for (i = 0; i < removeRed; i++) {
				Ant a = redAnts.elementAt(indicies[i]);
				a.shake();
			}
		}

		// Create more ants if necessary
		if (addBlack || addRed) {
			// Only the first main hill in hills is considered, and it bursts ants only if its
			// colour is one that needs more.
			for (i = 0; i < hills.size(); i++) {
				AntHole hill = (AntHole) hills.elementAt(i);
				if (hill.isMainHill()) {
					if ((addBlack && !hill.isRedHill()) || (addRed && hill.isRedHill())) {
						hill.startBurstingAnts();
					}
					break;
				}
			}
		}
	}

	/**
	 * Clamps the count to MIN_ANTS..getMaxAnts() and turns the gauge linearly from 0.6355932 at
	 * one ant to -0.6355932 at the maximum. For example, 25 of 50 gives about 0.013.
	 */
	public void setMaxAnts(int value) {
		maxAnts = Math.max(Math.min(value, getMaxAnts()), MIN_ANTS);
		antometer.setAntGaugeRot(0.6355932f + (-1.2711864f * (maxAnts - 1) / (getMaxAnts() - 1)));
	}

	/**
	 * Runs each update. While an ant-count button is held, it moves maxAnts and then trims or
	 * refills the ants.
	 */
	public void updateAntCount() {
		//Adjust the ant count unless a killing race or mine battle is running
		if (maxAntsDirection != 0 && !inKillingRace && !(redTeam instanceof Ant)) {
			// The change speeds up the longer the button is held
			if (maxAntsDirection >= 1) {
				maxAntsDirection++;
			} else if (maxAntsDirection <= -1) {
				maxAntsDirection--;
			}

			// Example: starting at 10 with direction 1 held for three frames, steps of 2, 3 and 4
			// give 12, 15 and 19.
			int oldVal = maxAnts;
			int newVal = oldVal + maxAntsDirection;

			// The demo is limited to half the maximum
			if (AnthillApp.getAnthillApp().demoMode && newVal > getMaxAnts()/2) {
				// Clamped to 25 on a slow device or 90 on a fast one, and the press is stopped.
				newVal = getMaxAnts()/2;
				maxAntsDirection = 0;
				DialogView.alert(null, "Maximum number of ants is limited to half in this demo.", "OK");
			}

			setMaxAnts(newVal);

			// Only a real change trims or refills; a clamped value that stays the same leaves the
			// ants alone.
			if (oldVal != maxAnts) {
				int tmpAntCount = antCount();

				//calculate by going from last element and back
				for (int i = tmpAntCount - maxAnts - 1; i >= 0; i--) {
					// Indices 0 to count - maxAnts - 1 are the earliest-listed ants. With 30 ants
					// and maxAnts 25, indices 4 down to 0 are shaken, skipping any that are
					// already dead.
					if ((((Ant) ants.elementAt(i)).state()) < AntAction.Dead) {
						((Ant) ants.elementAt(i)).shake();
					}
				}

				// Create more ants if necessary
				if (ants.size() < maxAnts) {
					// Every main hill bursts ants, whatever its colour.
					for (int i = 0; i < hills.size(); i++) {
						AntHole hole = (AntHole) hills.elementAt(i);
						if (hole.isMainHill()) {
							hole.startBurstingAnts();
						}
					}
				} else if (currentAction == AnthillSetPath) {
					// With ants at or above maxAnts the path tool drops to AnthillNone; deleteAnt
					// restores it once the count falls below maxAnts + 10.
					currentAction = AnthillNone;
				}

				Achievements.checkAntometer(maxAnts);
			}
		}
	}

	/**
	 * Shows the antometer buttons, slides it to the open spot in 0.25 s, then flips its tab.
	 */
	public void openAntOMeter() {
		antometer.showButtons();
		Vector actions = new Vector();
		actions.addElement(new MoveAction(0.25f, antometer, antometerRightPos));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				antometer.setTabLeft();
			}

		}));
		addAction(new SequenceAction(actions));
	}

	/**
	 * Slides back in 0.25 s, then hides the buttons and flips the tab, in that order.
	 */
	public void closeAntOMeter() {
		Vector actions = new Vector();
		actions.addElement(new MoveAction(0.25f, antometer, antometerLeftPos));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				antometer.hideButtons();
			}
		}));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				antometer.setTabRight();
			}
		}));

		addAction(new SequenceAction(actions));

	}

	/**
	 * Slides the HUD to hudLeftPos in 0.25 s, and only after that swaps which tools show.
	 */
	public void scrollRight() {
		Vector actions = new Vector();
		actions.addElement(new MoveAction(0.25f, hud_layer, hudLeftPos));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				showRight();
			}
		}));
		addAction(new SequenceAction(actions));
	}

	private void showRight() {
		// The race button hides on every page change; selecting a tool shows it again.
		scrollRightButton.setVisible(false);
		scrollLeftButton.setVisible(true);
		raceButton.setVisible(false);

		// Narrower screens show only one set of tools at a time
		if (Director.screenSize.width < 600) {
			laserButton.showUp();
			freezeButton.showUp();
			fanButton.showUp();
			flamethrowerButton.showUp();

			feedButton.goAway();
			mineButton.goAway();
			rockButton.goAway();
			hillButton.goAway();
			blackAnthillButton.goAway();
			redAnthillButton.goAway();

			if (Director.screenSize.width < 480) {
				magnetButton.showUp();
				firecrackerButton.showUp();

				pathButton.goAway();
				stormButton.goAway();
			}
		}

		// On every screen width, the burn tool leaves and the spider button appears on the second
		// page.
		burnButton.goAway();
		spiderButton.setVisible(true);
	}

	public void scrollLeft() {
		Vector actions = new Vector();
		actions.addElement(new MoveAction(0.25f, hud_layer, hudRightPos));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				showLeft();
			}
		}));
		addAction(new SequenceAction(actions));

	}

	/**
	 * Mirror of showRight: the first page's tools return, the spider button hides and the burn
	 * tool comes back.
	 */
	private void showLeft() {
		scrollLeftButton.setVisible(false);
		scrollRightButton.setVisible(true);
		raceButton.setVisible(false);

		// Narrower screens show only one set of tools at a time
		if (Director.screenSize.width < 600) {
			laserButton.goAway();
			freezeButton.goAway();
			fanButton.goAway();
			flamethrowerButton.goAway();

			feedButton.showUp();
			mineButton.showUp();
			rockButton.showUp();
			hillButton.showUp();

			if (Director.screenSize.width < 480) {
				magnetButton.goAway();
				firecrackerButton.goAway();

				stormButton.showUp();
				pathButton.showUp();
			}
		}

		spiderButton.setVisible(false);
		burnButton.showUp();
	}

	/**
	 * Dispatches HUD buttons by tag. Non-tool buttons get their own handlers, and anything else is
	 * treated as a tool when it is an AnimateButton.
	 */
	protected void clickedMenuButton(int tag, Button b) {
		switch (tag) {
		case AnthillRace:
			race();
			break;
		case AnthillBlackHill:
		case AnthillRedHill:
			setHillType((AnimateButton) b);
			break;
		case AnthillSpider:
			toggleSpider(b);
			break;
		case AnthillScrollRight:
			scrollRight();
			break;
		case AnthillScrollLeft:
			scrollLeft();
			break;
		case AnthillAbout:
			AnthillApp.getAnthillApp().gotoAbout();
			break;
		case AnthillBuyNow:
			if (AnthillApp.getAnthillApp().buyNowURL != null) {
				AnthillApp.getAnthillApp().gotoBuyNow();
			}
			break;
		default:
			// A drawn path stays as curItem after its gesture. Clearing it lets setCurrentAction
			// change tools instead of taking the held-item branch.
			if ((curItem instanceof DrawnPath)) {
				curItem = null;
			}
			if (b instanceof AnimateButton) {
				setCurrentAction((AnimateButton) b);
			}
			break;
		}
	}

	/**
	 * Magnet and path tools are not dragged out of the HUD; touchMove starts them when nothing is
	 * held. Every other tool returns true.
	 */
	public static boolean dragButton(int action) {
		boolean drag = true;

		switch (action) {
		case AnthillAttractAnts:
		case AnthillSetPath:
			drag = false;
			break;
		}

		return drag;
	}

	/**
	 * 180 ants on a device profiled as fast, 50 otherwise; before profile() runs, the stored flag
	 * decides.
	 */
	public static int getMaxAnts() {
		boolean fast = Preferences.getSharedPreferences().getBoolean("isFastDevice");
		return fast ? 180 : 50;
	}

	/**
	 * Routes every HUD button to clickedMenuButton with its tag.
	 */
	private Button.Listener defaultListener = new Button.Listener() {
		@Override
		public void buttonClicked(Button b) {
			clickedMenuButton(b.tag, b);
		}
	};

	// ********************************************************************************
	//

	View touch_layer = new View() {
		@Override
		public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			// Child views get the touch first. Only an unhandled touch after the splash starts the
			// tool, and true is returned either way.
			if (!super.touchDown(touch, event))
				if (splashComplete)
					doCurrentActionAtPoint(touch.getLocation());

			return true;
		}

		@Override
		public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
			// Lifting ends the tool's gesture through finishCurrentAction.
			if (!super.touchUp(touch, event))
				if (splashComplete)
					finishCurrentAction();
			return true;
		}

		@Override
		public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
			if (!super.touchMove(touch, event)) {
				if (splashComplete)
					if (curItem == null && !dragButton(currentAction)) // non-drag tools start on move
					{
						playSound(AnthillSoundPop);
						doCurrentActionAtPoint(touch.getLocation());
					}
				// The latest move point is only stored; updateTouch applies it once per update, so
				// several moves in one frame collapse into the last one.
				touchPoint = touch.getLocation();
			}
			return true;
		}

	};

	/**
	 * POINT_ZERO marks no pending move, so a move landing exactly at (0, 0) is ignored.
	 */
	public void updateTouch() {
		if (!touchPoint.equals(Point.POINT_ZERO)) {
			moveCurrentActionToPoint(touchPoint);
			touchPoint = Point.POINT_ZERO;
		}
	}

	/**
	 * Re-sorts both colour arrays unless the magnet is on. update uses the insertion sort each
	 * frame, since the arrays are mostly in order already; finishing the magnet asks for the other
	 * sort because its ants were appended unsorted.
	 */
	public void updateArrays(boolean useInternalSort) {
		if (!Magnet.isOn()) {
			if (useInternalSort) {
				redAnts.sort();
				blackAnts.sort();
			}
			else {
				redAnts.insertionSort();
				blackAnts.insertionSort();
			}
		}
	}

	/**
	 * Per-frame order: apply the latest drag, repair the colour arrays, flush pending ants and
	 * then items, check races, and adjust the ant count.
	 */
	@Override
	public void update(float dt) {
		super.update(dt);

		if (!started) {
			started = true;
		}

		updateTouch();
		updateArrays(false);
		updateAnts();
		updateItems();
		
		if (antFrozen) {
			Achievements.updateFreezeForHill(this);
		}
		updateRaces();

		updateAntCount();
	}

	/**
	 * Moves an ant whose colour has just changed: a sorted insert into its new colour's array and
	 * removal from the other.
	 */
	public void changeAntColor(Ant ant) {
		if (ant.red()) {
			int idx = redAnts.binaryIndexOfEntry(ant);
			redAnts.insertElementAt(idx, ant);
			blackAnts.removeElement(ant);
		} else {
			int idx = blackAnts.binaryIndexOfEntry(ant);
			blackAnts.insertElementAt(idx, ant);
			redAnts.removeElement(ant);
		}
	}

	public Vector destinations() {
		return squashers;
	}

	/**
	 * Only destination items are announced, to every ant.
	 */
	public void broadcastNewDestination(Item item) {
		if (item.isDestination()) {
			for (int i = 0; i < ants.size(); i++) {
				Ant ant = (Ant) ants.elementAt(i);
				ant.newDestination(item);
			}
		}
	}

	/**
	 * Lets every ant check itself against the squasher.
	 */
	public void squashAt(Rock squasher) {
		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant) ants.elementAt(i);
			ant.squash(squasher);
		}
	}

	/**
	 * Starts the current tool at a touch. Each case creates the tool's item, usually as curItem,
	 * which moveCurrentActionToPoint then drags and finishCurrentAction releases.
	 */
	public void doCurrentActionAtPoint(Point point) {
		Achievements.usedAction(currentAction);
		// dragOffsets is indexed by tool id, AnthillNone included, and shifts the point by that
		// tool's offset.
		point.offset(dragOffsets[currentAction]);
		switch (currentAction) {
		case AnthillBurnAnts:
			curItem = Sunlight.makeSunlightAt(point, this);
			((Sunlight) curItem).moveToPoint(point);
			burnAmt = 1;
			playSound(AnthillSoundBurning);
			break;

		case AnthillSquashAnts:
			curItem = Rock.makeRockAt(point, this);

			// Placing a rock brings the feed button back while foods are under the cap.
			if (foods.size() < MAX_STRAWBERRIES) {
				feedButton.showUp();
			}
			break;

		case AnthillFeedAnts:
			curItem = Food.makeFoodAt(point, this);
			break;

		case AnthillMoveHill:
			// Placing the first hill of a colour starts the war clock.
			boolean firstRed = (placeRedAnthills && !AntHole.someRedHillExists());
			boolean firstBlack = (!placeRedAnthills && !AntHole.someBlackHillExists());
			if (firstRed || firstBlack) {
				warBegan = System.currentTimeMillis();
			}
			AntHole hole = AntHole.makeAntHoleAt(AntHole.nearestSuitableHillLocationForHillOfColor(placeRedAnthills,
					point, this), this);
			curItem = hole;
			hole.setRedHill(placeRedAnthills);
			hole.placing = true;
			hole.size = 0;
			// The first red hill needs a red share, so a share of 0 is raised to 0.1 first. The
			// build rate then scales by 4 times 0.9 / share: 36 times at 0.1, 12 times at 0.3.
			if (firstRed) {
				if (percentMaxRedAnts == 0) {
					antometer.setAntRatio(.1f);
					changeAntRatio();
				}
				float extraSpeed = .9f / percentMaxRedAnts;
				hole.speedPerAnt *= 4 * extraSpeed;
			}

			break;

		case AnthillSetPath:
			DrawnPath drawnPath = DrawnPath.makeDrawnPathAt(Point.makePoint(0, 0), this);
			curItem = drawnPath;
			// The line starts at the nearest point off screen, then runs to the touch.
			Point start = AntUtil.nearestOffscreenPoint(point, 0f, 0f);

			drawnPath.startLine(start);
			drawnPath.addPoint(point);

			break;
		case AnthillPlaceMine:
			curItem = Mine.makeMineAt(point, this);
			break;
		case AnthillThrowFirecracker:
			curItem = Firecracker.makeFirecrackerAt(point, this);
			break;
		case AnthillUseFlamethrower:
			// A war's flamethrower is still curItem, so a new one is made only when nothing is
			// held.
			if (curItem == null) {
				burnAmt = 50;
				curItem = Flamethrower.makeFlamethrowerAt(Point.makePoint(getX() + getWidth() / 2, getY() + getHeight()
						/ 2 + 10), this);
				((Flamethrower) curItem).moveToPoint(point);

				playSound(AnthillSoundFlamethrower);
			}
			break;
		case AnthillAttractAnts:
			curItem = Magnet.makeMagnetAt(point, this);
			break;
		case AnthillShineLaser:
			curItem = Laser.makeLaserAt(point, this);
			break;
		case AnthillFreezeAnt:
			if (curItem == null) {
				burnAmt = -1;
				curItem = Freezeray.makeFreezeRayAt(Point.makePoint(getX() + getWidth() / 2, getY() + getHeight() / 2 + 10), this);
				((Freezeray) curItem).moveToPoint(point);

				playSound(AnthillSoundFreezeray);
			}
			break;
		case AnthillFanAnts:
			curItem = Blower.makeBlowerAt(point, this);
			playSound(AnthillSoundFan);
			break;
		case AnthillDrownAnts:
			// Thunder plays only when lightning was made and the annoyance throttle allows it.
			if (Lightning.makeLightningAt(point, this) != null) {
				if (shouldPlayAnnoyingSound(AnthillSoundThunder)) {
					playSound(AnthillSoundThunder);
				}
			}
			break;
		}
	}

	/**
	 * Applies the frame's latest drag point to curItem, offset as in doCurrentActionAtPoint; with
	 * nothing held, nothing moves.
	 */
	public void moveCurrentActionToPoint(Point point) {
		point.offset(dragOffsets[currentAction]);

		if (curItem != null) {
			switch (currentAction) {
			case AnthillBurnAnts:
				((Sunlight) curItem).moveToPoint(point);
				break;

			// A held rock gets a destination rather than a position.
			case AnthillSquashAnts:					
				((Rock) curItem).setDestination(point);
				break;
			case AnthillThrowFirecracker:
				curItem.setPosition(point);
				break;
			case AnthillFeedAnts:
				curItem.setPosition(point);
				break;
			case AnthillMoveHill:
				// A held hill snaps to the nearest suitable spot for its colour.
				curItem.setPosition(AntHole.nearestSuitableHillLocationForHillOfColor(placeRedAnthills, point, this));
				break;
			case AnthillSetPath:
				((DrawnPath) curItem).addPoint(point);
				break;
			case AnthillAttractAnts:
				((Magnet) curItem).moveToPoint(point);
				break;

			case AnthillPlaceMine:
				curItem.setPosition(point);
				break;

			case AnthillUseFlamethrower:
				((Flamethrower) curItem).moveToPoint(point);
				break;
			case AnthillShineLaser:
				((Laser) curItem).moveToPoint(point);
				break;
			case AnthillFreezeAnt:
				((Freezeray) curItem).moveToPoint(point);
				break;
			case AnthillFanAnts:
				((Blower) curItem).moveToPoint(point);
				break;
			}

		}
	}

	/**
	 * Ends a gesture when the touch lifts; each case releases or removes curItem. addAnt also
	 * calls it to finish a path being drawn.
	 */
	public void finishCurrentAction() {
		switch (currentAction) {
		case AnthillFreezeAnt:
			if (curItem != null) {
				// During a freeze war the ray stays out; raceOver removes it when the war ends.
				// The flamethrower case below works the same way.
				if (persistentToolWar != AnthillFreezeAnt) {
					stopSound(Anthill.AnthillSoundFreezeray);
					curItem.remove();
					curItem = null;
				}
			}
			break;
		case AnthillFanAnts:
			if (curItem != null) {
				stopSound(Anthill.AnthillSoundFan);
				curItem.remove();
				curItem = null;
			}
			break;
		case AnthillUseFlamethrower:
			if (curItem != null) {
				if (persistentToolWar != AnthillUseFlamethrower) {
					stopSound(Anthill.AnthillSoundFlamethrower);
					curItem.remove();
					curItem = null;
				}
			}
			break;
		case AnthillBurnAnts:
			if (curItem != null) {
				stopSound(Anthill.AnthillSoundBurning);
				curItem.remove();
				curItem = null;
			}
			break;
		case AnthillSquashAnts:
			if (curItem != null) {
				Achievements.rock();
				((Rock) curItem).letGo();
				curItem = null;
			}
			break;
		case AnthillFeedAnts:
			if (curItem != null) {
				((Food) curItem).letGo();
				Achievements.strawberry();
				curItem = null;
				// At MAX_STRAWBERRIES foods the tool switches to rocks and the feed button leaves;
				// deleteItem brings it back.
				if (foods.size() >= MAX_STRAWBERRIES) {
					Achievements.maxFood(this);
					setCurrentAction(rockButton);
					feedButton.goAway();
				}
			}
			break;
		case AnthillShineLaser:
			if (curItem != null) {
				((Laser) curItem).activate();
				if (lasers.size() == 0) {
					playSound(AnthillSoundLaserLoop);
				}
				lasers.addElement(curItem);
				curItem = null;
				Achievements.laserCounter(lasers.size());
			}

			break;
		case AnthillMoveHill:
			if (curItem != null) {
				AntHole hole = (AntHole) curItem;
				if ((AntHole.someRedHillExists() && hole.isRedHill())
						|| (AntHole.someBlackHillExists() && !hole.isRedHill())) {
					Achievements.moveHill();
				}
				if (hole.isRedHill()) {
					Achievements.newRedHill();
				}
				Point pos = hole.cachedPosition;

				// A hill let go inside the scene rect becomes a main hill and a destination; one
				// let go outside is removed.
				if (getRect().contains(pos)) {
					hole.placing = false;
					hole.setMainHill(true);
					broadcastNewDestination(hole);
				} else {
					hole.remove();
				}
				curItem = null;
			}
			break;
		case AnthillSetPath:
			if (curItem != null) {
				final DrawnPath drawnPath = (DrawnPath) curItem;
				drawnPath.disappear();
				// The path's colour is random, red with probability percentMaxRedAnts; a share of
				// 0.3 gives red about three times in ten.
				drawnPath.red = Util.frnd(0, 1) <= percentMaxRedAnts;

				Vector actions = new Vector();
				actions.addElement(new WaitAction(1));
				actions.addElement(new CallFunctionAction(new Runnable() {

					public void run() {
						createPathAnt(drawnPath);
					}
				}));

				SequenceAction sequence = new SequenceAction(actions);
				// Spawns one ant now and one each second after. createPathAnt removes the path
				// once ants reach maxAnts + 10.
				drawnPath.addAction(new RepeatForeverAction(sequence));

				createPathAnt(drawnPath);
			}

			break;

		// Runs with or without a held magnet. It retracts the magnet and re-sorts the colour
		// arrays, which were appended to unsorted while it was on.
		case AnthillAttractAnts:
			Magnet.retract();
			updateArrays(true);
			curItem = null;
			break;

		case AnthillPlaceMine:
			if (curItem != null) {
				((Mine) curItem).dropMine();
				curItem = null;
				if (mines.size() >= MAX_MINES) {
					Achievements.maxExplosivesForHill(this);
					setCurrentAction(rockButton);
					mineButton.goAway();
					firecrackerButton.goAway();
				}
			}
			break;
		case AnthillThrowFirecracker:
			if (curItem != null) {
				((Mine) curItem).dropMine();
				curItem = null;

				if (mines.size() >= MAX_MINES) {
					Achievements.maxExplosivesForHill(this);
					setCurrentAction(rockButton);
					mineButton.goAway();
					firecrackerButton.goAway();
				}
			}
			break;
		}
	}

	/**
	 * Spawns one ant of the path's colour to follow the path, unless the ant cap plus path
	 * allowance is reached, in which case the path is removed.
	 */
	public void createPathAnt(DrawnPath drawnPath) {
		if (ants.size() >= maxAnts + extraPathAnts) {
			drawnPath.remove();
			return;
		}

		boolean redPath = drawnPath.red;

		Ant a = Ant.makeAntAt(Point.POINT_ZERO, this, ant_layer);
		a.setRed(redPath);
		a.followPath(drawnPath.path);
	}

	/**
	 * Applies queued ant changes to items: deletions first, which also detach the ant from
	 * ant_layer, then additions.
	 */
	public void updateAnts() {
		int i;
		View item;

		for (i = 0; i < deleteAnts.size(); i++) {
			item = (View) deleteAnts.elementAt(i);
			items.removeElement(item);
			ant_layer.removeChild(item);
		}
		deleteAnts.removeAllElements();

		for (i = 0; i < addAnts.size(); i++) {
			item = (View) addAnts.elementAt(i);
			items.addElement(item);
		}
		addAnts.removeAllElements();
	}

	/**
	 * Applies queued item changes: deletions are taken out of items and off their layer, then
	 * additions join items and the layer for their zPosition.
	 */
	public void updateItems() {
		int i;
		Item item;

		for (i = 0; i < deleteItems.size(); i++) {
			item = (Item) deleteItems.elementAt(i);
			items.removeElement(item);
			item.removeFromParent();
		}
		deleteItems.removeAllElements();

		for (i = 0; i < addItems.size(); i++) {
			item = (Item) addItems.elementAt(i);
			items.addElement(item);
			addItemToLayer(item);
		}
		addItems.removeAllElements();
	}

	/**
	 * Puts an item on the layer for its zPosition; an unlisted zPosition leaves the item
	 * unattached.
	 */
	private void addItemToLayer(Item item) {
		switch (item.zPosition) {
		case Item.PUDDLE_Z:
			puddle_layer.addChild(item);
			break;
		case Item.PUDDLE_RIPPLE_Z:
			puddle_ripple_layer.addChild(item);
			break;
		case Item.PUDDLE_CLIP_Z:
			puddle_clip_layer.addChild(item);
			break;
		case Item.ANT_HOLE_Z:
			ant_hole_layer.addChild(item);
			break;
		case Item.LOW_LEAVES_Z:
			low_leaves_layer.addChild(item);
			break;
		case Item.MINE_Z:
			mine_layer.addChild(item);
			break;
		case Item.LIGHTNING_STRIKE_Z:
			lightning_strike_layer.addChild(item);
			break;
		case Item.ANT_FLAME_Z:
			ant_flame_layer.addChild(item);
			break;
		case Item.HIGH_LEAVES_Z:
			high_leaves_layer.addChild(item);
			break;
		case Item.FOOD_Z:
			food_layer.addChild(item);
			break;
		case Item.ROCK_Z:
			rock_layer.addChild(item);
			break;
		case Item.FLOATING_MINE_Z:
			floating_mine_layer.addChild(item);
			break;
		case Item.LASER_Z:
			laser_layer.addChild(item);
			break;
		case Item.WATER_DROPS_Z:
			water_drops_layer.addChild(item);
			break;
		case Item.LIGHTNING_Z:
			lightning_layer.addChild(item);
			break;
		case Item.DEAD_ANT_Z:
			dead_ant_layer.addChild(item);
			break;
		case Item.FLAME_Z:
			flame_layer.addChild(item);
			break;
		case Item.SMOKE_Z:
			smoke_layer.addChild(item);
			break;
		case Item.SHADOW_Z:
			shadow_layer.addChild(item);
			break;
		case Item.MAGNET_Z:
			magnet_layer.addChild(item);
			break;
		case Item.SPIDER_Z:
			spider_layer.addChild(item);
			break;
		case Item.FALLING_ROCK_Z:
			falling_rock_layer.addChild(item);
			break;
		case Item.CLOUD_Z:
			cloud_layer.addChild(item);
			break;
		case Item.PATH_Z:
			path_layer.addChild(item);
			break;
		}
	}

	/**
	 * Re-files an item after its zPosition changes.
	 */
	public void moveToLayer(Item item) {
		item.removeFromParent();
		addItemToLayer(item);
	}

	/**
	 * Ends a killing race flagged by antDied, or checks the freeze war in a frame where some ant
	 * froze.
	 */
	public void updateRaces() {
		if (killingRaceOver) {
			killingRaceOver = false;
			raceOver(curItem);
		//Check if a team is fully frozen
		} else if (persistentToolWar == AnthillFreezeAnt && antFrozen) {
			// A colour stays true only if none of its ants is in a state below Frozen. The scan
			// stops once both colours are known to have moving ants.
			boolean red = true, black = true;
			for (int i = 0; i < ants.size(); i++) {
				Ant a = (Ant) ants.elementAt(i);
				if (a.state() < AntAction.Frozen) {
					if (a.red()) {
						red = false;
					} else {
						black = false;
					}

					//Both teams still have moving ants
					if (!(red || black)) {
						break;
					}
				}
			}

			//A team is fully frozen, the other one wins
			if (red || black) {
				// Red fully frozen means black wins, and the reverse.
				raceOver(red ? blackAnts : redAnts);
			}
		}
		// antFrozen lasts one update.
		antFrozen = false;
	}

	public int antCount() {
		return ants.size();
	}

	public int maxAnts() {
		return maxAnts;
	}

	public boolean inKillingRace() {
		return inKillingRace;
	}

	/**
	 * Truncates: maxAnts 20 at a share of 0.33 gives 6 red, leaving 14 for maxBlackAnts.
	 */
	public int maxRedAnts() {
		return (int) (maxAnts * percentMaxRedAnts);
	}

	public int maxBlackAnts() {
		return maxAnts - maxRedAnts();
	}

	public int redAntCount() {
		return redAnts.size();
	}

	public int blackAntCount() {
		return blackAnts.size();
	}

	/**
	 * Shakes every listed ant and item after ending any race, then starts over with a fresh main
	 * hill.
	 */
	public void shake() {
		Achievements.shaken();

		blackTeam = redTeam = null;

		if (persistentToolWar != 0)
			curItem.remove();

		for (int i = 0; i < items.size(); i++) {
			Object itm = items.elementAt(i);
			if (itm instanceof Ant)
				((Ant) itm).shake();
			else
				((Item) itm).shake();
		}

		// The new main hill starts at size 1 at a random onscreen point.
		AntHole newHole = AntHole.makeAntHoleAt(AntUtil.rndOnscreenPoint(10), this);
		newHole.size = 1;
		newHole.setMainHill(true);
	}

	/**
	 * Finds an enemy ant within reach of src, or null. Fighting is off during the splash, with the
	 * magnet on, during any race, when src's colour has zero aggressiveness, or when there are no
	 * enemies.
	 */
	public Ant enemyAntTouchingAnt(Ant src) {
		if (!splashComplete)
			return null;

		if (Magnet.isOn())
			return null;

		if (redTeam != null || blackTeam != null || inKillingRace)
			return null;

		// Look for enemy ants within range of this ant, scanning the
		// y-sorted enemy array outward from this ant's position

		AntArray enemyArray;

		if (src.red()) {
			if (redAggressiveness == 0)
				return null;
			if (blackAntCount() == 0)
				return null;
			enemyArray = blackAnts;
		} else {
			if (blackAggressiveness == 0)
				return null;
			if (redAntCount() == 0)
				return null;
			enemyArray = redAnts;
		}

		// Reach grows with aggressiveness: the default 1/3 gives 15 px on each side of the ant's
		// rect.
		float dist = 45 * (src.red() ? redAggressiveness : blackAggressiveness);

		Rect srcRect = src.getRect();

		srcRect.inset(Insets.makeInsets(-dist, -dist, -dist, -dist));

		int naturalY;

		// First pass: a full scan for any enemy whose position falls inside the grown rect.
		for (int i = 0; i < enemyArray.size(); i++) {
			Ant a = enemyArray.elementAt(i);

			if (srcRect.contains(a.cachedPosition)) {
				return a;
			}
		}

		naturalY = src.getY();

		// Second pass: walks outward from src's sorted index in both directions, stopping each way
		// at the first enemy whose y gap passes dist, and skipping enemies in Frozen or later
		// states.
		int startIdx = enemyArray.binaryIndexOfEntry(src);

		boolean checkPos = true;
		boolean checkNeg = true;

		for (int pos = 0, neg = -1; checkPos | checkNeg; pos++, neg--) {
			int idx;

			if (checkPos) {
				idx = startIdx + pos;

				if (idx >= enemyArray.size()) {
					checkPos = false;
				} else {
					Ant ant = enemyArray.elementAt(idx);

					if (naturalY - ant.getY() > dist) {
						checkPos = false;
					} else {
						Rect antRect = ant.getRect();

						if (ant.currentAction.state < AntAction.Frozen) {
							if (antRect.doesIntersect(srcRect)) {
								return ant;
							}
						}
					}
				}
			}

			if (checkNeg) {
				idx = startIdx + neg;

				if (idx < 0) {
					checkNeg = false;
				} else {
					Ant ant = enemyArray.elementAt(idx);

					if (ant.getY() - naturalY > dist) {
						checkNeg = false;
					} else {
						Rect antRect = ant.getRect();

						if (ant.currentAction.state < AntAction.Frozen) {
							if (antRect.doesIntersect(srcRect)) {
								return ant;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first resting rock or food whose scaled rect, shrunk by 10 px on each side,
	 * meets the ant's rect.
	 */
	public Rock squasherOverlappingAnt(Ant src) {
		if (squashers.size() == 0)
			return null;

		Rect srcRect = src.getRect();

		for (int i = 0; i < squashers.size(); i++) {
			Rock itm = (Rock) squashers.elementAt(i);
			
			Rect squasherRect = itm.getScaledRect();

			squasherRect.inset(Insets.makeInsets(10, 10, 10, 10));

			if (itm.atRest) {
				if (squasherRect.doesIntersect(srcRect)) {
					return itm;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first laser touching the ant's position, or null.
	 */
	public Laser laserOverlappingAnt(Ant src) {
		for (int i = 0; i < lasers.size(); i++) {
			Laser laser = (Laser) lasers.elementAt(i);

			if (laser.isTouching(src.getPosition())) {
				return laser;
			}
		}

		return null;
	}

	/**
	 * Collects every resting squasher whose scaled rect meets srcRect, with no shrinking.
	 */
	public Vector squashersOverlappingArea(Rect srcRect) {
		Vector arr = new Vector(rocks.size());

		for (int i = 0; i < squashers.size(); i++) {
			Rock itm = (Rock) squashers.elementAt(i);
			Rect squasherRect = itm.getScaledRect();

			if (itm.atRest) {
				if (squasherRect.doesIntersect(srcRect)) {
					arr.addElement(itm);
				}
			}
		}
		return arr;
	}

	/**
	 * Collects the living ants whose rects meet the mine's frame.
	 */
	public Vector antsOverlappingMine(Mine src) {
		Vector ret = new Vector();
		Rect srcRect = src.frame();
		for (int i = 0; i < ants.size(); i++) {
			Ant ant = (Ant) ants.elementAt(i);
			if (ant.state() < AntAction.Dead) {
				Rect antRect = ant.getRect();

				if (antRect.doesIntersect(srcRect))
					ret.addElement(ant);
			}
		}
		return ret;
	}

	/**
	 * Chain reaction: each mine within 200 px that is not yet blowing up blows up after a delay of
	 * its distance / 250 s. A mine 100 px away waits 0.4 s, and the source, if not yet blowing up,
	 * waits none.
	 */
	public void blowUpAllMinesNear(Mine source) {
		Point srcPoint = source.cachedPosition;

		for (int i = 0; i < mines.size(); i++) {
			final Mine mine = (Mine) mines.elementAt(i);

			if (mine.state() < Mine.MineBlowingUp) {
				Point minePoint = mine.cachedPosition;
				float dist = Util.hypot(srcPoint.getX() - minePoint.getX(), srcPoint.getY() - minePoint.getY());

				if (dist < 200) {
					Vector actions = new Vector();
					actions.addElement(new WaitAction(dist / 250));
					actions.addElement(new CallFunctionAction(new Runnable() {
						public void run() {
							mine.blowUp();
						}
					}));
					mine.addAction(new SequenceAction(actions));
				}
			}
		}
	}

	/**
	 * Remaining item flag bits, sharing one mask with the flags at the top of the class.
	 */
	public static final int
	// Items
	AnthillItemMine = 1 << 5, AnthillItemHill = 1 << 3,
			AnthillItemLaser = 1 << 6;

	/**
	 * Counts the items of the flagged kinds that meet srcRect. Dead ants, held foods and mines,
	 * moving rocks and mines already blowing up are left out.
	 */
	public int getItemCount(int types, Rect srcRect) {
		int ret = 0;

		if ((types & AnthillItemAnt) != 0) {
			for (int i = 0; i < ants.size(); i++) {
				Ant item = (Ant) ants.elementAt(i);

				Rect antRect = item.getRect();

				if (item.state() < AntAction.Dead) {
					if (srcRect.doesIntersect(antRect)) {
						ret++;
					}
				}
			}
		}

		if ((types & AnthillItemFood) != 0) {
			for (int i = 0; i < foods.size(); i++) {
				Item itm = (Item) foods.elementAt(i);

				Rect foodRect = itm.getRect();

				// The food being held is not counted; the mine case below does the same.
				if (itm != curItem && srcRect.doesIntersect(foodRect)) {
					ret++;
				}
			}
		}

		if ((types & AnthillItemRock) != 0) {
			for (int i = 0; i < rocks.size(); i++) {
				Rock itm = (Rock) rocks.elementAt(i);

				Rect rockRect = itm.getRect();

				// Rocks are shrunk by 5 px on each side and counted only when at rest.
				rockRect.inset(Insets.makeInsets(5, 5, 5, 5));

				if (itm.atRest) {
					if (srcRect.doesIntersect(rockRect)) {
						ret++;
					}
				}
			}
		}

		if ((types & Anthill.AnthillItemHill) != 0) {
			for (int i = 0; i < hills.size(); i++) {
				Item itm = (Item) hills.elementAt(i);

				Rect hillRect = itm.getRect();

				if (srcRect.doesIntersect(hillRect)) {
					ret++;
				}
			}
		}

		if ((types & Anthill.AnthillItemLeaf) != 0) {
			for (int i = 0; i < leaves.size(); i++) {
				Item itm = (Item) leaves.elementAt(i);

				Rect leafRect = itm.getRect();

				if (srcRect.doesIntersect(leafRect)) {
					ret++;
				}
			}
		}

		if ((types & Anthill.AnthillItemMine) != 0) {
			for (int i = 0; i < mines.size(); i++) {
				Mine itm = (Mine) mines.elementAt(i);

				Rect mineRect = itm.frame();

				if (itm.state() != Mine.MineBlowingUp
						&& itm != curItem && srcRect.doesIntersect(mineRect)) {
					ret++;
				}
			}
		}

		// Water counts once whenever the storm tool is selected, whatever srcRect is.
		if ((types & Anthill.AnthillItemWater) != 0 && currentAction == AnthillDrownAnts) {
			ret++;
		}

		return ret;
	}

	/**
	 * Collects hills whose hill rect meets the rock's rect shrunk by 10 px on each side.
	 */
	public Vector hillsUnderRock(Rock src) {
		Vector ret = new Vector();
		Rect srcRect = src.getRect();
		srcRect.inset(Insets.makeInsets(10, 10, 10, 10));

		for (int i = 0; i < hills.size(); i++) {
			AntHole itm = (AntHole) hills.elementAt(i);

			Rect holeRect = itm.hillRect();

			if (holeRect.doesIntersect(srcRect)) {
				ret.addElement(itm);
			}
		}
		return ret;
	}

	/**
	 * Starts at 1 and returns that value capped at 1.5; hills are visited last to first and tested
	 * against the ant's rect.
	 */
	public float heightOfAnt(Ant src) {
		float ret = 1;
		Rect srcRect = src.getRect();
		for (int i = hills.size() - 1; i >= 0; i--) {
			AntHole itm = (AntHole) hills.elementAt(i);

			Rect itmFrame = itm.getRect();
			if (srcRect.doesIntersect(itmFrame)) {
				float x = src.cachedPosition.getX();
				float y = src.cachedPosition.getY();

				float dx = x - itmFrame.getX();
				float dy = y - itmFrame.getY();
			}
		}
		return Math.min(ret, 1.5f);
	}

	/**
	 * One file per sound id, in id order; playSound and stopSound look sounds up by these names.
	 */
	public static final String soundFiles[] = {
			// AnthillSoundEating
			"eating_strawberry.ogg",
			// AnthillSoundBuilding
			"building_hill.ogg",
			// AnthillSoundClicked
			"button_click_mini.ogg",
			// AnthillSoundBurning
			"glass_burning2.ogg",
			// AnthillSoundAntScreaming
			"burning_ant2.ogg",
			// AnthillSoundCrushingAnt
			"burned_crushed1.ogg",
			// AnthillSoundPop
			"button_click.ogg",
			// AnthillSoundRockMoving
			"move_rock.ogg",
			// AnthillSoundRockFalling
			"rockdrop.ogg",
			// AnthillSoundHardImpact
			"rock_groundhit.ogg",
			// AnthillSoundSoftImpact
			"strawberry_groundhit.ogg",
			// AnthillSoundAntKilledByAnt
			"ant_killed_by_ant.ogg",
			// AnthillSoundAntBurnt
			"flame_whoosh2.ogg",
			// AnthillSoundHillFinished
			"hill_complete2.ogg",
			// AnthillSoundRockHitRock
			"rock_hit_rock.ogg",
			// AnthillSoundAntometer
			"antometer.ogg",
			// AnthillSoundExplosion
			"explosion.ogg",
			    //    AnthillSoundArmMine,
				"armmine.ogg",
				//AnthillSoundMineBeep,
				"beep.ogg",
				//AnthillSoundMineWarning, 
				"warning.ogg",
				//AnthillSoundFuse,
				"fuse.ogg",
				//AnthillSoundFlamethrower,
				"flamethrower.ogg",
				//AnthillSoundLaserStart,
				"laserstart.ogg",
				//AnthillSoundLaserLoop,
				"laserloop.ogg",
				//AnthillSoundLaserDie,
				"laserdie.ogg",
				//AnthillSoundAntZap,
				"zap.ogg",
				//AnthillSoundFreezeray,
				"freezeray.ogg",
				//AnthillSoundAntFreeze,
				"freeze.ogg",
				//AnthillSoundFan,
				"fan.ogg",
				//AnthillSoundRain,
				"rain.ogg",
				//AnthillSoundThunder,
				"lightning.ogg",
		 		//AnthillSoundFizzle,
		 		"fizzle.ogg",
		 		//AnthillSoundAntsGoMarching,
		 		"antsgomarching.ogg"};
	/**
	 * Loop flag per sound id, in the same order as soundFiles. Looping ones such as the laser hum,
	 * flamethrower and fan are ended by stopSound calls in this class.
	 */
	private static final boolean loops[] = {
			// AnthillSoundEating
			false,
			// AnthillSoundBuilding
			true,
			// AnthillSoundClicked
			false,
			// AnthillSoundBurning
			true,
			// AnthillSoundAntScreaming
			false,
			// AnthillSoundCrushingAnt
			false,
			// AnthillSoundPop
			false,
			// AnthillSoundRockMoving
			true,
			// AnthillSoundRockFalling
			false,
			// AnthillSoundHardImpact
			false,
			// AnthillSoundSoftImpact
			false,
			// AnthillSoundAntKilledByAnt
			false,
			// AnthillSoundAntBurnt
			false,
			// AnthillSoundHillFinished
			false,
			// AnthillSoundRockHitRock
			false,
			// AnthillSoundAntometer
			true,
			// AnthillSoundExplosion
			false,
			    //    AnthillSoundArmMine,
				false,
				//AnthillSoundMineBeep,
				false,
				//AnthillSoundMineWarning, 
				false,
				//AnthillSoundFuse,
				false,
				//AnthillSoundFlamethrower,
				true,
				//AnthillSoundLaserStart,
				false,
				//AnthillSoundLaserLoop,
				true,
				//AnthillSoundLaserDie,
				false,
				//AnthillSoundAntZap,
				false,
				//AnthillSoundFreezeray,
				true,
				//AnthillSoundAntFreeze,
				false,
				//AnthillSoundFan,
				true,
				//AnthillSoundRain,
				true,
				//AnthillSoundThunder,
				false,
		 		//AnthillSoundFizzle,
		 		false,
		 		//AnthillSoundAntsGoMarching,
		 		true
	};

	/**
	 * Sets the sound's loop flag from the table before each play.
	 */
	public void playSound(int idx) {

		Sound playSound = Sound.getSoundNamed(soundFiles[idx]);
		playSound.setLoops(loops[idx]);
		playSound.play();
	}

	public void stopSound(int idx) {
		Sound stopSound = Sound.getSoundNamed(soundFiles[idx]);
		stopSound.stop();
	}

	/**
	 * Plays of each sound id in the current throttle window, read by shouldPlayAnnoyingSound.
	 */
	private int[] isSoundAnnoying = new int[AnthillSoundCount];

	/**
	 * Allows at most threshold + 1 plays (2) of a sound per timelimit window (15 s). The first
	 * play schedules the reset, and a third call inside the window returns false. The counts, like
	 * the reset action, belong to this scene, so a new launch starts afresh.
	 */
	public boolean shouldPlayAnnoyingSound(final int snd) {
		if (isSoundAnnoying[snd] > threshold) {
			return false;
		} else {
			if (isSoundAnnoying[snd] == 0) {
				Vector actions = new Vector();
				actions.addElement(new WaitAction(timelimit));
				actions.addElement(new CallFunctionAction(new Runnable() {
					public void run() {
						resetSoundIsAnnoying(snd);
					}
				}));
				addAction(new SequenceAction(actions));
			}
			isSoundAnnoying[snd]++;

			return true;
		}
	}

	/**
	 * Called by the timer that shouldPlayAnnoyingSound schedules at the first play in a window.
	 */
	public void resetSoundIsAnnoying(int snd) {
		isSoundAnnoying[snd] = 0;
	}

	/**
	 * Restores the ant count, red share and aggressiveness from preferences into fields and the
	 * antometer, so it needs the antometer already built.
	 */
	public void loadGame() {
		int max = Preferences.getSharedPreferences().getInt("maxAnts");
		// A stored 0 means no saved count, which gives 10.
		setMaxAnts(max != 0 ? max : 10);
		percentMaxRedAnts = (float) Preferences.getSharedPreferences().getDouble("percentMaxRedAntsPref");
		antometer.setAntRatio(percentMaxRedAnts);
		redAggressiveness = (float) Preferences.getSharedPreferences().getDouble("redAggressiveness");
		// Red aggressiveness defaults to 1/3 when 0 is stored, but black keeps 0, which turns
		// black attacks off in enemyAntTouchingAnt.
		redAggressiveness = redAggressiveness == 0 ? 1f / 3 : redAggressiveness;
		antometer.setRedAgg(redAggressiveness);
		blackAggressiveness = (float) Preferences.getSharedPreferences().getDouble("blackAggressiveness");
		antometer.setBlackAgg(blackAggressiveness);

		Achievements.load();
	}

	/**
	 * Writes the same four keys loadGame reads, then saves the preferences and the achievements.
	 */
	public void saveGame() {
		Preferences.getSharedPreferences().set("maxAnts", maxAnts);
		Preferences.getSharedPreferences().set("percentMaxRedAntsPref", percentMaxRedAnts);
		Preferences.getSharedPreferences().set("redAggressiveness", redAggressiveness);
		Preferences.getSharedPreferences().set("blackAggressiveness", blackAggressiveness);

		Preferences.getSharedPreferences().savePreferences();

		Achievements.save();
	}
}
