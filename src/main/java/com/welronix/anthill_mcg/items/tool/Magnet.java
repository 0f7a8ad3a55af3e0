/*
 * Drives a single magnet that hangs on a chain from above the screen and drags ants and mines
 * toward the ground spot under it. makeMagnetAt creates the shared instance or re-enables it,
 * places its shadow on the ground and calls extend. extend lowers the magnet over 0.5 s and
 * switches it on when the move ends. While the magnet is both on and extended, update pulls living
 * ants and waiting mines toward the shadow's spot and hands that point to active mines. retract
 * switches it off, raises it back off-screen and removes it together with its shadow.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.nontool.TileableSprite;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.system.ImageManager;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.util.Vector;

public class Magnet extends Item
{
	public static void initStatics() {
		singleton = null;
	}

	public static Magnet makeMagnetAt(Point p, Anthill hill)
	{
		// The shadow goes 75 units below p in y; extend then places the magnet 75 units above the
		// shadow, which puts it back at p.
		Point workingPoint = Point.makePoint(p.getX(), p.getY() + heightOffGround);
		if (singleton == null)
		{
			singleton =  new Magnet(p, hill);
			singleton.enabled = true;
			hill.addItem(singleton);
			hill.addItem(singleton.myShadow);
		}
		else if (!singleton.enabled)
		{
			singleton.enable();
			hill.addItem(singleton);
			hill.addItem(singleton.myShadow);			
		}
		// When the magnet is already extended, extend does nothing, so a repeat call only moves
		// the shadow.
		singleton.myShadow.setPosition(workingPoint);
		singleton.extend();
		
		return singleton;
	}
	
	public static void doPreloadImages()
	{	
		boolean demoMode = AnthillApp.getAnthillApp().demoMode;
		
		if (!demoMode)
		{		}
	}
	
	public Magnet(Point p, Anthill hill)
	{
		super(p, hill);
		
		setImageName(magnetImage);
		// Starts at the same off-screen spot that retractMag returns to. The chain is a child one
		// screen tall, tiled from its image and placed above the magnet, and the shadow begins
		// fully transparent.
		setPosition((Director.screenSize.width + getWidth()) / 2, -getHeight()/2);
		extended = false;				
		Size tmpSize = new Size.Int(ImageManager.getImage(chainImage).getWidth(), Director.screenSize.height);
		TileableSprite s = new TileableSprite(chainImage, tmpSize);
		addChild(s);
		s.setPosition(Point.makePoint(getWidth() / 2 - tmpSize.getWidth() / 2, -tmpSize.getHeight()));
		zPosition = Item.MAGNET_Z;
		myShadow = new Item(shadowImg);
		myShadow.setAnchorPoint(0.5f, 0.5f);
		myShadow.zPosition = Item.SHADOW_Z;
		myShadow.setOpacity(0);
		
	}	
	public void enable()
	{
		super.enable();
		myShadow.enable();
	}
	public void setExtended()
	{
		extended = true;
		turnOn();
	}

	/**
	 * Cancels any pending actions first, such as a retraction whose final step would remove the
	 * magnet.
	 */
	public void extend()
	{
		if (!extended)
		{
			removeAllActions();
			Point tmp = Point.makePoint(myShadow.getX(), myShadow.getY() - heightOffGround);
			Vector v = new Vector();
			v.addElement(new MoveAction(animTime, this, tmp));
			v.addElement(new CallFunctionAction(new Runnable() {
				public void run() {
					setExtended();
				}
			}));
			addAction(new SequenceAction(v));
			
			// Adding heightOffGround back to tmp gives the shadow's own position. The shadow
			// scales to 1 and fades to 0.75 during the same 0.5 s as the magnet's descent.
			tmp.setY(tmp.getY() + heightOffGround);
			myShadow.setPosition(tmp);
			v = new Vector();
			v.addElement(new ScaleAction(myShadow, animTime, 1));
			v.addElement(new FadeToAction(animTime, myShadow, 0.75f));
			myShadow.addAction(new CompositeAction(v));
			
		}
	}
		
	/**
	 * Switches off and clears extended before moving, so nothing is pulled on the way up and
	 * setPosition stops dragging the shadow. The shadow grows to 2x while fading out, and the
	 * final remove also deletes it.
	 */
	private void retractMag()
	{
		turnOff();
		extended = false;
		removeAllActions();
		Vector v = new Vector();
		v.addElement(new MoveAction(animTime, this, Point.makePoint((Director.screenSize.width + getWidth()) / 2, -getHeight()/2)));
		v.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				remove();
			}
		}));
		addAction(new SequenceAction(v));
		v = new Vector();
		v.addElement(new ScaleAction(myShadow, animTime, 2));
		v.addElement(new FadeToAction(animTime, myShadow, 0));
		myShadow.addAction(new CompositeAction(v));		
	}
	
	public static void retract()
	{
		if (singleton != null)
			singleton.retractMag();
	}
	
	public void setPosition(Point point)
	{
		super.setPosition(point);
		// The shadow follows only while the magnet is extended, staying 75 units below it in y.
		if (extended)
		{
			Point p =  point;
			p.setY(p.getY() + heightOffGround);
			myShadow.setPosition(p);
		}
	}	
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		if (extended)
			myShadow.setPosition(x, y + heightOffGround);
	}
	/**
	 * Pulls only items closer than baseSpeed. The step is (baseSpeed - distance)/10, capped at
	 * half the distance, then divided by distance so the vector's length equals the step. With
	 * baseSpeed 200, an item at 100 units gets a push of 10, and at 10 units the push of 19 is
	 * capped to 5. Distance 0 is skipped, which avoids dividing by zero.
	 */
	public void pullItem(Item itm, Point p, float baseSpeed)
	{
		
		Point itemPos = itm.cachedPosition;
		float x = p.getX() - itemPos.getX();
		float y = p.getY() - itemPos.getY();
		float distance = Util.hypot(x ,y);
		if (distance > 0 && distance < baseSpeed)
		{
			float push = baseSpeed-distance;
			push = push/10;
			if (push > distance)
			{
				push = distance/2;
			}
			push = push/distance;
			itm.pushWithVectorX(x*push, y*push);
		}
	}
	
	/**
	 * Uses the same formula as pullItem, applied through Ant's own pushWithVectorX.
	 */
	public void pullAnt(Ant itm, Point p, float baseSpeed)
	{
		Point itemPos =  itm.cachedPosition;
		float x = p.getX() - itemPos.getX();
		float y = p.getY() - itemPos.getY();
		float distance = Util.hypot(x, y);
		if (distance > 0 && distance < baseSpeed)
		{
			float push = baseSpeed-distance;
			push = push/10;
			if (push > distance)
			{
				push = distance/2;
			}
			push = push/distance;
			itm.pushWithVectorX(x*push, y*push);
		}
	}
	
	protected boolean needsUpdates()
	{
		return true;
	}
	
	public void update(float dt)
	{
		super.update(dt);
		if (magnetOn && extended)
		{
			// The pull target is the ground spot 75 units below the magnet, where the shadow sits.
			// Ants are pulled within 200 units and waiting mines within 100.
			Point p = Point.clone(cachedPosition);
			p.offset(0, heightOffGround);
			for (int i = 0; i < anthill.ants.size(); i++)
			{
				Ant a = (Ant)anthill.ants.elementAt(i);
				if(a.state() < AntAction.Dead)
				{
					pullAnt(a, p, 200);
				}				
			}
			for (int i = 0; i < anthill.mines.size(); i++)
			{				
				Mine m = (Mine)anthill.mines.elementAt(i);
				if (m.state == Mine.MineWaiting)
				{
					pullItem(m, p, 100);
				}
				else if (m.state == Mine.MineActive)
				{
					m.magnetPullFromPoint(p);
				}
			}			
		}
	}

	/**
	 * The shadow is a separate hill item, so it must be deleted along with the magnet.
	 */
	public void remove()
	{
		anthill.deleteItem(myShadow);
		super.remove();
	}
	
	public void moveToPoint(Point p)
	{
		if (extended)
		{
			removeAllActions();
			Point old = cachedPosition;
			float dist = Util.hypot(old.getX() - p.getX(), old.getY() - p.getY());
			// Moves at 1000 units per second, so 250 units take 0.25 s; the call is ignored unless
			// the magnet is extended.
			addAction(new MoveAction(dist / 1000, this, p));
		}
	}
	
	public void turnOff()
	{
		magnetOn = false;
	}
	private void turnOnMag()
	{
		magnetOn = true;
	}

	/**
	 * Acts on the shared instance; setExtended calls it once the descent finishes.
	 */
	public static Magnet turnOn()
	{	
		singleton.turnOnMag();
		return singleton;
	}
	
	/**
	 * Returns false when no magnet has been created.
	 */
	public static boolean isOn()
	{
		return singleton != null && singleton.magnetOn;
	}
	
	private boolean  magnetOn;
	private static Magnet singleton = null;
	public static final String     shadowImg             = "shadow_oval.png";
	private static final String   magnetImage    = "magnet_magnet.png";
	private static final String	  chainImage = "magnet_chain.png";
	private static final float      animTime = 0.5f;
	private boolean     extended;
	private Item  myShadow;
	private static final int heightOffGround = 75;
}
