/*
 * A firecracker that hovers with a shadow until it is dropped, then burns a fuse and explodes.
 * makeFirecrackerAt builds, enables and registers it, and dropMine bounces the shadow.
 * beginWaitingState moves it to ground depth, strips the hover sprites and calls armMine, whose
 * action sequence ends in blowUp. blowUpAnimation plays the explosion, fades the node out and
 * removes it. Both animations are built once in setupAnimations and rewound before each use.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

public class Firecracker extends Mine {

	private static final String crackerShadowImage = "firecracker_shadow.png";
	
	private static final String hoverImage = "firecracker.png";
	private static final String[] fuseImages = new String[] {
		"fuse_1.png",
		"fuse_2.png",
		"fuse_3.png",
		"fuse_4.png",
		"fuse_5.png",
		"fuse_6.png",
		"fuse_7.png",
		"fuse_8.png",
		"fuse_9.png",
		"fuse_10.png",
		"fuse_11.png",
		"fuse_12.png",
		"fuse_13.png",
		"fuse_14.png",
		"fuse_15.png",
		"fuse_16.png",
		"fuse_17.png",
		"fuse_18.png",
	};
	
	private SpriteAnimation fuseAnim = null;
	
	private static final String[] crackerExplosionImages = new String[] {
		"f_explosion_1.png",
		"f_explosion_2.png",
		"f_explosion_3.png",
		"f_explosion_4.png",
		"f_explosion_5.png",
	};
	private SpriteAnimation crackerExplosionAnim = null;
	
	private Sprite shadow;
	
	
	
	/**
	 * The hover sprite and the shadow sit 7 to either side of the anchor in y, so the cracker
	 * looks lifted until it lands. The node takes the hover sprite's size.
	 */
	public Firecracker(Point point, Anthill anthill) {
		super();
		setAnchorPoint(0.5f, 0.5f);
		setPosition(point);
		this.anthill = anthill;
		state = MineWaiting;
		zPosition = FLOATING_MINE_Z;
		
		
		floatingMine = new Sprite(hoverImage);
		floatingMine.setPosition(-1, -7);
		shadow = new Sprite(crackerShadowImage);
		shadow.setPosition(-1, 7);
		shadow.setOpacity(0.5f);
		currentSoundId = -1;	//Filled in when we're dropped.
		baseSpeed = 50;
		heatIndex = 0;
		magnetStrength = 0;
		blowUpPitch = 2.0f;
		
		addChild(shadow);
		addChild(floatingMine);
		setupAnimations();
		setSize(floatingMine.getSize());
	}
	
	public static Firecracker makeFirecrackerAt(Point loc, Anthill anthill) {
		Firecracker f = new Firecracker(loc, anthill);
		f.enabled = true;
		anthill.addItem(f);
		return f;
	}


	@Override
	public void setupAnimations() {
		fuseAnim = AntUtil.makeAnimation(this, 0.10f, fuseImages);
		crackerExplosionAnim = AntUtil.makeAnimation(this, 0.10f, crackerExplosionImages);
	}
	
	@Override
	public Mine dropMine () {
		super.dropMine();
		
		// move the shadow
		Vector actions = new Vector();
		Point newPos;
		
		newPos = shadow.getPosition();
		newPos.offset(1,-7);
		actions.addElement(new MoveAction(0.2f, shadow, newPos));
		newPos.offset(0, 4);
		actions.addElement(new MoveAction(0.1f, shadow, newPos));
		newPos.offset(0, -4);
		actions.addElement(new MoveAction(0.1f, shadow, newPos));
		addAction(new SequenceAction(actions));
		
		currentSoundId = Anthill.AnthillSoundSoftImpact;
		
		return this;
	}
	
	public static void doPreloadImages() {
		if (AnthillApp.getAnthillApp().demoMode)
			return;
	}
	
	@Override
			public void beginWaitingState() {
				// It leaves the floating depth for the ground mine depth. The hover sprite and
				// shadow are removed because the fuse frames are drawn on the node itself through
				// setImageName.
				zPosition = MINE_Z;
				anthill.moveToLayer(this);
				
				removeChild(floatingMine);
				removeChild(shadow);
				
				armMine();
			}

	@Override
	public void armMine() {
		
		// start the fuse 

		anthill.playSound(Anthill.AnthillSoundFuse);
		state = MineActive;
		setImageName(fuseImages[0]);
		// Rewinding restarts the stored animation from its first frame. The sequence calls blowUp
		// only after the last fuse frame has played.
		fuseAnim.rewind();
		Vector actions = new Vector();
		actions.addElement(fuseAnim);
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				blowUp();
			}
		}));
		addAction(new SequenceAction(actions));
	}

	@Override
	public void blowUpAnimation() {
		// LARGE BOOM
		crackerExplosionAnim.rewind();
		setImageName(crackerExplosionImages[0]);
		Vector actions = new Vector();
		actions.addElement(crackerExplosionAnim);

		actions.addElement(new FadeToAction(2.0f, this, 0));
		actions.addElement(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				remove();
			}
			}
		));
		addAction(new SequenceAction(actions));
	}

	/**
	 * Left empty, so a magnet's pull never moves a firecracker.
	 */
	@Override
	public void magnetPullFromPoint (Point point) {
		// ignore it
	}


}
