/*
 * Provides the base sprite for everything placed on the anthill board. The factory and constructor
 * centre the anchor, place the item, keep the owning Anthill and read the fast-device preference.
 * addItem and remove keep the enabled flag in step with the board's item list. The setPosition
 * overloads also record the last position in cachedPosition. Subclasses override the empty hooks
 * such as initSettings, shake and heightAtX.
 */
package com.welronix.anthill_mcg.items;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.system.Preferences;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class Item extends Sprite
{
	// We use these as names for the zPositions of different objects
	public static final int PUDDLE_Z = 0;
	public static final int PUDDLE_RIPPLE_Z = 1;
	public static final int PUDDLE_CLIP_Z = 2;
	public static final int ANT_HOLE_Z = 3;
	public static final int LOW_LEAVES_Z = 4;
	public static final int MINE_Z = 5;
	public static final int LIGHTNING_STRIKE_Z = 6;
	public static final int ANT_Z = 7;
	public static final int ANT_FLAME_Z = 8;
	public static final int HIGH_LEAVES_Z = 9;
	public static final int FOOD_Z = 10;
	public static final int ROCK_Z = 11;
	public static final int FLOATING_MINE_Z = 12;
	public static final int LASER_Z = 13;
	public static final int WATER_DROPS_Z = 14;
	public static final int LIGHTNING_Z = 15;
	public static final int DEAD_ANT_Z = 16;
	public static final int FLAME_Z = 17;
	public static final int SMOKE_Z = 18;
	public static final int SHADOW_Z = 19;
	public static final int MAGNET_Z = 20;
	public static final int SPIDER_Z = 21;
	public static final int FALLING_ROCK_Z = 22;
	public static final int CLOUD_Z = 23;
	public static final int PATH_Z = 24;
	
	// last position set through setPosition
	public Point cachedPosition;
	
	// When an item is removed, its enabled flag is set to false.
	protected boolean enabled;
	/**
	 * Subclasses set this from the constants above, and Anthill.moveToLayer uses it; Leaf changes
	 * it at run time.
	 */
	public int zPosition;
	
	protected Anthill anthill;
	
	/**
	 * Read once at construction from the isFastDevice preference.
	 */
	protected boolean fast;
	
	/**
	 * This and the image-name constructor leave anthill, fast and enabled at their defaults.
	 */
	public Item() {
		super();
	}

	public Item(String imageName) {
		super(imageName);
	}
	
	public static void initialize() {
		
	}
	
	public static void doPreloadImages() {
		
	}
	
	public void enable() {
		enabled = true;
	}
	
    /**
     * Stores the given Point object itself, so a later float or int setPosition updates that same
     * object in place.
     */
    public void setPosition(Point position) {
    	cachedPosition = position;
    	super.setPosition(position);
    }
    
    /**
     * Reuses the cached Point when there is one, so only the first call allocates.
     */
    public void setPosition(float x, float y) {
    	if (cachedPosition == null) {
    		cachedPosition = Point.makePoint(x,y);
    	} else {
    		cachedPosition.set(x, y);
    	}
    	super.setPosition(x, y);
    }
    
    public void setPosition(int x, int y) {
    	if (cachedPosition == null) {
    		cachedPosition = Point.makePoint(x,y);
    	} else {
    		cachedPosition.set(x, y);
    	}
    	super.setPosition(x, y);
    }
	
	/**
	 * Sets enabled before handing the item to the board, so the board never holds a disabled new
	 * item.
	 */
	public static Item makeItemAt(Point location, Anthill anthill) {
		Item newItem = new Item(location, anthill);
		newItem.enabled = true;
		anthill.addItem(newItem);
		return newItem;
	}
	
	/**
	 * Position is set before anthill is assigned, so code run by setPosition here cannot use
	 * anthill.
	 */
	public Item( Point point, Anthill anthillIn ){
		super();
		setAnchorPoint(0.5f,0.5f);
		setPosition(point);
		anthill = anthillIn;
		fast = Preferences.getSharedPreferences().getBoolean("isFastDevice");
	}
	
	/**
	 * Clears enabled before deleting, so code that checks the flag during removal sees the item as
	 * gone.
	 */
	public void remove() {
		enabled = false;
		anthill.deleteItem(this);
	}
	
	public boolean isDestination() {
		return false;
	}
	
	public void initSettings() {
	}
	
	public void shake() {
		
	}
	
	/**
	 * Goes through setPosition(float, float), so cachedPosition follows the push.
	 */
	public void pushWithVectorX(float x, float y) {
		setPosition(getXf() + x, getYf() + y);
	}
	
	/**
	 * Base items are flat and report height 0 at any point.
	 */
	public float heightAtX(float x, float y) {
		return 0;
	}
}
