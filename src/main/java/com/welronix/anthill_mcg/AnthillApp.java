/*
 * Runs the main Android activity: onCreate resets statics, picks demo, mcg and buy-now flags from
 * the build name, then calls startApp. startApp sets up system hooks, analytics and the Director,
 * and pushes a splash scene. When the splash finishes, its callback loads sounds and replaces the
 * splash with the Anthill game scene, whose saveGame is hooked to shutdown. The buy-now, URL,
 * about and version helpers serve the rest of the game through getAnthillApp.
 */
package com.welronix.anthill_mcg;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.admob.android.ads.AdView;
import com.welronix.anthill_mcg.items.nontool.Spider;
import com.welronix.anthill_mcg.items.tool.AntHole;
import com.welronix.anthill_mcg.items.tool.Blower;
import com.welronix.anthill_mcg.items.tool.Flamethrower;
import com.welronix.anthill_mcg.items.tool.Freezeray;
import com.welronix.anthill_mcg.items.tool.Lightning;
import com.welronix.anthill_mcg.items.tool.Magnet;
import com.welronix.anthill_mcg.items.tool.Sunlight;
import com.welronix.anthill_mcg.items.tool.WaterTool;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.Sound;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.anthill_mcg.views.AboutScene;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.FlurryInterface;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.feedbackandmore.FeedbackAndMoreHandler;
import com.welronix.ui.scene.SplashScene;
import com.welronix.ui.transition.FadeTransition;

public class AnthillApp extends ConcreteApplication implements FeedbackAndMoreHandler.BrowserInvoker
{
	/**
	 * Keys used to store settings and counters in preferences; the isFastDevice key below is the
	 * same string Item reads to set its fast flag.
	 */
	public static final String blackAggressivenessPref = "blackAggressiveness";
	public static final String redAggressivenessPref = "redAggressiveness";
	public static final String explosionsPref = "explosions";
	public static final String lasersPref = "lasers";
	public static final String rocksPref = "rocks";
	public static final String racesPref = "races";
	public static final String strawberriesPref = "strawberries";
	public static final String percentMaxRedAntsPref = "percentMaxRedAntsPref";
	public static final String maxAntsPref = "maxAnts";
	public static final String antsZappedPref = "antsZapped";
	public static final String antsBurnedPref = "antsBurned";
	public static final String antsFrozenPref = "antsFrozen";
	public static final String antsDiedPref = "antsDied";
	public static final String isFastDevice = "isFastDevice";
	
	public static final String SavedNamePref = "savedName";
	public static final String SavedEmailPref = "savedEmail";
	
	public static final String firstLaunch = "firstLaunch";
	
	public static final String SoundPromptDisabledPref = "dontPromptSound";
	
    public static final String twitterURL = "http://www.studio.example/redir/anthill_android_twitter.html";
    public static final String facebookURL = "http://www.studio.example/redir/anthill_android_facebook.html";
    public static final String fullReviewURL = "http://www.studio.example/redir/anthill_android_full_review.html";
    public static final String demoReviewURL = "http://www.studio.example/redir/anthill_android_demo_review.html";
    public static final String forumURL = "http://www.studio.example/redir/anthill_android_forum.html";

	/**
	 * Static, so it outlives this activity object; it becomes true only when the backtrack_enabled
	 * setting read 1 at start, and the pause and resume hooks act only in that case.
	 */
	public static boolean disableCharmBacktrack = false;

	/**
	 * Set in onCreate before startApp runs, because startFlurry and the Director setup both branch
	 * on it.
	 */
	public boolean demoMode;
	public boolean mcg;
	/**
	 * Non-null only for the "demobuynow" build.
	 */
	public String buyNowURL;
	public AdView adView;
	private Anthill anthill;
	private static final String appWorldDemoName = "abj_demo_";
	private static final String appWorldMCGName = "abj_";
	private static final String appWorldDemoOrderList = appWorldDemoName+"order.txt";
	private static final String appWorldMCGOrderList = appWorldMCGName+"order.txt";

	/**
	 * Makes startFlurry start the session at most once per activity instance, even if startApp
	 * runs again.
	 */
	private boolean flurryStarted = false;

	/**
	 * The order matters: the Director must be initialised before Layout reads Director.screenSize,
	 * and the splash scene is queued on the main thread before Director.start.
	 */
	public void startApp() {		
		Director.setTrackpadEnabled(false);
		
		try {
			// Settings.System.getInt throws SettingNotFoundException when the key is absent, so
			// devices without this setting skip the whole backtrack handling.
			int bfenabled = android.provider.Settings.System.getInt(getContentResolver(), "backtrack_enabled");
			if(bfenabled == 1) {
				disableCharmBacktrack = true;
			}
		}
		catch( Settings.SettingNotFoundException e) {
			// the backtrack setting doesn't exist, so don't do anything
		}
		
		// Writes 0 while the game runs; the value 1 is put back only by the pause hook below.
		if(disableCharmBacktrack) {
			android.provider.Settings.System.putInt(getContentResolver(), "backtrack_enabled", 0);
		}

		// restore the backtrack setting while paused, disable it again on resume
		runBeforePause(new Runnable()  {
			public void run() {
				if (disableCharmBacktrack) { 
					android.provider.Settings.System.putInt(getContentResolver(), "backtrack_enabled", 1);
				}			
			}
		});
		
		runBeforeResume(new Runnable()  {
			public void run() {
				if (disableCharmBacktrack) { 
					android.provider.Settings.System.putInt(getContentResolver(), "backtrack_enabled", 0);
				}			
			}
		});
		
		// Passes the orientation code straight to the Director.
		Director.setScreenOrientation(32);

		startFlurry();

		if (demoMode) {
			// Demo builds inflate a layout that holds both the GL view and an ad view; the ad is
			// requested now but kept invisible until other code shows it.
			Director.initializeWithApplication(this, R.layout.admob, R.id.glview);
        	adView = (AdView)findViewById(R.id.ad);
        	adView.requestFreshAd();
        	adView.setVisibility(View.INVISIBLE);
		}
		else {
			Director.initializeWithApplication(this);
		}
        // Needs Director.screenSize, which is only available after initializeWithApplication
        // above.
        Layout.getDefaultLayout().selectLayoutForScreenSize(Director.screenSize);
		Director.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The callback runs when the splash ends, so sounds load and the game scene is
				// built only then, not during startup.
				SplashScene splash = new SplashScene(new Runnable() {
					public void run() {
						loadSounds();
						finishConcreteSplash();
					}
				});
				Director.pushScene(splash);
			}
		});
		Director.start();
		
		// Closes the analytics session started by startFlurry.
		runBeforeShutdown(new Runnable() {
			@Override
			public void run() {
				FlurryInterface.destroyFlurry();
			}
		});
	}
	
	private void loadSounds() {
		// Loads the first AnthillSoundCount (33) entries of Anthill.soundFiles. The array must hold
		// at least that many entries or this throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<Anthill.AnthillSoundCount; i++)
			Sound.getSoundNamed( Anthill.soundFiles[i] ).load();
	}
	
	/**
	 * Creates the game scene and fades it in over 0.5 s; the save hook is registered here, after
	 * anthill exists, so shutdown before the splash ends does not call saveGame.
	 */
	private void finishConcreteSplash() {
		anthill = new Anthill();
		Director.replaceScene(anthill, new FadeTransition(0.5f, true));
		runBeforeShutdown(new Runnable() {
			@Override
			public void run() {
				anthill.saveGame();
			}
		});
	}
	
	/**
	 * The demo and full builds start sessions with different keys, chosen by demoMode.
	 */
	private void startFlurry()
	{
		if (!flurryStarted) {
			flurryStarted = true;
			if (demoMode) {
				FlurryInterface.startFlurry("FLURRY_DEMO_API_KEY");
			}
			else {
				FlurryInterface.startFlurry("FLURRY_FULL_API_KEY");			
			}
		}
	}
	
	/**
	 * Returns the shared ConcreteApplication cast to this class; valid only when the running
	 * application is an AnthillApp.
	 */
	public static AnthillApp getAnthillApp() {
		return (AnthillApp)getConcreteApplication();
	}
	
	@Override
	protected void initAllStatics() {
		super.initAllStatics();
	}
	
	/**
	 * Resets the game's static state, including each tool class, so a relaunch in the same process
	 * starts fresh.
	 */
	@Override
	protected void initStatics() {
		super.initStatics();
		Util.initStatics();
		Achievements.initStatics();
		Flamethrower.initStatics();
		Blower.initStatics();
		Freezeray.initStatics();
		Sunlight.initStatics();
		AntHole.initStatics();
		WaterTool.initStatics();
		Magnet.initStatics();
		Spider.initStatics();
		Lightning.initStatics();
	}
	
	/**
	 * initAllStatics runs before super.onCreate so the statics are reset before the base activity
	 * starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initAllStatics();
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		demoMode = false;
		mcg = false;
		buyNowURL = null;
		// Example: "demobuynow" gives demoMode true, mcg true and a buy-now URL; "mcg" gives only
		// mcg; "demo" gives only demoMode; any other name gives all three off.
		String buildname = Layout.getBuildName("full");
		if (buildname.equals("mcg")) {
			demoMode = false;
			mcg = true;
			buyNowURL = null;
		}
		else if (buildname.equals("demo")) {
			demoMode = true;
			mcg = false;
			buyNowURL = null;
		}
		else if (buildname.equals("demobuynow")) {
			demoMode = true;
			mcg = true;
			buyNowURL = "http://www.studio.example/redir/anthill_android_buynow.html";
		}
		else {
			demoMode = false;
			mcg = false;
			buyNowURL = null;
		}
		
		startApp();
	}

    /**
     * Logs the analytics event, then opens buyNowURL, which is set only in the "demobuynow" build.
     */
    public void gotoBuyNow() {
		FlurryInterface.logFlurryEvent("User clicked Buy Now", null);
		gotoURL(buyNowURL);
	}
	
    public void gotoMCG() {
		gotoURL("http://www.studio.example/redir/allapps_android_mcg.html");
	}

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW, usually a browser;
     * FeedbackAndMoreHandler calls this through BrowserInvoker.
     */
    @Override
    public void gotoURL(String URL) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
    }

	public void gotoAbout() {
		AboutScene about = new AboutScene();
		Director.pushScene(about);
	}

	/**
	 * Looks up this package's own PackageInfo.
	 */
	public String getVersionName() {
		String versionName = null;
		try {
		    ComponentName comp = new ComponentName(getApplicationContext(), this.getClass());
		    PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		    versionName = pinfo.versionName;

		} catch(android.content.pm.PackageManager.NameNotFoundException e) {}
		
		// Stays null when the package lookup throws NameNotFoundException.
		return versionName;
	}
}
