// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui;

import com.welronix.ui.event.KeyEvent;

/** A full-screen root of the scene graph; the Director runs the top one. */
public class Scene extends View {
	/** Back pops this scene when another lies under it; other keys are left to the host. */
	public boolean keyEvent(KeyEvent event) {
		if (event.getCharacter() == KeyEvent.BACK && Director.sceneCount() > 1) {
			Director.popScene();
			return true;
		}
		return false;
	}

	/** Called by the Director when the device is shaken; a scene with nothing to shake ignores it. */
	public void shake() {
	}
}
