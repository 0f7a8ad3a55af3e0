/*
 * Tracks achievement unlocks and leaderboard counters in static state shared by the whole game.
 * Gameplay code reports events here: a kill, the cause of a death, the tool in use, or the state
 * of a hill. Most event methods check a one-shot flag, so each achievement ID goes to
 * unlockAchievementInternal only once until clearFlags or initStatics resets that flag. Setters
 * such as flameThrowerOn, rockCrusher and mineExploder record the active tool, and the matching
 * death events (burned, crushed, blowedUp) read it, so the setter must run first. Lifetime
 * counters persist through save and load via the shared Preferences.
 */
package com.welronix.anthill_mcg.utility;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.items.tool.Firecracker;
import com.welronix.anthill_mcg.items.tool.Mine;
import com.welronix.system.Preferences;
import com.welronix.ui.action.SequenceAction;

/**
 * Every member is static, so this class works as one global tracker for the process. Its state is
 * reset only by initStatics and, for the one-shot flags, by clearFlags.
 */
public class Achievements
{
	// Achievement Strings
	public static final String FIRECRACKERS_HURT = "231684";
	public static final String FOOD_CAN_KILL = "231674";
	public static final String CRUSH_EM = "231644";
	public static final String LAND_MINE_SURPRISE = "231654";
	public static final String I_M_ON_FIRE = "231694";
	public static final String HEAD_TOWARDS_THE_LIGHT = "231704";
	public static final String ROCK_STORM = "231714";
	public static final String FOOD_STORM = "231734";
	public static final String FROSTBITE = "231724";
	public static final String MINEFIELD = "231744";
	public static final String CELEBRATION = "231754";
	public static final String LIGHT_SHOW = "231764";
	public static final String ICY_HOT = "231774";
	public static final String CHOW_DOWN = "231784";
	public static final String ROCK_OUT = "231794";
	public static final String RED_LIGHT = "231804";
	public static final String INTO_THE_FIRE = "231814";
	public static final String NEW_KID_IN_TOWN = "231844";
	public static final String ANT_BRAWL = "231854";
	public static final String RED_ANTS_ARE_MEAN = "231864";
	public static final String OVER_POPULATION = "231874";
	public static final String ICE_SMASH = "231884";
	public static final String MOVING_DAY = "231894";
	public static final String HIGH_FAN = "231914";
	public static final String EARTHQUAKE = "231934";
	public static final String BEAM_ME_UP = "231944";
	public static final String FROZEN_ANTS_I = "231994";
	public static final String FROZEN_ANTS_II = "232004";
	public static final String ANT_ESCAPE = "232014";
	public static final String I_M_SEEING_RED = "232024";
	public static final String BLOW_OUT = "232034";
	public static final String FOOD_CHALLENGE = "232304";
	public static final String DEAD_ANT_WALKING = "232314";
	public static final String HANDYMAN = "232324";
	public static final String ANTS_GO_MARCHING = "261344";
	public static final String LIFE_S_A_BEACH = "261434";
	public static final String LIGHTNING_BUG = "261444";
	public static final String THAT_BURNS = "231634";
	
	public static final String BROKEN_SPIDEY_SENSE = "347154";
	public static final String FROSTY_BITER = "347164";
	
	public static final String CH_WHACK_A_HOLE = "8054";
	public static final String CH_KILL_RACE = "8064";
	public static final String CH_HOLOCAUST = "8074";
	
	// Kill count achievements
	public static final String KILLED_2500_ANTS_IN_1_SESSION = "217084";
	public static final String KILLED_5000_ANTS_IN_1_SESSION = "217094";
	public static final String KILLED_10000_ANTS_IN_1_SESSION = "217104";
	public static final String KILLED_25000_ANTS_IN_1_SESSION = "217114";
	public static final String KILLED_50000_ANTS_OVERALL = "217124";
	public static final String KILLED_100000_ANTS_OVERALL = "217134";
	public static final String KILLED_250000_ANTS_OVERALL = "217144";
	public static final String KILLED_500000_ANTS_OVERALL = "217154";
	
	public static final String GIVE_FEEDBACK = "347234";
	public static final String WRITE_A_REVIEW = "347244";
	public static final String GET_OUR_NEWSLETTER = "347254";
	public static final String JOIN_US_ON_FACEBOOK = "347264";
	public static final String VISIT_OUR_FORUM = "347284";
	public static final String FOLLOW_US_ON_TWITTER = "347274";
	public static final String VIEW_ABOUT_US = "347224";
	public static final String VIEW_MORE_APPS = "347454";
	
	public static final String SPIDER_PHEROMONES = "584712";
	public static final String POWER_UP_FREEZE_RAY = "584722";

	// Leaderboard score requests
	public static final String LB_TOTAL_ANTS_KILLED =			"248543";
	public static final String LB_ANTS_KILLED_IN_ONE_SESSION =	"248553";
	public static final String LB_STRAWBERRIES_PLACED =		"248573";
	public static final String LB_ROCKS_THROWN =				"248583";
	public static final String LB_LASERS_USED =				"248593";
	public static final String LB_RACES_COMPLETED =			"248603";
	public static final String LB_BURNED_ANTS =				"248613";
	public static final String LB_EXPLOSIONS =					"248623";
	public static final String LB_WHACK_A_HOLE =				"248633";
	public static final String LB_ANTS_ZAPPED =				"248833";
	public static final String LB_ANTS_FROZEN =				"248563";
	
	/**
	 * Counts kills made while antKilled is true, since the last antOverboardForHill reset it. Only
	 * non-demo kills count. Reaching exactly 100 unlocks ANT_ESCAPE.
	 */
	private static int antsKilledSinceOffScreen; // For EscapeAnt Achievement
	/**
	 * Session kill count, zeroed only by initStatics and never saved.
	 */
	private static int sessionAntsDied;
	private static int prevSessionAntsDied;
	/**
	 * Lifetime kill count, persisted under the key "antsDied".
	 */
	private static int antsDied;
	/**
	 * Each prev* counter is set equal to its counter by load, so counter minus prev gives what was
	 * added since load.
	 */
	private static int prevAntsDied;

	
	private static int antsFrozen;
	private static int prevAntsFrozen;
	
	private static int strawberries;
	private static int prevStrawberries;

	private static int rocks;
	private static int prevRocks;

	private static int lasers;
	private static int prevLasers;

	private static int races;
	private static int prevRaces;
	
	private static int antsBurned;
	private static int prevAntsBurned;
	
	private static int explosions;
	private static int prevExplosions;
	
	private static int antsZapped;
	private static int prevAntsZapped;
	
	
	/**
	 * At most one of these two is true, because each setter clears the other. burned reads them to
	 * choose its achievement.
	 */
	private static boolean flameThrower;
	private static boolean magnifyingGlass;
	
	/**
	 * Kept one-hot by the four *Crusher setters. crushed reads them.
	 */
	private static boolean crushFirecracker;
	private static boolean crushRock;
	private static boolean crushStrawberry;
	private static boolean crushMine;
	
	/**
	 * Kept mutually exclusive by mineExploder and firecrackerExploder. blowedUp reads them.
	 */
	private static boolean mineExplosion;
	private static boolean firecrackerExplosion;
	
	/**
	 * Set by laserDeath and cleared when laserCounter sees a count of 1. BEAM_ME_UP needs it still
	 * false at a count of 2.
	 */
	private static boolean laserHit;
	
	/**
	 * Set only by checkAntometer, which never leaves both true. updateFreezeForHill reads them to
	 * pick a frozen-ants tier.
	 */
	private static boolean mediumAnts;
	private static boolean maximumAnts;
	private static boolean antOutOfBounds;
	/**
	 * True after a tool death (burned, crushed, blowedUp, laserDeath) and false after murdered.
	 * killAnt reads whatever the most recent cause call left here.
	 */
	private static boolean antKilled;
	private static boolean accelOn;
	/**
	 * Each one-shot flag guards a single unlock. After clearFlags or initStatics resets it, the
	 * next matching event reports the achievement again.
	 */
	private static boolean thatBurns;
	private static boolean crushEm;
	private static boolean landMineSuprise;
	private static boolean foodCanKill;
	private static boolean firecrackersHurt;
	private static boolean imOnFire;
	private static boolean headTowardsTheLight;
	private static boolean rockStorm;
	private static boolean frostBite;
	private static boolean foodStorm;
	private static boolean mineField;
	private static boolean celebration;
	private static boolean lightShow;
	private static boolean icyHot;
	private static boolean chowDown;
	private static boolean rockOut;
	private static boolean blowOut;
	private static boolean redLight;
	private static boolean intoTheFire;
	private static boolean newKidInTown;
	private static boolean antBrawl;
	private static boolean redAntsAreMean;
	private static boolean overPopulation;
	private static boolean iceSmash;
	private static boolean movingDay;
	private static boolean highFan;
	private static boolean earthquake;
	private static boolean beamMeUp;
	private static boolean frozenAntsI;
	private static boolean frozenAntsII;
	private static boolean antEscape;
	private static boolean imSeeingRed;
	private static boolean foodChallenge;	//TODO
	private static boolean deadAntWalking;	//TODO
	private static boolean handyMan;
	private static boolean antsGoMarching;
	private static boolean lifesABeach;
	private static boolean lightningBug;
	private static boolean brokenSpideySense;
	private static boolean frostyBiter;
	
	// One flag per tool action, for the Handyman achievement
	private static boolean [] actionArray = new boolean[13];
	
	private static int challengeAntCount = Integer.MIN_VALUE;
	
	private static final int CHALLENGE_KILL_COUNT = 200;//TODO
	
	private static SequenceAction fiveMinuteTimer;		//TODO
	
	/**
	 * Resets every tracker field except whackScore and fiveMinuteTimer. Run it before load: load
	 * overwrites the persisted counters, and calling this afterwards would zero the loaded totals.
	 */
	public static void initStatics()
	{
		antsKilledSinceOffScreen = 0; // For EscapeAnt Achievement
		sessionAntsDied = 0;
		prevSessionAntsDied = 0;
		antsDied = 0;
		prevAntsDied = 0;

		antsFrozen = 0;
		prevAntsFrozen = 0;
		
		strawberries = 0;
		prevStrawberries = 0;

		rocks = 0;
		prevRocks = 0;

		lasers = 0;
		prevLasers = 0;

		races = 0;
		prevRaces = 0;
		
		antsBurned = 0;
		prevAntsBurned = 0;
		
		explosions = 0;
		prevExplosions = 0;
		
		antsZapped = 0;
		prevAntsZapped = 0;
		
		flameThrower = false;
		magnifyingGlass = false;
		
		crushFirecracker = false;
		crushRock = false;
		crushStrawberry = false;
		crushMine = false;
		
		mineExplosion = false;
		firecrackerExplosion = false;
		
		laserHit = false;
		
		mediumAnts = false;
		maximumAnts = false;
		antOutOfBounds = false;
		antKilled = false;
		accelOn = false;
		thatBurns = false;
		crushEm = false;
		landMineSuprise = false;
		foodCanKill = false;
		firecrackersHurt = false;
		imOnFire = false;
		headTowardsTheLight = false;
		rockStorm = false;
		frostBite = false;
		foodStorm = false;
		mineField = false;
		celebration = false;
		lightShow = false;
		icyHot = false;
		chowDown = false;
		rockOut = false;
		blowOut = false;
		redLight = false;
		intoTheFire = false;
		newKidInTown = false;
		antBrawl = false;
		redAntsAreMean = false;
		overPopulation = false;
		iceSmash = false;
		movingDay = false;
		highFan = false;
		earthquake = false;
		beamMeUp = false;
		frozenAntsI = false;
		frozenAntsII = false;
		antEscape = false;
		imSeeingRed = false;
		foodChallenge = false;	//TODO
		deadAntWalking = false;	//TODO
		handyMan = false;
		antsGoMarching = false;
		lifesABeach = false;
		lightningBug = false;
		brokenSpideySense = false;
		frostyBiter = false;
		
		// A fresh 13-slot array; its length must stay in step with the 13 used as the loop bound
		// in usedAction.
		actionArray = new boolean[13];
		
		challengeAntCount = Integer.MIN_VALUE;
	}

	/**
	 * Written only by whackAHoleScore, and not reset by initStatics.
	 */
	public static int whackScore = 0;
	
	/**
	 * Every unlock in this class passes through here. The demo-mode gate means the event methods
	 * do not check demo mode themselves before calling.
	 */
	public static void unlockAchievementInternal(String achievement)
	{
		if (!AnthillApp.getAnthillApp().demoMode)
		{
			//STOPSHIP Any analytics code here
		}
	}

	/**
	 * Re-issues lifetime milestones from the loaded total, so it needs load to have run first. For
	 * example, a total of 120000 passes the 50000 and 100000 checks only. The comparisons are
	 * strict, so a total of exactly 50000 does not pass here.
	 */
	public static void startAppCheck()
	{
		if (antsDied > 50000)
		{
			unlockAchievementInternal(KILLED_50000_ANTS_OVERALL);
		}
		if (antsDied > 100000)
		{
			unlockAchievementInternal(KILLED_100000_ANTS_OVERALL);
		}
		if (antsDied > 250000)
		{
			unlockAchievementInternal(KILLED_250000_ANTS_OVERALL);
		}
		if (antsDied > 500000)
		{
			unlockAchievementInternal(KILLED_500000_ANTS_OVERALL);
		}
	}

	
	// TODO integrate this into the leaderboard reporting interface
	public static void submitHighScores()
	{
		if (!AnthillApp.getAnthillApp().demoMode)
		{
		}
	}

	public static int totalAntsKilled()
	{
		return antsDied;
	}
	public static int sessionAntsKilled()
	{
		return sessionAntsDied;
	}
	
	// Clear non-cumulative achievement flags
	public static void clearFlags()
	{
		// One time achievements
		thatBurns = false;
		// Only one-shot flags are cleared. The counters, tool modes, mediumAnts/maximumAnts and
		// actionArray survive. If actionArray is already full, the next nonzero usedAction call
		// unlocks HANDYMAN again at once.
		crushEm = false;
		landMineSuprise = false;
		foodCanKill = false;
		firecrackersHurt = false;
		imOnFire = false;
		headTowardsTheLight = false;
		rockStorm = false;
		frostBite = false;
		foodStorm = false;
		mineField = false;
		celebration = false;
		lightShow = false;
		icyHot = false;
		chowDown = false;
		rockOut = false;
		blowOut = false;
		redLight = false;
		intoTheFire = false;
		newKidInTown = false;
		antBrawl = false;
		redAntsAreMean = false;
		overPopulation = false;
		iceSmash = false;
		movingDay = false;
		highFan = false;
		earthquake = false;
		beamMeUp = false;
		frozenAntsI = false;
		frozenAntsII = false;
		antEscape = false;
		imSeeingRed = false;
		foodChallenge = false;					//TODO
		deadAntWalking = false;					//TODO
		handyMan = false;
		antsGoMarching = false;
		lifesABeach = false;
		lightningBug = false;
		brokenSpideySense = false;
		frostyBiter = false;
	}

	/**
	 * Both counters grow even in demo mode. The achievement checks below run only outside it.
	 */
	public static void killAnt()
	{
		sessionAntsDied++;
		antsDied++;

		if (!AnthillApp.getAnthillApp().demoMode)
		{
			// Kills count toward the escape streak only while the latest cause call marked a tool
			// kill.
			if (antKilled)
			{
				antsKilledSinceOffScreen++;
				if (antsKilledSinceOffScreen == 100 && antEscape == false)
				{
					antEscape = true;
					unlockAchievementInternal(ANT_ESCAPE);
				}
			}

			// The checks use equality, so each fires on the exact kill that reaches the threshold.
			// For example, going from 2499 to 2500 fires once, and kill 2501 does not fire it
			// again.
			if (sessionAntsDied == 2500) unlockAchievementInternal(KILLED_2500_ANTS_IN_1_SESSION);
			if (sessionAntsDied == 5000) unlockAchievementInternal(KILLED_5000_ANTS_IN_1_SESSION);
			if (sessionAntsDied == 10000) unlockAchievementInternal(KILLED_10000_ANTS_IN_1_SESSION);
			if (sessionAntsDied == 25000) unlockAchievementInternal(KILLED_25000_ANTS_IN_1_SESSION);
			
			if (antsDied == 50000) unlockAchievementInternal(KILLED_50000_ANTS_OVERALL);
			if (antsDied == 100000) unlockAchievementInternal(KILLED_100000_ANTS_OVERALL);
			if (antsDied == 250000) unlockAchievementInternal(KILLED_250000_ANTS_OVERALL);
			if (antsDied == 500000) unlockAchievementInternal(KILLED_500000_ANTS_OVERALL);
		}
	}

	/**
	 * Writes the nine lifetime counters, then commits with savePreferences. The session count and
	 * the flags are not saved. Nothing is written in demo mode, so demo play leaves the stored
	 * totals alone.
	 */
	public static void save()
	{
		if (!AnthillApp.getAnthillApp().demoMode)
		{
			Preferences.getSharedPreferences().set("antsDied", antsDied);
			Preferences.getSharedPreferences().set("antsFrozen", antsFrozen);
			Preferences.getSharedPreferences().set("strawberries", strawberries);
			Preferences.getSharedPreferences().set("rocks", rocks);
			Preferences.getSharedPreferences().set("lasers", lasers);
			Preferences.getSharedPreferences().set("antsBurned", antsBurned);
			Preferences.getSharedPreferences().set("explosions", explosions);
			Preferences.getSharedPreferences().set("antsZapped", antsZapped);
			Preferences.getSharedPreferences().set("races", races);
			Preferences.getSharedPreferences().savePreferences();
		}
	}
	
	/**
	 * Reads the same nine keys that save writes, setting each prev* to match. In demo mode the
	 * counters keep their current values.
	 */
	public static void load()
	{
		if (!AnthillApp.getAnthillApp().demoMode)
		{
			antsDied = Preferences.getSharedPreferences().getInt("antsDied");
			prevAntsDied = antsDied;

			antsFrozen = Preferences.getSharedPreferences().getInt("antsFrozen");
			prevAntsFrozen = antsFrozen;
			
			strawberries = Preferences.getSharedPreferences().getInt("strawberries");
			prevStrawberries = strawberries;
			
			rocks = Preferences.getSharedPreferences().getInt("rocks");
			prevRocks = rocks;
	
			lasers = Preferences.getSharedPreferences().getInt("lasers");
			prevLasers = lasers;
	
			races = Preferences.getSharedPreferences().getInt("races");
			prevRaces = races;

			antsBurned = Preferences.getSharedPreferences().getInt("antsBurned");
			prevAntsBurned = antsBurned;
			
			explosions = Preferences.getSharedPreferences().getInt("explosions");
			prevExplosions = explosions;	

			antsZapped = Preferences.getSharedPreferences().getInt("antsZapped");
			prevAntsZapped = antsZapped;
		}
	}
	
	
	/**
	 * Every call counts a burn. Because the tool flags are exclusive, one call unlocks at most one
	 * of I_M_ON_FIRE or THAT_BURNS. With neither tool set, it only counts.
	 */
	public static void burned()
	{
		antsBurned++;
		antKilled = true;
		if (flameThrower && imOnFire == false)
		{
			imOnFire = true;
			unlockAchievementInternal(I_M_ON_FIRE);
		}
		if (magnifyingGlass && thatBurns == false)
		{
			thatBurns = true;
			unlockAchievementInternal(THAT_BURNS);
		}
		
	}
	/**
	 * Call this before the burns it should be credited with, since burned reads the flag when it
	 * runs.
	 */
	public static void flameThrowerOn()
	{
		flameThrower = true;
		magnifyingGlass = false;
	}
	public static void magnifyingGlassOn()
	{
		magnifyingGlass = true;
		flameThrower = false;
	}

	/**
	 * Only the rock and strawberry modes lead to unlocks here. Whichever *Crusher setter ran last
	 * decides the mode.
	 */
	public static void crushed()
	{
		antKilled = true;
		if (crushFirecracker)
		{
			//TODO We should detect if the firecrackers are close or not close to ants
		}
		
		if (crushRock && crushEm == false)
		{
			crushEm = true;
			unlockAchievementInternal(CRUSH_EM);
		}
		
		
		if (crushStrawberry && foodCanKill == false)
		{
			foodCanKill = true;
			unlockAchievementInternal(FOOD_CAN_KILL);
		}
		
		if (crushMine)
		{
			//wait for mine explosion
		}
	}
	
	// must call one at a time 
	public static void fireCrackerCrusher()
	{
		// Clearing the other three keeps exactly one crush mode active, which crushed relies on.
		crushFirecracker = true;
		crushRock = false;
		crushStrawberry = false;
		crushMine = false;
	}
	
	public static void rockCrusher()
	{
		crushRock = true;
		crushFirecracker = false;
		crushStrawberry = false;
		crushMine = false;
	}
	
	public static void strawberryCrusher()
	{
		crushStrawberry = true;
		crushFirecracker = false;
		crushRock = false;
		crushMine = false;
	}
	
	public static void mineCrusher()
	{
		crushMine = true;
		crushFirecracker = false;
		crushRock = false;
		crushStrawberry = false;
	}
	
	/**
	 * Like burned, this relies on mineExploder or firecrackerExploder having set the mode
	 * beforehand.
	 */
	public static void blowedUp()
	{
		antKilled = true;
		if (mineExplosion && landMineSuprise == false)
		{
			landMineSuprise = true;
			unlockAchievementInternal(LAND_MINE_SURPRISE);
		}
		if (firecrackerExplosion && firecrackersHurt == false)
		{
			firecrackersHurt = true;
			unlockAchievementInternal(FIRECRACKERS_HURT);
			
		}
	}
	public static void mineExploder()
	{
		mineExplosion = true;
		firecrackerExplosion = false;
	}
	public static void firecrackerExploder()
	{
		firecrackerExplosion = true;
		mineExplosion = false;
	}
	
	/**
	 * Setting laserHit makes a kill between the first and second laser cancel BEAM_ME_UP for that
	 * round.
	 */
	public static void laserDeath()
	{
		antKilled = true;
		laserHit = true;
		if (headTowardsTheLight == false)
		{
			headTowardsTheLight = true;
			unlockAchievementInternal(HEAD_TOWARDS_THE_LIGHT);
		}
	}
	
	/**
	 * Stops later kills from extending the ANT_ESCAPE streak until a tool death call sets
	 * antKilled again.
	 */
	public static void murdered()
	{
		antKilled = false;
	}
	
	// Check for rockStorm
	public static void maxRocks()
	{
		// The caller decides when the rock limit is reached; this only records the first time.
		if (rockStorm == false)
		{
			rockStorm = true;
			unlockAchievementInternal(ROCK_STORM);
		}
	}
	
	// Check for Max food
	public static void maxFood(Anthill anthill)
	{
		if (foodStorm == false)
		{
			foodStorm = true;
			unlockAchievementInternal(FOOD_STORM);
		}
		
	}
	
	// Store the number of ants freeze
	public static void freeze()
	{
		// antsFrozen grows on every call, while FROSTBITE unlocks only on the first call after a
		// reset.
		antsFrozen++;
		
		if (frostBite == false)
		{
			frostBite = true;
			unlockAchievementInternal(FROSTBITE);
		}
	}
	
	// Unlocks the frozen ants achievements once every ant of the hill is frozen
	public static void updateFreezeForHill(Anthill hill)
	{
		// Returns at the first ant not in the Frozen state. An empty ant list passes the loop, so
		// the unlock then depends only on the tier flags. The tier comes from the last
		// checkAntometer call: medium gives FROZEN_ANTS_I and maximum gives FROZEN_ANTS_II.
		if ((frozenAntsI == false || frozenAntsII == false))
		{
			int i;
			for (i=0;i<hill.ants.size();i++)
			{
				Ant ant = (Ant) hill.ants.elementAt(i);
				if (ant.state() != AntAction.Frozen) return;
			}
			
			if (mediumAnts && frozenAntsI == false)
			{
				frozenAntsI = true;
				unlockAchievementInternal(FROZEN_ANTS_I);
			}
			
			if (maximumAnts && frozenAntsII == false)
			{
				frozenAntsII = true;
				unlockAchievementInternal(FROZEN_ANTS_II);
			}
		}
	}
	
	// Check whether the hill's explosives are all mines or all firecrackers
	public static void maxExplosivesForHill(Anthill hill)
	{
		// Both flags start true, and each non-matching explosive clears one. For example, [Mine,
		// Firecracker] clears both. With no explosives at all, both stay true and both
		// achievements unlock.
		boolean allMines = true;
		boolean allFirecrackers = true;
		
		int i;
		for (i=0;i<hill.mines.size();i++)
		{
			Mine mine = (Mine) hill.mines.elementAt(i);
			if (mine instanceof Firecracker)
			{
				allMines = false;
			}
			else
			{
				allFirecrackers = false;
			}
		}
		
		if (allMines && mineField == false)
		{
			mineField = true;
			unlockAchievementInternal(MINEFIELD);
		}
		
		if (allFirecrackers && celebration == false)
		{
			celebration = true;
			unlockAchievementInternal(CELEBRATION);
		}
	}
	
	/**
	 * laserCount is the caller's running count of lasers. A count of 1 starts a new round by
	 * clearing laserHit. Example: counts 1 then 2 with no laserDeath in between unlock BEAM_ME_UP,
	 * and only an exact count of 25 unlocks LIGHT_SHOW.
	 */
	public static void laserCounter(int laserCount)
	{
		lasers++;
		if (laserCount == 1)
		{
			laserHit = false;
		}
		
		if (laserCount == 2 && laserHit == false && beamMeUp == false)
		{
			beamMeUp = true;
			unlockAchievementInternal(BEAM_ME_UP);
		}
		
		if (laserCount == 25 && lightShow == false)
		{
			lightShow = true;
			unlockAchievementInternal(LIGHT_SHOW);
		}
	}
	
	public static void melt()
	{
		if (icyHot == false)
		{
			icyHot = true;
			unlockAchievementInternal(ICY_HOT);
		}
	}
	
	
	/**
	 * Each race type has its own one-shot flag, so finishing races of different types unlocks
	 * separate achievements.
	 */
	public static void rockRace()
	{
		if (rockOut == false)
		{
			rockOut = true;
			unlockAchievementInternal(ROCK_OUT);
		}
	}
	public static void foodRace()
	{
		if (chowDown == false)
		{
			chowDown = true;
			unlockAchievementInternal(CHOW_DOWN);
		}
	}
	public static void mineRace()
	{
		if (blowOut == false)
		{
			blowOut = true;
			unlockAchievementInternal(BLOW_OUT);
		}
	}
	public static void flamethrowerRace()
	{
		if (intoTheFire == false)
		{
			intoTheFire = true;
			unlockAchievementInternal(INTO_THE_FIRE);
		}
	}
	public static void laserRace()
	{
		if (redLight == false)
		{
			redLight = true;
			unlockAchievementInternal(RED_LIGHT);
		}
	}
	public static void newRedHill()
	{
		if (newKidInTown == false)
		{
			newKidInTown = true;
			unlockAchievementInternal(NEW_KID_IN_TOWN);			
		}
	}
	
	/**
	 * Exact double equality is used, so only values of exactly 1.0 and 0.0 qualify. For example,
	 * (1.0, 0.0) unlocks RED_ANTS_ARE_MEAN, while (1.0, 0.99) unlocks nothing.
	 */
	public static void checkAggression(double redAggr, double blackAggr)
	{
		if (redAggr == 1.0 && blackAggr == 1.0 && antBrawl == false)
		{
			antBrawl = true;
			unlockAchievementInternal(ANT_BRAWL);	
		}
		
		if (redAggr == 1.0 && blackAggr == 0.0 && redAntsAreMean == false)
		{
			redAntsAreMean = true;
			unlockAchievementInternal(RED_ANTS_ARE_MEAN);	
		}
	}
	
	// Track how full the anthill is
	public static void checkAntometer(int antVal)
	{
		// Example with a max of 100: a value of 100 sets maximum and unlocks OVER_POPULATION, 51
		// sets medium, and 50 clears both, since 100 / 2 = 50 and the test is strict. With a max
		// of 101, integer division gives 50, so 51 is medium. A value above the max falls into the
		// medium branch.
		if (antVal == Anthill.getMaxAnts()) 
		{
			mediumAnts = false;
			maximumAnts = true;
			
			if (overPopulation == false)
			{	
				overPopulation = true;
				unlockAchievementInternal(OVER_POPULATION);
			}
		}		
		else if (antVal > Anthill.getMaxAnts() / 2)
		{
			maximumAnts = false;
			mediumAnts = true;
		}
		else
		{
			maximumAnts = false;
			mediumAnts = false;
		}
	}
	
	public static void shatter()
	{
		if (iceSmash == false)
		{
			iceSmash = true;
			unlockAchievementInternal(ICE_SMASH);
		}
	}
	
	// Check if the player moved the hill
	public static void moveHill()
	{		
		if (movingDay == false)
		{
			movingDay = true;
			unlockAchievementInternal(MOVING_DAY);
		}
	}
	/**
	 * The method and the boolean field share a name, which Java allows because methods and fields
	 * live in separate namespaces.
	 */
	public static void highFan()
	{
		if (highFan == false)
		{
			highFan = true;
			unlockAchievementInternal(HIGH_FAN);
		}
	}
	
	// Check if the player shook the device
	public static void shaken()
	{
		if (earthquake == false)
		{
			earthquake = true;
			unlockAchievementInternal(EARTHQUAKE);
		}
	}
	
	
	// An ant left the screen; restarts the Ant Escape count and checks for only red ants being left with the accelerometer on
	public static void antOverboardForHill(Anthill hill)
	{
		// Any escape restarts the ANT_ESCAPE kill streak. I_M_SEEING_RED also needs the
		// accelerometer on, no black ants and at least one red ant left.
		antOutOfBounds = true;
		antsKilledSinceOffScreen = 0;
		if (accelOn && hill.blackAntCount() == 0 && hill.redAntCount() != 0 && imSeeingRed == false)
		{
			imSeeingRed = true;
			unlockAchievementInternal(I_M_SEEING_RED);
		}
	}
	
	/**
	 * Read only by antOverboardForHill.
	 */
	public static void setAccelTo(boolean AccelerometerStatus)
	{
		accelOn =  AccelerometerStatus;
	}
	
	public static void pathIntoExplosion()
	{
		if (deadAntWalking == false)
		{
			deadAntWalking = true;
			unlockAchievementInternal(DEAD_ANT_WALKING);
		}
	}
	public static void antsGoMarching()
	{
		if (antsGoMarching == false)
		{
			antsGoMarching = true;
			unlockAchievementInternal(ANTS_GO_MARCHING);
		}
	}
		
	public static void uberZap()
	{
		if (lightningBug == false)
		{
			lightningBug = true;
			unlockAchievementInternal(LIGHTNING_BUG);
		}
	}
	
	public static void burnSpider()
	{
		if (brokenSpideySense == false)
		{
			brokenSpideySense = true;
			unlockAchievementInternal(BROKEN_SPIDEY_SENSE);
		}
	}
	public static void freezeSpider()
	{
		if (frostyBiter == false)
		{
			frostyBiter = true;
			unlockAchievementInternal(FROSTY_BITER);
		}
	}
	
	/**
	 * The opened* methods and the two after them have no one-shot flag, so each call passes its ID
	 * to unlockAchievementInternal again.
	 */
	public static void openedAboutUs()
	{
		unlockAchievementInternal(VIEW_ABOUT_US);
	}
	
	public static void openedFeedback()
	{
		unlockAchievementInternal(GIVE_FEEDBACK);
	}
	
	public static void openedReview()
	{
		unlockAchievementInternal(WRITE_A_REVIEW);
	}
	
	public static void openedNewsletter()
	{
		unlockAchievementInternal(GET_OUR_NEWSLETTER);
	}
	
	public static void openedFacebook()
	{
		unlockAchievementInternal(JOIN_US_ON_FACEBOOK);
	}
	
	public static void openedTwitter()
	{
		unlockAchievementInternal(FOLLOW_US_ON_TWITTER);
	}
	
	public static void openedForum()
	{
		unlockAchievementInternal(VISIT_OUR_FORUM);
	}
	
	public static void openedMoreApps()
	{
		unlockAchievementInternal(VIEW_MORE_APPS);
	}
	
	public static void spiderPheromones()
	{
		unlockAchievementInternal(SPIDER_PHEROMONES);
	}
	
	public static void powerupFreezeRay()
	{
		unlockAchievementInternal(POWER_UP_FREEZE_RAY);
	}
	
	// Unlocked once at least 60 ants of the hill are underwater at the same time
	public static void antUnderwaterForHill(Anthill hill)
	{
		// Hills with fewer than 60 ants are skipped without a scan. Otherwise the scan stops at
		// the 60th ant found treading water. For example, 75 ants with 60 of them treading
		// unlocks, while 59 treading does nothing.
		int i;
		int drownCount = 0;
		if (lifesABeach == false)
		{	
			int antCount = hill.ants.size();
			if (antCount >= 60)
			{
				for (i=0;i<hill.ants.size();i++)
				{
					Ant ant = (Ant) hill.ants.elementAt(i);
					if (ant.state() == AntAction.TreadWater)
					{
						drownCount++;
						if (drownCount >= 60)
						{
							lifesABeach = true;
							unlockAchievementInternal(LIFE_S_A_BEACH);
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Actions 1 to 13 map to slots 0 to 12, and 0 is ignored. A value above 13 or below 0 throws
	 * ArrayIndexOutOfBoundsException. The method returns at the first unused slot. Once handyMan
	 * is set, actions are no longer recorded until a reset.
	 */
	public static void usedAction(int action)
	{
		if (action != 0 && handyMan == false)
		{
			actionArray[action-1] = true;

			for (int j=0;j<13;j++)
			{
				if (actionArray[j] == false)
				{
					return;
				}
			}
			
			handyMan = true;
			unlockAchievementInternal(HANDYMAN);
		}
	}
	
	// Leaderboard counters
	public static void strawberry()
	{
		// These increments are not gated on demo mode; only save is, so demo counts are never
		// written out.
		strawberries++;
	}
	public static void rock()
	{
		rocks++;
	}
	public static void raceOver()
	{
		races++;
	}
	public static void explosion()
	{
		explosions++;
	}
	public static void zap()
	{
		antsZapped++;
	}
	// TODO Analytics on whack a hole
	public static void whackAHoleScore(int score)
	{
		// Overwrites the last score instead of keeping the highest. In demo mode the previous
		// value stays.
		if (!AnthillApp.getAnthillApp().demoMode)
		{
			whackScore = score;
		}
	}
}
