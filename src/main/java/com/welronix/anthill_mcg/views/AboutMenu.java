/*
 * Builds a scrollable page for the about screen: a version label, five cropped horizontal bars,
 * two heading sprites and sixteen info buttons, each placed using the "app.About" layout
 * dictionary. setupMenu runs once from the constructor, adds every item and registers this object
 * as the listener of every button. buttonClicked then picks a text by the clicked button's tag and
 * shows it in an OK dialog. Most texts are fixed strings. One is drawn at random from a list, and
 * one is built from kill counters with a remark chosen by the order of magnitude of the total.
 */
package com.welronix.anthill_mcg.views;

import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.StringUtil;

public class AboutMenu extends Menu implements Button.Listener{
    /**
     * Tag values stored on each button so buttonClicked can tell them apart. They must stay
     * distinct, because two equal constants used as case labels in buttonClicked would not
     * compile.
     */
    private static final int SPIDER_BUTTON = 1;
    private static final int STORM_BUTTON = 2;
    private static final int FAN_BUTTON = 3;
    private static final int FREEZE_BUTTON = 4;
    private static final int FLAMETHROWER_BUTTON = 5;
    private static final int MAGNET_BUTTON = 6;
    private static final int LASER_BUTTON = 7;
    private static final int FIRECRACKER_BUTTON = 8;
    private static final int MINE_BUTTON = 9;
    private static final int MAG_BUTTON = 10;
    private static final int ROCK_BUTTON = 11;
    private static final int FOOD_BUTTON = 12;
    private static final int HILL_BUTTON = 13;
    private static final int PATH_BUTTON = 14;
    private static final int RACE_BUTTON = 15;
    private static final int DEAD_ANT_BUTTON = 16;

    /**
     * Kept after setupMenu, but clicks are identified by tag, not by comparing against these
     * references.
     */
    private Button spiderButton;
    private Button stormButton;
    private Button fanButton;
    private Button freezeButton;
    private Button flamethrowerButton;
    private Button magnetButton;
    private Button laserButton;
    private Button firecrackerButton;
    private Button mineButton;
    private Button magButton;
    private Button rockButton;
    private Button foodButton;
    private Button hillButton;
    private Button pathButton;
    private Button raceButton;
    private Button deadAntButton;
    
    /**
     * The menu is fully populated before the constructor returns, so a caller can push it
     * immediately.
     */
    public AboutMenu(MenuView menuView) {
        super(menuView, null);
        setupMenu();
    }
    
    private void setupMenu() {
        // Every position below comes from this one dictionary, so moving an item means editing the
        // layout data rather than this code.
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.About", false);
        // When the build properties have no buildversion key, the label ends in "(Dev Build)".
        String buildVersion = Layout.getBuild().getString("buildversion", "(Dev Build)");
        Label version = new Label("Version " + AnthillApp.getAnthillApp().getVersionName() + " " + buildVersion);
        version.setFontColor(new RGBAColor(0f,0.26f,0.13f,1));
        // Sized to its text before it is added and positioned.
        version.sizeToFit();
        addMenuItem(version);
        version.setPosition(dict.getPoint("versionPos"));

        
        Sprite stick1 = new Sprite("hud_stick.png");
        Point stick1Pos = dict.getPoint("scrollStickPos1");
        // The first two crop values always sum to spriteWidth - screenWidth, whatever x is. So if
        // they trim the horizontal edges, the visible part is exactly one screen wide, and x only
        // selects which slice shows. Example: a 600-wide image on a 480-wide screen with x = -40
        // gives 40 and 80, which total 120 = 600 - 480.
        stick1.setCrop(-stick1Pos.getX(), stick1.getWidth() - Director.screenSize.width + stick1Pos.getX(), 0, 0);
        addMenuItem(stick1);
        // Only the Y of scrollStickPos1 places the bar, which always starts at x 0. Its X is used
        // only by the crop above.
        stick1.setPosition(0,stick1Pos.getY());
        
        
        Sprite stick2 = new Sprite("hud_stick.png");
        Point stick2Pos = dict.getPoint("scrollStickPos2");
        // Same crop arithmetic as the first bar, so this bar also spans exactly the screen width.
        stick2.setCrop(-stick2Pos.getX(), stick2.getWidth() - Director.screenSize.width + stick2Pos.getX(), 0, 0);
        addMenuItem(stick2);
        stick2.setPosition(0,stick2Pos.getY());
        
        
        Sprite stick3 = new Sprite("hud_stick.png");
        Point stick3Pos = dict.getPoint("scrollStickPos3");
        // Same crop as above, with its own horizontal slice taken from scrollStickPos3.
        stick3.setCrop(-stick3Pos.getX(), stick3.getWidth() - Director.screenSize.width + stick3Pos.getX(), 0, 0);  
        addMenuItem(stick3);
        stick3.setPosition(0,stick3Pos.getY());

        
        Sprite stick4 = new Sprite("hud_stick.png");
        Point stick4Pos = dict.getPoint("scrollStickPos4");
        // Same crop as above, taken from scrollStickPos4.
        stick4.setCrop(-stick4Pos.getX(), stick4.getWidth() - Director.screenSize.width + stick4Pos.getX(), 0, 0);
        addMenuItem(stick4);
        stick4.setPosition(0, stick4Pos.getY());

        
        Sprite stick5 = new Sprite("hud_stick.png");
        Point stick5Pos = dict.getPoint("scrollStickPos5");
        // Same crop as above, taken from scrollStickPos5.
        stick5.setCrop(-stick5Pos.getX(), stick5.getWidth() - Director.screenSize.width + stick5Pos.getX(),0,0);
        addMenuItem(stick5);
        stick5.setPosition(0,stick5Pos.getY());
        

        
        
        // Heading image placed at toolLabelPos above the tool buttons. Its size comes from the
        // image itself.
        Sprite tools = new Sprite("tools.png");
        addMenuItem(tools);
        tools.setPosition(dict.getPoint("toolLabelPos"));
        
        
        // Heading image placed at statsLabelPos.
        Sprite stats = new Sprite("statistics.png");
        addMenuItem(stats);
        stats.setPosition(dict.getPoint("statsLabelPos"));
        
        
        // Every button follows the same steps: a tag for buttonClicked, this object as listener,
        // addMenuItem, then a position from the dictionary. A button added without
        // addListener(this) would appear on screen but never reach buttonClicked.
        spiderButton = new Button(null, "ui.Button.aboutSpider");
        spiderButton.tag = SPIDER_BUTTON;
        spiderButton.addListener(this);
        addMenuItem(spiderButton);
        spiderButton.setPosition(dict.getPoint("spiderButtonPos"));
        
        
        stormButton = new Button(null, "ui.Button.aboutStorm");
        stormButton.tag = STORM_BUTTON;
        stormButton.addListener(this);
        addMenuItem(stormButton);
        stormButton.setPosition(dict.getPoint("stormButtonPos"));
        
        fanButton = new Button(null, "ui.Button.aboutFan");
        fanButton.tag = FAN_BUTTON;
        fanButton.addListener(this);
        addMenuItem(fanButton);
        fanButton.setPosition(dict.getPoint("fanButtonPos"));
        
        
        freezeButton = new Button(null, "ui.Button.aboutFreeze");
        freezeButton.tag = FREEZE_BUTTON;
        freezeButton.addListener(this);
        addMenuItem(freezeButton);
        freezeButton.setPosition(dict.getPoint("freezeButtonPos"));
        
        
        flamethrowerButton = new Button(null, "ui.Button.aboutFlamethrower");
        flamethrowerButton.tag = FLAMETHROWER_BUTTON;
        flamethrowerButton.addListener(this);
        addMenuItem(flamethrowerButton);
        flamethrowerButton.setPosition(dict.getPoint("flamethrowerButtonPos"));       
        
        
        magnetButton = new Button(null, "ui.Button.aboutMagnet");
        magnetButton.tag = MAGNET_BUTTON;
        magnetButton.addListener(this);
        addMenuItem(magnetButton);
        magnetButton.setPosition(dict.getPoint("magnetButtonPos"));
        
        
        laserButton = new Button(null, "ui.Button.aboutLaser");
        laserButton.tag = LASER_BUTTON;
        laserButton.addListener(this);
        addMenuItem(laserButton);
        laserButton.setPosition(dict.getPoint("laserButtonPos"));        
        
        
        firecrackerButton = new Button(null, "ui.Button.aboutFirecracker");
        firecrackerButton.tag = FIRECRACKER_BUTTON;
        firecrackerButton.addListener(this);
        addMenuItem(firecrackerButton);
        firecrackerButton.setPosition(dict.getPoint("firecrackerButtonPos"));  
        
        
        mineButton = new Button(null, "ui.Button.aboutMine");
        mineButton.tag = MINE_BUTTON;
        mineButton.addListener(this);
        addMenuItem(mineButton);
        mineButton.setPosition(dict.getPoint("mineButtonPos"));         
        
        
        magButton = new Button(null, "ui.Button.aboutMag");
        magButton.tag = MAG_BUTTON;
        magButton.addListener(this);
        addMenuItem(magButton);
        magButton.setPosition(dict.getPoint("magButtonPos"));          
        
        
        rockButton = new Button(null, "ui.Button.aboutRock");
        rockButton.tag= ROCK_BUTTON;
        rockButton.addListener(this);
        addMenuItem(rockButton);
        rockButton.setPosition(dict.getPoint("rockButtonPos"));
        
        
        foodButton = new Button(null, "ui.Button.aboutFood");
        foodButton.tag = FOOD_BUTTON;
        foodButton.addListener(this);
        addMenuItem(foodButton);
        foodButton.setPosition(dict.getPoint("foodButtonPos"));       
        
        
        hillButton = new Button(null, "ui.Button.aboutHill");
        hillButton.tag = HILL_BUTTON;
        hillButton.addListener(this);
        addMenuItem(hillButton);
        hillButton.setPosition(dict.getPoint("hillButtonPos")); 
        
        
        
        pathButton = new Button(null, "ui.Button.aboutPath");
        pathButton.tag = PATH_BUTTON;
        pathButton.addListener(this);
        addMenuItem(pathButton);
        pathButton.setPosition(dict.getPoint("pathButtonPos"));
        
        
        raceButton = new Button(null, "ui.Button.aboutRace");
        raceButton.tag = RACE_BUTTON;
        raceButton.addListener(this);
        addMenuItem(raceButton);
        raceButton.setPosition(dict.getPoint("raceButtonPos"));
        
        
        // The layout key is deadAntsButtonPos, spelled differently from the field name. The
        // dictionary must use this exact spelling.
        deadAntButton = new Button(null, "ui.Button.aboutDeadAnts");
        deadAntButton.tag = DEAD_ANT_BUTTON;
        deadAntButton.addListener(this);
        addMenuItem(deadAntButton);
        deadAntButton.setPosition(dict.getPoint("deadAntsButtonPos"));
    }

    /**
     * Chooses msg by tag and always ends by showing it in a one-button dialog. A tag outside 1 to
     * 16 matches no case, so msg stays empty and the dialog still opens.
     */
    public void buttonClicked(Button button) {
        String msg = "";
        switch (button.tag) {
            case SPIDER_BUTTON:
                msg = "     Spider Ant, Spider Ant Doesn't do things spiders can't Drops a thread down onto ants Eats 'em up like Bob Fenwick. Look Out! Here comes a spider ant. ";
                break;
            case STORM_BUTTON:
                msg = "Just how bad is it?  Some call DHMO the invisible killer.  It is a major component of acid rain.  Inhaling DHMO can be deadly.  It is found in lakes and rivers all across the country, yet no process exists that can clean DHMO from the water.";
                break;
            case FAN_BUTTON:
                msg = "The ants are my friends.  They're blowin' in the wind.  The ants are a-blowin' in the wind.";
                break;
            case FREEZE_BUTTON:
                // The array is rebuilt on every click.
                String[] strings = new String[]{
                        "Cool Party.",
                        "Let's kick some ice.",
                        "What killed the dinosaurs?  The ice age!",
                        "No matter what anyone tells you, it really is the size of your gun that counts.",
                        "Allow me to break the ice.",
                        "The Ice Man Cometh",
                        "Tonight's forecast... a freeze is coming",
                        "Let's put them on ice",
                        "Stay cool, buddy"
                    };
                // Util.rnd gets 0 and length - 1, which is 0 and 8 for these nine lines, the valid
                // index range. Adding or removing lines adjusts the range automatically.
                msg = strings[Util.rnd(0, strings.length-1)];
                break;
            case FLAMETHROWER_BUTTON:
                msg = "I'm not making any accusations, but those flamethrower burgers sure are crunchy.";
                break;
            case MAGNET_BUTTON:
                msg = "Wooly Willy's got nothing on this live, squirming version!";
                break;
            case LASER_BUTTON:
                // The two newlines leave a blank line before the footnote inside the dialog.
                msg = "Lasering* Ants Stimulates Effervescent Recreation.\n" +
                		"\n" +
                		"* - Lasering is, in fact, a word.";
                break;
            case FIRECRACKER_BUTTON:
                msg = "Welcome to Antville, here's your Firecracker!  Don't use it all up at once.  Or do.  You've got plenty.";
                break;
            case MINE_BUTTON:
                // Concatenated pieces end with a space, so the words don't run together.
                msg = "T'was brillig, and the slithy toves " +
                		"did gyre and gimble in the wabe, " +
                		"all totally blown up were the ants, " +
                		"and the momewraths outgrabe.";
                break;
            case MAG_BUTTON:
                msg = "The magnifying glass, originally designed to be a tool for viewing objects up close, now sells over 30 billion a day for tiny insect mutilation purposes.  Look it up.";
                break;
            case ROCK_BUTTON:
                msg = "Turn your hill party into a PAR-TAY with famous heavy metal rock impersonators such as Micalica, The Rolling Quartz, and the whole Lanthanoid series!";
                    break;
            case FOOD_BUTTON:
                msg = "What would a picnic be without ants to ruin it?  Not that you'd eat nothing but strawberries at a picnic, but do you really expect any self-respecting ant to get into the Cool Hwip?";
                break;
            case HILL_BUTTON:
                msg = "They all look like ants from up here!  You can choose to build a shiny new red ant or black ant hill, but be careful: the two warring factions don't always get along.  Also, the hills... they're not actually all that shiny.  At all.";
                break;
            case PATH_BUTTON:
                msg = "The ants go marching, but a bad sense of direction means you'll have to draw their path.  They're counting on you not to LEAD THEM INTO A TRAP, if you get my drift.";
                break;
            case RACE_BUTTON:
                msg = "Race two teams of ants to the death... or to being really full.  But who's going to have an eating contest when you can have a FLAMETHROWER BATTLE!?!";
                break;
            case DEAD_ANT_BUTTON:
                // Both counters are read at click time, so the text reflects kills up to that
                // moment.
                int killCount = Achievements.totalAntsKilled();
                int sessionKillCount = Achievements.sessionAntsKilled();
                // %a, %b and %c are plain markers that StringUtil.replace swaps below, not
                // String.format specifiers.
                String fmt = "Do you have any idea how many ants you've killed?  " +
                		"I do.  %a overall, and %b just now.  %c";
                String exclamation;
                // Clamps the count to at least 1 so log10 never sees zero or a negative value,
                // then truncates to an int. For example, 5 kills give 0, 42 give 1, 1,234 give 3,
                // and a billion or more reaches the default case.
                int magnitude = (int)MathUtilities.log10(Math.max(1, killCount));
                // Each case covers one power of ten of total kills. Magnitude 9 and above share
                // the default.
                switch (magnitude) {
                    case 0:
                        exclamation = "Have you played this game before?";
                        break;
                    case 1:
                        exclamation = "My grandma could do better!";
                        break;
                    case 2:
                        exclamation = "Bah! Novice work.";
                        break;
                    case 3:
                        exclamation = "A good start.";
                        break;
                    case 4:
                        exclamation = "Things are starting to heat up";
                        break;
                    case 5:
                        exclamation = "Pretty Impressive";
                        break;
                    case 6:
                        exclamation = "Do you have something against ants?";
                        break;
                    case 7:
                        exclamation = "So, how does it feel to know that you've personally rid the Earth of .000001% of all ants?";
                        break;
                    case 8:
                        exclamation = "Your mother would not be proud.  Your father, on the other hand, would totally be all over that.";
                        break;
                    default:
                        exclamation = "You'd better stop now, or the ant counter will overflow and you will only have killed negative two billion ants.";
                        break;
                }
                // Each replacement works on the previous result. The counts are digits, so
                // inserting them can never create a new % marker for a later step.
                msg = StringUtil.replace(fmt, "%a", String.valueOf(killCount));
                msg = StringUtil.replace(msg, "%b", String.valueOf(sessionKillCount));
                msg = StringUtil.replace(msg, "%c", exclamation);
                break;
        }
      
        // No listener is passed, so nothing in this class reacts when the dialog is dismissed.
        DialogView.ask(null,msg,new String[]{"OK"},1.0f, 0.85f);
    }
}
