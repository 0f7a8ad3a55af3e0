/*
 * A laser beam drawn as a quad running across the screen through its two points. calculateLine
 * extends the segment to the screen edges and builds four vertices, which doRender fills and
 * outlines with a glow. Until activate is called, moveToPoint re-aims the beam; after that the
 * line is fixed. Each update drains power, advances the glow and drifts the beam by perTickOffset.
 * die slides the end bulbs outward and then removes the node.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Laser extends Item {

	public static final int MAX_POWER = 1000;
	public static final int LASER_WIDTH = 10;
	public static final float LINE_WIDTH = (float)LASER_WIDTH/2;
	private static final ByteBuffer indexBuffer;
	private boolean active;
	static {
		// The strip draws vertices 0,1,2,3 zigzagging across the quad, so the line loop uses
		// 0,1,3,2 to walk its perimeter instead.
		indexBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
		indexBuffer.put((byte)0);
		indexBuffer.put((byte)1);
		indexBuffer.put((byte)3);
		indexBuffer.put((byte)2);
		((Buffer) indexBuffer).rewind();
	}
	private float glowPhase;
	private Point.Float [] line;
	private Size pathOffset = new Size.Float(0,0);
	public Size perTickOffset = new Size.Float(0,0);
	ByteBuffer byteBuf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
	private FloatBuffer vertexBuffer = byteBuf.asFloatBuffer();
	private float[] vertices;
	public Laser(Point point, Anthill anthill) {
		super(point, anthill);
		line = new Point.Float[2];
		vertices = new float[8];
		setAnchorPoint(0.0f, 0.0f);
		setPosition(Point.makePoint(0, 0));
		zPosition = Item.LASER_Z;
		end = Point.clone(point);
		start = Point.clone(point);
		start.setY(end.getYf());
		power = MAX_POWER;
		calculateLine();
	}

	/**
	 * Returns the point at x on y = yInt + s*x, kept within the screen height. If y falls outside
	 * [0, maxY], it is clamped and x is solved back: with s 2, yInt -100 and x 0, y is -100,
	 * clamped to 0, giving x 50. A NaN y returns a NaN x with y 0 when x is 0, or maxY otherwise,
	 * so the caller uses its own endpoint's x.
	 */
	public float[] getYForX(float x, float yInt, float s) {
		float maxY = Director.screenSize.height;
		float y = yInt + s * x;
		if (!(y >= 0 && y <= maxY) || Float.isNaN(y)) { // y > maxY || y < 0 || Float.isNaN(y) -> x is bad
			if (y < 0) y = 0;
			else if (y > maxY) y = maxY;
			else {
				if (x == 0)
					y = 0;
				else y = maxY;
				return new float[] {Float.NaN, y};
			}
			x = (y - yInt)/s;
		}
		return new float[] {x, y};
	}
	public void calculateLine() {
		Point a, b;
		if (end.getXf() < start.getXf()) {
			a = end;
			b = start;
		} else {
			a = start;
			b = end;
		}
		float s = (b.getYf() - a.getYf())/(b.getXf() - a.getXf());
		// Identical points give 0/0, which becomes an infinite slope like a vertical pair.
		// getYForX then takes its NaN path, so the beam runs from the left point's x at y 0 to the
		// right point's x at maxY.
		if (Float.isNaN(s)) {
			if (end.getXf() > start.getXf()) s = Float.POSITIVE_INFINITY;
			else s = Float.NEGATIVE_INFINITY;
		}
		float yInt = (a.getYf() - s * a.getXf());
		float[] val = getYForX(0, yInt, s);
		float x = val[0], y = val[1];
		if (Float.isNaN(x))
			x = a.getXf();
		if (line[0] == null) line[0] = new Point.Float(0,0);
		line[0].setX(x);
		line[0].setY(y);

		x = Director.screenSize.width;
		val = getYForX(x, yInt, s);

		x = val[0]; y = val[1];
		if (Float.isNaN(x)) 
			x = b.getXf();

		if (line[1] == null) line[1] = new Point.Float(0,0);
		line[1].setX(x);
		line[1].setY(y);

		float x1 = line[0].x;
		float x2 = line[1].x;
		float y1 = line[0].y;
		float y2 = line[1].y;
		x = x1 - x2;
		y = y1 - y2;
		// The unit direction points from the second end to the first. Each end is then pushed
		// LINE_WIDTH along both perpendiculars, giving a quad LASER_WIDTH wide. For a horizontal
		// line at y 100 spanning 0 to 480, the direction is (-1,0) and the vertices are (0,95),
		// (0,105), (480,95), (480,105).
		float recip = 1.0f/(float)Math.sqrt((x*x) + (y*y));
		x *= recip;
		y *= recip;

		vertices[0] = x1 - LINE_WIDTH*y;
		vertices[1] = y1 + LINE_WIDTH*x;
		vertices[2] = x1 + LINE_WIDTH*y;
		vertices[3] = y1 - LINE_WIDTH*x;
		vertices[4] = x2 - LINE_WIDTH*y;
		vertices[5] = y2 + LINE_WIDTH*x;
		vertices[6] = x2 + LINE_WIDTH*y;
		vertices[7] = y2 - LINE_WIDTH*x;
		// Rewinding after the put makes GL read from the first float and lets the next call
		// overwrite from the start.
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).rewind();
	}

	public static Laser makeLaserAt(Point loc, Anthill anthill) {
		Laser l = new Laser(loc, anthill);
		l.enabled = true;
		anthill.addItem(l);
		return l;
	}

	@Override
	public void doRender (GL10 gl) {
		float g;
		if (active)
			g = power/(float)MAX_POWER;
		else g = 0.25f;
		gl.glColor4f(g, 0, 0, g);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// The outline brightness swings with sin between 0.5 and 1.0 times g. At 0.25 of glowPhase
		// per update, a full cycle takes about 25 updates.
		gl.glColor4f(g * ((float)Math.sin(glowPhase)/4 + 3f/4), 0, 0, g);
		gl.glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		gl.glColor4f(1,1,1,1);
	}

	public void moveToPoint (Point p) {
		if (active) return;
		end.set(p);
		calculateLine();
	}

	public boolean isTouching(Point p) {
		// p is shifted in place by the accumulated drift so it is compared in the line's own
		// frame. The perpendicular distance to the infinite line is then tested against
		// 2*LINE_WIDTH. For a horizontal line at y 100 and the point (200,108), the residual is
		// (0,8), and 64 < 100, so it is touching.
		p.offset(-pathOffset.getWidth(), -pathOffset.getHeight());
		float x1 = line[0].x;
		float x2 = line[1].x;
		float y1 = line[0].y;
		float y2 = line[1].y;
		x2 = x2 - x1;
		y2 = y2 - y1;
		float recip = 1.0f/(float)Math.sqrt((x2*x2) + (y2*y2));
		x2 *= recip;
		y2 *= recip;

		float x = p.getXf();
		float y = p.getY();
		x = x - x1;
		y = y - y1;
		float a = (x*x2 + y*y2);
		x -= a * x2;
		y -= a * y2;
		return (x*x + y*y) < LINE_WIDTH*LINE_WIDTH*4;
	}

	public void moveIn(Size offset) {
		float x = getXf() + offset.getWidthf();
		float y = getYf() + offset.getHeightf();
		setPosition(x, y);
		pathOffset.setWidth(pathOffset.getWidthf() + offset.getWidthf());
		pathOffset.setHeight(pathOffset.getHeightf() + offset.getHeightf());
	}

	public void activate() {
		active = true;
		anthill.playSound(Anthill.AnthillSoundLaserStart);

		Sprite s = new Sprite("laser_bulb.png");
		s.setAnchorPoint(0.5f,0.5f);
		s.setPosition(line[0]);
		float rad = (float)(((2 * Math.PI) - MathUtilities.atan2(line[0].getYf() - line[1].getYf(), line[0].getXf() - line[1].getXf())));
		s.setRotation(-rad);
		addChild(s);

		s = new Sprite("laser_bulb.png");
		s.setAnchorPoint(0.5f,0.5f);
		s.setPosition(line[1]);
		s.setRotation(-rad + (float)Math.PI);
		addChild(s);
	}

	public void die() {
		for (int i = 0; i < getChildrenNodes().size(); ++i) {
			Sprite s = (Sprite)getChildrenNodes().elementAt(i);
			// Each bulb moves 50 along the direction given by its rotation. The move takes 1/4,
			// the same time the wait below lasts before remove().
			float rad = (-s.getRotation());
			float dx = 50 * (float)Math.cos(rad);
			float dy = -50 * (float)Math.sin(rad);
			s.addAction(new MoveAction(1.0f/4.0f, s, Point.makePoint(dx, dy), true));
		}
		Vector actions = new Vector();
		actions.addElement(new WaitAction(1.0f/4.0f));
		actions.addElement(new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					remove();
				}
				}
		));
		addAction(new SequenceAction(actions));
	}

	private Point end;
	private Point start;
	private int power;

	public void losePower(int howMuch) {
		// One unit per update: from MAX_POWER, die() runs once, on update 1001.
		power -= howMuch;
		// power + howMuch is the value before this call, so die fires only on the drop from
		// non-negative to negative.
		if (power < 0 && power + howMuch >= 0) die();
	}

	@Override
	public void shake() {
		perTickOffset = new Size.Float(0,0);
		die();
	}

	@Override
	protected boolean needsUpdates() {
		return true;		// always updated, to get special glowy effect
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		losePower(1);
		glowPhase += 0.25;
		moveIn(perTickOffset);
	}

	@Override
	public void remove() {
		if (active)
			anthill.playSound(Anthill.AnthillSoundLaserDie);
		super.remove();
	}


}
