/*
 * Turns a named raw resource into a cached Sound and plays it under shared master, music and
 * vibration settings that are read from and saved to Preferences. getSoundNamed probes each file's
 * length: clips under 5000 ms become a SoundPool-backed SoundEffect, and longer ones keep their
 * MediaPlayer as a LongSound. All static state (the cache, the current music and the flags and
 * volumes) is shared by both subclasses through getPlayVolume and resetVolume. The static
 * initializer registers Director hooks that pause the sounds playing before a render pause and
 * resume exactly those afterwards.
 */
package com.welronix.anthill_mcg.utility;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class Sound
{
	/**
	 * Cache keyed by the full file name, extension included; it also serves as the lock when
	 * sounds or music are switched on or off.
	 */
	private static Hashtable soundTable;
	/**
	 * Snapshot taken by the pause hook; it is null whenever no pause is pending.
	 */
	private static Vector resumeOnResume;
	private static Vibrator vibrator;
	
	/**
	 * The one cached sound treated as music: its play volume is also scaled by musicVolume, and
	 * getCurrentlyPlayingSound skips it.
	 */
	private static Sound music;
	/**
	 * Music is requested by playMusic/stopMusic independently of musicEnabled; ensureMusicPlaying
	 * needs both, plus a non-null music.
	 */
	private static boolean playingMusic;
	protected boolean loops;
	/**
	 * Only SoundEffect.play reads this, remapping it into a SoundPool priority.
	 */
	protected int priority;
	
	protected String soundName;
	protected float volume = 1;

	private static boolean masterSoundsEnabled;
	private static boolean vibrateEnabled;
	private static float masterVolume;

	private static boolean musicEnabled;
	private static float musicVolume;

	protected Sound(String name)
	{
		soundName = name;
	}

	public static boolean isSoundPlaying()
	{
		return false;
	}

	/**
	 * The argument is ignored; playback uses the stored priority field.
	 */
	public void play(int priority)
	{
		play();
	}

	/**
	 * Only the loop flag is applied; priority and listener are ignored.
	 */
	public void play(int priority, boolean loop, Listener listener)
	{
		setLoops(loop);
		play();
	}

	/**
	 * Returns the first playing non-music sound in Hashtable enumeration order, which is
	 * unspecified, or null when none is playing.
	 */
	public static Sound getCurrentlyPlayingSound()
	{
		Iterator it = getPlayingSounds().iterator();
		while (it.hasNext())
		{
			Sound sound = (Sound) it.next();
			if (sound != music)
			{
				return sound;
			}
		}
		return null;
	}

	public static void playMusic()
	{
		playingMusic = true;
		ensureMusicPlaying();
	}

	public static void stopMusic()
	{
		playingMusic = false;
		if (music != null)
			music.stop();
	}

	public void load()
	{
	}

	public abstract void play();
	public abstract void stop();
	public abstract void pause();
	public abstract void resume();

	public abstract boolean isPlaying();
	public abstract boolean isPaused();
	public abstract float getDuration();

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getPriority()
	{
		return priority;
	}

	public boolean getLoops()
	{
		return loops;
	}

	public void setLoops(boolean loop)
	{
		loops = loop;
	}

	/**
	 * Clamps to [0, 1], so 1.3 becomes 1, and pushes the new level only when it actually changes.
	 */
	public void setVolume(float level)
	{
		if (level > 1)
			level = 1;
		else if (level < 0)
			level = 0;
		if (volume != level)
		{
			volume = level;
			resetVolume();
		}
	}

	public float getVolume()
	{
		return volume;
	}

	/**
	 * The name must contain a '.', because the text before the last dot is looked up as a raw
	 * resource, for example "click.ogg" becomes "click". A missing resource throws. Any exception
	 * while probing is logged and null is returned without caching, so a later call tries again.
	 */
	public static Sound getSoundNamed(String name)
	{
		synchronized(soundTable)
		{
			Sound sound = (Sound)soundTable.get(name);
			
			if (sound == null) {
				String uniqueName = name.substring(0, name.lastIndexOf('.'));
				ConcreteApplication concreteApp = ConcreteApplication.getConcreteApplication();
				Context context = concreteApp.getApplicationContext();
				Resources resources = context.getResources();
	
				int resID = resources.getIdentifier(uniqueName, "raw", concreteApp.getPackage());
				
				if (resID!=0) {
					try {
						MediaPlayer player = MediaPlayer.create(context, resID);
						
						int duration=player.getDuration();
						// For example, 3200 ms gives a SoundEffect and the probe player is
						// released, while 8000 ms keeps the player inside a LongSound.
						if (duration<5000) {
							player.release();
							sound = new SoundEffect(name, duration);
						} else {
							sound = new LongSound(name, player);
						}
						
						soundTable.put(name, sound);
					} catch (Exception e) {
						System.err.println("Error loading sound "+name);
						e.printStackTrace();
					}
				} else {
					throw new RuntimeException("Couldn't find sound file named "+name);
				}
				
			}
			return sound;
		}
	}

	public static float getMasterVolume()
	{
		return masterVolume;
	}

	/**
	 * The value is neither clamped nor applied under the table lock; every cached sound recomputes
	 * its play volume.
	 */
	public static void setMasterVolume(float volume)
	{
		masterVolume = volume;
		Preferences.getSharedPreferences().set("soundVolume", volume);
		Enumeration en = soundTable.elements();
		while (en.hasMoreElements())
		{
			Sound sound = (Sound) en.nextElement();
			sound.resetVolume();
		}
	}

	public static boolean getSoundsEnabled()
	{
		return masterSoundsEnabled;
	}

	/**
	 * Disabling stops every cached sound, music included, while enabling restarts only the music.
	 * The preference is written only on a change, but the system-level Sound is told on every
	 * call.
	 */
	public static void setSoundsEnabled(boolean enable)
	{
		if (enable != masterSoundsEnabled)
		{
			synchronized (soundTable)
			{
				masterSoundsEnabled = enable;
				if (!enable)
				{
					Enumeration en = soundTable.elements();
					while (en.hasMoreElements())
					{
						Sound sound = (Sound) en.nextElement();
						sound.stop();
					}
				}
				else {
					ensureMusicPlaying();
				}
			}
			Preferences.getSharedPreferences().set("soundDisabled", !enable);
		}
		com.welronix.system.Sound.setSoundsEnabled(enable);
	}

	public static void vibrate()
	{
		vibrate(400);
	}

	/**
	 * The Vibrator service is fetched on first use; nothing happens while vibration is disabled.
	 */
	public static void vibrate(int milliseconds)
	{
		if (vibrateEnabled)
		{
			if (vibrator == null)
			{
				vibrator = (Vibrator) ConcreteApplication.getConcreteApplication().getApplicationContext()
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(milliseconds);
		}
	}

	public static boolean getVibrateEnabled()
	{
		return vibrateEnabled;
	}

	public static void setVibrateEnabled(boolean enable)
	{
		vibrateEnabled = enable;
		Preferences.getSharedPreferences().set("vibrateDisabled", !enable);
	}

	/**
	 * Builds a fresh Vector on each call; for SoundEffects the isPlaying check may also release a
	 * finished stream.
	 */
	public static Vector getPlayingSounds()
	{
		Vector result = new Vector();
		Enumeration en = soundTable.elements();
		while (en.hasMoreElements())
		{
			Sound sound = (Sound) en.nextElement();
			if (sound.isPlaying())
			{
				result.addElement(sound);
			}
		}
		return result;
	}

	protected float getPlayVolume()
	{
		// This is the sound's own volume times the master volume, for example 0.5 × 0.8 = 0.4, and
		// for the music also times musicVolume.
		float vol = volume * masterVolume;
		if (this == music)
			vol *= musicVolume;
		return vol;
	}

	protected abstract void resetVolume();

	public static boolean getMusicEnabled()
	{
		return musicEnabled;
	}

	public static float getMusicVolume()
	{
		return musicVolume;
	}

	public static void setMusicVolume(float volume)
	{
		Sound.musicVolume = volume;
		Preferences.getSharedPreferences().set("musicVolume", volume);
		if (music != null)
			music.resetVolume();
	}

	/**
	 * Forces looping before starting; play() itself still does nothing while master sounds are
	 * disabled.
	 */
	public static void ensureMusicPlaying()
	{
		if (music != null && playingMusic && musicEnabled)
		{
			if (!music.isPlaying())
			{
				music.setLoops(true);
				music.play();
			}
		}
	}

	/**
	 * Mirrors setSoundsEnabled: enabling restarts music if it was requested, disabling stops it,
	 * and the preference is written only on a change.
	 */
	public static void setMusicEnabled(boolean enable)
	{
		if (enable != musicEnabled)
		{
			synchronized (soundTable)
			{
				musicEnabled = enable;
				if (enable)
				{
					ensureMusicPlaying();
				}
				else if (music != null)
				{
					music.stop();
				}
			}
			Preferences.getSharedPreferences().set("musicDisabled", !enable);
		}
	}

	/**
	 * Passing the current music again does nothing. A different file stops the old music and swaps
	 * it in, and null stops and clears it. getSoundNamed may throw for an unknown file.
	 */
	public static void setMusic(String filename)
	{
		if (filename != null)
		{
			Sound sound = Sound.getSoundNamed(filename);
			if (sound != music)
			{
				if (music != null)
				{
					music.stop();
					music = null;
				}
				music = sound;
				ensureMusicPlaying();
			}
		}
		else
		{
			if (music != null)
				music.stop();
			music = null;
		}
	}
	
	public String toString()
	{
		return soundName;
	}

	/**
	 * The defaults 0.8 and 1 are registered before reading, so a first run gets them, and the
	 * literal flag values set just above are then overwritten from preferences.
	 */
	static
	{
		soundTable = new Hashtable();
		masterSoundsEnabled = false;
		vibrateEnabled = true;
		musicEnabled = true;
		
		Preferences prefs = Preferences.getSharedPreferences();
		prefs.setDefault("soundVolume", 0.8);
		prefs.setDefault("musicVolume", 1);
		masterSoundsEnabled = !prefs.getBoolean("soundDisabled");
		vibrateEnabled = !prefs.getBoolean("vibrateDisabled");
		masterVolume = (float) prefs.getDouble("soundVolume");

		musicEnabled = !prefs.getBoolean("musicDisabled");
		musicVolume = (float) prefs.getDouble("musicVolume");
		
		// Pauses only what is playing at this moment and remembers it, so the resume hook does not
		// restart sounds that were already stopped.
		Director.runBeforeRenderPause(new Runnable()
		{
			public void run()
			{
				resumeOnResume = getPlayingSounds();
				if (resumeOnResume!=null)
				{
					int numResume=resumeOnResume.size();
					for (int i=0;i<numResume;i++)
					{
						Sound sound = (Sound)resumeOnResume.elementAt(i);
						sound.pause();
					}
				}
			}
		});
		Director.runBeforeRenderResume(new Runnable()
		{
			public void run()
			{
				if (resumeOnResume!=null)
				{
					int numResume=resumeOnResume.size();
					for (int i=0;i<numResume;i++)
					{
						Sound sound = (Sound)resumeOnResume.elementAt(i);
						sound.resume();
					}
				}
				resumeOnResume = null;
			}
		});
	}

	public static interface Listener
	{
		public void soundStopped(Sound finishedSound);
	}
	
	/**
	 * Keeps one MediaPlayer alive for the sound's lifetime; each play rewinds to 0 and reapplies
	 * volume and looping.
	 */
	private static class LongSound extends Sound {

		private MediaPlayer player;
		private boolean paused;
		
		protected LongSound(String name, MediaPlayer player) {
			super(name);
			this.player=player;
		}
		
		public void play()
		{
			if (masterSoundsEnabled)
			{
				float vol=getPlayVolume();				
				try {
					player.setVolume(vol, vol);
					player.seekTo(0);
					player.setLooping(getLoops());
					player.start();
				} catch (IllegalStateException ise) {
					System.out.println("Failed to play sound: "+soundName);
					ise.printStackTrace();
				}
			}
		}
		
		/**
		 * After stop the MediaPlayer must be prepared again before start is legal, so prepare runs
		 * here to let a later play work.
		 */
		public void stop()
		{
			try {
				paused=false;
				player.stop();
				player.prepare();
			} catch (Exception ise) {
				System.out.println("Failed to stop sound: "+soundName);
				ise.printStackTrace();
			}
		}

		public void pause()
		{
			try {
				player.pause();
				paused=true;
			} catch (IllegalStateException ise) {
				System.out.println("Failed to pause sound: "+soundName);
				ise.printStackTrace();
			}
		}

		/**
		 * The paused flag is cleared even while sounds are disabled, so a pause is dropped rather
		 * than resumed later.
		 */
		public void resume()
		{
			if (masterSoundsEnabled)
			{
				try {
					if (paused) player.start();
				} catch (IllegalStateException ise) {
					System.out.println("Failed to resume sound: "+soundName);
					ise.printStackTrace();
				}
			}
			paused=false;
		}

		public boolean isPlaying()
		{
			return player.isPlaying();
		}
		
		public boolean isPaused()
		{
			return paused;
		}
		
		public float getDuration()
		{
			return player.getDuration();
		}

		protected void resetVolume()
		{
			float vol = getPlayVolume();
			player.setVolume(vol, vol);
		}
	}
	
	/**
	 * Shares one SoundPool of 5 streams; soundAssignments maps load IDs to effects for the load
	 * callback, and streamAssignments maps stream IDs to the effect currently using each stream.
	 */
	static class SoundEffect extends Sound {
		private static SoundPool pool;
		private static Hashtable<Integer, SoundEffect> soundAssignments;
		private static Hashtable<Integer, SoundEffect> streamAssignments;
		/**
		 * Null when the listener lookup failed, which switches load() and play() to their fallback
		 * paths.
		 */
		private static Method setOnLoadCompleteListener;
		
		// Implemented by SoundLoadListener, which is instantiated by reflection so this
		//  class does not depend on SoundPool.OnLoadCompleteListener directly.
		interface SoundLoadListenerInterface
		{
			public void setSoundAssignments(Hashtable<Integer, SoundEffect> assignments);
		}
		
		boolean loaded;
		/**
		 * -1 means this effect holds no stream.
		 */
		int playingStream = -1;
		int soundID = -1;
		int duration;
		/**
		 * startTime is moved forward on resume so the time spent paused does not count toward
		 * duration.
		 */
		long pauseTime, startTime;
		private boolean paused;

		static
		{
			Class clazz;
			try
			{
				clazz = Class.forName("android.media.SoundPool$OnLoadCompleteListener");
				setOnLoadCompleteListener = SoundPool.class.getMethod("setOnLoadCompleteListener", new Class[] { clazz });
			} catch (Throwable t)
			{
				System.err.println("Sound: On load complete listener not available (expected on < 2.2). Using wait workaround.");
			}
		}

		protected SoundEffect(String name, int duration) {
			super(name);
			this.duration=duration;
		}

		public void play()
		{
			if (masterSoundsEnabled)
			{
				if (!loaded)
					load();
				float vol=getPlayVolume();
				int remappedPriority;
				// A smaller stored priority gives a larger pool priority, for example 0 gives
				// Integer.MAX_VALUE and 10 gives Integer.MAX_VALUE - 10; negative values are
				// treated like 0.
				if (priority < 0)
					remappedPriority = Integer.MAX_VALUE;
				else
					remappedPriority = Integer.MAX_VALUE - priority;
				playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1.0f);
				// Without a load callback, play is retried every 15 ms while SoundPool returns
				// stream 0, meaning the sample is not ready yet.
				while (setOnLoadCompleteListener == null && playingStream == 0)
				{
					try
					{
						Thread.sleep(15);
					} catch (InterruptedException e)
					{
					}
					playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1.0f);
				}
				startTime = System.currentTimeMillis();
				SoundEffect oldEffect = streamAssignments.get(playingStream);
				if (oldEffect != this && oldEffect != null)
				{
					// The old sound's stream now belongs to this sound
					oldEffect.playingStream = -1;
				}
				streamAssignments.put(playingStream, this);
			}
		}

		public void stop()
		{
			if (isPlaying() || isPaused())
			{
				pool.stop(playingStream);
				playingStream = -1;
			}
		}

		/**
		 * A non-looping effect is judged by wall-clock time, for example startTime 1000 and
		 * duration 300 give false from 1300 on, and the stream is then released. A looping effect
		 * counts as playing until it is stopped.
		 */
		public boolean isPlaying()
		{
			if (paused || playingStream == -1)
			{
				return false;
			}
			if (!loops)
			{
				long time = System.currentTimeMillis();
				if (time >= startTime + duration)
				{
					playingStream = -1;
					return false;
				}
			}
			return true;
		}
		
		/**
		 * A pause is forgotten once another effect has taken over the stream.
		 */
		public boolean isPaused()
		{
			if (paused)
			{
				if (playingStream == -1)
				{
					paused = false;
					return false;
				}
				return true;
			}
			return false;
		}

		public void pause()
		{
			if (isPlaying())
			{
				pool.pause(playingStream);
				pauseTime = System.currentTimeMillis();
				paused = true;
			}
		}

		/**
		 * For example, paused at 5000 and resumed at 7000 adds 2000 ms to startTime.
		 */
		public void resume()
		{
			if (paused && playingStream != -1)
			{
				paused = false;
				pool.resume(playingStream);
				startTime += System.currentTimeMillis() - pauseTime;
			}
		}

		/**
		 * Duration is kept in milliseconds, so 1500 becomes 1.5.
		 */
		public float getDuration()
		{
			return duration*0.001f;
		}
		
		/**
		 * Runs under this effect's monitor; wait() releases that monitor so the listener's
		 * synchronized notifyAll can get in. The pool and the reflective listener are created on
		 * the first load.
		 */
		public synchronized void load()
		{
			if (soundID == -1) // Not already loaded or loading
			{
				ConcreteApplication concreteApp = ConcreteApplication.getConcreteApplication();
				Context context = concreteApp.getApplicationContext();
				if (pool == null)
				{
					pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					soundAssignments = new Hashtable<Integer, SoundEffect>();
					streamAssignments = new Hashtable<Integer, SoundEffect>();
					if (setOnLoadCompleteListener != null)
					{
						try
						{
							Class listenerClass = Class.forName("com.welronix.anthill_mcg.utility.SoundLoadListener");
							SoundEffect.SoundLoadListenerInterface listener = (SoundLoadListenerInterface) listenerClass.newInstance();
							listener.setSoundAssignments(soundAssignments);
							setOnLoadCompleteListener.invoke(pool, listener);
						} catch (ClassNotFoundException e)
						{
							e.printStackTrace();
						} catch (IllegalAccessException e)
						{
							e.printStackTrace();
						} catch (InstantiationException e)
						{
							e.printStackTrace();
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} catch (InvocationTargetException e)
						{
							e.printStackTrace();
						}
					}
				}
				String uniqueName = soundName.substring(0, soundName.lastIndexOf('.'));
				// Holding the map while loading makes a fast callback block until the ID has been
				// recorded, so the lookup in SoundLoadListener finds this effect.
				synchronized (soundAssignments)
				{
					soundID = pool.load(context, // Context
							context.getResources().getIdentifier(uniqueName, "raw", concreteApp.getPackage()), // resId
							1); // priority
					soundAssignments.put(soundID, this);
				}
				if (setOnLoadCompleteListener != null)
				{
					while (!loaded)
					{
						try
						{
							wait();
						} catch (InterruptedException e)
						{
						}
					}
				}
				else
				{
					loaded = true;
				}
			}
		}
		
		/**
		 * Only an effect that holds a stream has something to update.
		 */
		protected void resetVolume()
		{
			if (isPlaying() || isPaused())
			{
				float vol = getPlayVolume();
				pool.setVolume(playingStream, vol, vol);
			}
		}
	}
}
