// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import com.welronix.ui.action.Action;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

/**
 * A node of the scene graph: a frame in its parent's space (origin top-left, y down), children
 * drawn in list order, actions, touches. A new view covers the screen.
 */
public class View {
	public int tag;
	public boolean visible = true;
	protected View parent;
	protected float x, y, ax, ay, width, height, scaleX = 1, scaleY = 1, rotation, opacity = 1;

	private final Vector children = new Vector();
	private final Vector actions = new Vector();
	private RGBAColor backgroundColor;
	private boolean interactionEnabled = true;

	public View() {
		if (Director.screenSize != null) {
			width = Director.screenSize.width;
			height = Director.screenSize.height;
		}
	}

	// ---- children

	/** Appends the child on top; a child already here moves to the top. */
	public void addChild(View child) { insertChild(child, children.size()); }

	/** A child already here moves to the index it is given. */
	public void insertChild(View child, int index) {
		if (child.parent == this && children.indexOf(child) < index)
			index--;
		child.removeFromParent();
		children.insertElementAt(child, index);
		child.parent = this;
	}

	public void removeChild(View child) {
		if (children.removeElement(child))
			child.parent = null;
	}

	public void bringChildToFront(View child) {
		if (children.removeElement(child))
			children.addElement(child);
	}

	public Vector getChildrenNodes() { return children; }
	public View getParentNode() { return parent; }

	public void removeFromParent() {
		if (parent != null)
			parent.removeChild(this);
	}

	// ---- geometry

	public void setPosition(Point p) { x = p.x; y = p.y; }
	public void setPosition(int x, int y) { this.x = x; this.y = y; }
	public void setPosition(float x, float y) { this.x = x; this.y = y; }
	public Point getPosition() { return new Point(x, y); }
	public int getX() { return Math.round(x); }
	public int getY() { return Math.round(y); }
	public float getXf() { return x; }
	public float getYf() { return y; }
	public void setX(float x) { this.x = x; }
	public int getWidth() { return Math.round(width); }
	public int getHeight() { return Math.round(height); }
	public float getWidthf() { return width; }
	public float getHeightf() { return height; }
	public Size getSize() { return new Size.Float(width, height); }
	public void setSize(Size s) { width = s.getWidthf(); height = s.getHeightf(); }
	public void setSize(int w, int h) { width = w; height = h; }

	/** The frame in the parent's space, with anchor and scale applied. */
	public Rect getRect() {
		return Rect.makeRect(x - ax * width * scaleX, y - ay * height * scaleY, width * scaleX, height * scaleY);
	}

	public int getRectX() { return getRect().getX(); }
	public int getRectY() { return getRect().getY(); }

	public void setRect(Rect r) {
		setPosition(r.getXf() + ax * r.getWidthf(), r.getYf() + ay * r.getHeightf());
		width = r.getWidthf() / scaleX;
		height = r.getHeightf() / scaleY;
	}

	/** A plain view takes the bounds of its children. */
	public void sizeToFit() {
		Rect bounds = null;
		for (Object o : children) {
			Rect r = ((View) o).getRect();
			if (bounds == null)
				bounds = r;
			else
				bounds.union(r);
		}
		if (bounds != null) {
			width = Math.max(0, bounds.rightEdge());
			height = Math.max(0, bounds.bottomEdge());
		}
	}

	// ---- appearance

	public void setVisible(boolean v) { visible = v; }
	public boolean isVisible() { return visible; }
	public void setOpacity(float o) { opacity = o; }
	public float getOpacity() { return opacity; }
	public void setBackgroundColor(RGBAColor c) { backgroundColor = c; }
	public RGBAColor getBackgroundColor() { return backgroundColor; }
	public void setInteractionEnabled(boolean e) { interactionEnabled = e; }

	// ---- actions and frames

	/** The action runs from the next frame on while this node is in the running scene. */
	public void addAction(Action a) {
		a.restart();
		actions.addElement(a);
	}

	public void removeAction(Action a) { actions.removeElement(a); }
	public void removeAllActions() { actions.removeAllElements(); }

	/** Called every frame while the node is in the running scene; runs this node's actions. */
	public void update(float dt) {
		for (Object o : actions.toArray()) {
			Action a = (Action) o;
			if (actions.contains(a) && a.step(dt))
				actions.removeElement(a);
		}
	}

	/** Kept for the nodes that ask; every node of the running scene is updated each frame. */
	protected boolean needsUpdates() { return false; }

	void visitUpdate(float dt) {
		update(dt);
		for (Object o : children.toArray()) {
			View c = (View) o;
			if (c.parent == this)
				c.visitUpdate(dt);
		}
	}

	// ---- drawing (through the renderer stand-in)

	public void doRender(GL10 gl) {
		if (backgroundColor != null) {
			float a = backgroundColor.a * opacity;
			gl.glColor4f(backgroundColor.r * a, backgroundColor.g * a, backgroundColor.b * a, a);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	void visitDraw(GL10 gl) {
		if (!visible)
			return;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glRotatef((float) Math.toDegrees(rotation), 0, 0, 1);
		gl.glScalef(scaleX, scaleY, 1);
		gl.glTranslatef(-ax * width, -ay * height, 0);
		doRender(gl);
		for (Object o : children.toArray())
			((View) o).visitDraw(gl);
		gl.glPopMatrix();
	}

	// ---- touches: each event goes to the front-most child under it that takes it; once a control
	// (capturesTouch) has taken a touch's down, its moves and its release go to that control
	// wherever the finger is (the Director routes them); a view that took the down and not the
	// release is told of the release too

	/**
	 * The deepest views that took the current touch's down and its release, and the outermost
	 * control among the down's holders.
	 */
	protected static View touchDownTarget, touchUpTarget, touchOwner;

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) { return dispatch(0, touch, event); }
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) { return dispatch(1, touch, event); }
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) { return dispatch(2, touch, event); }

	private boolean dispatch(int kind, TouchEvent.Touch touch, TouchEvent event) {
		Point local = toLocal(touch.getLocation());
		Object[] kids = children.toArray();
		for (int i = kids.length - 1; i >= 0; i--) {
			View c = (View) kids[i];
			if (!c.visible || !c.interactionEnabled || !c.hitRect().contains(local))
				continue;
			boolean handled = kind == 0 ? c.touchDown(touch, event) : kind == 1 ? c.touchUp(touch, event) : c.touchMove(touch, event);
			if (handled) {
				if (kind == 1 && touchUpTarget == null)
					touchUpTarget = c;
				if (kind == 0) {
					if (touchDownTarget == null)
						touchDownTarget = c;
					if (c.capturesTouch())
						touchOwner = c;
				}
				return true;
			}
		}
		return false;
	}

	/** A control keeps the touches whose down it took (a button, a gauge, a menu's window). */
	protected boolean capturesTouch() { return false; }

	/** The area, in the parent's space, where this view takes touches. */
	protected Rect hitRect() { return getRect(); }

	/** A point in scene coordinates, in this view's own space. */
	public Point toLocal(Point scenePoint) {
		Point p = parent == null ? Point.clone(scenePoint) : parent.toLocal(scenePoint);
		if (parent == null)
			return p;
		Rect r = getRect();
		return new Point((p.x - r.getXf()) / scaleX, (p.y - r.getYf()) / scaleY);
	}
}
