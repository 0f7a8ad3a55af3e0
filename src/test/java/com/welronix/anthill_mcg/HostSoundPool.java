// Part of the Android host (Robolectric) for the start and the tests, not of the game.
package com.welronix.anthill_mcg;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's SoundPool as a device has it: a clip's load completes a moment later on the audio
 * service's thread (Robolectric's own never reports a load), and each play gets a stream of its
 * own (Robolectric's is always 1).
 */
@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {
	@RealObject
	SoundPool pool;
	private SoundPool.OnLoadCompleteListener listener;
	private int streams;

	@Implementation
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
		super.setOnLoadCompleteListener(l);
		listener = l;
	}

	@Implementation
	protected int load(Context context, int resId, int priority) {
		int id = super.load(context, resId, priority);
		SoundPool.OnLoadCompleteListener l = listener;
		if (l != null)
			new Thread(() -> l.onLoadComplete(pool, id, 0), "AudioService").start();
		return id;
	}

	@Implementation(minSdk = android.os.Build.VERSION_CODES.R)
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		super._play(soundId, left, right, priority, loop, rate, playerIId);
		return ++streams;
	}
}
