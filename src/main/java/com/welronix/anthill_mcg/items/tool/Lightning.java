/*
 * Creates a short-lived lightning bolt that strikes the nearest living ant and then stirs up the
 * anthill around the strike point. makeLightningAt gates creation on a static flag that the
 * constructor clears and fadeAway sets again, so only one bolt flickers at a time. The constructor
 * first picks blastPoint, then uses it to set off a mine and to stretch the bolt image from
 * off-screen down to that point. It also queues a flicker-then-fade sequence of actions. On its
 * first update the bolt scatters ants, shrinks nearby ant holes and leaves smoke plus either a
 * water effect or a burn mark.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.nontool.Smoke;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.util.Insets;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.StringUtil;

import java.util.Vector;

public class Lightning extends Item 
{
	public static void initStatics() {
		canMakeLightning = true;
	}

	/**
	 * Returns null while another bolt is active; otherwise the new bolt is enabled and added to
	 * the hill.
	 */
	public static Lightning makeLightningAt(Point p, Anthill hill)
	{
		// The flag is checked before the constructor clears it: no second bolt strikes during the
		// flicker.
		if (!canMakeLightning)
		{
			return null;
		}
		Lightning obj = new Lightning(p, hill);
		obj.enabled = true;
		hill.addItem(obj);
		return obj;
	}
	
	public static void doPreloadImages()
	{
		boolean demoMode = AnthillApp.getAnthillApp().demoMode;
		
		if (!demoMode)
		{
			for (int i = minBolt; i <= maxBolt; i++)
			{
			}
		}
	}
	
	public Lightning(Point p, Anthill hill)
	{
		super();
		canMakeLightning = false;
		anthill = hill;
		runDistance = 200;
		setAnchorPoint(0.5f, 0.5f);

		// The "%i" in the name pattern is replaced by Util.rnd(minBolt, maxBolt), choosing between
		// the numbered bolt images.
		String imageName = StringUtil.replace(lightningBolt, "%i", String.valueOf(Util.rnd(minBolt, maxBolt)));
		setImageName(imageName);
		// zapAntClosestTo must come first: it sets blastPoint, which setOffMines and
		// setupBoltImage both read.
		zapAntClosestTo(p);
		setOffMines();
		setupBoltImage();
		// Negating the Y scale after setupBoltImage has sized the bolt mirrors the image, so the
		// same picture can strike in two shapes.
		if (Util.rndBool())
			setScaleY(getScaleY() * -1);
		initSettings();
		sizeToFit();
		zPosition = Item.LIGHTNING_Z;
	}
	
	/**
	 * Only living ants (state below Dead) strictly closer than 100 units count, and the nearest
	 * one wins. With ants at 40 and 90 units the one at 40 is zapped; with none under 100 the
	 * strike lands within 10 units of p instead.
	 */
	public  void zapAntClosestTo(Point p)
	{
		Ant closestAnt = null;
		float bestDistance = 100;
		for (int i = 0; i < anthill.ants.size(); i++)
		{
			Ant a = (Ant)anthill.ants.elementAt(i);
			if(a.state() < AntAction.Dead)
			{
				Point antPos = a.cachedPosition;
				float dist = Util.hypot(antPos.getXf() - p.getXf(), antPos.getYf() - p.getYf());
				if (dist < bestDistance)
				{
					bestDistance = dist;
					closestAnt =  a;
				}
			}
		}	

		if (closestAnt != null)
		{
			// blastPoint then refers to the ant's cachedPosition object itself, not a copy.
			p = closestAnt.cachedPosition;
			closestAnt.zap();
		}
		else 
		{
			// no ant close enough: strike slightly off the target point
			p.offset(Util.frnd(-10f, 10f), Util.frnd(-10f, 10f));
		}
		blastPoint = p;
	}
	
	/**
	 * Queues four 0.065 s waits that hide, show, hide and show the bolt, about 0.26 s of flicker,
	 * before fadeAway. firstTick makes the next update run the blast effects exactly once.
	 */
	public void initSettings()
	{
		Vector v = new Vector();
		v.addElement(new WaitAction(0.065f));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				setVisible(false);
			}
		}));
		v.addElement(new WaitAction(0.065f));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				setVisible(true);
			}
		}));
		v.addElement(new WaitAction(0.065f));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				setVisible(false);
			}
		}));
		v.addElement(new WaitAction(0.065f));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				setVisible(true);
			}
		}));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				fadeAway();
			}
		}));
		addAction(new SequenceAction(v));
		WaterTool.flash();
		firstTick = true;
	}
	public void fadeAway()
	{
		// Lightning becomes available again as soon as the flicker ends, not when this bolt is
		// removed.
		canMakeLightning = true;
		visible = true;
		// The bolt drops to 0.31 opacity, fades to 0 over 0.5 s, and only then removes itself.
		setOpacity(0.31f);
		Vector v = new Vector();
		v.addElement(new FadeToAction(0.5f, this, 0));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				remove();
			}
		}));
		
		addAction(new SequenceAction(v));
	}
	
	protected boolean needsUpdates()
	{
		return true;
	}
	
	public void update(float dt)
	{
		super.update(dt);
		if (firstTick)
		{
			firstTick = false;
			// Every living ant, not only those nearby, restarts its state and runs runDistance
			// (200) units away from the blast.
			for (int i = 0; i < anthill.ants.size(); i++)
			{
				Ant a = (Ant)anthill.ants.elementAt(i);
				if(a.state() < AntAction.Dead)
				{
					a.resetState();
					a.runFrom(blastPoint, (int)runDistance);
				}
			}
			
			Vector holes = anthill.hills;
			for (int i = 0; i < holes.size(); i++)
			{
				AntHole hole = (AntHole)holes.elementAt(i);
				Point p = hole.cachedPosition;
				float distance = Util.hypot(p.getXf() - blastPoint.getXf(), p.getYf() - blastPoint.getYf());
				if(distance < 200)
				{
					// Holes within 200 units shrink more the closer they are: at 50 units the
					// shrinkage is (200-50)/200*10 = 7.5, at 0 it is 10, and at 200 or more
					// nothing happens.
					float shrinkage = (200f-distance)/200f*10f;
					hole.shrinkAndRestart(shrinkage);
				}
			}
			// Three smoke puffs always appear. Underwater strikes add four triple-size puffs,
			// three drifting at angles π/2, π and 0 and one that does not move, and then zap the
			// water.
			Smoke smoke = Smoke.makeSmokeAt(blastPoint, anthill);
			smoke = Smoke.makeSmokeAt(blastPoint, anthill);
			smoke = Smoke.makeSmokeAt(blastPoint, anthill);
			if (WaterTool.isPointUnderwater(blastPoint))
			{
				smoke = Smoke.makeSmokeAt(blastPoint, anthill);
				smoke.setScale(3);
				smoke.floatDirection = (float)Math.PI/2;
				smoke = Smoke.makeSmokeAt(blastPoint, anthill);
				smoke.setScale(3);
				smoke.floatDirection = (float)Math.PI;
				smoke = Smoke.makeSmokeAt(blastPoint, anthill);
				smoke.setScale(3);
				smoke.floatDirection = (float)0;
				smoke = Smoke.makeSmokeAt(blastPoint, anthill);
				smoke.setScale(3);
				smoke.floatSpeed = 0;
				WaterTool.zapWater();
			}
			else
			{
				
				if (blastImg == null)
				{
					blastImg = new Item(groundHitImg);
				}
				blastImg.setAnchorPoint(0.5f, 0.5f);
				blastImg.setPosition(blastPoint);
				// The burn mark gets a random rotation between 0 and 2π, stays for 1 s, fades over
				// 1.5 s and is then deleted from the hill.
				float rnd = Util.frnd(0, (float)Math.PI*2);
				blastImg.setRotation(rnd);
				blastImg.zPosition = Item.LIGHTNING_STRIKE_Z;
				Vector v = new Vector();
				v.addElement(new WaitAction(1.0f));
				v.addElement(new FadeToAction(1.5f , blastImg, 0));
				v.addElement(new CallFunctionAction(new Runnable() {
					public void run() {
						anthill.deleteItem(blastImg);
					}
				}));
				blastImg.addAction(new SequenceAction(v));
				anthill.addItem(blastImg);					
			}
		}
	}
	
	/**
	 * Sets off the first mine found within the blast area of the strike
	 */
	public void setOffMines()
	{
		// A zero-size rect at blastPoint, inset by -5 on every side, grows to a 10 by 10 square
		// centered on the strike; mines are tested in list order.
		Rect blastSquare = Rect.makeRect(blastPoint.getXf(), blastPoint.getYf(), 0, 0);
		blastSquare.inset(Insets.makeInsets(-5, -5, -5, -5));
		for (int i = 0; i < anthill.mines.size(); i++)
		{
			Mine m = (Mine)anthill.mines.elementAt(i);
			if (m.frame().doesIntersect(blastSquare))
			{
				m.blowUp();
				return;
			}
		}
	}
		
	/**
	 * Aims the bolt from an off-screen point p2, computed from blastPoint and the screen center,
	 * down to blastPoint. The image is centered on the midpoint, rotated to the p2-to-p1 angle and
	 * scaled so its width spans the gap, which is at least 30. For p1 (100,100) and p2 (100,-50)
	 * the distance is 150, the center is (100,25) and the angle is π/2, so a 50-wide image gets
	 * scale 3.
	 */
	public void setupBoltImage()
	{
		Point p1 = blastPoint;
		
		Point anthillCenter = Point.makePoint(Director.screenSize.width / 2, Director.screenSize.height / 2);
		Point p2 = AntUtil.radialOffscreenPointForPoint(p1, anthillCenter, Director.screenSize);
		
		float angle = (float)MathUtilities.atan2(p1.getYf() - p2.getYf(), p1.getXf() - p2.getXf());
		float distance =  Math.max(Util.hypot(p1.getXf() - p2.getXf(), p1.getYf() - p2.getYf()), 30);

		setPosition(Point.makePoint((p1.getXf() + p2.getXf()) / 2.0f,
									(p1.getYf() + p2.getYf()) / 2.0f));
		
		setRotation(angle);
		setScale(distance / getWidthf());
		
	}
	private  float runDistance;
	private boolean firstTick;
	private Item blastImg;
	/**
	 * Shared by all bolts: cleared by the constructor, and set again by fadeAway and initStatics.
	 */
	private static boolean canMakeLightning = true;
	
	private static final String lightningBolt = "lightningbolt%i.png";
	private static final String groundHitImg = "lightning_burn.png";	
	private static final int 	maxBolt = 2;
	private static final int    minBolt = 1;	
	private Point blastPoint;
	
}
