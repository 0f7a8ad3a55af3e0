// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;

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
		dragging = false;
		return true;
	}
}
