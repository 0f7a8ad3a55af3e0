// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import javax.microedition.khronos.opengles.GL10;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Rect;

/**
 * The window of a menu scene: it shows the pushed menu, clipped to its rect, and a vertical drag
 * scrolls it; a touch that did not drag goes on to the menu's items.
 */
public class MenuView extends View {
	static final float DRAG_SLOP = 8;
	private boolean clipping;
	private Menu menu;
	private float touchStartY, menuStartY;
	private boolean dragging;

	public void setClippingEnabled(boolean on) { clipping = on; }

	/** Clipping keeps the menu's drawing inside the window. */
	@Override
	public void doRender(GL10 gl) {
		super.doRender(gl);
		if (clipping) {
			Rect r = getRect();
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		} else
			gl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	public void show(Menu m) {
		if (menu != null)
			removeChild(menu);
		menu = m;
		addChild(m);
		m.sizeToFit();
	}

	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		touchStartY = touch.getLocation().getYf();
		menuStartY = menu == null ? 0 : menu.getYf();
		dragging = false;
		super.touchDown(touch, event);
		return true;
	}

	@Override
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		float dy = touch.getLocation().getYf() - touchStartY;
		if (menu != null && (dragging || Math.abs(dy) > DRAG_SLOP)) {
			dragging = true;
			float lowest = Math.min(0, height - menu.getHeightf());
			menu.setPosition(menu.getXf(), Math.max(lowest, Math.min(0, menuStartY + dy)));
		}
		return true;
	}

	/** A drag keeps scrolling when the finger leaves the window. */
	@Override
	protected boolean capturesTouch() { return true; }

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		if (!dragging)
			super.touchUp(touch, event);
		else if (touchDownTarget instanceof Button) { // a drag ends the press it began on, with no click
			Button b = (Button) touchDownTarget;
			b.stateChanged(b.isSelected() ? Button.STATE_SELECTED : Button.STATE_NORMAL);
		}
		dragging = false;
		return true;
	}
}
