/*
 * Models a mine that drops to the ground, blinks a warning, arms, beeps and then explodes.
 * dropMine squashes ants under it and chains through action callbacks to beginWaitingState, then
 * armMine, then beginActiveState, which moves state from MineWaiting to MineActive. Each update
 * heats or cools heatIndex and decays magnetStrength. While active, an update that finds heat,
 * magnet pull or overlap past its limit calls blowUp, which chains to nearby mines, hurts ants and
 * pushes them and rocks with repeated pushAnts calls. Shaking, or being pushed off screen, removes
 * a mine that has not yet exploded.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class Mine extends Item {

	/**
	 * blowUp acts only in MineActive, and shake acts only in MineWaiting or MineActive, so each
	 * mine explodes or is shaken away at most once.
	 */
	public static final int MineWaiting = 0, MineActive = 1, MineBlowingUp = 2, MineShaken = 3;
	/**
	 * update clamps heatIndex to the range -60..60; reaching 60 while active triggers blowUp.
	 */
	public static final int MAX_HEAT_INDEX = 60;
	private static final String inactiveImage			= "mine_inactive.png";
	private static final String[] waitingImages			= new String[] {
		"mine_inactive_red.png", inactiveImage
	};
	private static final String[] armingImages			= new String[] {
		"mine_arming_frame1.png", "mine_arming_frame2.png",
		"mine_arming_frame3.png"
	};
	private static final String mineShadowImage			= "mine_shadow.png";

	private static final String[] mineExplosionImages = new String[] {
		"explosion_frame1.png", "explosion_frame2.png",
		"explosion_frame3.png", "explosion_frame4.png",
		"explosion_frame5.png"
	};
	
	/**
	 * pushAnts scales its force by (blowUpDuration - blowUpAmount) * baseSpeed, and blowUpAmount
	 * grows by one every 0.1 s. So the force is 900 on the first tick, 0 on the tenth, and from
	 * the eleventh call on pushAnts returns at once.
	 */
	private float blowUpDuration = 10.0f;
	private float blowUpAmount;

	protected int state;
	
	/**
	 * Child sprite drawn at (-1, -7) above the shadow image until beginWaitingState removes it.
	 */
	protected Sprite floatingMine;
	
	
	private SpriteAnimation waitingAnim = null;
	private SpriteAnimation armingAnim = null;
	private SpriteAnimation mineExplosionAnim = null;
	
	/**
	 * Set by dropMine; pushAnts and magnetPullFromPoint read it without a null check, so they need
	 * dropMine to have run first.
	 */
	private Point center;
	
	/**
	 * Side length of the square that frame() returns, used for all overlap tests.
	 */
	private int sensitiveRange = 50;

	/**
	 * Sound that playAnthillSound plays; each phase sets it before scheduling its callbacks, and a
	 * callback plays whatever value is current when it runs.
	 */
	protected int currentSoundId; 
	
	public int baseSpeed;
	protected int heatIndex;
	protected float magnetStrength;
	protected float blowUpPitch;
	
	/**
	 * Shifts the centre of frame() away from the node position.
	 */
	public Point imageOffset = Point.makePoint(13, 22);
	
	public Mine() {
		super();
	}
	
	public static Mine makeMineAt(Point position, Anthill hill) {
		Mine mine = new Mine(position, hill);
		mine.enabled = true;
		hill.addItem(mine);
		return mine;
	}
	
	/**
	 * The node itself shows the shadow image, and the floating sprite added as a child shows the
	 * mine body.
	 */
	public Mine(Point position, Anthill theHill) {
		super(position, theHill);
		
		setImageName(mineShadowImage);
		state = MineWaiting;
		
		zPosition = Item.FLOATING_MINE_Z;
				
		floatingMine = new Sprite(inactiveImage);
		floatingMine.setPosition(Point.makePoint(-1, -7));
		currentSoundId = -1;
		baseSpeed = 100;
		heatIndex = 0;
		magnetStrength = 0;
		blowUpPitch = 0.80f;

		
		addChild(floatingMine);
		
		setupAnimations();
		sizeToFit();

	}
	
	public int state() {
		return state;
	}
	
	public void setupAnimations() {
		waitingAnim			= AntUtil.makeAnimation(this, 0.5f,  waitingImages);
		armingAnim			= AntUtil.makeAnimation(this, 0.2f, armingImages);
		mineExplosionAnim	= AntUtil.makeAnimation(this, 0.1f, mineExplosionImages);
	}
	
	public static void doPreloadImages() {
	}
	
	public void playAnthillSound() {
		anthill.playSound(currentSoundId);
	}
	
	/**
	 * Two sequences run side by side: the arm sound plays after 0.1 s, while the arming frames
	 * play and then start the beep loop. The rewind makes the animation play again from its first
	 * frame.
	 */
	public void armMine() {
		state = MineActive;
		armingAnim.rewind();
		setImageName(armingImages[0]);
		currentSoundId = Anthill.AnthillSoundArmMine;
		
		Vector soundActions = new Vector();
		soundActions.addElement(new WaitAction(0.100f));
		soundActions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { playAnthillSound(); }
		}));
		
		addAction(new SequenceAction(soundActions));
		
		Vector actions = new Vector();
		
		actions.addElement(armingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { beginActiveState(); }
		}));
		
		addAction(new SequenceAction(actions));
	}
	
	/**
	 * The first beep comes after 3 s, and beeps repeat until blowUp or shake clears all actions.
	 */
	public void beginActiveState() {
		currentSoundId = Anthill.AnthillSoundMineBeep;
		Vector actions = new Vector();
		actions.addElement(new WaitAction(3.0f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { playAnthillSound(); }
		}));
		addAction(new RepeatForeverAction(new SequenceAction(actions)));
	}
	
	
	/**
	 * The explosion frames play, then the mine fades to transparent over 2 s, and only then is it
	 * removed.
	 */
	public void blowUpAnimation() {
		mineExplosionAnim.rewind();
		setImageName(mineExplosionImages[0]);
		
		Vector actions = new Vector();
		actions.addElement(mineExplosionAnim);
		actions.addElement(new FadeToAction(2.0f, this, 0.0f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { remove(); }
		}));
		addAction(new SequenceAction(actions));
	}
	
	/**
	 * state becomes MineBlowingUp before blowUpAllMinesNear runs, so a chained call that reaches
	 * this mine again fails the guard.
	 */
	public void blowUp() {
		if (state == MineActive) {
			Achievements.explosion();
			state = MineBlowingUp;
						
			anthill.blowUpAllMinesNear(this);
			
			// Clears the beep loop before the explosion actions are added, and resets blowUpAmount
			// so the force decays from its full value.
			removeAllActions();
			blowUpAnimation();
			blowUpAmount = 0;
			anthill.playSound(Anthill.AnthillSoundExplosion);

			Vector actions = new Vector();
			actions.addElement(new WaitAction(0.1f));
			actions.addElement(new CallFunctionAction(new Runnable() {
				public void run() { blowUpAmount++; pushAnts(); }
			}));
			addAction(new RepeatForeverAction(new SequenceAction(actions)));
			
			// blow up any ants under me now
			Ant a;
			Vector<Ant> ants = anthill.antsOverlappingMine(this);
			for (int i = 0; i < ants.size(); i++) {
				a = ants.elementAt(i);
				if(this instanceof Firecracker)
					Achievements.firecrackerExploder();
				else
					Achievements.mineExploder();
				a.blowUp();
			}
			
			// Every ant not yet dead runs from the mine's position.
			ants = anthill.ants;
			Point p = cachedPosition;

			for (int i = 0; i < ants.size(); i++) {
				a = ants.elementAt(i);
				if (a.state() < AntAction.Dead)
					a.runFrom(p, 0);
			}

			// see what hills I need to shrink
			Vector hills = anthill.hills;
			// Every hill with a nonzero size shrinks, however far it is from the mine.
			for (int i = 0; i < hills.size(); i++) {
				AntHole h = (AntHole) hills.elementAt(i);
				if (h.size != 0) {
					h.shrinkAndRestart(5.0f);
				}
			}
		}
	}
	
	/**
	 * Three blinks 0.25 s apart, each rewound so it starts from its first frame, then armMine. The
	 * floating sprite goes because the node image now shows the mine.
	 */
	public void beginWaitingState() {
		

		waitingAnim.rewind();
		setImageName(waitingImages[0]);
		
		removeChild(floatingMine);
		
		currentSoundId = Anthill.AnthillSoundMineWarning;

        Vector actions = new Vector();
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { playAnthillSound(); }
		}));

		actions.addElement(new WaitAction(0.25f));
		actions.addElement(waitingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { waitingAnim.rewind(); }
		}));
		actions.addElement(new WaitAction(0.25f));
		actions.addElement(waitingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { waitingAnim.rewind(); }
		}));
		actions.addElement(new WaitAction(0.25f));
		actions.addElement(waitingAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { armMine(); }
		}));
		addAction(new SequenceAction(actions));
	}
	
	/**
	 * Ants under the mine are squashed as soon as this is called, not when the drop animation
	 * ends; center is recorded here for later pushes.
	 */
	public Mine dropMine() {
				
		center = cachedPosition;
		
		currentSoundId = Anthill.AnthillSoundHardImpact;
				
		Vector actions = new Vector();
			
		Point oldPos = floatingMine.getPosition();
		oldPos.offset(1, 7);
		actions.addElement(new MoveAction(0.2f, floatingMine, oldPos));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { playAnthillSound(); }
		}));

		oldPos.offset(0, -4);

		actions.addElement(new MoveAction(0.05f, floatingMine, oldPos));
		
		oldPos.offset(0, 4);

		actions.addElement(new MoveAction(0.05f, floatingMine, oldPos));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { playAnthillSound(); }
		}));
		
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() { beginWaitingState(); }
		}));
		
		addAction(new SequenceAction(actions));
		
		Ant a;
        Vector<Ant> ants = anthill.antsOverlappingMine(this);
		for (int i = 0; i < ants.size(); i++) {
			a = ants.elementAt(i);
			if(this instanceof Firecracker)
				Achievements.fireCrackerCrusher();
			else
				Achievements.mineCrusher();
			a.squashToDeath();
		}
		
		return this;
	}
	
	/**
	 * Each living ant gets offset * amt / distSquared, capped at 200. For example, with amt 900 an
	 * ant 30 px to the right has distSquared 900 and is pushed (30, 0). An ant on the centre gets
	 * Infinity, capped to 200, times 0, so it is not moved.
	 */
	public void pushAnts() {

		Vector ants = anthill.ants;
		Ant ant;

		Point origPoint = center;
		float amt = (blowUpDuration - blowUpAmount) * baseSpeed;
		if (amt < 0)
			return;
		// Comparing squared values means ants within baseSpeed pixels (100 by default) lose 0 to 5
		// hp on each tick.
		float hurtDistance = baseSpeed * baseSpeed;
		
		for (int i = 0; i < ants.size(); i++) {
			ant = (Ant) ants.elementAt(i);
			if (ant.state() < AntAction.Dead) {
				// calculate the direction along a line from mine to ant
				Point ptOld = ant.cachedPosition;
				float dx = ptOld.getX() - origPoint.getX();
				float dy = ptOld.getY() - origPoint.getY();
				float distSquared = (dx * dx + dy * dy);
				float myAmount = amt / distSquared;
				myAmount = Math.min(myAmount, 200);
				ant.pushWithVectorX(dx * myAmount, dy * myAmount);
				if (distSquared < hurtDistance) {
					ant.setHP(ant.hp() - Util.rnd(0, 5));
					if (ant.hp() <= 0) {
						if(this instanceof Firecracker)
							Achievements.firecrackerExploder();
						else
							Achievements.mineExploder();
						ant.blowUp();
					}
				}
			}
		}

		// Rocks get the same falloff as ants but take no damage.
		Vector squashers = anthill.squashers;

		for (int i = 0; i < squashers.size(); i++) {
			Rock r = (Rock) squashers.elementAt(i);
			Point p = r.cachedPosition;

			float dx = p.getX() - origPoint.getX();
			float dy = p.getY() - origPoint.getY();
			float distSquared = (dx * dx + dy * dy);
			float myAmount = (amt / distSquared);
			myAmount = Math.min(myAmount, 200);

			r.pushWithVectorX(dx * myAmount, dy * myAmount);
		}
	}

	@Override
	public void shake() {
		// A shaken mine drops its pending actions, so a waiting mine's blinks no longer arm it,
		// then shrinks and is removed. Its state then matches no case in update() and fails the
		// guard in blowUp().
		if (state < MineBlowingUp) {
			state = MineShaken;
			removeAllActions();
			Vector actions = new Vector();
			actions.addElement(new ScaleAction(this, 0.5f, getScaleX(), 0.1f));
			actions.addElement(new CallFunctionAction(new Runnable() {
				public void run() { remove(); }
			}));
			addAction(new SequenceAction(actions));			
		}
	}

	@Override
	public void pushWithVectorX(float x, float y) {
		float newX = getXf()+x;
		float newY = getYf()+y;
		
		setPosition(newX, newY);
		
		Rect anthillFrame = Rect.makeRect(0, 0, Director.screenSize.width, Director.screenSize.height);

		if (!frame().doesIntersect(anthillFrame)) {
			shake();
		}
	}
	
	/**
	 * Within 50 px of center, adds (50 - dist) / (10 * dist): at dist 10 that is 40 / 100 = 0.4,
	 * at dist 1 it is 4.9. The total must reach 15 to explode the mine, and update halves it while
	 * the magnet is off.
	 */
	public void magnetPullFromPoint(Point pt) {
		float dx = (float)pt.getX() - center.getX();
		float dy = (float)pt.getY() - center.getY();
		float dist = Util.hypot(dx, dy);
		
		if (dist < 50.0f) {
			float pow = 50.0f - dist;
			pow = (float) (pow / (10.0 * dist));
			magnetStrength += pow;
		}
	}
	
	/**
	 * A 50 x 50 square centred on the position plus imageOffset.
	 */
	public Rect frame() {
		return Rect.makeRect((getX() + imageOffset.getX() - sensitiveRange/2), (getY() + imageOffset.getY() - sensitiveRange/2), sensitiveRange, sensitiveRange);
	}
	
	@Override
	protected boolean needsUpdates() {
		return true;
	}
	/**
	 * Firecracker instances run only the base update, and an exploding mine skips the heat, magnet
	 * and trigger logic.
	 */
	public void update(float delta) {
		super.update(delta);
				
		if (this instanceof Firecracker)
			return;
		
		if (state == Mine.MineBlowingUp) 
			return;
		
		if (!Magnet.isOn())
			magnetStrength /= 2.0f;
		
		// check to see if we're inside the burn area
		if (anthill.burnRect.getWidth() != 0 && frame().doesIntersect(anthill.burnRect)) {
			// heat up
			heatIndex += (anthill.burnAmt() * 2);
			if (heatIndex >= MAX_HEAT_INDEX)
				heatIndex = MAX_HEAT_INDEX;
			else if (heatIndex <= -MAX_HEAT_INDEX)
				heatIndex = -MAX_HEAT_INDEX;
		} else {
			// cool down one step at a time
			if (heatIndex > 0)
				heatIndex--; 
			else if (heatIndex < 0)
				heatIndex++;
		}
		switch (state) {
		case MineWaiting:
		{
			// waiting mines only push overlapping rocks out of the way
			Point myPoint = center;
			Point testPoint;
			Vector v = anthill.squashersOverlappingArea(frame()); 
			for (int i = 0; i < v.size(); i++) {
				Rock r = (Rock) v.elementAt(i);
				testPoint = r.cachedPosition;
				if (myPoint == null) myPoint = getPosition();
				if (testPoint == null) testPoint = r.getPosition();
				float dx = (float)testPoint.getX() - (float)myPoint.getX();
				float dy = (float)testPoint.getY() - (float)myPoint.getY();
				float distSquared = (dx * dx + dy * dy);
				// Same falloff as pushAnts but with a fixed strength of 100, so nearby rocks are
				// nudged off the waiting mine.
				float myAmount = 100 / distSquared;
				myAmount = Math.min(myAmount, 200);
				r.pushWithVectorX(dx * myAmount, dy * myAmount);
			}
			break;
		}
		case MineActive:
		{
			// The wobble angle grows with magnetStrength and is zero when there is no pull.
			setRotation((float) Math.sin(magnetStrength * magnetStrength) * magnetStrength);
			// explode when more than one item of type 39 overlaps, when fully heated, or when pulled hard by a magnet
			if ((anthill.getItemCount(39, frame()) > 1) ||
				heatIndex >= MAX_HEAT_INDEX ||
				magnetStrength >= 15.0f) {
				// Both triggers reset before blowUp; blowUp acts because this case runs only in
				// MineActive.
				heatIndex = 0;
				magnetStrength = 0;
				blowUp();
			}
			break;
		}
		}

	}
}
