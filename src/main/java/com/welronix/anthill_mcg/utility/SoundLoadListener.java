/*
 * Receives SoundPool load-complete callbacks, finds the SoundEffect registered under the reported
 * ID and marks it loaded, waking the thread that is waiting in its load(). setSoundAssignments
 * must run before the listener is attached to the pool.
 */
package com.welronix.anthill_mcg.utility;

import android.media.SoundPool;

import java.util.Hashtable;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener, Sound.SoundEffect.SoundLoadListenerInterface
{
	Hashtable<Integer, Sound.SoundEffect> soundAssignments;
	
	public void onLoadComplete(SoundPool soundPool, int soundID, int status)
	{
		Sound.SoundEffect sound;
		synchronized (soundAssignments)
		{
			sound = soundAssignments.get(soundID);
		}
		if (sound == null)
		{
			System.err.println("Unable to get sound id: " + soundID);
		}
		else
		{
			// Holding the effect's monitor is needed for notifyAll and pairs with its wait().
			synchronized (sound)
			{
				sound.loaded = true;
				sound.notifyAll();
			}
		}
	}
	
	public void setSoundAssignments(Hashtable<Integer, Sound.SoundEffect> soundAssignments)
	{
		this.soundAssignments = soundAssignments;
	}
}
