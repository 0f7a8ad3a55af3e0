package com.welronix.anthill_mcg;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Android host's part for the start and the tests: launches AnthillApp as the launcher does,
 * advances game time on the main looper and touches the game's view.
 */
public class Host {
	public final ActivityController<AnthillApp> controller;
	public final AnthillApp app;

	public Host() {
		// Robolectric's MediaPlayer knows a clip's length only when told it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(AnthillApp.class).setup();
		app = controller.get();
	}

	/** Lets the game run for this much game time. */
	public void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** The game scene, once the splash has handed over to it. */
	public Anthill anthill() {
		try {
			Field f = AnthillApp.class.getDeclaredField("anthill");
			f.setAccessible(true);
			return (Anthill) f.get(app);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The view the game draws in and takes touches from. */
	public View gameView() {
		View v = app.getWindow().getDecorView();
		while (v instanceof ViewGroup)
			v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
		return v;
	}

	/** The nodes of a class under a node, in draw order. */
	public static <T> java.util.List<T> find(com.welronix.ui.View root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Object c : root.getChildrenNodes()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			found.addAll(find((com.welronix.ui.View) c, type));
		}
		return found;
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		gameView().dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
}
