/*
 * A spider item that drops on its thread from above the screen to a target point, grabs live ants
 * near where it lands, then climbs back off the top and removes itself along with whatever it
 * holds. The static members pick landing spots and pace arrivals through a shared speed level that
 * increaseSpeed cycles and getDelay reads. For each spider, the constructor starts onEnter, whose
 * action sequence calls catchAnt on arrival; catchAnt schedules retreat, and the last step of
 * retreat calls remove. Each update checks the anthill's burn rectangle until the spider is hit
 * once, which burns or freezes it and can cut its sequence short.
 */
package com.welronix.anthill_mcg.items.nontool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Notifier;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.system.ImageManager;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

public class Spider extends Item implements Notifier.Listener
{
	private static final String burnedSpiderStringImage = "spider_string_burned.png";
	private static final String spiderStringImage = "spider_string.png";
	private static final String[] spiderImages = new String[]{"spider1.png","spider2.png","spider3.png","spider4.png","spider5.png","spider6.png"};
	private static final String[] flameImages = new String[]{"spiderflame1.png","spiderflame2.png","spiderflame3.png","spiderflame4.png"};
	private static final String burnedSpiderImage = "spider_burned.png";
	private static final String frozenSpiderImage = "spider_frozen.png";
	
	public static final String shadowImg = "shadow_oval.png";
	/**
	 * Measured from the first animation frame; the start height, the catch point, the retreat
	 * target and the landing offset are all derived from it.
	 */
	private static Size spiderSize = new Size.Int(ImageManager.getImage(spiderImages[0]).getWidth(),ImageManager.getImage(spiderImages[0]).getHeight());

	/**
	 * Speed level 0 to 2, shared by all spiders; getDelay reads it and increaseSpeed advances it.
	 */
	private static int speed = 0;

	/** A new launch starts the spiders at the first speed. */
	public static void initStatics() {
		speed = 0;
	}

	/**
	 * Ants this spider registered with for death notifications, kept so remove can unregister from
	 * each of them.
	 */
	private Vector observee = new Vector();

	private Point destination;
	
	public boolean splashSpider;
	private boolean dead;
	
	/**
	 * Ants grabbed in catchAnt; null before the catch and after remove or a burn clears it, so
	 * every reader checks for null first.
	 */
	private Vector caughtAnts;
	private boolean retreating;
	private Item myShadow;
	private TileableSprite thread;
	
	public Spider(Point thePoint, Anthill hill) 
	{
		// Starts at the destination's x with y equal to minus the spider height, so the descent
		// runs straight down from above the top edge.
		super(Point.makePoint(thePoint.getX(),-spiderSize.getHeight()),hill);
		setImageName(spiderImages[0]);
		destination = thePoint;
		
		// The shadow sits a quarter spider height below the landing point and starts invisible
		// until onEnter fades it in.
		Point shadowPt = new Point.Int(destination); 
		shadowPt.offset(0.0f, spiderSize.getHeightf()/4);
		
		myShadow = new Item(shadowImg);
		myShadow.setAnchorPoint(0.5f, 0.5f);
		myShadow.setPosition(shadowPt);
		myShadow.zPosition = Item.SHADOW_Z;
		myShadow.setOpacity(0f);
		anthill.addItem(myShadow);
		
		/////thread stuff
		Size tmpSize = new Size.Int(ImageManager.getImage(spiderStringImage).getWidth(), Director.screenSize.height);
		thread = new TileableSprite(spiderStringImage, tmpSize);
		addChild(thread);
		// The screen-tall thread is centred on the spider and placed its own height above the
		// spider's origin, so it trails upward as the spider descends.
		thread.setPosition(Point.makePoint(getWidth()/2-tmpSize.getWidth()/2, -tmpSize.getHeight()));
		
		zPosition = Item.SPIDER_Z;
		
		// The descent starts here, so a constructed spider moves without a separate call.
		onEnter();
	}

	/**
	 * Unlike the bare constructor, which only adds the shadow, this enables the spider and adds it
	 * to the anthill.
	 */
	public static Spider makeSpiderAt(Point loc, Anthill anthill)
	{
		Spider s = new Spider(loc,anthill);
		s.enabled = true;
		anthill.addItem(s);
		return s;
	}
	
	public static void doPreloadImages() 
	{
	}
	public static Point viableSpiderLocationForAnthill(Anthill hill)
	{
		Ant targetAnt = null;
		Point rPt = null;
		Vector ants = hill.ants;
		
		if(ants.size() > 0)
		{
			// Walks the ant list once, starting at a random index and wrapping with modulo, and
			// takes the first ant whose state is below 16 and whose cached position lies more than
			// 10 pixels inside every screen edge.
			int startAnt = Util.rnd(0,ants.size()-1);
			int currAnt = startAnt;
			boolean firstLoop = true;
			while(firstLoop || currAnt != startAnt)
			{
				firstLoop = false;
				Ant theAntUC = (Ant)ants.elementAt(currAnt);
				int st = theAntUC.state();
				if(st < 16)
				{
					Point theAntUCLoc = theAntUC.cachedPosition;
					if(theAntUCLoc.getX() > 10 && theAntUCLoc.getY() > 10
							&& theAntUCLoc.getX() < Director.screenSize.width-10 
							&& theAntUCLoc.getY() < Director.screenSize.height-10)
					{
						targetAnt = theAntUC;
						break;
					}
				}
				
				currAnt = (currAnt + 1) % ants.size();
			}
		}
		
		// With a target, the spider lands half its height above the ant, so the catch point in
		// catchAnt (half a height below the spider) falls on the ant; otherwise it picks a random
		// onscreen point inset by half its width.
		if(targetAnt != null && targetAnt.state() < AntAction.Dead)
		{
			rPt = Point.clone(targetAnt.cachedPosition);
			rPt.setY(rPt.getY()- spiderSize.getHeight()/2);
		}
		else
		{
			rPt = AntUtil.rndOnscreenPoint(spiderSize.getWidth()/2);
		}
			
		return rPt;
	}

	/**
	 * Seconds before the next spider: a random value from 5 to 30 at level 0, from 1 to 5 at level
	 * 1, and exactly 1 at level 2; the default of 10 is returned only for a level outside 0 to 2.
	 */
	public static float getDelay()
	{
		float retVal = 10f;
		switch(speed)
		{
		case 0:
			retVal = Util.frnd(5f,30f);
			break;
		case 1:
			retVal = Util.frnd(1f,5f);
			break;
		case 2:
			retVal = 1f;
			break;
		}
		return retVal;
	}
	
	/**
	 * Reaching level 2 grants the spider pheromones achievement, and stepping past 2 wraps to 0
	 * and returns true; for example, level 2 becomes 3, resets to 0 and the call reports true.
	 */
	public static boolean increaseSpeed()
	{
		boolean retVal = false;
		speed++;
		
		if(speed == 2)
		{
			Achievements.spiderPheromones();
		}
		if(speed > 2)
		{
			speed = 0;
			retVal = true;
		}
		
		return retVal;
	}
	
	public void onEnter()
	{
		// Local descent time in seconds, which hides the static speed level inside this method.
		float speed = Util.frnd(1.0f, 1.5f);
		Vector entranceActions = new Vector();
		MoveAction ma = new MoveAction(speed,this,destination);
		entranceActions.addElement(ma);
		
		CallFunctionAction cfa = new CallFunctionAction(new Runnable(){public void run(){catchAnt();}});
		entranceActions.addElement(cfa);
		
		SequenceAction a = new SequenceAction(entranceActions);
		addAction(a);
		
		Vector shadowActions = new Vector();
		// The shadow waits out half the descent and fades in over the other half, so it is fully
		// shown as the spider lands.
		shadowActions.addElement(new WaitAction(speed/2));
		shadowActions.addElement(new FadeToAction(speed/2, myShadow, 0.5882353f));
		SequenceAction b = new SequenceAction(shadowActions);
		myShadow.addAction(b);
	}
	
	public void retreat()
	{
		retreating = true;
		float speed = Util.frnd(1.5f, 2.0f);
		Vector retreatActions = new Vector();
		// Climbs back to the off-screen height the spider started from, and remove runs as the
		// final step.
		retreatActions.addElement(new MoveAction(speed,this,Point.makePoint(getX(),-spiderSize.getHeight())));
		retreatActions.addElement(new CallFunctionAction(new Runnable(){public void run(){remove();}}));
		SequenceAction sa = new SequenceAction(retreatActions);
		addAction(sa);
		
		myShadow.addAction(new FadeToAction(speed/2, myShadow, 0.0f));

		if(caughtAnts != null)
		{
			for(int xCt = 0; xCt < caughtAnts.size(); xCt++)
			{
				Ant a = (Ant)caughtAnts.elementAt(xCt);
				// Only ants still in the Caught state are carried along; each MoveAction sits on
				// the spider's action list but moves the ant to the same point at the same speed
				// as the spider.
				if(a.state() == AntAction.Caught)
				{
					addAction(new MoveAction(speed,a,Point.makePoint(getX(),-spiderSize.getHeight())));
				}
			}
		}
	}

	public void remove()
	{
		// Deletes the shadow, stops listening to every observed ant, and removes the carried ants
		// from the game together with the spider.
		anthill.deleteItem(myShadow);
		int xCt = 0;
		for(xCt = 0; xCt < observee.size(); xCt++)
		{
			Ant theAnt = (Ant)observee.elementAt(xCt);
			theAnt.notifier.removeListener(this);
		}
		
		if(caughtAnts != null)
		{
			for(xCt = 0; xCt < caughtAnts.size(); xCt++)
			{
				Ant a = (Ant)caughtAnts.elementAt(xCt);
				a.remove();
			}
			caughtAnts.removeAllElements();
			caughtAnts = null;
		}
		
		super.remove();
	}
	
	public void catchAnt()
	{
		// A splash-screen spider ends the splash as soon as it lands.
		if(splashSpider)
		{
			anthill.finishSplashScreen();
		}
		Vector ants = anthill.ants;
		caughtAnts = new Vector();
		int xCt = 0;
		// The catch point is half a spider height below the spider's position, and caught ants are
		// pulled to a point 40 pixels above it; for example, a spider at y 100 with height 60
		// catches around y 130 and holds at y 90.
		Point pt = Point.makePoint(getX(),getY());
		pt.setY(pt.getY()+(spiderSize.getHeight()/2));
		Point ph = Point.makePoint(pt.getX(), pt.getY());
		ph.setY(ph.getY()-40);
		
		float speed = Util.frnd(0.5f, 0.75f);
		
		for(xCt = 0; xCt < ants.size(); xCt++)
		{
			Ant theAntUC = (Ant)ants.elementAt(xCt);
			int st = theAntUC.state();
			if(st < 16)
			{
				Point theAntUCLoc = theAntUC.cachedPosition;
				// The grab radius is 50 pixels from the catch point, applied only to ants whose
				// state is below 16.
				if(Util.hypot((theAntUCLoc.getX()-pt.getX()),theAntUCLoc.getY()-pt.getY()) < 50)
				{
					caughtAnts.addElement(theAntUC);
					theAntUC.getCaught();
					MoveAction ma = new MoveAction(speed,theAntUC,ph);
					addAction(ma);
					addAntDiedListener(theAntUC);
				}
			}
		}
		
		// With nothing caught the spider leaves at once; otherwise it plays its six frames at 0.1
		// s each before it retreats.
		if(caughtAnts.size() == 0)
		{
			retreat();
		}
		else
		{
			Vector catchActions = new Vector();
			catchActions.addElement(AntUtil.makeAnimation(this, 0.1f, spiderImages));
			catchActions.addElement(new CallFunctionAction(new Runnable(){public void run(){retreat();}}));	
			SequenceAction sa = new SequenceAction(catchActions);
			addAction(sa);
		}
	}
	
	public void eventOccurred(Object src, int eid, Object userInfo) 
	{
		switch(eid)
		{
		case Ant.ANT_DIED_NOTIFICATION: // ant died
			// Dropping a dead ant from the list keeps retreat and remove from acting on it again.
			caughtAnts.removeElement(src);
			break;
		}
	}
	private void addAntDiedListener(Ant a)
	{
		a.notifier.addListener(Ant.ANT_DIED_NOTIFICATION, this);
		observee.addElement(a);
	}
	
	public void checkBurns()
	{
		Rect dRect = anthill.burnRect;
		// A zero-width burn rectangle means no burn or freeze effect is active.
		if(dRect.getWidth() != 0)
		{
			Rect myRect = getRect();
			if(dRect.doesIntersect(myRect))
			{
				// Setting dead first means update never checks this spider again, so one hit is
				// handled only once.
				dead = true;
				// A positive burn amount burns the spider and its thread; otherwise the hit
				// freezes it.
				if(anthill.burnAmt() > 0)
				{
					setImageName(burnedSpiderImage);
					thread.setImageName(burnedSpiderStringImage);
					thread.setX(thread.getXf() - 10f);
					anthill.playSound(Anthill.AnthillSoundAntBurnt);
					Achievements.burnSpider();
					Sprite flame = new Sprite(flameImages[0]);
					flame.setAnchorPoint(0.5f, 0.5f);
					flame.setPosition(spiderSize.getWidthf()/2, 0.0f);
					addChild(flame);


					Vector flameActions = new Vector();
					flameActions.addElement(AntUtil.makeAnimation(flame, 0.1f, flameImages));
					// The flame child removes itself after its four-frame animation.
					flameActions.addElement(new CallFunctionAction(new Runnable(){public void run(){removeChild(flame);}}));	
					
					flame.addAction(new SequenceAction(flameActions));
				}
				else
				{
					setImageName(frozenSpiderImage);
					anthill.playSound(Anthill.AnthillSoundAntFreeze);
					Achievements.freezeSpider();
				}

				// A spider that is already retreating keeps climbing with its ants; otherwise its
				// descent or catch sequence and the shadow fade are stopped, each held ant dies as
				// Burnt, and the spider leaves after half a second.
				if(!retreating)
				{
					if(splashSpider)
					{
						anthill.finishSplashScreen();
					}
					removeAllActions();
					myShadow.removeAllActions();
					if(caughtAnts != null)
					{
						for(int xCt = 0; xCt < caughtAnts.size(); xCt++)
						{
							Ant a = (Ant)caughtAnts.elementAt(xCt);
							
							a.currentAction = AntAction.make(AntAction.Burnt, -1);
							
							a.animateDeath();
						}
						// Emptied and nulled so a later retreat or remove finds no ants to carry
						// or remove.
						caughtAnts.removeAllElements();
						caughtAnts = null;
					}
					
					Vector removeActions = new Vector();
					removeActions.addElement(new WaitAction(0.5f));
					removeActions.addElement(new CallFunctionAction(new Runnable(){public void run(){retreat();}}));	
					
					addAction(new SequenceAction(removeActions));
				}
			}
		}
	}
	
	public void update(float dt)
	{
		super.update(dt);
		
		if(!dead)
		{
			checkBurns();
		}
	}
}
