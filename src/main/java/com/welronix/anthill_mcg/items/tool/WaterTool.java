/*
 * Runs a rain weather effect on an Anthill through one shared tool item. startForHill creates or
 * re-enables that instance and plays rain. Its first update calls setupWeather, which fades in a
 * dark tint, slides two clouds in when fast is set, and two seconds later calls createPuddle to
 * raise water layers and a foam-topped wave from below the screen. Each update after that spawns
 * raindrops that fly in and, on landing, act on lasers, ant holes and ants. Static helpers test
 * points against a cubic water line so other code can ask what is under water or zap it, and stop
 * calls remove, which fades the pieces out and schedules the tool's own deletion.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.nontool.Smoke;
import com.welronix.anthill_mcg.items.nontool.WaterLayer;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.AntAction;
import com.welronix.anthill_mcg.utility.AntUtil;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.BackgroundColorAction;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

public class WaterTool extends Item {

	/**
	 * The border overlay that confines the visible water; it is replaced on each puddle and
	 * deleted four seconds after remove().
	 */
	private Item clip;
	
	/**
	 * The one shared tool; offsetPointForWater and zapWater dereference it without a null check,
	 * and initStatics clears it.
	 */
	private static WaterTool singleton = null;
	
	// Containing the wave motion images
	private Wave waterTop;

	// containing the ripple motion images
	private WaterLayer water0;
	/**
	 * water1 and water2 are only created in fast mode, so they stay null otherwise and each use
	 * checks fast or null first.
	 */
	private WaterLayer water1;
	private WaterLayer water2;

	// The pour animation for the water
	private Item cloud1;
	private Item cloud2;

	private static String cloudLeft = "leftcloud.png";
	private static String cloudRight = "rightcloud.png";
	
	// The Dark Cloudy layer
	private View darkLayer;
	
	/**
	 * Counts updates in non-fast mode: it passes 2 on the third update, which makes a droplet and
	 * resets it to 0.
	 */
	private int dropDelay = 0;
	
	/**
	 * Static, so it outlives a stop: remove() sets it and setupWeather clears it, and
	 * removeDarkLayer acts only if it is still set when the six-second fade ends.
	 */
	private static boolean shouldRemoveLayer = false;
	
	/**
	 * Set on each start so the weather is built on the next update rather than inside
	 * startForHill.
	 */
	private boolean firstTick;

	public WaterTool(Point position, Anthill theAnthill) {
		super(position, theAnthill);
		zPosition = Item.CLOUD_Z;
	}
	
    /**
     * Resets static state so a new session does not pick up a tool or a pending layer removal from
     * an earlier one.
     */
    public static void initStatics() {
        singleton = null;
        shouldRemoveLayer = false;
    }

	public static void doPreloadImages() {
		if (!AnthillApp.getAnthillApp().demoMode) {
		}
	}

	// Start water rainfall
	public static WaterTool startForHill(Anthill hill) {
		// Already running: return the live instance without restarting sound or weather.
		if ((singleton != null) && singleton.enabled) {
			return singleton;
		}
		// A disabled instance left by stop() is re-added and re-enabled rather than replaced, so
		// setupWeather can reuse its dark layer and clouds.
		if (singleton == null) {
			singleton = new WaterTool(Point.makePoint(0, 0), hill);
			singleton.enabled = true;
			hill.addItem(singleton);
		} else {
			hill.addItem(singleton);
			singleton.enable();
		}
		hill.playSound(Anthill.AnthillSoundRain);
		singleton.initSettings();
		return singleton;
	}


	public static void stop() {
		// Only an enabled tool is stopped, so repeated calls do nothing. remove() uses darkLayer,
		// and in fast mode cloud1 and cloud2, without null checks, so setupWeather must have run
		// first.
		if ((singleton != null) && singleton.enabled) {
			singleton.remove();
			singleton.anthill.stopSound(Anthill.AnthillSoundRain);
		}
	}
	
	/**
	 * Lightning flash: the tint jumps to white at 0.78 opacity, then fades to 0.375 and returns to
	 * dark blue together over 0.25 seconds. The action sits on the tool, not the layer, so
	 * removeAllActions on the tool cancels a flash in progress.
	 */
	public static void flash() {
		if ((singleton != null) && (singleton.darkLayer != null)) {
			singleton.darkLayer.setBackgroundColor(new RGBAColor(1, 1, 1, 1));
			singleton.darkLayer.setOpacity(0.78f);
			Vector theActions = new Vector();
			theActions.addElement(new FadeToAction(0.25f, singleton.darkLayer, 0.375f));
			theActions.addElement(BackgroundColorAction.backgroundColorActionForView(singleton.darkLayer, new RGBAColor(0.125f, 0.125f, 0.375f, 1), 0.25f));
			singleton.addAction(new CompositeAction(theActions));
		}
	}
	
	/**
	 * Shifts the point's y in place while the wave's top edge is still below its resting level,
	 * which is screen height minus water0.height, so fewer points test as under water until the
	 * rise ends. With screen height 1000, water0.height 730, wave height 60 and wave y 1030, the
	 * edge is at 1000, 730 past 270, so y 900 becomes 170.
	 */
	public static void offsetPointForWater(Point position) {
		Wave waveTop = singleton.waterTop;
		if (waveTop != null) {
			WaterLayer theWater = singleton.water0;
			if (waveTop.getY() - waveTop.getHeight()/2 > Director.screenSize.height - theWater.height) {
				position.setY(position.getY() - ((waveTop.getY() - waveTop.getHeight()/2) - (Director.screenSize.height - theWater.height)));
			}
		}

	}
	
	/**
	 * The water line is a cubic in x built from the hill's four coefficients: at x = 2 it is 8·c3
	 * + 4·c2 + 2·c1 + c0. A point is under water only when its y is strictly greater.
	 */
	private static boolean compareUnderWaterY(Point position) {
		float x = position.getXf();
		float waterY = (((Anthill.underwaterCoefficient3*(x*x*x)) + (Anthill.underwaterCoefficient2*(x*x))) + (Anthill.underwaterCoefficient1*x)) + Anthill.underwaterCoefficient0;
		if (position.getYf() > waterY) {
			return true;
		}
		return false;
	}
	
	
	// Check if the current point is underwater
	public static boolean isPointUnderwater(Point point) {
		// Before any puddle, or once remove()'s fade has deleted water0, nothing counts as under
		// water.
		if ((singleton == null) || (singleton.water0 == null)) {
			return false;
		}
		// The offset is written into the caller's own point, so a point passed here can come back
		// changed.
		offsetPointForWater(point);
		return compareUnderWaterY(point);
	}
	
	// Check if the bottom left of the rect is underwater
	public static boolean isRectInWater(Rect rect) {
		if ((singleton == null) || (singleton.water0 == null)) {
			return false;
		}
		// Both the offset and the height step go through rect.getPosition(). The test uses that
		// point with y raised by the rect height and x clamped to at least 1.
		offsetPointForWater(rect.getPosition());
		Point position = rect.getPosition();
		position.setY(position.getY() + rect.getHeight());
		if (position.getX() < 1) {
			position.setX(1);
		}
		return compareUnderWaterY(position);
	}

	/**
	 * Flashes water0, and the wave top if it is still present, yellow, white, yellow, white with
	 * instant colour changes 0.125 seconds apart. water0 must exist.
	 */
	public void zapWaterInternal() {
		Vector waterWaves = new Vector();
		waterWaves.addElement(new ColorAction(water0, 0, new RGBAColor(1, 1, 0, 1)));
		waterWaves.addElement(new WaitAction(0.125f));
		waterWaves.addElement(new ColorAction(water0, 0, new RGBAColor(1, 1, 1, 1)));
		waterWaves.addElement(new WaitAction(0.125f));
		waterWaves.addElement(new ColorAction(water0, 0, new RGBAColor(1, 1, 0, 1)));
		waterWaves.addElement(new WaitAction(0.125f));
		waterWaves.addElement(new ColorAction(water0, 0, new RGBAColor(1, 1, 1, 1)));
		water0.addAction(new SequenceAction(waterWaves));
		if (waterTop != null) {
			Vector actionList = new Vector();
			actionList.addElement(new ColorAction(waterTop, 0, new RGBAColor(1, 1, 0, 1)));
			actionList.addElement(new WaitAction(0.125f));
			actionList.addElement(new ColorAction(waterTop, 0, new RGBAColor(1, 1, 1, 1)));
			actionList.addElement(new WaitAction(0.125f));
			actionList.addElement(new ColorAction(waterTop, 0, new RGBAColor(1, 1, 0, 1)));
			actionList.addElement(new WaitAction(0.125f));
			actionList.addElement(new ColorAction(waterTop, 0, new RGBAColor(1, 1, 1, 1)));
			waterTop.addAction(new SequenceAction(actionList));
		}
		// Zap every ant that is underwater
		int numZapped = 0;
		for (int i = 0; i < anthill.ants.size(); i++) {
			Ant ant = (Ant) anthill.ants.elementAt(i);
			if ((ant.state() < AntAction.Dead) && isPointUnderwater(ant.cachedPosition)) {
				numZapped++;
				ant.zap();
			}
		}
		if (numZapped > 50) {
			Achievements.uberZap();
		}
	}
	
	/**
	 * Requires a started tool, since singleton is used without a null check.
	 */
	public static void zapWater() {
		singleton.zapWaterInternal();
	}
	
	/**
	 * Cloud 0 sits half its width left of x 0, and any other value sits half its width past the
	 * screen width. With the anchor at the centre, each cloud is then just off screen at
	 * mid-height.
	 */
	public Point cloudPosition(int cloud) {
		if (cloud == 0) {
			return Point.makePoint(-cloud1.getWidth()/2, Director.screenSize.height/2);
		} else {
			return Point.makePoint(Director.screenSize.width+cloud2.getWidth()/2, Director.screenSize.height/2);
		}
	}
	
	/**
	 * Scales the duration by the fraction of the path still left: from (0,0) to (100,0), current
	 * (50,0) and duration 4 give 4 × 50/100 = 2. If from equals to, the float division yields NaN
	 * or infinity.
	 */
	public float durationOfMove(Point from, Point to, Point current, float duration) {
		float totalDistance = Util.hypot(from.getX() - to.getX(), from.getY() - to.getY());
		float remainingDistance = Util.hypot(current.getX() - to.getX(), current.getY() - to.getY());
		return duration * (remainingDistance/totalDistance);
	}

	@Override
	public void initSettings() {
		firstTick = true;
	}
    
    //***  Enter Methods ***
    
    public void makeDroplet() {
        // Drops live in the hill's fallenDroplets node, so setupWeather and removeDroplet reach
        // them through that node.
        final AtlasSprite droplet = new AtlasSprite("raindrop.png", anthill.fallenDroplets);
        droplet.setOpacity(0.5f);
        
        Point target = AntUtil.rndOnscreenPoint(0);
        Point center = Point.makePoint(Director.screenSize.width/2, Director.screenSize.height/2);

        // Use the nearest offscreen point radially outward from the center of the screen.
        Point start = AntUtil.radialOffscreenPointForPoint(target, center, Director.screenSize);
        
        // endScale, the size the drop starts at, grows with flight distance, and startScale is the
        // size it lands at. On a 1000×600 screen, a 400-pixel flight adds 4 × 400 / 1000 = 1.6, so
        // 0.5 becomes 2.1.
        float distToOrigin = Util.hypot(start.getX() - target.getX(), start.getY() - target.getY());
        float scalingDivisor = Math.max(Director.screenSize.width, Director.screenSize.height);
        float startScale = Util.frnd(0.4f, 0.6f);
        float endScale = startScale + 4*distToOrigin/scalingDivisor;
        
        droplet.setScale(endScale);
        // The start point is recomputed for the enlarged size so the whole scaled sprite begins
        // out of view.
        start = AntUtil.nearestOffscreenPoint(start, 
                droplet.getWidth()*endScale, 
                droplet.getHeight()*endScale);
        
        // Start the enlarged droplet fully offscreen so it shrinks while moving onscreen
        droplet.setPosition(start);
        
        // Move and shrink run together over 0.75 seconds, and dropletFell runs only after both
        // finish.
        Vector spawnActions = new Vector();
        spawnActions.addElement(new MoveAction(0.75f, droplet, target));
        spawnActions.addElement(new ScaleAction(droplet, 0.75f, endScale, startScale));
        
        Vector onscreenActions = new Vector();
        onscreenActions.addElement(new CompositeAction(spawnActions));
        onscreenActions.addElement(new CallFunctionAction(new Runnable() {
            public void run() {
                dropletFell(droplet);
            }
        }));
        
        droplet.addAction(new SequenceAction(onscreenActions));
    }
    
    public void setupWeather() {
        // Clears actions still queued on the droplet container before the weather is rebuilt.
        anthill.fallenDroplets.removeAllActions();
        // On the first start, the tint is created and faded to 0.375 over six seconds. On a
        // restart the layer still exists, and clearing this tool's actions cancels remove()'s
        // pending clip and self deletion.
        if (darkLayer == null) {
            darkLayer = new View();
            darkLayer.setInteractionEnabled(false);
            darkLayer.setBackgroundColor(new RGBAColor(0.125f, 0.125f, 0.375f, 1));
            darkLayer.setOpacity(0.0f);
            anthill.cloud_layer.addChild(darkLayer);

            darkLayer.addAction(new FadeToAction(6f, darkLayer, 0.375f)); 
        }else{
            System.out.println("Removed All Actions in Setup Weather");
            removeAllActions();
        }
            
        Point position0;	
        Point position1;
        
        
        // Clouds appear only in fast mode. Reused clouds lose their queued exit, so removeCloud no
        // longer fires for them.
        if (fast) {
            if (cloud1 == null) {
                cloud1 = new Item(cloudLeft);
                cloud1.setAnchorPoint(0.5f, 0.5f);
                position0 = cloudPosition(0);
                cloud1.setPosition(position0);
                cloud1.zPosition = Item.CLOUD_Z;
                cloud1.setOpacity(0.68f);
                anthill.addItem(cloud1);
            } else {
                position0 = cloudPosition(0);
                cloud1.removeAllActions();
            }
            // The target puts the cloud's centre half its width in from the left edge; the right
            // cloud mirrors this and moves over 8 seconds instead of 7.
            position1 = Point.makePoint(cloud1.getWidth()/2, Director.screenSize.height/2);		
            cloud1.addAction(new MoveAction(7.0f, cloud1, position0, position1 ,position1));
            if (cloud2 == null) {
                cloud2 = new Item(cloudRight);
                cloud2.setAnchorPoint(0.5f, 0.5f);
                position0 = cloudPosition(1);
                cloud2.setPosition(position0);
                cloud2.zPosition = Item.CLOUD_Z;
                cloud2.setOpacity(0.68f);
                anthill.addItem(cloud2);
            } else {
                position0 = cloudPosition(1);
                cloud2.removeAllActions();
            }
            position1 = Point.makePoint(Director.screenSize.width-cloud2.getWidth()/2, Director.screenSize.height/2);
            cloud2.addAction(new MoveAction(8.0f, cloud2, position0, position1, position1));
        }
        // The puddle starts two seconds later. The wait lives on this tool, so remove() cancels it
        // if the rain stops first.
        Vector puddle = new Vector();
        puddle.addElement(new WaitAction(2.0f));
        puddle.addElement(new CallFunctionAction(new Runnable() {
            public void run() {
                createPuddle();
            }
        }));

        addAction(new SequenceAction(puddle));
        // Cleared so a removeDarkLayer left over from an earlier remove() does not take away the
        // layer this run keeps.
        shouldRemoveLayer = false;
    }
    
    public void createPuddle() {
        System.out.println("Creating Puddle");
        // Create the 'clip rect' for the water so that only the area
        // within the inner frame is filled with water

        // A restart within the 4 seconds after a stop cancels the old clip's deletion, so it goes
        // here.
        if (clip != null)
            anthill.deleteItem(clip);
        clip = WaterClip.makeWaterClipAt(Point.makePoint(0, 0), anthill);
        clip.setOpacity(0.0f);
        clip.addAction(new FadeToAction(1, clip, 1));

        // Create a water top object for the top of the water
        waterTop = Wave.makeWaveAt(Point.makePoint(0, 0), anthill);
        waterTop.setPosition(Point.makePoint(Director.screenSize.width/2, Director.screenSize.height + waterTop.getHeight()/2));
        
        //stagger off screen
        Point waterLayerPosition = Point.makePoint(0, Director.screenSize.height + waterTop.getHeight() - 10);
        // The extra layers exist only in fast mode; they share the start point and differ in
        // offsetSpeed.
        if(fast){
            water1 = WaterLayer.makeWaterLayerAt(waterLayerPosition, anthill, false);
            water1.offsetSpeed = Point.makePoint(0.0f, -4.5f);
            water2 = WaterLayer.makeWaterLayerAt(waterLayerPosition, anthill, false);
            water2.offsetSpeed = Point.makePoint(-3, 3);
        }
        
        //put water0 below the others and all of them ~10 pixels beneath the waterTop which will be in front
        waterLayerPosition.setY(waterLayerPosition.getY() + 10);
         water0 = WaterLayer.makeWaterLayerAt(waterLayerPosition, anthill, true);
        bringChildToFront(waterTop);
        // Water rests at 74% of screen height, and all layers and the wave move the same distance
        // over 15 seconds. With screen height 1000 and wave height 60, dist is -(60 + 740 - 10) =
        // -790, so water0 rises from y 1060 to 270 and is 730 tall.
        float eqHeight = 0.74f*Director.screenSize.height;
        Point dist = Point.makePoint(0.0f, -(waterTop.getHeight() + eqHeight - 10));
        water0.height = eqHeight - 10;
        if(fast){
            water1.height = water2.height = eqHeight;
        }
        water0.addAction(new MoveAction(15, water0, Point.makePoint(water0.getXf() + dist.getXf(), water0.getYf() + dist.getYf())));
        if(fast){
            water1.addAction(new MoveAction(15, water1, Point.makePoint(water1.getXf() + dist.getXf(), water1.getYf() + dist.getYf())));
            water2.addAction(new MoveAction(15, water2, Point.makePoint(water2.getXf() + dist.getXf(), water2.getYf() + dist.getYf())));
        }
        // Removing the wave once it has risen ends the offset in offsetPointForWater, so from then
        // on the plain curve decides what is under water.
        Vector waterToplist = new Vector();
        waterToplist.addElement(new MoveAction(15, waterTop, Point.makePoint(waterTop.getXf() + dist.getXf(), waterTop.getYf() + dist.getYf())));
        waterToplist.addElement(new CallFunctionAction(new Runnable() {
            public void run() {
                removeWaterTop();
            }
        }));
        waterTop.addAction(new SequenceAction(waterToplist));
    }
    
    public void removeWaterTop() {
        // remove() clears the wave's actions first, so this callback does not run after a stop.
        waterTop.remove();
        waterTop = null;
    }
    
    //***  Updating Methods ***
    
    protected boolean needsUpdates() {
        return true;
    }
    /**
     * One droplet is made per update in fast mode, otherwise one every third update.
     */
    public void update(float t) {
        super.update(t);

        if (firstTick) {
            System.out.println("First Tick");
            firstTick = false;
            setupWeather();
        }

        if (fast) {
            makeDroplet();
        } else {					
            dropDelay++;

            if (dropDelay > 2) {
                dropDelay = 0;
                makeDroplet();
            }	
        }
    }
    
    //***  Exit Methods ***
    
    public void remove() {
        System.out.println("Remove");

        // Clearing this tool's actions cancels a puddle not yet started and any flash in progress.
        removeAllActions();
        // The tint fades out over six seconds; removeDarkLayer then drops it unless a restart has
        // cleared shouldRemoveLayer meanwhile.
        darkLayer.removeAllActions();
        Vector darkLayerAnim = new Vector();
        darkLayerAnim.addElement(new FadeToAction(6.0f, darkLayer, 0.0f));
        darkLayerAnim.addElement(new CallFunctionAction(new Runnable() {
            public void run() {
                removeDarkLayer();
            }
        }));
        darkLayer.addAction(new SequenceAction(darkLayerAnim));
        // The clouds slide back off screen, the left one over 4 seconds and the right over 3, and
        // are then detached.
        if (fast) {
            Point position0 = cloudPosition(0);
            Point position1 = cloudPosition(1);
            Vector actions = new Vector();
            actions.addElement(new MoveAction(4.0f, cloud1, position0));
            actions.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    removeCloud(cloud1);
                }
            }));

            cloud1.addAction(new SequenceAction(actions));
            Vector actions1 = new Vector();
            actions1.addElement(new MoveAction(3.0f, cloud2, position1));
            actions1.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    removeCloud(cloud2);
                }
            }));

            cloud2.addAction(new SequenceAction(actions1));
        }	
        if (water0 != null) {
            // This and the blocks below capture the layer in a final local so the delayed delete
            // hits the layer that faded. The field is nulled only if a restart has not put a new
            // layer there.
            final WaterLayer waterDel0 = water0;
            water0.removeAllActions();
            Vector vector0 = new Vector();
            vector0.addElement(new FadeToAction(4, water0, 0));
            vector0.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    anthill.deleteItem(waterDel0);
                    if (water0 == waterDel0)
                        water0 = null;
                }
            }));
            water0.addAction(new SequenceAction(vector0));
        }

        if (water1 != null) {
            final WaterLayer waterDel1 = water1;
            water1.removeAllActions();
            Vector vector1 = new Vector();
            vector1.addElement(new FadeToAction(4, water1, 0));
            vector1.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    anthill.deleteItem(waterDel1);
                    if (water1 == waterDel1)
                        water1 = null;
                }
            }));
            water1.addAction(new SequenceAction(vector1));
        }
        if (water2 != null) {
            final WaterLayer waterDel2 = water2;
            water2.removeAllActions();
            Vector vector2 = new Vector();
            vector2.addElement(new FadeToAction(4, water2, 0));
            vector2.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    anthill.deleteItem(waterDel2);
                    if (water2 == waterDel2)
                        water2 = null;
                }
            }));
            water2.addAction(new SequenceAction(vector2));
        }
        // The wave fades over 4 seconds, and its last child, the foam sprite when nothing else was
        // added, fades separately over 3.
        if (waterTop != null) {
            final Wave waterTopDel = waterTop;
            waterTop.removeAllActions();
            Vector vector = new Vector();
            vector.addElement(new FadeToAction(4, waterTop, 0));
            vector.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    anthill.deleteItem(waterTopDel);
                    if (waterTop == waterTopDel)
                        waterTop = null;
                }
            }));
            waterTop.addAction(new SequenceAction(vector));
            ((Sprite)(waterTop.getChildrenNodes().lastElement())).addAction(new FadeToAction(3,((Sprite)(waterTop.getChildrenNodes().lastElement())), 0));
        }
        
        // After four seconds, the clip current at that moment is deleted, but only if a clip
        // existed when this was queued, and then this tool is deleted. A restart that reaches
        // setupWeather's removeAllActions cancels both.
        shouldRemoveLayer = true;
        Vector vector = new Vector();
        vector.addElement(new WaitAction(4.0f));
        if (clip != null)
            vector.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    anthill.deleteItem(clip);
                    clip = null;
                }
            }));
        vector.addElement(new CallFunctionAction(new Runnable() {
            public void run() {
                anthill.deleteItem(singleton);
            }
        }));

        singleton.addAction(new SequenceAction(vector));
       
        // Marks the tool stopped, so startForHill re-enables it and further stop() calls are
        // ignored.
        enabled = false;
    }
    
    /**
     * Any sprite other than cloud1 clears the cloud2 field.
     */
    public void removeCloud(Sprite cloud){
        cloud.getParentNode().removeChild(cloud);
        if(cloud == cloud1){
            cloud1 = null;
        }else{
            cloud2 = null;
        }
    }
    
    public void removeDarkLayer(){
        if(shouldRemoveLayer){
            anthill.cloud_layer.removeChild(darkLayer);
            darkLayer = null;
        }
    }
    
    /**
     * A laser under the drop turns it to smoke with a fizzle sound and ends the handling.
     * Otherwise the drop shrinks hills, hurts ants, and then vanishes in water or splashes.
     */
    public void dropletFell(AtlasSprite droplet){
        Point pos = droplet.getPosition();
        
        for(int i=0; i<anthill.lasers.size(); i++){
            Laser laser = (Laser)anthill.lasers.elementAt(i);
            if(laser.isTouching(pos)){
                //destroy droplet and add smoke
                removeDroplet(droplet);
                Smoke.makeSmokeAt(pos, anthill);
                anthill.playSound(Anthill.AnthillSoundFizzle);
                return;
            }
        }
        
        // Every ant hole with size above zero whose rect holds the landing point shrinks by 0.25
        // and restarts, so several can be hit.
        Vector hills = anthill.hills;
        
        for (int i=0; i<hills.size(); i++) {
            AntHole hole = (AntHole)hills.elementAt(i);
            Rect hillRect = hole.hillRect();
            if (hole.size > 0 && hillRect.contains(pos)) {
                hole.shrinkAndRestart(0.25f);
            }
        }
            
        // A zero-size rect at the drop, grown by 5 on each side, is the splash area.
        Rect waterDropRect = Rect.makeRect(pos.getX(), pos.getY(), 0, 0);
        waterDropRect.inset(Insets.makeInsets(-5,-5,-5,-5));
        
        // Each live ant touching the splash loses 5 HP and runs from the drop. It drowns only if
        // this hit leaves HP below zero: 4 HP becomes -1 and drowns, while 5 HP stops at 0.
        for (int i=0;i<anthill.ants.size(); i++) {
            Ant ant = (Ant)anthill.ants.elementAt(i);
            boolean drewndrop = false;
            if ((ant.state() < AntAction.Dead) && ant.getRect().doesIntersect(waterDropRect)) {
                ant.setHP(ant.hp() - 5);
                drewndrop = true;
                ant.runFrom(pos, 15);
            }
            
            if ((ant.hp() < 0) && drewndrop) {
                ant.drown();
            }
        }
        
        // In water the drop just disappears. On land it tints black over 0.125 seconds while, over
        // 1.5 seconds, it doubles in scale, shifts by half its size and fades, and then it is
        // removed.
        if(isPointUnderwater(pos)){
            removeDroplet(droplet);
        }else{
            droplet.addAction(new ColorAction(droplet, 0.125f, new RGBAColor(0,0,0,1)));
            Vector dissipateActions = new Vector();
            Vector compositeActions = new Vector();
            compositeActions.addElement(new ScaleAction(droplet, 1.5f, droplet.getScaleX(), 2*droplet.getScaleX()));
            compositeActions.addElement(new MoveAction(1.5f, droplet, Point.makePoint(droplet.getXf() - droplet.getWidth()/2f, droplet.getYf() - droplet.getHeight()/2f)).setIntegerPointsOnly(false));
            compositeActions.addElement(new FadeToAction(1.5f, droplet, 0.0f));
            dissipateActions.addElement(new CompositeAction(compositeActions));
            dissipateActions.addElement(new CallFunctionAction(new Runnable() {
                public void run() {
                    removeDroplet(droplet);
                }
            }));
            droplet.addAction(new SequenceAction(dissipateActions));
        }
    }
    
    public void removeDroplet(AtlasSprite droplet){
        anthill.fallenDroplets.removeChild(droplet);
    }
    
	/**
	 * A border image pinned with its top-left at (0, 0) whatever position is passed, drawn at the
	 * puddle clip depth.
	 */
	private static class WaterClip extends Item {
		// The inner-border image for the water part
		private static final String waterClip = "watercrop4.png";

		public WaterClip(Point position_or_null, Anthill theAnthill) {
			super(position_or_null, theAnthill);
			setImageName(waterClip);
			setAnchorPoint(0, 0);
			setPosition(0, 0);
			zPosition = Item.PUDDLE_CLIP_Z;
		}

		public static WaterClip makeWaterClipAt(Point where, Anthill anthill) {
			WaterClip newClip = new WaterClip(where, anthill);
			newClip.enabled = true;
			anthill.addItem(newClip);
			return newClip;
		}

		public static void doPreloadImages() {
			if (!AnthillApp.getAnthillApp().demoMode) {
			}
		}
	}

	/**
	 * The water surface image with a foam sprite child. In fast mode the foam loops through four
	 * frames; otherwise it shows only the first.
	 */
	private static class Wave extends Item {
		// The water top image
		private static final String waterTopImg = "water_top.png";

		// The foam animation for the top of the water
		private static final String waveAnim[] = { "foam1.png", "foam2.png", "foam3.png", "foam4.png" };

		public Wave(Point where, Anthill anthill) {
			super(where, anthill);
			setImageName(waterTopImg);
			zPosition = Item.PUDDLE_Z;
			Sprite waveFro = new Sprite();
			if (fast) {
				waveFro.addAction(new RepeatForeverAction(AntUtil.makeAnimation(waveFro, 0.25f, waveAnim)));
			} else {
				waveFro.setImageName(waveAnim[0]);
			}
			this.addChild(waveFro);
		}

		public static Wave makeWaveAt(Point where, Anthill anthill) {
			Wave newWave = new Wave(where, anthill);
			newWave.enabled = true;
			anthill.addItem(newWave);
			return newWave;
		}

		public static void doPreloadImages() {
			if (!AnthillApp.getAnthillApp().demoMode) {
			}
		}
	}
}
