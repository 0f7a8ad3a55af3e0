// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import com.welronix.ui.View;

/** The scrolling content of a MenuView: its items, placed by the caller. */
public class Menu extends View {
	/** The menu is shown in the view by MenuScene.pushMenu; the second argument is unused (the callers pass null). */
	public Menu(MenuView view, Object unused) {
		setPosition(0, 0);
	}

	public void addMenuItem(View item) { addChild(item); }
}
