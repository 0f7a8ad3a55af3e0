/*
 * Manages one shared magnifying-glass item on an anthill: makeSunlightAt builds it on the first
 * call, and on later calls moves, re-adds and enables the same instance. While the glass is
 * placed, update cycles a smoke sprite through its frames when fast is set, moveToPoint burns the
 * anthill at a point offset by the glass height, and remove calls burn at the zero point before
 * the item is removed.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class Sunlight extends Item{
	
	public static Sunlight singleton = null;

	/** A new launch builds a new glass for its own anthill. */
	public static void initStatics() {
		singleton = null;
	}
	private final static String glassImg = "magnifying_glass.png";


	public static Sunlight makeSunlightAt(Point p, Anthill h){
		if (singleton == null){
			singleton = new Sunlight(p, h);
			singleton.enabled = true;
			h.addItem(singleton);
		}else{
			singleton.setPosition(p);
			h.addItem(singleton);
			singleton.enable();
		}
		// Runs on every call, for a new or a reused glass.
		Achievements.magnifyingGlassOn();		
		return singleton;
	}
	
	private static final String[] smokeImages = new String[]{"smoke1.png","smoke2.png","smoke3.png","smoke4.png","smoke5.png","smoke6.png","smoke7.png","smoke8.png","smoke9.png"};
	public static void doPreloadImages(){
	}
	
	int numFrames = smokeImages.length;
	private int tick;
	private Sprite smokeLayer;
	
	public Sunlight(Point p, Anthill h){
		super(p,h);
		setAnchorPoint(0,0);
		setImageName(glassImg);
		sizeToFit();
		zPosition = Item.FLAME_Z;
		tick = 0;
		// Starts on the first frame when animated; otherwise the fourth frame stays fixed.
		if (fast){
			smokeLayer = new Sprite(smokeImages[0]);	
		}else{
			smokeLayer = new Sprite(smokeImages[3]);
		}
		smokeLayer.setAnchorPoint(.5f, .5f);
		smokeLayer.setPosition(Point.makePoint(0, getHeight()));
		addChild(smokeLayer);
		
	}
		

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (fast){
			// Each smoke frame is shown for three ticks
			tick = (tick+1)%(numFrames*3);
			int idx = (tick/3);
			smokeLayer.setImageName(smokeImages[idx]);		
		}
	}

	public void moveToPoint(Point p){
		setPosition(p);
		// Same height offset as the smoke layer's position.
		anthill.burn(Point.makePoint(p.getX(), p.getY()+getHeight()));
	}
	
	@Override
	public void remove() {
		anthill.burn(Point.POINT_ZERO);
		super.remove();
	}

}
