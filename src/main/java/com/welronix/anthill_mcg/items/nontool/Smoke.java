/*
 * Shows a short-lived smoke puff that drifts, fades, shrinks and spins, then takes itself off the
 * board. The constructor jitters the spawn point, gives a random rotation and double scale, sets a
 * default speed and direction, and then calls initSettings. initSettings turns speed and direction
 * into one random move and starts all the animations together. The move sequence ends by calling
 * remove, so each puff clears itself after ANIM_LENGTH.
 */
package com.welronix.anthill_mcg.items.nontool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteRotationAction;
import com.welronix.util.Point;

import java.util.Vector;

public class Smoke extends Item
{
	private static final String smokeImage = "smoke.png";
	/**
	 * Read only by initSettings, so changing them after construction affects the drift only if
	 * initSettings runs again.
	 */
	public float floatDirection, floatSpeed;
	
	public static void doPreloadImages() {
    }
	
	private static final float ANIM_LENGTH = 0.5f;

	public static Smoke makeSmokeAt(Point location, Anthill anthill) {
		Smoke newSmoke = new Smoke(location, anthill);
		newSmoke.enabled = true;
		anthill.addItem(newSmoke);
		return newSmoke;
	}
	
	public Smoke(Point point, Anthill hill) {
		// Offsets the spawn point by up to ±4 on each axis, so several puffs from one spot do not
		// stack.
		super(Point.makePoint(point.getX() + Util.frnd(-4.0f, 4.0f),
				point.getY() + Util.frnd(-4.0f, 4.0f)), hill);
		setImageName(smokeImage);
		zPosition = Item.SMOKE_Z;
		setRotation(Util.frnd(0.0f, 359.0f));
		setScale(2.0f);
		floatSpeed = 40.0f;
		// 3π/2 radians: cos gives 0 and sin gives -1, so the base drift is (0, -floatSpeed).
		floatDirection = 4.712389f;
		initSettings();
	}
	
	// drift, fade, shrink and spin, then remove itself
	public void initSettings() {
		// Example: speed 40 gives ±10 of jitter, so dx falls in -10..10 and dy in -50..-30.
		float speedDif = floatSpeed / 4.0f;
		float dx = (float)(Math.cos(floatDirection) * floatSpeed
				   + Util.frnd(-speedDif, speedDif)), dy = 
						   (float)(Math.sin(floatDirection) * floatSpeed
								   + Util.frnd(-speedDif, speedDif));
		Vector actions = new Vector();
		actions.addElement(new MoveAction(ANIM_LENGTH,this,Point.makePoint(getXf() + dx,getYf() + dy)));
		// Runs after the move, so the puff is taken off the board when the animation ends.
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				remove();
			}
		}));
		addAction(new SequenceAction(actions));
		addAction(new FadeToAction(ANIM_LENGTH, this, 0.0f));
		// Shrinks from the current scale, 2.0 when built by the constructor, to 0.5 over the same
		// half second as the fade.
		addAction(new ScaleAction(this,ANIM_LENGTH,getScaleX(),0.5f));
		addAction(new SpriteRotationAction(ANIM_LENGTH,this,(float)Math.PI/2,null));
	}
}
