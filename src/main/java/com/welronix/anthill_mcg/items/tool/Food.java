/*
 * Food that ants treat as a destination, either a strawberry or a watermelon, whose picture steps
 * through its frame array as it is eaten. setFoodType sets a static type that is copied into each
 * instance when it is built, so a change only affects food made later. letGo runs two action
 * sequences side by side, impact sounds and a bounce. A watermelon then calls squashNearby, while
 * a strawberry tips a quarter turn. shake scales the food and then removes it.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteRotationAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.util.Point;

import java.util.Vector;

public class Food extends Rock {
	
	public static final int AnthillFoodStrawberry = 0;
	public static final int AnthillFoodWatermelon = 1;
	
	private static final String[] strawberryArray = new String[] {
		"straw1.png",
		"straw2.png",
		"straw3.png",
		"straw4.png",
		"straw5.png",
		"straw6.png",
	};
	
	private static final String[] watermelonArray = new String[] {
		"watermelon1.png",
		"watermelon2.png",
		"watermelon3.png",
		"watermelon4.png",
		"watermelon5.png",
		"watermelon6.png",
		"watermelon7.png"
	};
	
	public static final int FOOD_HP = 42;
	
	private static int foodType = AnthillFoodStrawberry;
	private int HP;
	private String foodArray[];
	
	private int type;

	public static Food makeFoodAt(Point point, Anthill anthill) {
		Food f = new Food(point, anthill);
		f.enabled = true;
		anthill.addItem(f);
		
		return f; 
	}
	
	public Food (Point point, Anthill anthill) {
		type = foodType;
		if (type == AnthillFoodStrawberry)
			setImageName(strawberryArray[0]);
		else setImageName(watermelonArray[0]);
		setAnchorPoint(0.5f,0.5f);
		setPosition(point);
		this.anthill = anthill;
		atRest = false;
		HP = FOOD_HP;
		dy = 0;
		if (type == AnthillFoodStrawberry)
			foodArray = strawberryArray;
		else foodArray = watermelonArray;
		// The destination broadcast happens inside the constructor, so it comes before makeFoodAt
		// enables and adds the item.
		anthill.broadcastNewDestination(this);
		sizeToFit();
		zPosition = FOOD_Z;
	}
	
	public static void doPreloadImages() {
	}
	
	public static void setFoodType(int type) {
		foodType = type;
	}
	
	public static int foodType() {
		return foodType;
	}

	public int type() {
		return type;
	}
	
	@Override
	public void initSettings() {
	}
	
	@Override
	public boolean isDestination() {
		return true;
	}
	
	@Override
	public Rock letGo() {
		Vector actions = new Vector();
		Point pos;
		actions.addElement(new WaitAction(1.0f/4.0f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				hitGround();
			}}));
		actions.addElement(new WaitAction(7.0f/20.0f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				hitGround();
			}}));
		addAction(new SequenceAction(actions));
		
		actions = new Vector();
		// The offsets accumulate on cachedPosition itself, giving y targets of +15, +20, +10, then
		// +30. The moves take 0.2475, 0.1275, 0.1275 and 0.2475, about 0.75 in all, while the two
		// impact sounds fire at 0.25 and 0.6.
		pos = this.cachedPosition;
		pos.offset(0, 15);
		actions.addElement(new MoveAction(0.2475f, this, pos));
		pos.offset(0, 5);
		actions.addElement(new MoveAction(0.1275f, this, pos));
		pos.offset(0, -10);
		actions.addElement(new MoveAction(0.1275f, this, pos));
		pos.offset(0, 20);
		actions.addElement(new MoveAction(0.2475f, this, pos));
		
		addAction(new SequenceAction(actions));
		atRest = true;
		if (type == AnthillFoodWatermelon)
			squashNearby();
		else addAction(new SpriteRotationAction(0.5f, this, (float)Math.PI/2, null));
		return this;
	}
	
	public void hitGround() {
		anthill.playSound(Anthill.AnthillSoundSoftImpact);
	}
	
	@Override
	public void shake() {
		atRest = false;
		Vector actions = new Vector();
		actions.addElement(new ScaleAction(this, 0.5f, this.getScaleX(), 1.0f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				remove();
			}
			}
		));
		addAction(new SequenceAction(actions));
	}
	
	public void eat() {
		--HP;
		if (HP == 0) {
			remove();
		} else
		{
			int divBy;
			if (type == AnthillFoodStrawberry)
				divBy = 7;
			else divBy = 6;
			// The frame index is the bites taken divided by divBy, and the image and eating sound
			// change only when that quotient steps up. For a strawberry with HP falling from 36 to
			// 35, the old index is (42-36)/7 = 0 and the new is 7/7 = 1. At HP 1 the index peaks
			// at 41/7 = 5 for six strawberry frames and 41/6 = 6 for seven watermelon frames, so
			// FOOD_HP and the divisors must stay matched to the arrays.
			int oldIdx = (FOOD_HP - (HP + 1))/divBy;
			int imgIdx = (FOOD_HP - HP)/divBy;
			if (oldIdx != imgIdx) {
				setImageName(foodArray[imgIdx]);
				anthill.playSound(Anthill.AnthillSoundEating);
			}
		}
	}
}
