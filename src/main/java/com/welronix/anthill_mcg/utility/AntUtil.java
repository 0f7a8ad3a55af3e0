package com.welronix.anthill_mcg.utility;

import com.welronix.ui.Director;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.util.Vector;

public class AntUtil
{
	/**
	 * Random point just outside one screen edge, pushed out by half the ant's width or height.
	 */
	public static Point rndOffscreenPoint(float antWidth, float antHeight)
	{
		Size screenSize = Director.screenSize;
		
		// side true picks the left or right edge with a random y; false picks the top or bottom
		// edge with a random x.
		boolean side = Util.rndBool();
		boolean which = Util.rndBool();
		float pos = Util.frnd(0,side ? screenSize.getHeightf() : screenSize.getWidthf());
			
		float x = pos;
		float y = pos;
		
		if(side) // X normal
		{
			x = which ? -antWidth/2.0f : (screenSize.getWidthf() + antWidth/2.0f);
		}
		else
		{
			y = which ? -antHeight/2.0f : (screenSize.getHeightf() + antHeight/2.0f);
		}
		
		return Point.makePoint(x, y);
	}
	
	/**
	 * 
	 * Given a point on screen, return the nearest point offscreen.
	 * 
	 * @param onscreen The X,Y coordinate of the sprites current position
	 * @return The nearest point off screen.
	 */
	public static Point nearestOffscreenPoint(Point onscreen, float antWidth, float antHeight)
	{
		// Get the point the sprite is relative to the screen.
		float x = onscreen.getXf();
		float y = onscreen.getYf();
		
		Size screenSize = Director.screenSize;
		
		// Are we on the left half of the screen?
		boolean left = x < screenSize.getWidthf()/2.0f;
		// Are we on the top half of the screen?
		boolean top = y < screenSize.getHeightf()/2.0f;
		
		// Distances to the nearest horizontal and vertical screen edges
		float dx = (left ? x : screenSize.getWidthf() -x);
		float dy = (top ? y : screenSize.getHeightf() - y);
		
		Point p;
		
		// Is the nearest edge left/right or top/bottom?
		if (dx < dy) // Left Right Region
		{
			// A tie between dx and dy falls to the top/bottom branch.
			x = (left) ? -antWidth/2.0f : screenSize.getWidthf() + antWidth/2.0f;
			p = Point.makePoint(x, y);
		}
		else // Top bottom region
		{
			y = (top) ? -antHeight/2.0f : (screenSize.getHeightf() + antHeight/2.0f);
			p = Point.makePoint(x, y);
		}

		return p;
	}
	
	/**
	 * Extends the line from center through point to the display border. With center (100,100),
	 * point (150,125) and a 200x200 display: slope is 0.5 and the intercept is 50, giving (200,
	 * 150).
	 */
	public static Point radialOffscreenPointForPoint(Point point,
			Point center, Size displaySize)
	{
		float slope = (center.getYf() - point.getYf()) / (center.getXf() - point.getXf());
		float yIntercept = center.getYf() - (slope * center.getXf());
		float x = point.getXf();
		float y = point.getYf();
		if (x > center.getXf()) {
			x = displaySize.getWidthf();
			y = yIntercept + (displaySize.getWidthf() * slope);
		} else if (x < center.getXf()) {
			x = 0;
			y = yIntercept;
		} else {
			// The line is vertical here, so the slope is not used.
			x = center.getXf();
			if (y < center.getYf())
				y = 0;
			else
				y = displaySize.getHeightf();
		}
		if (y < 0 || y > displaySize.getHeightf()) {
			y = (y < 0 ? 0 : displaySize.getHeightf());
			// The line leaves through the top or bottom first, so x is recomputed where it crosses
			// that border.
			x = (y - yIntercept) / slope;
		}
		return Point.makePoint(x, y);
	}

	public static Point rndOnscreenPoint(int inset)
	{
		Size screen = Director.screenSize;
		
		float x = Util.frnd(inset,screen.getWidthf()-inset);
		float y = Util.frnd(inset,screen.getHeightf()-inset);
		
		return Point.makePoint(x, y);
	}
	
	/**
	 * Frame names go into the animation in the order given.
	 */
	public static SpriteAnimation makeAnimation(Sprite sprite, float delay, String[] frames)
	{
		Vector vframes = new Vector();
		for(int i=0;i<frames.length;i++)
		{
			vframes.addElement(frames[i]);
		}
		
		return new SpriteAnimation(delay, sprite, vframes);
	}
}
