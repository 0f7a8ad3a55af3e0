package com.welronix.anthill_mcg.utility;

import java.util.Random;

/** Utility functions. */
public class Util {
	/** Whether we have seeded the random number generator. */
	public static boolean seed = false;

	/** The random number generator. */
	public static Random rand;

	/**
	 * Clearing seed makes the next call create and seed a new generator.
	 */
	public static void initStatics()
	{
		seed = false;
		rand = null;
	}

	/**
	 * Get a random number scaled between min and max from a single frand() value
	 * 
	 * @param min
	 *            the minimum
	 * @param max
	 *            the maximum
	 * @return a random int between min and max
	 */
	public static int rnd_dist(int min, int max)
	{
		float n = frand();
		// nextFloat is below 1, so max is never returned. rnd_dist(2, 5) with n = 0.99 gives (int)
		// 2.97 + 2 = 4.
		return (int) ((max - min) * n) + min;
	}

	/**
	 * Get a random number between min and max (inclusive)
	 * 
	 * @param min
	 *            the minimum value
	 * @param max
	 *            the maximum value
	 * @return a random integer between min and max (inclusive)
	 */
	public static int rnd(int min, int max)
	{
		if (!seed)
		{
			rand = new Random(System.currentTimeMillis());
			seed = true;
		}
		// v must be positive or nextInt throws. rnd(3, 5) gives v = 3, so 0..2 plus 3 returns
		// 3..5.
		int v = max - min + 1;
		int ans = rand.nextInt(v);
		return ans + min;
	}

	/**
	 * Get a random number between 0 and 1
	 * 
	 * @return a random floating point number between 0 and 1
	 */
	public static float frand()
	{
		if (!seed)
		{
			rand = new Random(System.currentTimeMillis());
			seed = true;
		}
		return rand.nextFloat();
	}

	/**
	 * Get a random number between min and max
	 * 
	 * @param min
	 *            the minimum value
	 * @param max
	 *            the maximum value
	 * @return a random floating point number between min and max
	 */
	public static float frnd(float min, float max)
	{
		float ans = frand();
		float diff = max - min;
		// The result lies in [min, max), since frand never reaches 1.
		ans *= diff;
		ans += min;
		return ans;
	}

	/**
	 * Get a random boolean (0 or 1)
	 * 
	 * @return either true or false
	 */
	public static boolean rndBool()
	{
		int a = rnd(0, 1);
		if (a == 0) return false;
		return true;
	}

	public static float hypot(float x, float y)
	{
		return (float) Math.sqrt(x * x + y * y);
	}
}
