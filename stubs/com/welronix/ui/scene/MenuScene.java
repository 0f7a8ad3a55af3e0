// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

/** A scene holding a MenuView that shows the pushed menu; Back pops the scene. */
public class MenuScene extends Scene {
	private final MenuView menuView = new MenuView();

	public MenuScene() {
		addChild(menuView);
	}

	public MenuView getMenuView() { return menuView; }

	/** Shows the menu in the view; there is no animation here. */
	public void pushMenu(Menu menu, boolean animated) { menuView.show(menu); }
}
