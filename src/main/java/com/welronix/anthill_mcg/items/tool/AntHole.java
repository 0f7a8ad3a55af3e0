/*
 * Models an ant hill that grows from nothing to a full mound, spawns ants of its colour, and
 * shrinks away when flooded or demoted. Seven stacked mound images, a hole and a flag are its
 * children, and updateSize turns the float fSize into a scale for each of them. Each frame, update
 * drives growth, spawning and shrinking. Two static flags record whether a red or a black main
 * hill exists: setMainHill sets them, and shake or shrinking to zero clears them. They decide
 * whether every hole counts ants and caps per colour.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.View;
import com.welronix.ui.action.ScaleAction;
import com.welronix.util.Insets;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class AntHole extends Item {

	public static final float DEFAULT_SPEED_PER_ANT = 0.005f;
	public final static int MAX_ANTHOLE = 43;

	public final static int MIN_ANTHOLE_DISTANCE = 130;

	private static final String blackFlag = "blackflag.png";
	private static final String redFlag = "redflag.png";
	private static final String hillImgs[] = { "hill1.png", "hill2.png", "hill3.png", "hill4.png", "hill5.png", "hill6.png", "hill7.png" };
	/**
	 * Shared by all holes: these decide whether counts are split by colour and whether red ants
	 * may still walk in from offscreen.
	 */
	private static boolean someRedHillExists = false;
	private static boolean someBlackHillExists = false;

	/** A new launch starts with no hills. */
	public static void initStatics() {
		someRedHillExists = someBlackHillExists = false;
	}

	private Item flag;
	private Item hole;

	private boolean burstAnts = false;

	private Rect tr = Rect.makeRect(0, 0, 0, 0);
	private Insets ti = Insets.makeInsets(0, 0, 0, 0);

	public int size = 0;
	private float fSize = 0;
	private boolean burstingAnts = false;

	private boolean mainHill = false;
	private boolean redHill = false;

	public boolean placing = false;
	public float speedPerAnt;

	public boolean isRedHill() {
		return redHill;
	}

	public boolean isMainHill() {
		return mainHill;
	}

	public void initContents() {
		setScale(.75f);
		Item i;
		// Images go in reversed, so the last image name sits at index 0. Each starts at scale 0,
		// and updateSize scales indices 0 to 5 up as the hill grows.
		for (int c = hillImgs.length - 1; c >= 0; --c) {
			i = new Item(hillImgs[c]);
			i.setAnchorPoint(.5f, .5f);
			i.setScale(0);
			insertChild(i, hillImgs.length - 1 - c);
		}
		// The child at the end of the list after the loop serves as the hole. updateSize leaves it
		// out of the mound scaling and shows it at full scale only while placing or full.
		hole = (Item) getChildrenNodes().lastElement();
		flag = new Item(redHill ? redFlag : blackFlag);
		flag.setAnchorPoint(.5f, .5f);
		insertChild(flag, hillImgs.length);
		flag.setVisible(someRedHillExists);
	}

	public AntHole(Point p, Anthill parent) {
		super(p, parent);
		zPosition = Item.ANT_HOLE_Z;
		speedPerAnt = DEFAULT_SPEED_PER_ANT;
		initContents();
		sizeToFit();
	}

	public static AntHole makeAntHoleAt(Point at, Anthill parent) {
		AntHole antHole = new AntHole(at, parent);
		antHole.enabled = true;
		parent.addItem(antHole);

		return antHole;
	}

	/**
	 * Fits the rectangle to fit it's children's extents.
	 */
	@Override
	public void sizeToFit() {
		int vs = getChildrenNodes().size();
		Rect sizeRect = new Rect.Int(0, 0, 0, 0);

		View v = null;
		Vector children = getChildrenNodes();
		for (int i = 0; i < vs; i++) {
			v = (View) children.elementAt(i);
			sizeRect.union(v.getRect());
		}
		// If the union reaches left of or above the origin, the overhang is subtracted, so only
		// the extent at non-negative coordinates sets the size.
		if (sizeRect.getX() < 0) {
			sizeRect.setWidth(sizeRect.getWidth() + sizeRect.getX());
		}
		if (sizeRect.getY() < 0) {
			sizeRect.setHeight(sizeRect.getHeight() + sizeRect.getY());
		}

		setSize(sizeRect.getWidth(), sizeRect.getHeight());
	}

	public void setMainHill(boolean newVal) {
		mainHill = newVal;
		if (mainHill) {
			someRedHillExists |= redHill;
			someBlackHillExists |= !redHill;
			// Only one main hill per colour: every other hole of this colour is demoted directly,
			// after which its update makes it shrink away at .05 per frame.
			for (int i = 0; i < anthill.hills.size(); ++i) {
				AntHole aHill = (AntHole) anthill.hills.elementAt(i);
				if (aHill != this) {
					if (aHill.redHill == redHill) {
						aHill.mainHill = false;
					}
				}
			}
		}
	}

	public void setRedHill(boolean newVal) {
		redHill = newVal;
		flag.setImageName(redHill ? redFlag : blackFlag);
	}

	public static void doPreloadImages() {
	}

	public static boolean someRedHillExists() {
		return someRedHillExists;
	}

	public static boolean someBlackHillExists() {
		return someBlackHillExists;
	}

	public void makeAnt() {
		// A red ant is made only while no red main hill exists, with a chance tied to
		// percentMaxRedAnts. It starts offscreen and walks to this hole instead of emerging from
		// it.
		boolean red = !someRedHillExists && Util.frnd(0, 1) <= anthill.percentMaxRedAnts();
		Point p = red ? AntUtil.rndOffscreenPoint(22, 22) : new Point.Float(cachedPosition);
		if (!red) {
			p.offset(-20, -10);
		}
		Ant ant = Ant.makeAntAt(p, anthill, anthill.ant_layer);
		ant.setRed(redHill);
		if (red) {
			ant.setRed(true);
			ant.walkTo(cachedPosition, 50);
		} else {
			ant.emergeFromHill();
		}
	}

	@Override
	public void shake() {
		remove();
		if (mainHill) {
			if (redHill) {
				someRedHillExists = false;
			} else {
				someBlackHillExists = false;
			}
		}
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		flag.visible = redHill || someRedHillExists;
		if (flag.visible) {
			flag.setPosition(getWidth() / 2 - 45, getHeight() / 2 - 20);
		}
		if (!placing) {
			// With a red hill present, counts and caps are per colour; otherwise the whole colony
			// counts. possibility is a quarter of the count, truncated: 20 ants give 5, so the
			// random draw must hit 0 within -5..5, a range that widens as the colony grows.
			int count = someRedHillExists ? (redHill ? anthill.redAntCount() : anthill.blackAntCount()) : anthill.antCount();
			int possibility = (int) (count / 1f / 4f);

			float maxAnts = someRedHillExists ? (redHill ? (float) anthill.maxRedAnts() : (float) anthill.maxBlackAnts()) : (float) anthill.maxAnts();
			if (WaterTool.isRectInWater(hillRect())) {
				// flooded hills shrink and may restart elsewhere
				shrinkAndRestart(1f);
				if (burstingAnts) {
					burstAnts = false;
					burstingAnts = false;
				}
			} else {
				if (size == MAX_ANTHOLE && !burstingAnts && count < maxAnts && Util.rnd(-possibility, possibility) == 0 && !anthill.inKillingRace()) {
					makeAnt();
				}

				if (mainHill) {
					if (size < MAX_ANTHOLE) {
						// Growth scales with the shortfall. A cap of 100 with 60 ants gives 40 *
						// 0.005 = 0.2 per update, so the hill slows as the colony fills.
						int allAnts = (int) maxAnts;
						int missingAnts = allAnts - count;
						if (missingAnts > 0) {
							grow(speedPerAnt * missingAnts);
						}
					}
				} else {
					// Forcing size to at least 1 stops shrink from returning early at size 0, so a
					// demoted hole still shrinks until it is removed.
					if (size <= 0) {
						size = 1;
					}
					shrink(.05f);
				}
				if (burstAnts) {
					burstAnt();
				}
			}

		}

	}

	@Override
	public boolean isDestination() {
		return true;
	}

	public void updateSize() {
		int oldSize = size;
		// fSize snaps to 0 when within speedPerAnt of empty and to MAX_ANTHOLE when within
		// speedPerAnt of full, so small growth steps still end exactly at the limits.
		if (fSize < speedPerAnt) {
			size = 0;
			fSize = 0;
		} else if (fSize > MAX_ANTHOLE - speedPerAnt) {
			size = MAX_ANTHOLE;
			fSize = MAX_ANTHOLE;
		} else {
			size = (int) fSize;
		}
		// Jumps of more than one whole step are animated over 0.1 s instead of applied at once.
		boolean largeChange = Math.abs(oldSize - size) > 1;

		int max = MAX_ANTHOLE - 1;
		boolean full = false;
		// A full hole is scaled as size 42, and the full branch below sets size back to
		// MAX_ANTHOLE.
		if (size == MAX_ANTHOLE) {
			full = true;
			size = max;
		}

		float newScale;
		// perSubHill is 42 / 6 = 7, so mound i begins at fSize 7i and scales as (fSize - 7i) / (42
		// - 7i). At fSize 21, index 0 gets 0.5, index 1 gets 14/35 = 0.4, and index 3 onward stay
		// at .001.
		int perSubHill = max / (hillImgs.length - 1);
		int start, range;
		// the last child is the hole, which is scaled separately below
		for (int i = 0; i < hillImgs.length - 1; ++i) {
			newScale = .001f;
			start = i * perSubHill;
			if (fSize > start) {
				range = max - start;
				newScale = (fSize - start) / range;
			}
			Item ch = (Item) getChildrenNodes().elementAt(i);

			if (largeChange) {
				addAction(new ScaleAction(ch, .10f, ch.getScaleX(), newScale));
			} else {
				ch.setScale(newScale);
			}
		}

		// Hole and flag grow to full scale only while placing or full. Otherwise their pending
		// scale actions are cancelled and both are pinned at .01.
		if (placing || full) {
			if (full) {
				size = MAX_ANTHOLE;
			}
			hole.removeAllActions();
			flag.removeAllActions();
			addAction(new ScaleAction(hole, .10f, hole.getScaleX(), 1));
			addAction(new ScaleAction(flag, .25f, flag.getScaleX(), 1));
		} else {
			hole.removeAllActions();
			flag.removeAllActions();
			hole.setScale(.01f);
			flag.setScale(.01f);
		}

	}

	public void setSize(int value) {
		size = value;
		fSize = size;
		updateSize();
	}

	public Rect hillRect() {
		// The rect is centred on the hole's position and spans fSize / 86 of its width and height,
		// so a full hole covers half its bounds. Water tests and rock pushing use this rect.
		float fScale = fSize / MAX_ANTHOLE / 2f;
		return Rect.makeRect(getX() - (getWidth() / 2) * fScale, getY() - (getHeight() / 2) * fScale, getWidth() * fScale, getHeight() * fScale);
	}

	public static Point nearestSuitableHillLocationForHillOfColor(boolean isRed, Point targetPt, Anthill anthill) {
		Point retPt;
		AntHole hillToWorryAbout = null;

		for (int i = 0; i < anthill.hills.size(); ++i) {
			AntHole ah = (AntHole) anthill.hills.elementAt(i);
			// Only the first main hill of the opposite colour is considered.
			if (ah.isMainHill() && ah.isRedHill() != isRed) {
				hillToWorryAbout = ah;
				break;
			}
		}

		if (hillToWorryAbout == null) {
			retPt = targetPt;
		} else {
			Point oppLoc = hillToWorryAbout.cachedPosition;
			float dy = (float) (oppLoc.getY() - targetPt.getY());
			float dx = (float) (oppLoc.getX() - targetPt.getX());
			float dist = Util.hypot(dx, dy);

			// A point closer than 130 pixels is placed on a 130-pixel circle around that hill,
			// along the same bearing. An opposite hill at (100, 100) and a target at (150, 100)
			// give (230, 100).
			if (dist < MIN_ANTHOLE_DISTANCE) {
				// move the new position away from the opposite hill, while still holding its direction.
				float rad = (float) (Math.PI + MathUtilities.atan2(dy, dx));
				float newX = (float) (oppLoc.getX() + Math.cos(rad) * MIN_ANTHOLE_DISTANCE);
				float newY = (float) (oppLoc.getY() + Math.sin(rad) * MIN_ANTHOLE_DISTANCE);
				retPt = Point.makePoint(newX, newY);
			} else {
				retPt = targetPt;
			}
		}
		return retPt;
	}

	/**
	 * Returns the replacement hole, or null when nothing restarted, including when size was
	 * already 0.
	 */
	public AntHole shrinkAndRestart(float amount) {
		AntHole retval = null;
		if (size > 0) {
			shrink(amount);

			// shrink has already removed this hole and cleared its colour flag. setMainHill on the
			// replacement sets the flag again, so this order leaves it true.
			if (size == 0 && mainHill) {
				//restart somewhere else but keep the color
				Point newPoint;

				// Random onscreen points are retried until one lies out of water after being moved
				// clear of the opposite main hill.
				do {
					newPoint = AntUtil.rndOnscreenPoint(10);
					newPoint = nearestSuitableHillLocationForHillOfColor(redHill, newPoint, anthill);
				} while (WaterTool.isPointUnderwater(new Point.Int(newPoint)));

				retval = AntHole.makeAntHoleAt(newPoint, anthill);
				retval.setRedHill(redHill);
				retval.setMainHill(true);
				retval.size = 0;

				anthill.broadcastNewDestination(retval);
			}
		}
		return retval;
	}

	public float shrink(float amount) {
		// The sign of amount is ignored. The return is what was taken off, or 0 when already
		// empty; reaching zero removes the hole and clears a main hill's colour flag.
		float removed = size == 0 ? 0 : Math.abs(amount);
		if (size == 0) {
			return 0;
		}

		fSize -= removed;
		updateSize();

		if (size == 0) {
			remove();
			if (mainHill) {
				if (redHill) {
					someRedHillExists = false;
				} else {
					someBlackHillExists = false;
				}
			}
		}

		return removed;
	}

	public float grow(float amount) {
		// Only a main hill below full grows, and steps smaller than speedPerAnt are dropped. The
		// return is the amount actually added.
		float toGrow = size != MAX_ANTHOLE && mainHill ? Math.abs(amount) : 0;
		if (size == MAX_ANTHOLE || !mainHill || toGrow < speedPerAnt) {
			toGrow = 0;
		} else {
			fSize += toGrow;
			updateSize();

			Vector squashers = anthill.squashersOverlappingArea(hillRect());
			int ss = squashers.size();
			for (int i = 0; i < ss; ++i) {
				Rock s = (Rock) squashers.elementAt(i);
				float dx = s.getX() - getX();
				float dy = s.getY() - getY();
				float hyp = Util.hypot(dx, dy);
				// Each overlapping rock is pushed straight out from the hole's centre by a
				// distance of toGrow, since its offset is scaled by toGrow over its length.
				float dist_ratio = toGrow / hyp;
				s.pushWithVectorX(dist_ratio * dx, dist_ratio * dy);
			}

			// On completion, the rate returns to its default, the finished sound may play, and
			// bursting begins.
			if (size == MAX_ANTHOLE) {
				speedPerAnt = DEFAULT_SPEED_PER_ANT;
				if (anthill.shouldPlayAnnoyingSound(Anthill.AnthillSoundHillFinished)) {
					anthill.playSound(Anthill.AnthillSoundHillFinished);
				}
				startBurstingAnts();
			}
		}
		return toGrow;
	}

	public void startBurstingAnts() {
		if (!isMainHill() || size != MAX_ANTHOLE) {
			return;
		}
		burstingAnts = true;
		burstAnts = true;
	}

	public void burstAnt() {
		int maxAnts = someRedHillExists ? (redHill ? anthill.maxRedAnts() : anthill.maxBlackAnts()) : anthill.maxAnts();
		int serfs = someRedHillExists ? (redHill ? anthill.redAntCount() : anthill.blackAntCount()) : anthill.antCount();
		// Bursting stops, with both flags cleared, once the hole is not a full main hill or its
		// colony is at the cap. Otherwise one ant is made per update.
		if (!isMainHill() || serfs >= maxAnts || size < MAX_ANTHOLE) {
			burstAnts = false;
			burstingAnts = false;
			return;
		}
		makeAnt();
	}
}
