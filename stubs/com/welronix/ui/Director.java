// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui;

import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.transition.FadeTransition;
import com.welronix.util.Size;

/**
 * Runs the game: the scene stack, the frame loop on the game thread (the host's main looper, a
 * frame every 1/30 s: queued work, then the running scene's update, then drawing), touches, keys
 * and the device shake.
 */
public class Director {
	public static final int ORIENTATION_LANDSCAPE = 32;
	static final long FRAME_MS = 33;
	/** Acceleration, in units of gravity, past which a movement of the device counts as a shake. */
	static final float SHAKE_G = 2.5f;

	public static Size.Int screenSize;

	private static ConcreteApplication app;
	private static Handler handler;
	private static final Vector scenes = new Vector();
	private static final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
	private static final Vector<Runnable> renderPauseHooks = new Vector<Runnable>(), renderResumeHooks = new Vector<Runnable>();
	private static boolean running, paused, trackpadEnabled = true;
	private static int orientation = ORIENTATION_LANDSCAPE;
	private static long lastFrame, lastShake;
	private static SensorEventListener shakeListener;

	/**
	 * Clears a launch's state for a new launch in the same process. The render pause and resume
	 * hooks stay: their owners register them once per process, in static initializers.
	 */
	public static void reset() {
		stop();
		scenes.clear();
		queue.clear();
		screenSize = null;
		app = null;
		paused = false;
	}

	public static void initializeWithApplication(ConcreteApplication application) {
		GameView view = new GameView(application);
		application.setContentView(view);
		attach(application);
	}

	public static void initializeWithApplication(ConcreteApplication application, int layoutResId, int glViewId) {
		application.setContentView(layoutResId);
		((ViewGroup) application.findViewById(glViewId)).addView(new GameView(application));
		attach(application);
	}

	private static void attach(ConcreteApplication application) {
		app = application;
		handler = new Handler(Looper.getMainLooper());
		DisplayMetrics m = application.getResources().getDisplayMetrics();
		int longSide = Math.max(m.widthPixels, m.heightPixels), shortSide = Math.min(m.widthPixels, m.heightPixels);
		screenSize = orientation == ORIENTATION_LANDSCAPE ? new Size.Int(longSide, shortSide) : new Size.Int(shortSide, longSide);
		SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		shakeListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				float g = (float) Math.sqrt(e.values[0] * e.values[0] + e.values[1] * e.values[1] + e.values[2] * e.values[2])
						/ SensorManager.GRAVITY_EARTH;
				long now = SystemClock.uptimeMillis();
				if (g > SHAKE_G && now - lastShake > 1000) {
					lastShake = now;
					runOnMainThread(() -> {
						Scene s = runningScene();
						if (s != null)
							s.shake();
					});
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensors.registerListener(shakeListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public static void setTrackpadEnabled(boolean enabled) { trackpadEnabled = enabled; }

	/** 32 is landscape; anything else is portrait. */
	public static void setScreenOrientation(int o) {
		orientation = o;
		ConcreteApplication a = ConcreteApplication.getConcreteApplication();
		if (a != null)
			a.setRequestedOrientation(o == ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Queues work for the game thread; it runs at the start of the next frame. */
	public static void runOnMainThread(Runnable r) { queue.add(r); }

	public static void runBeforeRenderPause(Runnable r) { renderPauseHooks.add(r); }
	public static void runBeforeRenderResume(Runnable r) { renderResumeHooks.add(r); }

	public static void start() {
		if (running)
			return;
		running = true;
		lastFrame = SystemClock.uptimeMillis();
		handler.post(frameLoop);
	}

	public static void stop() {
		running = false;
		if (handler != null)
			handler.removeCallbacks(frameLoop);
		if (app != null && shakeListener != null)
			((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
		shakeListener = null;
	}

	/** The host paused: rendering stops until resume. */
	public static void pause() {
		if (!running || paused)
			return;
		paused = true;
		for (Runnable r : renderPauseHooks)
			r.run();
		handler.removeCallbacks(frameLoop);
	}

	public static void resume() {
		if (!running || !paused)
			return;
		paused = false;
		for (Runnable r : renderResumeHooks)
			r.run();
		lastFrame = SystemClock.uptimeMillis();
		handler.post(frameLoop);
	}

	private static final Runnable frameLoop = new Runnable() {
		public void run() {
			if (!running || paused)
				return;
			long now = SystemClock.uptimeMillis();
			float dt = Math.min(now - lastFrame, 100) / 1000f;
			lastFrame = now;
			frame(dt);
			handler.postDelayed(this, FRAME_MS);
		}
	};

	static void frame(float dt) {
		Runnable r;
		while ((r = queue.poll()) != null)
			r.run();
		Scene s = runningScene();
		if (s != null) {
			s.visitUpdate(dt);
			s.visitDraw(NullGL.GL);
		}
	}

	/** Draws the running scene n times and gives the frames per second that took. */
	public static float profile(int frames) {
		Scene s = runningScene();
		long t0 = System.nanoTime();
		for (int i = 0; i < frames && s != null; i++)
			s.visitDraw(NullGL.GL);
		float seconds = Math.max((System.nanoTime() - t0) / 1e9f, 1e-6f);
		return frames / seconds;
	}

	public static void pushScene(Scene scene) { scenes.addElement(scene); }

	public static void popScene() {
		if (!scenes.isEmpty())
			scenes.removeElementAt(scenes.size() - 1);
	}

	public static void replaceScene(Scene scene, FadeTransition transition) {
		popScene();
		pushScene(scene);
		scene.setOpacity(0);
		scene.addAction(new FadeToAction(transition.duration, scene, 1));
	}

	static int sceneCount() { return scenes.size(); }

	static Scene runningScene() { return scenes.isEmpty() ? null : (Scene) scenes.lastElement(); }

	/** Gives a key to the running scene; true when it used it. */
	public static boolean keyEvent(char c) {
		Scene s = runningScene();
		return s != null && s.keyEvent(new KeyEvent(c));
	}

	/** The host view the game draws in; its touches go to the running scene. */
	static class GameView extends android.view.View {
		GameView(Context c) { super(c); }

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			Scene s = runningScene();
			if (s == null)
				return true;
			TouchEvent.Touch touch = new TouchEvent.Touch(e.getX(), e.getY());
			TouchEvent event = new TouchEvent(touch);
			View owner = View.touchOwner;
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				View.touchDownTarget = View.touchOwner = null;
				s.touchDown(touch, event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (owner != null)
					owner.touchMove(touch, event);
				else
					s.touchMove(touch, event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (owner != null)
					owner.touchUp(touch, event);
				else {
					View.touchUpTarget = null;
					s.touchUp(touch, event);
					if (View.touchDownTarget != null && View.touchDownTarget != View.touchUpTarget)
						View.touchDownTarget.touchUp(touch, event);
				}
				View.touchDownTarget = View.touchUpTarget = View.touchOwner = null;
				break;
			}
			return true;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent e) { return !trackpadEnabled || super.onTrackballEvent(e); }
	}
}
