/*
 * Draws a leaf that presses down when ants, water or heavy items sit on it and springs back when
 * they leave. Each leaf is a shadow sprite under a leaf sprite, with an image picked by a static
 * counter shared by all leaves. Every frame, update counts items inside a fixed inset rectangle,
 * and the down flag makes stepOn and stepOff run only on a change. Pressing moves the leaf to the
 * low layer; release returns it to its starting layer with a three-step bounce.
 */
package com.welronix.anthill_mcg.items.nontool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.ui.View;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

public class Leaf extends Item
{
	public static final int MAX_LEAVES = 7;
	/**
	 * Counts every leaf built in the process; it picks the image number and makes the first three
	 * leaves low and the rest high.
	 */
	private static int leafCount = 0;
	private static final String leafImg = "leaf%i.png";
	private static final Point downPos = Point.makePoint(0,10);
	/**
	 * Bounce path the leaf sprite follows on release, ending at its resting offset (0,0).
	 */
	private static final Point[] leafUp = {Point.makePoint(0,4),Point.makePoint(0,-4),Point.makePoint(0,0)};
	private static final String shadowImg = "leaf%i_shadow.png";
	private static final Point shadowDownPos = Point.makePoint(2,-10);
	/**
	 * Bounce path for the shadow; the last entry is also its starting position, so release returns
	 * it to where it began.
	 */
	private static final Point[] shadowUp = {Point.makePoint(7,13),Point.makePoint(3,7),Point.makePoint(5,10)};
	private Sprite shadowLayer, leafLayer;
	/**
	 * Length of each bounce step in seconds, derived from the leaf image area.
	 */
	private float time;
	/**
	 * Computed once in the constructor and shrunk by insets, so an item must be well inside the
	 * leaf to count.
	 */
	private Rect leafRect;
	private int originalZ;
	private boolean down;
	
	public static Leaf makeLeafAt(Point location, Anthill anthill) {
		Leaf newLeaf = new Leaf(location, anthill);
		newLeaf.enabled = true;
		anthill.addItem(newLeaf);
		return newLeaf;
	}
	
	public Leaf( Point point, Anthill anthillIn ){
		super(point, anthillIn);
		// Images cycle 1..MAX_LEAVES: with leafCount 9, 9 % 7 + 1 = 3 gives "leaf3_shadow.png"
		// and, below, "leaf3.png".
		String imgName = StringUtil.replace(shadowImg, "%i", String.valueOf((leafCount % MAX_LEAVES) + 1));
		shadowLayer = new Sprite(imgName);
		// Draws the shadow at about half opacity.
		shadowLayer.setOpacity(0.5019608f);
		shadowLayer.setPosition(shadowUp[2]);
		
		// Index 0 puts the shadow under the leaf, which goes in at index 1.
		insertChild(shadowLayer,0);
		
		imgName = StringUtil.replace(leafImg, "%i", String.valueOf((leafCount % MAX_LEAVES) + 1));
		leafLayer = new Sprite(imgName);
		insertChild(leafLayer,1);
		
		// bigger leaves take longer to spring back
		Size leafSize = leafLayer.getSize();
		// Example: a 100×80 image gives 8000 / 20000 = 0.4 s per bounce step.
		time = leafSize.getWidthf() * leafSize.getHeightf() / 20000.0f;
		// Must run before getRect, so leafRect covers both child layers.
		sizeToFit();
		
		leafRect = getRect();
		leafRect.inset(Insets.makeInsets(10,20,10,20));
		
		// Tested before the increment, so leaves 0, 1 and 2 are low and later ones high.
		if( leafCount > 2 )
			zPosition = Item.HIGH_LEAVES_Z;
		else
			zPosition = Item.LOW_LEAVES_Z;
		// Kept so stepOff can restore the layer that stepOn overwrites.
		originalZ = zPosition;
		++leafCount;
		down = false;
	}

	@Override
	public void sizeToFit() {
		// Unions the child rectangles, starting from an empty rectangle at the origin so the
		// origin is always included.
		int i, size = getChildrenNodes().size();
		Rect sizeRect = new Rect.Int(0,0,0,0);
		View v;
		Vector children = getChildrenNodes();
		for(i=0; i<size; i++) {
			v = (View)children.elementAt(i);
			sizeRect.union(v.getRect());
		}
		
		// Example: children spanning x -5..55 give x -5 and width 60, which becomes 55, the
		// distance from the origin to the right edge.
		if( sizeRect.getX() < 0 )
			sizeRect.setWidth(sizeRect.getWidth() + sizeRect.getX());
		if( sizeRect.getY() < 0 )
			sizeRect.setHeight(sizeRect.getHeight() + sizeRect.getY());
		setSize(sizeRect.getWidth(),sizeRect.getHeight());
	}
	
	@Override
	protected boolean needsUpdates() {
		// Returns true so update runs every frame and the leaf keeps checking what sits on it.
		return true;
	}
	
	public static void doPreloadImages() {
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);
		// count items on the leaf by type mask; the heavy ones press it down quickly
		int tmpCount = 0;
		// Ants count only while the leaf sits below HIGH_LEAVES_Z.
		if(zPosition < Item.HIGH_LEAVES_Z)
			tmpCount = anthill.getItemCount(Anthill.AnthillItemAnt, leafRect);
		tmpCount += anthill.getItemCount(Anthill.AnthillItemWater, leafRect);
		// Items matching this mask count toward pressing the leaf and also make it press in 0.125
		// s instead of 1 s.
		int heavyCount = anthill.getItemCount(38, leafRect);
		tmpCount += heavyCount;
		// The down flag lets actions start only when the state changes, not every frame.
		if(tmpCount == 0 ) {
			if( down )
				stepOff();
		}
		else
			if( !down )
				stepOn(heavyCount != 0);
	}
	
	public void stepOn(boolean fast) {
		// The parameter hides the inherited fast field; the leaf squashes to 1.0×0.9 from the
		// node's current scale.
		addAction(new ScaleAction(leafLayer,(fast ? 0.125f : 1.0f),new float[][]{{getScaleX(),getScaleY()},{1.0f,0.9f}}));
		addAction(new MoveAction((fast ? 0.125f : 1.0f),leafLayer,downPos));
		down = true;
		// A pressed high leaf drops to the low layer, where update also counts ants, so ants keep
		// it down until everything leaves.
		zPosition = Item.LOW_LEAVES_Z;
		anthill.moveToLayer(this);
		addAction(new MoveAction((fast ? 0.125f : 1.0f),shadowLayer,shadowDownPos));
	}
	
	public void stepOff() {
		down = false;
		// The scale-back below lasts 3 × time, the same as the three bounce steps.
		zPosition = originalZ;
		anthill.moveToLayer(this);
		Vector actions = new Vector();
		actions.addElement(new MoveAction(time,leafLayer,leafUp[0]));
		actions.addElement(new MoveAction(time,leafLayer,leafUp[1]));
		actions.addElement(new MoveAction(time,leafLayer,leafUp[2]));
		addAction(new SequenceAction(actions));
		addAction(new ScaleAction(leafLayer,time * 3,new float[][]{{leafLayer.getScaleX(),leafLayer.getScaleY()},{1.0f,1.0f}}));
		actions = new Vector();
		actions.addElement(new MoveAction(time,shadowLayer,shadowUp[0]));
		actions.addElement(new MoveAction(time,shadowLayer,shadowUp[1]));
		actions.addElement(new MoveAction(time,shadowLayer,shadowUp[2]));
		addAction(new SequenceAction(actions));
	}
}
