/*
 * Simulates one ant sprite in the anthill game. Each update tick runs its current AntAction, such
 * as walking, turning, eating, building, fighting, fleeing or treading water. When that action's
 * tick budget runs out, pickState takes the next action from a queue or chooses a random or
 * destination-driven one. Helpers such as walkTo, runFrom, createPathInQueue and
 * doDestinationAction only fill the queue, and update consumes it later. After acting, a living
 * ant is checked against fire or ice, rocks, enemy ants, lasers and water, any of which can lead
 * to a death state that animates and removes the sprite, with the death posted through its
 * notifier so attackers and the nested overlay classes can let go of it.
 */
package com.welronix.anthill_mcg.items.nontool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.Food;
import com.welronix.anthill_mcg.items.tool.Laser;
import com.welronix.anthill_mcg.items.tool.Rock;
import com.welronix.anthill_mcg.items.tool.WaterTool;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntActionLinkedList;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Notifier;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

public class Ant extends AtlasSprite implements Notifier.Listener
{
    /**
     * Starting and maximum health. Eating stops at this value unless the ant is huge, and a Food
     * destination gets higher priority while hp is below it.
     */
    private static final int ANT_HP = 60;
    protected Anthill anthill;

    // animal stats
    private static final float ROTATION_SPEED = 0.05f;
    /**
     * Pixels moved per update tick while walking; running multiplies it by RUN_FACTOR, so a
     * running ant covers 3 pixels a tick.
     */
    private static final float WALK_SPEED = 1.0f;
    private static final float RUN_FACTOR = 3.0f;
    private static final float ROCK_SPEED = 0.125f; // slower cause he's got a rock!
    /**
     * Length in ticks of an Eating action started by munch. The ant bites only on the first tick
     * of such an action, so this is the gap between bites.
     */
    private static final int EAT_LENGTH = 200;
    private static final String deathImg = "ghostant.png";
    private static final String frozenImg = "ant_frozen.png";
    private static final String zappedImg = "ant_shocked.png";

    // AnimationList properties
    private static final String[] walkImages = { "ant1.png", "ant3.png", "ant2.png", "ant4.png" };
    private static final String[] redWalkImages = { "redant1.png", "redant3.png", "redant2.png", "redant4.png" };
    private static final String[] waitImages =
    {
		"ant1.png",
        "ant_headshake1.png",
        "ant_headshake2.png",
        "ant_headshake1.png",
        "ant1.png",
		"ant_headshake3.png",
		"ant_headshake4.png",
		"ant_headshake3.png",
    };
    private static final String[] redWaitImages =
    {
		"redant1.png",
        "redant_headshake1.png",
        "redant_headshake2.png",
        "redant_headshake1.png",
        "redant1.png",
		"redant_headshake3.png",
		"redant_headshake4.png",
		"redant_headshake3.png",
    };
	/**
	 * Frame counts of the walk and wait image arrays; animate indexes those arrays with them, so
	 * they must match the array lengths.
	 */
	private static int walkAnimLen = 4;
	private static int waitAnimLen = 8;
	/**
	 * Tick counter driving animate: it counts up while moving and counts down through a head-shake
	 * while Stopped. oldAnimationIdx holds the last frame shown, so setImage runs only when the
	 * frame changes.
	 */
	private int animationFrame;
	private int oldAnimationIdx;

	/**
	 * Shared with AntFlame, whose child sprite plays these frames in order before finishBurn runs.
	 */
	public static final String[] burnImages =
	{
		"ant_burn1.png", "ant_burn2.png", "ant_burn3.png", "ant_burn4.png", "ant_burn5.png", "ant_burn6.png", "ant_burn7.png", "ant_burn8.png",
		"ant_burn2.png", "ant_burn1.png", "ant_burn9.png", "ant_burn10.png", "ant_burn11.png"
	};

	/**
	 * Position mirror kept in sync by every setPosition overload, so distance helpers and other
	 * ants can read it without asking the sprite.
	 */
	public Point cachedPosition;
    public Rect cachedRect;
	/**
	 * Scratch rectangle and insets for distanceToFood, reused to avoid allocating on each call.
	 */
	private Rect tr = Rect.makeRect(0, 0 ,0, 0); //cache
	private Insets ti = Insets.makeInsets(0,0,0,0); //cache
	/**
	 * Posts ANT_DIED_NOTIFICATION to the attackers and overlays that registered through their
	 * addAntDiedListener.
	 */
	public final Notifier notifier = new Notifier();
	/**
	 * Ticks spent in currentAction. update increments it at the end of each live tick and calls
	 * pickState once it reaches the action's tick count.
	 */
	public int ticksInState;
    private boolean red;
	/**
	 * Action being executed. Its state selects the update branch, and a negative data.ticks makes
	 * it last until something else replaces it.
	 */
	public AntAction currentAction;
    private int hp;
	private Item destination;
	/**
	 * True while the ant is heading to its destination or chasing an enemy. It lets newDestination
	 * and nextDestination re-plan a walk already under way, and the destination actions clear it
	 * once they run.
	 */
	private boolean walkingToDestination;
    private boolean hugeAnt;
    /**
     * Pending actions. queueAction inserts at index 0 while gotoQueuedState takes the last
     * element, so actions queued one after another run in that same order.
     */
    private AntActionLinkedList queue;
	/**
	 * Set by followPath and cleared by resetState; blowUp reads it to award a path achievement.
	 */
	private boolean followingPath;
	private Vector observee = new Vector(); //ants this ant listens to for deaths
	protected boolean enabled;
	/**
	 * While true, squashToDeath and bites from other ants have no effect. emergeFromHill sets it
	 * for the fade-in.
	 */
	private boolean invincible;

	public int zPosition;
    /**
     * Selects run speed: RUN_FACTOR for movement and nine times ROTATION_SPEED for turns. wait,
     * walk, walkFrom and pickState clear it, while runFrom and attackOtherAnt set it.
     */
    private boolean running;
	
	public static void doPreloadImages()
	{
	}

    /**
     * resetState must run before nextDestination, because nextDestination reads
     * currentAction.state. The ant starts Stopped with zero ticks, so its first update picks a
     * state right away, and its heading is a random fraction of a full turn.
     */
    public Ant( Point origin, Anthill hill, AtlasSpriteGroup spriteGroup )
    {
        super ( "ant1.png", spriteGroup );
        setAnchorPoint ( 0.5f, 0.5f );
        setPosition ( origin );
        anthill = hill;
        zPosition = Item.ANT_Z;
        setRotation ( Util.frand()*(float)Math.PI*2f );
        resetState ();
        
        hp = ANT_HP;
        destination = null;
		walkingToDestination =  false;
		hugeAnt = false;
        queue = new AntActionLinkedList();

        nextDestination ();

        animationFrame = 0;
    }
	
	/**
	 * Enables the new ant and registers it with the hill; an ant built with the constructor alone
	 * keeps enabled false.
	 */
	public static Ant makeAntAt( Point origin, Anthill hill, AtlasSpriteGroup spriteGroup )
	{
		Ant retVal = new Ant(origin, hill, spriteGroup);
		retVal.enabled = true;
		hill.addAnt(retVal);
		return retVal;
	}
	
    protected boolean needsUpdates ()
    {
        return true;
    }
	
	/**
	 * Starts fully transparent and invincible and fades to full opacity over one second. The
	 * callback then clears invincibility, so the ant can be crushed or bitten again.
	 */
	public void emergeFromHill()
	{
		setOpacity(0);
		invincible = true;
		Vector v = new Vector();
		v.addElement(new FadeToAction(1f, this, 1f));
        v.addElement(new CallFunctionAction(
		    new Runnable(){
		        public void run(){
		            makeVincible();
		        }
		    }
        )	);
		
		SequenceAction fadeAction = new SequenceAction(v);
		addAction(fadeAction);
	}
	
	public void makeVincible(){
		invincible = false;
	}
	
	/**
	 * Recomputes the on-screen bounds from position, anchor and scale into one reused Rect, so a
	 * caller holding the result sees it change on the next call. Example: x 100, anchor 0.5, width
	 * 20 and scale 1 give a left edge of 100 - 0.5*20*1 = 90 and a width of 20.
	 */
	public Rect getRect()
	{
		if (this.cachedRect == null)
		{
			cachedRect = Rect.makeRect((x-(ax*width*scaleX)),(y-(ay*height*scaleY)),width*scaleX, height*scaleY);
		}
		else
		{
			cachedRect.set((x-(ax*width*scaleX)),(y-(ay*height*scaleY)),width*scaleX, height*scaleY);
		}
		return cachedRect;
	}
	
	public int state() { return currentAction.state; }
    public int hp() { return hp; }
	
	public void setHP(int health){
		hp = health;
	}
	
	public boolean red() { return red; }
	
	/**
	 * Watermelons are measured to their bounds shrunk by 10 pixels per side, so an ant inside that
	 * inner area gets 0. Everything else uses centre-to-centre distance. Example: with the rect's
	 * left edge at 100 and the ant at x 50, dx = (100 - 50) + 10 = 60; dy stays 0 while the ant's
	 * y is inside the inner band, so d = 60.
	 */
	public float distanceToItem(Item item)
	{
		float d;
		if( (item instanceof Food) && (((Food)item).type() == Food.AnthillFoodWatermelon) )
		{
			Point me = cachedPosition;
			float dx=0;
			float dy=0;
			// do X first
			if(me.getX() < (item.getRectX() + 10) )
			{
				dx = (item.getRectX() - me.getX() ) + 10;
			}
			else if(me.getX() > (item.getRect().rightEdge() - 10))
			{
				dx = ( me.getX() - item.getRect().rightEdge()) - 10;
			}
			
			// next, do Y
			if(me.getY() < (item.getRectY() + 10))
			{
				dy = (item.getRectY() - me.getY()) + 10;
			}
			else if(me.getY() > (item.getRect().bottomEdge() - 10))
			{
				dy = ( me.getY() - item.getRect().bottomEdge()) - 10; 
			}

			d = Util.hypot(dx, dy);
		}
		else
		{
			// Uses the item's cached centre against the sprite's own coordinates.
			Point cp = item.cachedPosition;
			float dx = cp.getX() - getX();
			float dy = cp.getY() - getY();

			d = Util.hypot( dx, dy );
		}
		return d;
	}
	
	public float distanceToAnt(Ant item)
	{
		float d;
		Point cp;
		float dx;
		float dy;
		
		cp = item.cachedPosition;
		dx = cp.getX() - getX();
		dy = cp.getY() - getY();

		d = Util.hypot( dx, dy );
		
		return d;
	}
	
	/**
	 * Stores the passed Point object itself; the float and int overloads later update that object
	 * in place rather than replacing it.
	 */
	public void setPosition ( Point p )
	{
		this.cachedPosition = p;
		super.setPosition ( p );
	}
	
	public void setPosition ( float x, float y )
	{
		if(this.cachedPosition == null){
			this.cachedPosition = Point.makePoint(x,y);
		}
		else{
			this.cachedPosition.set(x, y);
		}
		super.setPosition ( x, y );
	}
	
	public void setPosition ( int x, int y )
	{
		if(this.cachedPosition == null){
			this.cachedPosition = Point.makePoint(x,y);
		}
		else{
			this.cachedPosition.set(x, y);
		}
		super.setPosition ( x, y );
	}
	
	/**
	 * Strawberries use distanceToItem. Other foods use the distance to their rect shrunk by 10
	 * pixels per side, returning 0 when the ant is inside that inner rect. Example: for a rect at
	 * x 0 with width 100 and the ant at x 130, dx = (130 - 100) - 10 = 20.
	 */
	public float distanceToFood(Food item)
	{
		float d;
		if(item.type() == Food.AnthillFoodStrawberry)
		{
			 d = distanceToItem(item);
		}
		else
		{ // Sandwich food here!
			Point me = cachedPosition;
			tr = item.getRect();
			ti.set(10,10,10,10);
			tr.inset(ti);
			if(tr.contains(me))
			{
				return 0;
			}
			float dx=0;
			float dy=0;
			// do X first
			if(me.getX() < (item.getRectX() + 10) )
			{
				dx = (item.getRectX() - me.getX() ) + 10;
			}
			else if(me.getX() > (item.getRect().rightEdge() - 10))
			{
				dx = ( me.getX() - item.getRect().rightEdge()) - 10;
			}
			
			// next, do Y
			if(me.getY() < (item.getRectY() + 10))
			{
				dy = (item.getRectY() - me.getY()) + 10;
			}
			else if(me.getY() > (item.getRect().bottomEdge() - 10))
			{
				dy = ( me.getY() - item.getRect().bottomEdge()) - 10; 
			}
			
			d = Util.hypot(dx, dy);
		}
		return d;
	}
	
	/**
	 * Returns the absolute heading from start toward dest, normalised into [0, 2π) by adding 2π
	 * before the modulo. curAngle is not used.
	 */
	public float radiansToFaceDest(Point dest, Point start, float curAngle)
	{
        float dx = dest.getX() - start.getX();
		float dy = dest.getY() - start.getY();
    	float angle = (float)(MathUtilities.atan2(dy, dx) + Math.PI*2d);
        angle=(float)(angle%(Math.PI*2d));
        return angle;
    }
	
	/**
	 * Returns how far the current heading lies past the target heading, in [0, 2π). A value above
	 * π means the shorter way is to turn right by 2π minus the value, since turning right adds to
	 * rotation. Example: with curAngle 0 and the target straight along +y, angle = π/2 and the
	 * result is 3π/2 > π, so callers turn right by π/2.
	 */
	public float radiansToFace(Point dest, Point start, float curAngle)
	{
        float dx = dest.getX() - start.getX();
		float dy = dest.getY() - start.getY();
    	float angle = (float)(MathUtilities.atan2(dy, dx) + Math.PI*2d);
        angle=(float)(angle%(Math.PI*2d));
		float radiansToRotate = (float)(((curAngle - angle) + Math.PI*2d) % (Math.PI*2d));
        return radiansToRotate;
    }
	
	/**
	 * Example: π/2 ≈ 1.571 rad takes (int)(1.571 / 0.05) = 31 ticks at walking pace, but
	 * (int)(1.571 / 0.45) = 3 ticks while running.
	 */
	public int ticksForTurning(float radians)
	{
		return (int)(radians/(ROTATION_SPEED*(running ? 9.0 : 1.0)));
	}
	
	/**
	 * Example: 100 pixels take 100 ticks walking and (int)(100 / 3) = 33 ticks running.
	 */
	public int ticksForGoing(float pixels)
	{
		return (int)( pixels/(WALK_SPEED*(running ? RUN_FACTOR : 1.0f)) );
	}
	
	// Switches to the candidate when it has a higher priority, or the same priority and is closer,
	// than the current destination. The ant only re-plans when it is already busy with its destination.
	public void newDestination(Item candidate)
	{
		// Dead ants ignore new items; a null candidate, or the item already chosen, is also
		// ignored.
		if (currentAction.state >= AntAction.Dead) return;
		if ( candidate != null && destination != candidate && (destination == null || isBetterDestination(candidate, destination)))
		{
			// With no previous destination the candidate is only stored; a later pickState or
			// nextDestination acts on it.
			if (destination == null)
			{
				destination = candidate;
			}
			else
			{
				destination = candidate;
				if (walkingToDestination || currentAction.state >= AntAction.DestinationAction)
				{
					doDestinationAction();
				}
			}			
		}
	}
	
	/**
	 * Called when an item goes away. Only an ant whose destination was that item re-plans.
	 */
	public void itemDeleted(Item itm)
	{
		if (currentAction.state >= AntAction.Dead) return;
		if (this.destination == itm)
		{
			this.destination = null;
			nextDestination();
		}
	}
	
	/**
	 * Food ranks 5 while the ant is hurt and 1 otherwise, and rocks rank 1. An enemy hill ranks
	 * aggressiveness × 10 truncated, so 0.35 gives 3. An own hill ranks higher the smaller it is,
	 * falling to 0 at MAX_ANTHOLE. Any other item type ranks 0, which nextDestination never
	 * accepts.
	 */
	public int priorityForDestination(Item i)
	{
		int newPriority = 0;
		if (i instanceof Food)
		{
			newPriority = (hp < ANT_HP) ? 5 : 1;
		}
		else if (i instanceof Rock)
		{
			newPriority = 1;
		}
		else if (i instanceof AntHole)
		{
			AntHole hole = (AntHole)i;
			boolean foe = (hole.isRedHill() != this.red);
			newPriority = (foe) ? (int)((this.red ? anthill.redAggressiveness : anthill.blackAggressiveness)*10) : 
					((AntHole.MAX_ANTHOLE - hole.size) * 20/AntHole.MAX_ANTHOLE);
		}
		return newPriority;
	}
	
	/**
	 * Higher priority wins; on equal priority only a strictly closer item wins, so a tie in both
	 * keeps the current destination.
	 */
	public boolean isBetterDestination(Item newDestination, Item currentDestination)
	{
		int currentPriority = priorityForDestination(currentDestination);
		float currentDist = distanceToItem(currentDestination);
		
		int newPriority = priorityForDestination(newDestination);
		float newDist = distanceToItem(newDestination);
		
		if ( (newPriority > currentPriority) ||
				( (newPriority == currentPriority) && (newDist < currentDist) ) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Scans every item the hill lists that reports isDestination, keeping the highest priority
	 * and, among equals, the nearest. A best priority below 1 leaves the ant with no destination.
	 * The result replaces the old destination even if unchanged, and an ant already walking there
	 * or working re-plans at once.
	 */
	public void nextDestination()
	{
		float dist = Float.POSITIVE_INFINITY;
		int priority = 0;
		Item nextDestination = null;
		int newPriority;
		float newDist;
		Vector destinations = anthill.destinations();
		for(int j = 0; j < destinations.size(); j++){
    		Item i = (Item)destinations.elementAt(j);
			if (i.isDestination())
			{
				newPriority = priorityForDestination(i);
				newDist = distanceToItem(i);
				if ( (newPriority > priority) || ((newPriority == priority) && (newDist < dist)) )
				{
					priority = newPriority;
					nextDestination = i;
					dist = newDist;
				}
			}
		}
		if (priority < 1)
		{
			nextDestination = null;
		}
		this.destination = nextDestination;
		if (walkingToDestination || currentAction.state >= AntAction.DestinationAction )
		{
			doDestinationAction();
		}
	}
	
	/// BULK OF ACTION!
	
	public void handleSquashers()
    {
    	// Only a squasher that overlaps the ant and has its centre within 10 pixels kills it. The
    	// achievement awarded depends on whether the squasher is Food.
    	Rock itm = anthill.squasherOverlappingAnt(this);
		if(itm != null)
		{	
			if(distanceToItem(itm) < 10){
				
				if(itm instanceof Food)
					Achievements.strawberryCrusher();
				else 
					Achievements.rockCrusher();
				
				squashToDeath();
			}
		}
	}
	
    /**
     * A squasher whose scaled rect meets the ant crushes it. On a near miss within 50 pixels, a
     * non-frozen ant flees 100 to 150 pixels; resetState comes first so the queued run starts on
     * the next update.
     */
    public void squash( Rock squasher )
    {
		if (currentAction.state >= AntAction.Dead) return;
    	if ( squasher.getScaledRect().doesIntersect( getRect() ) )
        {
			Achievements.rockCrusher();
            squashToDeath();
        }
        else
        {
			if (currentAction.state != AntAction.Frozen && distanceToItem( squasher ) < 50)
			{
				resetState ();
				runFrom( squasher.cachedPosition, Util.rnd( 100, 150 ) );
			}
        }
    }
	
    /**
     * Fire (positive burnAmt) and ice (otherwise) both act through anthill.burnRect. Fire thaws
     * frozen ants: adding burnAmt × 10 to ticksInState brings the 200-tick freeze closer to
     * expiry, so burnAmt 3 skips 30 ticks, while ice restarts the freeze count. Ants that are
     * running are not affected.
     */
    public void checkBurns()
    {
        Rect burnRect = anthill.burnRect;
        // if the burnRect is 0-length, then don't bother
        // if we're already dead, don't bother
        if ( burnRect.getWidth() == 0 || hp <= 0 ) return;

		if ( burnRect.doesIntersect( getRect() ) )
        {
        	if ( currentAction.state == AntAction.Frozen ) // already frozen
            {
            	if ( anthill.burnAmt() > 0 ) // fire melts ice
                {
                    // Achievement: MELT
                    Achievements.melt();
                    ticksInState += anthill.burnAmt()*10;
                }
                else
                    ticksInState=0;
            }
            else
            {
            	// A fresh hit clears any plan. Fire attaches an AntFlame that drains hp and sends
            	// the ant running away from the midpoint of the rect's x edge. Ice sets a 200-tick
            	// Frozen action with an AntFrozen overlay.
            	if(!running){
                    resetState();
                    queue.removeAllElements();
                    if (anthill.burnAmt()>0)
                    {
                        AntFlame fl = AntFlame.makeAntFlameAt( cachedPosition, anthill );
                        fl.setParentAnt( this );
                        fl.burnAmt = anthill.burnAmt();
                        runFrom( Point.makePoint(burnRect.getX(), burnRect.getY() + burnRect.getHeight()/2), Util.rnd( 100, 150 ) );
                        anthill.playSound (Anthill.AnthillSoundAntScreaming);
                    }
                    else
                    {
                        currentAction = AntAction.make ( AntAction.Frozen, 200 );
                        AntFrozen afr = AntFrozen.makeAntFrozenAt ( cachedPosition, anthill );
                        afr.setParentAnt ( this );
                        anthill.playSound (Anthill.AnthillSoundAntFreeze);
						//Achievement: chill your ants
						anthill.antFroze();
                    }
            	}
            }
        }
    }
	
	/**
	 * Entering water clears the plan and starts TreadWater with -1 ticks, so it lasts until the
	 * ant leaves the water; leaving resets the ant to Stopped.
	 */
	public void checkWater()
	{
		if(!WaterTool.isPointUnderwater( getPosition() ) )
		{
			if(currentAction.state == AntAction.TreadWater)
				this.resetState();
		}
		else if(currentAction.state != AntAction.TreadWater)
		{
			queue.removeAllElements();
			resetState ();
			currentAction = AntAction.make( AntAction.TreadWater, -1 );
			//achievement: anthill deep
			Achievements.antUnderwaterForHill( this.anthill );
		}
	}
	
	/**
	 * Takes the oldest queued action, the last element, and restarts the tick count. pickState
	 * calls it only when the queue is not empty.
	 */
	public void gotoQueuedState ()
    {
        ticksInState = 0;
        currentAction = (AntAction)queue.lastElement();
        queue.removeLastElement();
    }
    
    /**
     * Sets a zero-tick Stopped action, so the next update calls pickState, which starts any queued
     * action. Also ends path following.
     */
    public void resetState ()
    {
		followingPath = false;
        wait(0);
    }
	
	public void wait ( int ticks )
    {
        ticksInState = 0;
        running = false;
        currentAction = AntAction.make (AntAction.Stopped, ticks);
    }
	
	public void turnLeft ( float radians )
    {
        ticksInState = 0;
        currentAction = AntAction.make(AntAction.TurningLeft, ticksForTurning(radians) );
    }
    
    public void turnRight ( float radians )
    {
        ticksInState = 0;
        currentAction = AntAction.make(AntAction.TurningRight, ticksForTurning(radians) );
    }
    
    public void walkLeft ( int ticks )
    {
        ticksInState = 0;
        currentAction = AntAction.make (AntAction.WalkingLeft, ticks);
    }
    
    public void walkRight ( int ticks )
    {
        ticksInState = 0;
        currentAction = AntAction.make (AntAction.WalkingRight, ticks);
    }
    
    /**
     * Expects destination to be a Food, which pickState checks is not null before calling. The ant
     * eats only within the food's width of it; farther away it plans the walk again. A new Eating
     * action bites on its first update tick and then lasts EAT_LENGTH ticks.
     */
    public void munch ()
    {
		if ( distanceToItem( destination ) > ((Food)destination).getWidth() )
        {
        	doDestinationAction();
        }else{
			walkingToDestination = false;
		ticksInState = 0;
		currentAction = AntAction.make(AntAction.Eating, EAT_LENGTH); //yum
		}
    }

    /**
     * Switches the base image and tells the hill, then re-plans because hill priorities depend on
     * colour.
     */
    public void setRed ( boolean newRed )
    {
        if (red != newRed)
        {
            red = newRed;
            if (red)
            {
                setImage ( redWalkImages[0] );
            }
            else
            {
                setImage ( walkImages[0] );
            }
            anthill.changeAntColor( this );
            nextDestination();
        }
    }

    /**
     * Huge ants start with 200 hp and are not capped at ANT_HP when eating. They kill touching
     * enemies outright, push rocks 2 pixels per tick faster and re-pick a state instead of idling.
     */
    public void makeGigantic ()
    {
        hp = 200;
        hugeAnt = true;
    }
    
    /**
     * Shaken has -1 ticks, so it persists. Each update moves the ant 20 pixels along the random
     * heading until a hazard or removeOnExit ends it.
     */
    public void shake ()
    {
		if (currentAction.state >= AntAction.Dead) return;
        queue.removeAllElements();
        ticksInState= 0;
		currentAction = AntAction.make(AntAction.Shaken, -1);
		setRotation( Util.frnd (0, (float)(Math.PI*2)) );
    }
	
	public void walk ( float pixels )
    {
        running = false;
        ticksInState = 0;
        currentAction = AntAction.make(AntAction.Walking, ticksForGoing(pixels));
    }
    
    public void die ()
    {
		setupDeadState ();
		animateDeath ();
    }
	
	/**
	 * The max keeps a specific death state such as Burnt or Squashed that the caller set just
	 * before, and otherwise raises the state to Dead. The notification lets attackers and overlays
	 * release the ant before the hill is told.
	 */
	public void setupDeadState ()
	{
		// Achievement: KILL ANTS
		Achievements.killAnt();
		queue.removeAllElements ();
        ticksInState=0;
        running = false;
        currentAction = AntAction.make ( Math.max(currentAction.state, AntAction.Dead), -1 );
		this.notifier.post(this, ANT_DIED_NOTIFICATION, null);
		anthill.antDied(this);
    }
	public static final int ANT_DIED_NOTIFICATION=1;
    
	/**
	 * The ghost image fades out while making a full turn, both over four seconds in parallel;
	 * remove then deletes the ant.
	 */
	public void animateDeath()
    {
        setImage ( deathImg );
        setRotation( Util.frnd (0, (float)(Math.PI*2)) );
        Vector v = new Vector();
		Vector v2 = new Vector();
		v2.addElement(new FadeToAction(4.0f, this, 0));
		v2.addElement(new RotationAction(this, (float)(Math.PI*2), 4.0f));
        v.addElement(new CompositeAction(v2));
        v.addElement(new CallFunctionAction(
            new Runnable(){
                public void run(){
                    remove();
                }
            }
        )   );
        
        SequenceAction fadeAction = new SequenceAction(v);
        addAction(fadeAction);
    }
    
    /**
     * The specific state is written into the current action before die, which keeps it.
     */
    public void burnToDeath()
    {
        currentAction.state = AntAction.Burnt;
		// Achievement: ANT KILLED BY THE BURN
		Achievements.burned();
        die();
        anthill.playSound (Anthill.AnthillSoundAntBurnt);
    }
	
	/**
	 * Invincible ants survive. A frozen ant earns the shatter achievement before being squashed.
	 */
	public void squashToDeath()
    {
		if(!invincible)
		{
			if ( currentAction.state == AntAction.Frozen ) {
				//achievement: shatter
				Achievements.shatter();
			}
			currentAction.state = AntAction.Squashed;
			// Achievement: ANT //SQUISHED//
			Achievements.crushed();
			die();
			anthill.playSound (Anthill.AnthillSoundCrushingAnt);
		}
    }
	
	public void blowUp()
    {
		currentAction.state = AntAction.BlownUp;
		if ( followingPath ){
			Achievements.pathIntoExplosion();
		}
		Achievements.blowedUp();		
		die();
    }
    
    public void drown()
    {
        currentAction.state = AntAction.Drowned;
		die();
    }
	
	/**
	 * Unlike die, the ghost animation is delayed. The shocked image flashes yellow and white every
	 * 0.125 seconds, and after 0.75 seconds animateDeath starts the fade and removal.
	 */
	public void zap()
	{
		currentAction.state = AntAction.Zapped;
		setupDeadState();
		
		// Achievement: KILL ANTS
		Achievements.zap();
		setImage ( zappedImg );
		Runnable getSmallAnimation = new Runnable(){
			public void run(){
				animateDeath ();
			}
		};
		
		Vector flashSequence = new Vector();
		flashSequence.addElement ( new WaitAction ( 0.125f ) );
		flashSequence.addElement ( new ColorAction ( this, 0, new RGBAColor(1.0f,1.0f,0,1.0f)) );
		flashSequence.addElement ( new WaitAction ( 0.125f ) );
		flashSequence.addElement ( new ColorAction ( this, 0, new RGBAColor(1.0f,1.0f,1.0f,1.0f)) );
		
		SequenceAction flash = new SequenceAction( flashSequence );
		
		addAction ( new RepeatForeverAction( flash ) );
		
		Vector sequence = new Vector();
		sequence.addElement ( new WaitAction ( 0.75f ) );
		sequence.addElement( new CallFunctionAction( getSmallAnimation ) );
		
		SequenceAction seq = new SequenceAction(sequence);
		addAction ( seq );
		
	}
	
    /**
     * Caught is set after resetState and before setupDeadState, which keeps it; from then on
     * update only wiggles the ant and returns early.
     */
    public void getCaught ()
    {
        queue.removeAllElements ();
        resetState ();
		currentAction.state = AntAction.Caught;
        setupDeadState ();

		if (anthill.shouldPlayAnnoyingSound( Anthill.AnthillSoundAntKilledByAnt ))
		{
			anthill.playSound (Anthill.AnthillSoundAntKilledByAnt);
		}
    }
    
    public float walkTo ( Point end, int within )
    {
        return walkFrom ( this.cachedPosition, getRotation(), end, within);
    }

    /**
     * Queues a walking turn toward end, then a FindWalkingDistance marker carrying the target and
     * tolerance. WalkingLeft and WalkingRight move while turning, so the ant arcs. If the ant is
     * already within range, nothing is queued and originRotation is returned; otherwise the result
     * is 0.
     */
    public float walkFrom ( Point global, float originRotation, Point end, int within )
    {
        running = false;
        Point local = global;
        if(local.equals(end) || Util.hypot ( local.getX() - end.getX(), local.getY() - end.getY() ) < within){
            return originRotation;
        }
        Point destLoc = end;
        float destAngle = 0;

        //add rotation actions
        int tickCount = 0;
        float tmpRot = radiansToFace( destLoc, local, originRotation);

        if(tmpRot  > Math.PI ){
            tickCount = ticksForTurning((float)(Math.PI*2) - tmpRot);
            queueAction(AntAction.WalkingRight, tickCount);
        }
        else{
            tickCount = ticksForTurning(tmpRot);
            queueAction(AntAction.WalkingLeft, tickCount);
        }
        // When this marker becomes current, update calls endWalkTo, which measures the remaining
        // distance from wherever the arc ended.
        AntAction itm = new AntAction();
        itm.state = AntAction.FindWalkingDistance;
        itm.data.position.xPos = destLoc.getX();
        itm.data.position.yPos = destLoc.getY();
        itm.data.position.distance = within;
        queueAction(itm);
        
        return destAngle;
    }

    /**
     * Runs when FindWalkingDistance is current. It replaces the marker with a turn toward the
     * stored point and queues a Walking action whose tick count is the distance minus the
     * tolerance. Example: 80 pixels away with distance 20 gives 60 ticks, which is 60 pixels at
     * walking pace.
     */
    public void endWalkTo ()
    {
        int x = currentAction.data.position.xPos;
        int y = currentAction.data.position.yPos;
        int distAway = currentAction.data.position.distance;
        Point dest = Point.makePoint(x, y);

        float rad = radiansToFace ( dest, cachedPosition, getRotation() );
        float dist = Util.hypot ( x - getXf(), y - getYf() );

        dist -= distAway;
        if(rad > Math.PI ){
            turnRight( (float)(Math.PI*2) - rad );
        }
        else{
            turnLeft( rad );
        }

        // the walk goes at the end of the queue, after any actions already queued
        insertAction ( AntAction.make(AntAction.Walking, ((int)dist)), queue.count );
    }
    
    /**
     * Clears the plan and queues a walking turn to face directly away from the point, then a
     * straight run of within pixels. Because running is set, both go fast, and 120 pixels take 40
     * ticks. The turn is skipped when the point shares the ant's x or y. Callers reset the state
     * first so the queue takes over on the next update.
     */
    public void runFrom ( Point global, int within )
    {
        running = true;
        
        queue.removeAllElements ();
        Point destLoc = global;

        float dx = destLoc.getXf() - getXf();
        float dy = destLoc.getYf() - getYf();

        if( (dx != 0) && (dy != 0) )
        {
    		// atan2 gives the heading toward the point; adding π points away from it.
    		float destAngle = (float)(MathUtilities.atan2( dy, dx ) + Math.PI);
        	float tmpRot = (float)(((this.getRotation() - destAngle) + Math.PI*2d)  % ( Math.PI*2d) );

        	if(tmpRot > Math.PI ){
            	queueAction(AntAction.WalkingRight, ticksForTurning((float)(Math.PI*2) - tmpRot ) );
        	}
        	else{
            	queueAction(AntAction.WalkingLeft, ticksForTurning(tmpRot) );
        	}
        }

        queueAction(AntAction.Walking,ticksForGoing(within));
    }
	
	/**
	 * Teleports the ant just off screen near the first point, faces it, and walks it there. Then,
	 * for each later point, it queues an in-place turn and a straight walk. Points under 5 pixels
	 * from the previous kept point are skipped, and turns under 0.001 rad are dropped. ang tracks
	 * the heading the ant will have after each leg, so each turn is relative to the previous leg
	 * rather than the current rotation.
	 */
	public void createPathInQueue (java.util.Vector path)
	{	
		System.out.println( "Size of path: " + path.size() );
		// queue actions of ant to follow path
		
		Point prevPoint = Point.POINT_ZERO;

		float ang=0;
		for ( int i=0; i<path.size(); i++ )
		{
			Point p = (Point)path.elementAt ( i );
			if ( i==0 )
			{
				// start offscreen, then walk to the first point
				setPosition( AntUtil.nearestOffscreenPoint ( p, 22f, 22f ) );
				ang = radiansToFaceDest ( p, cachedPosition, getRotation() );
				setRotation(ang); 
				walkTo( p, 0 );
				prevPoint = p;
				continue;
			}
			
			float dist = Util.hypot ( p.getXf() - prevPoint.getXf(), p.getY() - prevPoint.getYf() ); //distance formula
			if ( dist < 5 ) continue;

			float d = radiansToFace ( p, prevPoint, ang );
			ang = radiansToFaceDest ( p, prevPoint, ang );
			if ( d > 0.001 )
            {
				if ( d > Math.PI )
	            {
	                int tickCount = ticksForTurning ( (float)(Math.PI*2) - d );
	                queueAction(AntAction.TurningRight, tickCount);
	            }
	            else{
	                int tickCount = ticksForTurning ( d );
	                queueAction(AntAction.TurningLeft, tickCount);
	            }
            }
			
			// and walk there
			queueAction(AntAction.Walking, ticksForGoing(dist));
			
			prevPoint = p;
		}
	}
	
	/**
	 * After the last leg the ant keeps walking straight with -1 ticks until it leaves the screen
	 * or something interrupts it.
	 */
	public void followPath ( java.util.Vector path )
	{
		createPathInQueue(path);
		queueAction(AntAction.Walking,-1);
	    followingPath = true;
	}
	
	/**
	 * Moves speed pixels along the current heading; a negative speed moves the ant backwards.
	 */
	public void setLocationWithSpeed(float speed)
	{
		float dX = (float)Math.cos(getRotation()) * speed;
		float dY = (float)Math.sin(getRotation()) * speed;
		float newX = getXf() + dX;
		float newY = getYf() + dY;
		setPosition(newX, newY);
	}

    /**
     * Returns false only when the ant has to back off. A rock within 90° of the heading gets
     * pushed: the ant's step is undone and replaced by a slower one, and the rock moves by the
     * same amount. The base push speed of 0.125 grows by half the colour's aggressiveness when any
     * red hill exists (0.5 gives 0.375), and by 2 for huge ants. If the rock's last push direction
     * differs from the ant's heading by more than π, the ant steps backwards instead. A rock
     * behind the ant does not stop it.
     */
    public boolean handleRocks(float movingSpeed, Point oldPosition)
	{
    	Rock rock = anthill.squasherOverlappingAnt(this);

        if ( rock == null ) return true; // no problems here. Keep moving.

    	Point rockPosition = rock.cachedPosition;
		Point antPosition = cachedPosition;
		float antRotation = getRotation();
		float radiansFromAntToRock = radiansToFace(rockPosition, antPosition, antRotation);
		
		float rotationDifference = radiansFromAntToRock > Math.PI ? (float)(Math.PI*2) - radiansFromAntToRock : radiansFromAntToRock;

		if(rotationDifference < Math.PI/2.0){
			// the rock is in front of the ant: push it, unless it is being pushed the other way
            float prevRockDir = rock.getPushDirection();
            if(!Float.isNaN(prevRockDir) && Math.abs(antRotation - prevRockDir) > Math.PI){
                moveAtSpeed(-Math.abs(movingSpeed)); // back away from the rock
                return false;
            }else{
                setPosition(oldPosition);
                float rockSpeed = ROCK_SPEED;
                if (AntHole.someRedHillExists())
                {
                    rockSpeed = (float)(rockSpeed + ((red ? anthill.redAggressiveness : anthill.blackAggressiveness)/2.0) );
                }
                if ( hugeAnt )
                {
                    rockSpeed += 2f;
                }
                setLocationWithSpeed(rockSpeed);
                rock.pushInDirection(antRotation, rockSpeed);
            }
		}
        return true;
	}
	
	// helper function to cycle the image
	public void animate ( float animationSpeed )
	{
		// speed is only relevant to walking variants
		if(currentAction.state == AntAction.Stopped){
			// keep animation frame from exceeding the waitAnimLen
			if (animationFrame >= waitAnimLen*5) animationFrame = 0;
			// Stopped branch. Each wait image is shown for five ticks, indexed by animationFrame /
			// 5 while the frame counts down.
			int idx = 0;
			// Worked case: starting at 39 shows images 7, 6 and 5. When the frame reaches 24, 24 /
			// 5 = 4 = waitAnimLen / 2, so it jumps to 0 and the long shake never plays images 4
			// down to 1. Starting at 19 plays images 3, 2, 1 and 0.
			if( animationFrame/5 == waitAnimLen/2) animationFrame=0;
			if (animationFrame == 0)
			{
				// A shake starts only from frame 0 and only on a random draw; it then picks the
				// long run from 39 or the short run from 19.
				if(Util.rnd(-15, 15) == 0)
				{
					if(Util.rndBool()){
						animationFrame = waitAnimLen*5 - 1;
					}
					else{
						animationFrame = waitAnimLen*5/2 - 1;
					}
				}
			}
			else
			{
				idx = animationFrame--/5;
			}
			// only change the image when the frame changes
			if(oldAnimationIdx != idx){
				oldAnimationIdx = idx;
				setImage( red ? redWaitImages[idx] : waitImages[idx]  );	
			}
		}
		else 
		{
			animationFrame++;
			// Example at speed 3: frame / 3 goes 0, 1, 2, 3, and multiplying by 3 mod 4 gives
			// images 0, 3, 2 and 1, one change every 3 ticks. Speed 0 stays on the first image.
			int idx = (int)((animationFrame/3) * (Math.abs(animationSpeed))) % walkAnimLen;
			if(oldAnimationIdx != idx){
				oldAnimationIdx = idx;
				setImage( red ? redWalkImages[idx] : walkImages[idx] );	
			}
		}
	}
    
	/**
	 * Ants that are attacking, frozen, or running while heading to a destination skip fights. When
	 * an enemy touches, a huge ant kills it at once. Otherwise the more aggressive side attacks,
	 * and a less aggressive ant still attacks when Util.frand() exceeds the aggressiveness gap.
	 * Example: with mine at 0.2 and the enemy at 0.5 the gap is 0.3, so a draw of 0.4 makes this
	 * ant attack; a lower draw makes the enemy attack this ant.
	 */
	public void handleOtherAnts ()
	{
		if ( currentAction.state == AntAction.AttackingHill || currentAction.state == AntAction.AttackingAnt || currentAction.state == AntAction.Frozen ||
		 (walkingToDestination && running) )
		{
			return;
		}


	    Ant itm = anthill.enemyAntTouchingAnt( this );
		if ( itm != null )
		{
		   if ( hugeAnt )
                {
                    Achievements.murdered();
                    itm.die ();
                }
                else
                {
                    float myAggressiveness;
                    if ( red )
                    {
                        myAggressiveness = anthill.redAggressiveness;
                    }
                    else
                    {
                        myAggressiveness = anthill.blackAggressiveness;
                    }
                    float enemyAggressiveness;
                    if ( red )
                    {
                        enemyAggressiveness = anthill.blackAggressiveness;
                    }
                    else
                    {
                        enemyAggressiveness = anthill.redAggressiveness;
                    }

                    boolean chomps = myAggressiveness > enemyAggressiveness;
                    float diff = enemyAggressiveness - myAggressiveness;
                    if ( diff < Util.frand () )
                    {
                        chomps = true;
                    }

                    if ( chomps )
                    {
                        attackOtherAnt ( itm );
                    }
                    else
                    {
                        itm.attackOtherAnt ( this);
                    }
                }
            }
	}
    
    /**
     * Makes the current action a fast turn toward the enemy and replaces the queue with one
     * AttackingAnt action, which update never expires by ticks. It then registers for the enemy's
     * death notification and deals the first bite right away.
     */
    public void attackOtherAnt(Ant otherAnt)
    {
        walkingToDestination = true;

            float rad = radiansToFace ( otherAnt.cachedPosition, cachedPosition, getRotation() );

            running = true;
            if ( rad > Math.PI )
            {
                turnRight ( (float)(Math.PI*2) - rad );
            }
            else
            {
                turnLeft ( rad );
            }

			AntAction atkAction = new AntAction();
			atkAction.state = AntAction.AttackingAnt;
			atkAction.data.otherAnt = otherAnt;
			queue.removeAllElements();
			queueAction( atkAction );
			addAntDiedListener( otherAnt );

        damageOtherAnt(otherAnt);
    }
	
	/**
	 * When the ant being attacked dies, this ant stops listening to it and, if still alive, drops
	 * the attack and returns to Stopped.
	 */
	public void eventOccurred(Object object, int eventID, java.lang.Object userInfo)
	{
		if(eventID == ANT_DIED_NOTIFICATION){
			removeAntDiedListener( (Ant)object );
			if ( currentAction.state >= AntAction.Dead )
				return;
			
			queue.removeAllElements();
			resetState();
		}
	}
	
	private void addAntDiedListener( Ant a ) {
		a.notifier.addListener ( ANT_DIED_NOTIFICATION, this );
		observee.addElement( a );
	}
	
	private void removeAntDiedListener( Ant a ) {
		a.notifier.removeListener( this );
		observee.removeElement( a );
	}

    /**
     * One bite per call. An enemy that is not fighting back flees 10 pixels, and the attacker
     * keeps running until it is within one of its own widths. The victim loses 1 hp unless
     * invincible. At exactly 0 hp the victim dies as Attacked, and the attacker stops listening,
     * clears its queue and resets, so update no longer moves it this tick.
     */
    public void damageOtherAnt( Ant otherAnt )
    {
        if ( otherAnt.currentAction.state != AntAction.AttackingAnt )
        {
            otherAnt.runFrom ( this.cachedPosition, 10 ); // just run 10 pixels away
        }
        running = distanceToAnt(otherAnt) > (this.getWidth()/1); // slow down once the enemy ant can be bitten

		if(!otherAnt.invincible)
		{
			if(--otherAnt.hp == 0)
			{
				if (anthill.shouldPlayAnnoyingSound( Anthill.AnthillSoundAntKilledByAnt ))
				{
					anthill.playSound (Anthill.AnthillSoundAntKilledByAnt);
				}
				running=false;// no longer chasing her	
				otherAnt.notifier.removeListener ( this );
				otherAnt.currentAction.state = AntAction.Attacked;
				// Achievement: KILL ANTS
				Achievements.murdered();
				otherAnt.die();
				queue.removeAllElements();
				resetState();
				return;
			}
		}

    }
	
	/**
	 * A laser touching the ant burns it at once, leaves smoke, and drains 15 power from that
	 * laser.
	 */
	public void handleLasers()
	{
		Laser las = anthill.laserOverlappingAnt(this);
		if(las != null)
		{	
			Smoke.makeSmokeAt( cachedPosition, anthill );			
			currentAction.state = AntAction.Burnt;
			// Achievement: KILL ANTS/LASER DEATHS
			Achievements.laserDeath();
			
			die();
			las.losePower(15);
			anthill.playSound( Anthill.AnthillSoundAntZap );
		}
	}

    /**
     * Animates only when handleRocks did not turn the step into a back-off.
     */
    public void moveAtSpeed ( float speed )
    {
        Point oldPosition = getPosition();
        setLocationWithSpeed(speed);
        if ( handleRocks(speed, oldPosition) )
            animate(speed);
    }
    
    /**
     * Unregisters from every ant it was watching, so their death posts no longer reach it, then
     * disables itself and leaves the hill.
     */
    public void remove ()
    {
		for (int i = 0; i < observee.size(); i++)
		{
			((Ant)observee.elementAt( i )).notifier.removeListener ( this );
		}
		enabled = false;
	    anthill.deleteAnt ( this );
    }
	
    /**
     * Replaces the plan with a walk to the destination's edge followed by the matching job. It
     * zeroes the current tick limit so the walk starts on the next update. Food and rocks are
     * approached to half their scaled width plus half the ant's width; a hill is approached to
     * half the ant's width plus size × 130 / MAX_ANTHOLE. Own-colour hills get Building and enemy
     * hills get AttackingHill, each for 5 to 30 ticks. Eating gets 0 ticks, so it bites once on
     * arrival and munch decides what follows.
     */
    public void doDestinationAction ()
    {
        walkingToDestination = true;
        queue.removeAllElements ();
        currentAction.data.ticks = 0;
        if ( destination instanceof Food ){
          walkTo ( destination.cachedPosition, (int)((((Food)destination).getScaledRect().getWidth()/2) + getWidth()/2f) );
          queueAction(AntAction.Eating, 0);
	    }else if ( destination instanceof Rock ){
            walkTo ( destination.cachedPosition, (int)((((Rock)destination).getScaledRect().getWidth()/2) + getWidth()/2f) );
            queueAction(AntAction.PushingRock, 10);
        } else if ( destination instanceof AntHole ){
            AntHole hole = (AntHole)destination;
            float dist = hole.size * 130 / AntHole.MAX_ANTHOLE;
            walkTo ( destination.cachedPosition, (int)(getWidth()/2f + dist) );
            if ( red == hole.isRedHill() ){
                queueAction(AntAction.Building, Util.rnd ( 5, 30 ));
			}else{
				queueAction(AntAction.AttackingHill, Util.rnd ( 5, 30 ));
			}
        }
    }
    
    /**
     * Called when the current action's ticks run out, and a queued action is always taken first.
     * Otherwise the choice depends on what just finished. After turning or arc-walking the ant
     * waits 70–170 ticks or walks 35–85; after eating it munches again; after working a hill it
     * re-plans. From any other state it either alternates between walk and wait or heads for its
     * destination, wandering in an arc when it has none.
     */
    public void pickState ()
    {
    	if (queue.count != 0 )
    	{
    		gotoQueuedState ();
    	}
    	else
    	{	

            running = false;
	    	switch( currentAction.state ){
				case AntAction.TurningLeft: // turning left
				case AntAction.TurningRight: // turning right
				case AntAction.WalkingLeft: // walking left
				case AntAction.WalkingRight: // walking right
			        if (Util.rndBool ()){
			            wait ( (int)(Util.rnd (70, 170) / 1.0f ));
			        }
			        else{
			            walk ( (int)(Util.rnd (35, 85) / 1.0f ));
			        }	    	        				
	    		break;
	    		case AntAction.Eating: // eating
                    if(destination != null)
                        munch();
                    else{
                        // Without food the ant becomes Stopped, and the recursive call takes the
                        // default branch right away.
                        resetState();
                        pickState();
                    }
    	        break;
				
				case AntAction.AttackingHill: // attacking an enemy hill
	    		case AntAction.Building: // growing an own hill
					nextDestination ();
				break;
	    		default:
                    if (Util.rndBool ()){
                        if ( currentAction.state == AntAction.Walking )
                        {
                            wait ( (int)(Util.rnd (70, 170) / 1.0f ));
                        }
                        else{
	                        walk ( (int)(Util.rnd (35, 85) / 1.0f ));
                        }
	                }
                    else
                    {
                    	if (destination != null)
    	                {
        	            	doDestinationAction ();
    	                }
    	                else{
                            if (Util.rndBool ()){
                                walkLeft ( (int)(Util.rnd (35, 85) / 1.0f ));
                            }
    	                    else{
    	                        walkRight ( (int)(Util.rnd (35, 85) / 1.0f ));
							}
    	                }
                    }
	    		break;
	    	}
	    }
    }
    
    public void insertAction( AntAction action, int queuePosition )
    {
		queue.insertElement( action, queuePosition );
    }
    
    /**
     * Index 0 is the end that gotoQueuedState reaches last.
     */
    public void queueAction( AntAction action )
    {
		insertAction( action, 0 );
    }
    
    public void queueAction( int state, int ticks )
    {
		AntAction a = new AntAction();
		a.state = state;
		a.data.ticks = ticks;
		queueAction( a );
    }
    
    /**
     * More than 15 pixels off screen, the ant is reported dead to its listeners and the hill, then
     * removed without a death animation.
     */
    public void removeOnExit()
    {
		Point p = cachedPosition;
		int x = p.getX();
		int y = p.getY();
		// ants more than 15 pixels off screen are removed
		if ( x < -15 || y < -15 || x > Director.screenSize.width+15 || y > Director.screenSize.height+15 )
		{

			this.notifier.post(this, ANT_DIED_NOTIFICATION, null);
			anthill.antDied(this);
			remove();
			Achievements.antOverboardForHill( this.anthill );
		}
    }
    
    /**
     * One simulation tick. The current action is replaced first if its ticks are used up.
     * FindWalkingDistance and AttackingAnt are exempt, and negative tick counts never expire.
     */
    public void update ( float elapsed )
    {
		super.update(elapsed);
        if ( currentAction.state != AntAction.FindWalkingDistance && currentAction.state != AntAction.AttackingAnt && ticksInState >= currentAction.data.ticks && currentAction.data.ticks >= 0 )
        {
            pickState ();
        }
		float tmp;
        switch ( currentAction.state )
        {
            case AntAction.WalkingRight: // walking right
            	// No break: walking right falls through to the right turn, so the ant moves along
            	// an arc.
            	moveAtSpeed(WALK_SPEED*(running ? RUN_FACTOR : 1f));
	        case AntAction.TurningRight: // turning right
	        	tmp = ROTATION_SPEED*(running ? 9.0f : 1f);
                // Turning right adds to the rotation; the +2π and the modulo keep it in [0, 2π).
                setRotation ( (float)((getRotation() + tmp + (Math.PI*2d)) % (Math.PI*2d)) );
	        break;
            case AntAction.WalkingLeft: // walking left
            	// No break here either: walking left moves, then turns left.
            	moveAtSpeed(WALK_SPEED*(running ? RUN_FACTOR : 1f));
	        case AntAction.TurningLeft: // turning left
	        	tmp = -(ROTATION_SPEED*(running ? 9.0f : 1f));
                setRotation ( (float)((getRotation() + tmp + (Math.PI*2d)) % (Math.PI*2d)) );
	        break;
            case AntAction.AttackingAnt: // attacking another ant
				// Biting can kill the target and reset this ant to Stopped, hence the state check
				// before turning.
				damageOtherAnt(currentAction.data.otherAnt);
				
				//don't turn if I am really close, just continue to attack.
				if(currentAction.state == AntAction.AttackingAnt && distanceToAnt( currentAction.data.otherAnt ) > 3) // 3 pix margin of error
				{
					tmp = radiansToFaceDest( currentAction.data.otherAnt.cachedPosition, cachedPosition, getRotation() );
					setRotation(tmp);
				}
            // AttackingAnt falls through here and into Walking, so attackers keep moving toward
            // their target.
            case AntAction.PushingRock: // pushing a rock
                walkingToDestination = false;
            case AntAction.Walking: // walking
				// Skips the step when a kill earlier in this tick has already reset the ant.
				if ( this.currentAction.state != AntAction.Stopped ) moveAtSpeed(WALK_SPEED* (running ? RUN_FACTOR : 1f) ); // speed needs to be passed into animate
            break;
            case AntAction.FindWalkingDistance: // walking to a point
                // endWalkTo replaces this marker with a turn, so this case runs once per walk.
                endWalkTo ();
            break;
			case AntAction.Eating: // eating
                // Only the first tick of an Eating action bites: hp rises by 6, capped at ANT_HP
                // for normal ants, and the food's eat() is called. If the food is out of reach,
                // the walk is planned again.
                if (ticksInState == 0)
                {
                    int minDist = ((Food)destination).getWidth();
                    if ( distanceToItem ( destination ) < minDist )
                {
                    hp += 6;
					if (hp > ANT_HP && !hugeAnt)
					{
						hp = ANT_HP;
					}
                    if (destination instanceof Food)
                    {
                        ((Food)destination).eat();
                    }else{
                        resetState ();
                    }
                }
                else{
                    doDestinationAction ();
                }
                }
			break;
            // Each tick shrinks the enemy hill; when its size reaches 0 the hill is destroyed and
            // the ant resets.
            case AntAction.AttackingHill: // attacking an enemy hill
                walkingToDestination = false;
                // The hill may have gone, or pickState may just have chosen another destination.
                AntHole hill = destination instanceof AntHole ? (AntHole) destination : null;
                if(hill == null || hill.size == 0)
                    resetState();
                else
                {
                    hill.shrink((float)(red ? anthill.redAggressiveness : anthill.blackAggressiveness/4.0)); //normalize black aggressiveness to a smaller scale before shrinking
                    if ( hill.size == 0 )
                    {
                        anthill.destroyCity     (hill);
                        resetState ();
                    }
                }
            break;
            // Each tick grows the ant's own hill by 0.5; with no hill destination the ant resets.
            case AntAction.Building: // growing an own hill
                walkingToDestination = false;
                hill = destination instanceof AntHole ? (AntHole) destination : null;
                if (hill == null)
                    resetState();
                else
                    hill.grow ( 0.5f );
            break;
            case AntAction.Stopped: // waiting
                // Huge ants pick a new state immediately instead of idling.
                if ( hugeAnt )
                {
                    pickState();
                }
                // The first tick of a wait restarts the idle animation.
                if ( ticksInState == 0 )
                {
                    oldAnimationIdx = 0;
					animationFrame = 0;
                }
                animate(0); // hold on
            break;
			case AntAction.Shaken: // shaken
    			setLocationWithSpeed(20f);
			break;
			case AntAction.TreadWater: // underwater
				// Drifts at half speed with small random turns of ±0.0125 rad per tick, ending as
				// soon as the ant leaves the water.
				moveAtSpeed(WALK_SPEED*0.5f);
				animate(WALK_SPEED);
				setRotation( (float)((getRotation() + (ROTATION_SPEED*(Util.rndBool() ? 0.25 : -0.25)) + (Math.PI*2d)) % (Math.PI*2d)) );
				if(!WaterTool.isPointUnderwater( cachedPosition ) )
				{
					this.resetState();
				}
			break;
			case AntAction.Caught: // caught
				// Returns without hazard checks, off-screen removal or tick counting.
				animate( 2f );
            	setRotation(getRotation() + Util.frnd( -0.5f, 0.5f ));
			return;
			case AntAction.Zapped: // zapped
            	setRotation(getRotation() + Util.frnd( -0.5f, 0.5f ));
			break;
			// dead ants do nothing more
        	case AntAction.Dead:
            case AntAction.Attacked:
			case AntAction.Drowned:
			case AntAction.Burnt:
			case AntAction.Squashed:
			case AntAction.BlownUp:
			return;
            default:
            break;
        }

        // Hazards are checked only for living ants, in this order; checkWater is skipped if one of
        // them killed the ant.
        if(currentAction.state < AntAction.Dead){
            checkBurns ();
            
            handleSquashers();
			handleOtherAnts();

			handleLasers();
            
			if(currentAction.state < AntAction.Dead) // in case an ant got burned, drowned, or squished by a handler
				checkWater();
        }
        
        removeOnExit();
        ticksInState++;
    }
	
	/**
	 * Ice overlay attached by checkBurns. It follows the ant through AntFollow, fades as the
	 * freeze runs down, and removes itself once the ant is no longer Frozen.
	 */
	public static class AntFrozen extends AntFollow
	{
		public AntFrozen ( Point origin, Anthill hill )
		{
			super ( origin, hill );
			setImageName ( frozenImg );
			parentAnt = null;
			zPosition = Item.ANT_FLAME_Z;
		}

		public static AntFrozen makeAntFrozenAt( Point origin, Anthill hill )
		{
			AntFrozen retVal= new AntFrozen( origin, hill );
			retVal.enabled = true;
			hill.addItem( retVal );
			return retVal;
		}

        protected boolean needsUpdates ()
        {
            return true;
        }
    	
    	public void update ( float elapsed )
    	{
		super.update(elapsed);
    		if ( parentAnt.currentAction.state != AntAction.Frozen )
        	{
			remove ();
        	}
        	else
        	{
        		float total =0f + parentAnt.currentAction.data.ticks;
        		float current = 0f + parentAnt.ticksInState;
        		// Opacity is (total - current / 1.25) / total. With 200 ticks in total, 100
        		// elapsed gives (200 - 80) / 200 = 0.6, and the last tick gives 0.2.
        		setOpacity ( (float) (total - current/1.25)/total );
        	}
    	}
	}
    
    /**
     * Flame overlay attached by checkBurns. Each update takes burnAmt hp from the ant. When the
     * burn animation finishes, the flame removes itself and burns the ant to death if its hp is 0
     * or less.
     */
    public static class AntFlame extends AntFollow
    {
		/**
		 * Assigned by checkBurns from anthill.burnAmt after the flame is created.
		 */
		private int burnAmt;
		private Sprite burnAnim;
		
        public AntFlame ( Point origin, Anthill hill )
        {
            super ( origin, hill );

            parentAnt = null;
	    	burnAnim = new Sprite ( burnImages[0] );
            addChild ( burnAnim );
			// Sizes the flame to its burn sprite so it has non-zero bounds.
			sizeToFit ();
            Vector v = new Vector();
            v.addElement(AntUtil.makeAnimation(burnAnim, 0.13f, burnImages) );
            v.addElement(new CallFunctionAction(
                new Runnable()
                {
                    public void run(){
                        finishBurn();
                    }
                }
            )   );
            addAction(new SequenceAction(v));
            zPosition = Item.ANT_FLAME_Z;
        }
        
        /**
         * Enables the flame and adds it to the hill as an item; setParentAnt must follow before
         * its first update, since update reads parentAnt.
         */
        public static AntFlame makeAntFlameAt( Point origin, Anthill hill )
        {
			AntFlame retVal =  new AntFlame( origin, hill );
			retVal.enabled = true;
			hill.addItem( retVal );
			return retVal;
        	
        }

        public static void doPreloadImages()
        {
        }

        /**
         * remove runs first and unregisters the flame, so the death notification posted by
         * burnToDeath no longer reaches it.
         */
        public void finishBurn()
        {
        	remove ();
        	if ( parentAnt.hp <= 0 )
            {
                parentAnt.burnToDeath();
            }
        }
    	
        protected boolean needsUpdates ()
        {
            return true;
        }
		public void update ( float elapsed )
    	{
            super.update(elapsed);
            parentAnt.hp -= this.burnAmt;
    	}
    }
    
	/**
	 * Base for overlays that copy a parent ant's position, scale and rotation and remove
	 * themselves when that ant posts ANT_DIED_NOTIFICATION.
	 */
	public static class AntFollow extends Item implements Notifier.Listener
	{
		protected Ant parentAnt;
		private Vector observee = new Vector(); //ants this follower listens to for deaths

		public AntFollow( Point origin, Anthill hill )
		{
			super(origin, hill);
		}
		
		/*
		 * The AntFollow tracks the position and rotation of its parent ant
		 * and is removed when the parent dies.
		 */
		public void setParentAnt( Ant ant )
		{
			// Switching parents stops listening to the old parent first.
			if ( parentAnt != null )
			{
				removeAntDiedListener ( parentAnt );
			}
			parentAnt = ant;
			addAntDiedListener( parentAnt );
			setPosition ( parentAnt.cachedPosition );
			setScale ( parentAnt.getScaleX(), parentAnt.getScaleY() );
			setRotation( parentAnt.getRotation() );
		}
		
		public void eventOccurred(Object object, int eventID, java.lang.Object userInfo)
		{
			if(eventID == Ant.ANT_DIED_NOTIFICATION){
				remove();
			}
		}
		
		private void addAntDiedListener( Ant a ) {
			a.notifier.addListener ( Ant.ANT_DIED_NOTIFICATION, this );
			observee.addElement( a );
		}
		
		private void removeAntDiedListener( Ant a ) {
			a.notifier.removeListener( this );
			observee.removeElement( a );
		}
		
		public Ant parentAnt ()
        {
            return parentAnt;
        }
        
        /**
         * Sets the size from the union of the child rects with a zero rect at the origin. A
         * negative offset is subtracted from the size, so the result covers only the part to the
         * right of x 0 and below y 0.
         */
        public void sizeToFit ()
		{
			int size = getChildrenNodes().size();
	
			Rect r = new Rect.Int ( 0, 0, 0, 0 );
	
			Vector children = getChildrenNodes();
			for ( int i=0; i<size; i++ )
			{
				View item = (View)children.elementAt(i);
				r.union ( item.getRect() );
			}
			if ( r.getX() < 0 )
			{
				r.setWidth( r.getWidth()+r.getX() );
			}
			if ( r.getY() < 0 )
			{
				r.setHeight( r.getHeight()+r.getY() );
			}
			setSize ( r.getWidth(), r.getHeight() );
		}
        
        protected boolean needsUpdates ()
        {
            return true;
        }
		
        /**
         * Keeps the overlay on the parent every tick; parentAnt must be set before the first
         * update.
         */
        public void update ( float elapsed )
        {
        	super.update(elapsed);
			setPosition (parentAnt.cachedPosition);
			setRotation (parentAnt.getRotation());
        }
		
		/**
		 * Unregisters from every watched ant before the base removal.
		 */
		public void remove ()
        {
            for(int i=0;i<observee.size();i++){
                ((Ant)observee.elementAt(i)).notifier.removeListener(this);
            }
            super.remove ();
        }

		public static void doPreloadImages()
		{
		}
		
	}

	/**
	 * Shifts the ant by the vector through setPosition, so cachedPosition follows.
	 */
	public void pushWithVectorX(float vX, float vY) {
		setPosition(getXf()+vX,getYf()+vY);
	}

}
