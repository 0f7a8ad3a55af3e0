/*
 * Drops a rock from an enlarged, randomly rotated start off screen onto a destination marked by a
 * shadow, then lets it slide when pushed. letGo moves, scales and spins the rock onto dest over
 * ANIM_LENGTH while makeShadowFall shrinks the shadow in; rockFell then squashes what is below,
 * shrinks hills under it and marks the rock atRest. Only at rest does update apply the dx/dy
 * velocity, which pushWithVectorX, pushInDirection, driftAway and handleOtherRocks build up.
 * Shaking in flight sets a flag that rockFell acts on when the rock lands.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Smoke;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteRotationAction;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class Rock extends Item {

	public static final String shadowImg = "shadow_circle.png";

	public static final String[] rockImgs = new String[] {
		"rock1.png", "rock2.png",
		"rock3.png", "rock4.png",
		"rock5.png",
	};
	/**
	 * A rock falls from maxScale (10x) down to normalScale (0.5x).
	 */
	public final static float normalScale = 0.5f;
	public final static float maxScale = 10.0f;
	public final static float ANIM_LENGTH = 2.0f;

	private Item myShadow;
	private Point dest;

	public boolean atRest;
	public float pushSpeed;
	protected float pushDirection, dy, dx;
	
	/**
	 * Centre distance below which handleOtherRocks pushes two rocks apart.
	 */
	public final static int maxDist = 36;

	/** When true, drift forever */
	private boolean drifting;
	/**
	 * Counts moving updates between smoke puffs.
	 */
	private int ticks;
	/**
	 * Set when the rock is shaken in flight; rockFell then destroys it instead of resting it.
	 */
	private boolean shakeRock;

	public float getPushDirection() {
		return pushDirection;
	}

	public static Rock makeRockAt(Point position, Anthill hill) {
		Rock rock = new Rock(position, hill);
		rock.enabled = true;
		hill.addItem(rock);
		return rock;
	}

	public Rock(Point start, Anthill theHill) {
		super(start, theHill);
		setImageName(rockImgs[Util.rnd(0, 4)]);
		dest = start;
		setScale(maxScale, maxScale);
		setRotation(Util.frnd(0, 6.2831855f));

		// The start point is kept off screen by the enlarged image's diagonal, which covers the
		// image at any rotation.
		float diag = getWidth() * maxScale * (float) Math.sqrt(2); 
		Point curPoint = AntUtil.rndOffscreenPoint(diag,diag);

		setPosition(curPoint);

		zPosition = Item.FALLING_ROCK_Z;

		myShadow = new Item(shadowImg);
		myShadow.setAnchorPoint(0.5f, 0.5f);
		myShadow.setPosition(dest);
		myShadow.zPosition = Item.SHADOW_Z;
		myShadow.setScale(0.1f);
		myShadow.setOpacity(0.75f);
		anthill.addItem(myShadow);
		atRest = false;
		pushDirection = 0;
		dx = 0;
		dy = 0;
		drifting = false;
		ticks = 0;
	}

	public static void doPreloadImages() {
	}
	/**
	 * Ignored once the rock has landed, so only a falling rock can be redirected.
	 */
	public void setDestination(Point pt) {
		if (!atRest) {
			dest = pt;
			myShadow.setPosition(dest);
		}
	}

	public void disappear() {
		Smoke smoke1 = Smoke.makeSmokeAt(cachedPosition, anthill);
		smoke1.setScale(2);
		Smoke smoke2 = Smoke.makeSmokeAt(cachedPosition, anthill);
		smoke2.setScale(2);

		remove();
	}
	
	public Rock(){}

	/**
	 * A falling rock is destroyed when it lands, and a resting one at once.
	 */
	public void shake() {
		if (!atRest) {
			shakeRock = true;
		} else {
			disappear();
		}
	}

	public boolean isDestination() {
		return atRest;
	}

	/**
	 * The shadow starts large and faint, and the composite shrinks it and darkens it at the same
	 * time over ANIM_LENGTH.
	 */
	public void makeShadowFall() {

		myShadow.setOpacity(0.05f);
		myShadow.setScale(maxScale);
		Vector scales= new Vector();
		scales.addElement(new ScaleAction(myShadow, ANIM_LENGTH, 0.1f));
		scales.addElement(new FadeToAction(ANIM_LENGTH, myShadow, 0.75f));
		myShadow.addAction(new CompositeAction(scales));

	}

	public Rock letGo() {
		// A spin between pi/4 and 6pi radians in a random direction, applied over the fall.
		float rndDir = Util.frnd(0.7853982f, 18.849556f);
		if (Util.rndBool())
			rndDir *= -1;

		Vector goingDown = new Vector();
		// Move, scale and rotation run together for ANIM_LENGTH, and rockFell runs only after the
		// move ends.
		goingDown.addElement(new MoveAction(ANIM_LENGTH, this, dest));
		goingDown.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				rockFell();
			}
		}));
		addAction(new SequenceAction(goingDown));
		addAction(new ScaleAction(this, ANIM_LENGTH, getScaleX(), normalScale));
		
		addAction(new SpriteRotationAction(ANIM_LENGTH, this, rndDir, null));
		
		makeShadowFall();
		
		anthill.playSound(Anthill.AnthillSoundRockFalling);
		return this;
	}


	public void squashNearby()
	{
		anthill.squashAt(this);
	}

	/**
	 * Sized by normalScale rather than the current scale, centred on the position.
	 */
	public Rect getScaledRect() {
		return Rect.makeRect((getXf() - (((getWidthf() * normalScale)/ 2.0f))), (getYf() - (((getHeightf() *normalScale)/2.0f))),
				getWidthf() * normalScale, getHeightf() *normalScale);
	}

	public void rockFell() {

		// if any squashers are here, then squish'em
		
		squashNearby();
		Smoke.makeSmokeAt(dest, anthill);
		Smoke.makeSmokeAt(dest, anthill);
		Smoke.makeSmokeAt(dest, anthill);
		Smoke.makeSmokeAt(dest, anthill);
		Smoke.makeSmokeAt(dest, anthill);
		Smoke.makeSmokeAt(dest, anthill);
		anthill.deleteItem(myShadow);
		anthill.playSound(Anthill.AnthillSoundHardImpact);
		// find any hills that might be under me
		Vector hills = anthill.hillsUnderRock(this);
		for (int i = 0; i < hills.size(); i++) {
			AntHole hole = (AntHole) hills.elementAt(i);
			// Only hills with a nonzero size are shrunk.
			if (hole.size != 0) {
				float speed = hole.speedPerAnt;
				// A hill shrunk away comes back elsewhere: the hit counts in the round and the
				// new hill builds 10% faster.
				AntHole restarted = hole.shrinkAndRestart(5.0f);
				if (restarted != null) {
					anthill.whackAMole();
					restarted.speedPerAnt = speed * 1.1f;
				}
			}
		}

		if (shakeRock) {

			// it was shaken while in the air, so destroy now
			disappear();
		} else {
			// Resting enables the velocity logic in update and lets others learn the new
			// destination.
			atRest = true;
			zPosition = Item.ROCK_Z;

			anthill.moveToLayer(this);
			anthill.broadcastNewDestination(this);
		}

	}

	/**
	 * Adds a unit step along the angle of the half-size box (45 degrees for a square, about 0.707
	 * on each axis). Setting drifting stops update damping the velocity.
	 */
	public void driftAway() {
		if (drifting == false) {
			// head off diagonally and keep drifting
			float fWidth = getWidth() / 2;
			float fHeight = getHeight() / 2;

			
			float radPt = (float) MathUtilities.atan2(fHeight, fWidth);

			dx += Math.cos(radPt);
			dy += Math.sin(radPt);

			drifting = true;
		}
	}

	public void handleOtherRocks() {
		Rock rock;
		Vector otherRocks;
		Rect srcRect = Rect.makeRect((getX() - (getWidth() / 2) - 2), (getY() - (getHeight() / 2) - 2), 2 * (getWidth() / 2 + 2),
				2 * (getHeight() / 2 + 2));
		otherRocks = anthill.squashersOverlappingArea(srcRect);
		if (otherRocks.size() == 0) {
			return;
		}
		for (int i = 0; i < otherRocks.size(); i++) {
			rock = (Rock) otherRocks.elementAt(i);
			if (rock == this) {
				continue;
			}
			float offsetX = getX() - rock.getX();
			float offsetY = getY() - rock.getY();

			// pow = (36 - dist) / 4: at dist 20 it is 4, past 36 the rock is skipped, and only
			// below 32 (pow over 1) does the impact sound play.
			float pow = maxDist - Util.hypot(offsetX, offsetY);
			pow /= 4.0f;
			if (pow < 0)
				continue;
			if (pow > 1) {
				if (this instanceof Food || rock instanceof Food)
					anthill.playSound(Anthill.AnthillSoundSoftImpact);
				else
					anthill.playSound(Anthill.AnthillSoundRockHitRock);
				
				
			}
			
			float radPt = (float) ((MathUtilities.atan2(offsetY, offsetX) + Math.PI * 2) % (Math.PI * 2));
			
			float tmpDX = (float) Math.cos(radPt) * pow;

			float tmpDY = (float) Math.sin(radPt) * pow;
			dx += tmpDX;
			dy += tmpDY;

			// The other rock gets the opposite impulse, so the push is shared equally between the
			// two.
			rock.dx -= tmpDX;
			rock.dy -= tmpDY;
		}
	}
	
	@Override protected boolean needsUpdates() {
		return true;
	}

	public void update( float delta) {
		super.update(delta);
		if (atRest) {
			handleOtherRocks();

			// A still rock reports a NaN direction and zero speed.
			if (dx == 0 && dy == 0) {
				pushDirection = Float.NaN;
				pushSpeed = 0;
			} else {
				ticks++;

				// update the play state so that we can slowly drift with inertia
				Vector hills = anthill.hillsUnderRock(this);
				// rocks over a hill slow down
				if (hills.size() != 0) {
					// Rocks crossing a hill lose 15% of their speed each update.
					dx *= .85;
					dy *= .85;
				}

				float x = getXf() + dx;
				float y = getYf() + dy;

				setPosition(x,y);

				pushDirection = (float) ((float) (MathUtilities.atan2(dy, dx) + (2 * Math.PI)) % (2 * Math.PI));
				pushSpeed = Util.hypot(dx,dy);

				// Every sixth moving update at a speed above 0.15 puffs smoke, pointed opposite to
				// the motion by adding pi.
				if (ticks > 5 && Util.hypot(dx,dy) > .15) {
					ticks = 0;

					// Spray smoke away from the direction it is headed
					if (!(this instanceof Food)) {
						Smoke smoke = Smoke.makeSmokeAt(cachedPosition, anthill);
						smoke.zPosition = zPosition - 1;
						smoke.floatDirection = pushDirection + 3.1415927f;
						smoke.setOpacity(smoke.getOpacity() / 3);
						smoke.removeAllActions();
						smoke.initSettings();
					}
				}
				if (drifting == false) {

					// Unless drifting, speed halves each update and an axis below 1 stops: dx of 3
					// becomes 1.5, then 0.75, which snaps to 0.
					dx *= .5;
					dy *= .5;
					// stop at a minimum velocity
					if (Math.abs(dx) < 1)
						dx = 0;
					if (Math.abs(dy) < 1)
						dy = 0;

				}
				Rect anthillFrame = Rect.makeRect(0, 0, Director.screenSize.width, Director.screenSize.height);

				// Remove the rock once it leaves the screen.
				if (!getScaledRect().doesIntersect(anthillFrame)) {
					remove();
				}
			}
		}
	}
	@Override
	public void pushWithVectorX(float x, float y) {
		dx += x;
		dy += y;
	}

	/**
	 * pushDirection is in radians, and amount is added as velocity along it.
	 */
	public void pushInDirection(float pushDirection, float amount) {
		dx += Math.cos(pushDirection)*amount;
		dy += Math.sin(pushDirection)*amount;
	}
}
