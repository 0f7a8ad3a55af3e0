// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.scene;

import java.util.Vector;

import com.welronix.ui.Scene;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;

/** Shows splash.png for a moment, then runs the callback on the game thread. */
public class SplashScene extends Scene {
	static final float SECONDS = 1.5f;

	public SplashScene(Runnable onFinished) {
		addChild(new Sprite("splash.png"));
		Vector steps = new Vector();
		steps.add(new WaitAction(SECONDS));
		steps.add(new CallFunctionAction(onFinished));
		addAction(new SequenceAction(steps));
	}
}
