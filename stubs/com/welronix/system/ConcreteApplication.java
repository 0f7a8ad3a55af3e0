// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system;

import java.util.Vector;

import android.app.Activity;

import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;

/**
 * The Activity a game extends: it is the running application, runs the pause, resume and shutdown
 * hooks, hands the Back key to the running scene and pauses the Director with the host.
 */
public class ConcreteApplication extends Activity {
	private static ConcreteApplication running;
	private final Vector<Runnable> pauseHooks = new Vector<Runnable>(), resumeHooks = new Vector<Runnable>(),
			shutdownHooks = new Vector<Runnable>();

	public ConcreteApplication() {
		running = this;
	}

	public static ConcreteApplication getConcreteApplication() { return running; }

	public String getPackage() { return getPackageName(); }

	public void runBeforePause(Runnable r) { pauseHooks.add(r); }
	public void runBeforeResume(Runnable r) { resumeHooks.add(r); }
	public void runBeforeShutdown(Runnable r) { shutdownHooks.add(r); }

	/** Resets the framework's static state for a new launch, then the application's (initStatics). */
	protected void initAllStatics() {
		Director.reset();
		Preferences.reset();
		Layout.reset();
		ImageManager.reset();
		initStatics();
	}

	/** The application's own static state; nothing here. */
	protected void initStatics() {
	}

	@Override
	protected void onPause() {
		for (Runnable r : pauseHooks)
			r.run();
		Director.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Runnable r : resumeHooks)
			r.run();
		Director.resume();
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			for (Runnable r : shutdownHooks)
				r.run();
			Director.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		return Director.keyEvent((char) keyCode) || super.onKeyDown(keyCode, event);
	}
}
