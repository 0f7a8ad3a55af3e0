// Part of the Android host (Robolectric) for the start and the tests, not of the game.
package com.welronix.anthill_mcg;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.util.Rect;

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
	public Anthill anthill() { return get(app, "anthill"); }

	/** The view the game draws in and takes touches from. */
	public android.view.View gameView() { return gameView(app.getWindow().getDecorView()); }

	private static android.view.View gameView(android.view.View v) {
		if (v.getClass().getName().endsWith("GameView"))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.view.View g = gameView(((ViewGroup) v).getChildAt(i));
			if (g != null)
				return g;
		}
		return null;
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

	/** Taps the middle of a node. */
	public void tapOn(com.welronix.ui.View v) {
		Rect r = sceneRect(v);
		tap(r.getXf() + r.getWidthf() / 2, r.getYf() + r.getHeightf() / 2);
	}

	/** A node's frame in scene coordinates. */
	public static Rect sceneRect(com.welronix.ui.View v) {
		Rect r = v.getRect();
		for (com.welronix.ui.View p = v.getParentNode(); p != null && p.getParentNode() != null; p = p.getParentNode())
			r.set(r.getXf() + p.getRect().getXf(), r.getYf() + p.getRect().getYf(), r.getWidthf(), r.getHeightf());
		return r;
	}

	/** The scene the Director runs. */
	public static Scene runningScene() {
		try {
			Method m = Director.class.getDeclaredMethod("runningScene");
			m.setAccessible(true);
			return (Scene) m.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A field, private or not; pass a Class for a static one. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			return (T) field(o, name).get(o instanceof Class ? null : o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a field, private or not; pass a Class for a static one. */
	public static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o instanceof Class ? null : o, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name) {
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		throw new AssertionError("no field " + name);
	}
}
