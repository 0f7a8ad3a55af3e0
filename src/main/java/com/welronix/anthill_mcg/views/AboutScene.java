package com.welronix.anthill_mcg.views;

import android.view.View;

import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.utility.AnthillNewsletterHandler;
import com.welronix.anthill_mcg.utility.AnthillSubmitFeedbackHandler;
import com.welronix.system.FlurryInterface;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.scene.MenuScene;

public class AboutScene extends com.welronix.ui.scene.MenuScene implements Button.Listener{
    private static final int MORE_APPS = 1;
    private static final int OK = 2;
    private static final int FEEDBACK = 3;
    private static final int TWITTER = 4;
    private static final int FACEBOOK = 5;
    private static final int FORUM = 6;
    
    private Button moreAppsButton;
    private Button okButton;
    private Button feedbackButton;
    private Button twitterButton;
    private Button facebookButton;
    private Button forumButton;
    
    DialogView.DialogListener dialogListener = new DialogView.DialogListener() {
        
        public void dialogComplete(DialogView dialog) {
            int index = dialog.getResponseIndex();
            switch (index) {
                case 0:
                    DialogView.alert(null,
                            "Bluestone Games was started in 2003 by a small group of software professionals with a vision of producing innovative and high quality mobile software.  The company has grown since its inception, but our passion has not faded for making the best software and the most enjoyable games.  We are very interested in hearing your opinions about our games and would appreciate the opportunity to get your feedback on how they could be improved.  We encourage you to use the options to stay in touch with Bluestone Games.  Thank you for purchasing our game - we hope you enjoy it!",
                            "OK",1.0f, 0.85f);
                    break;
                case 1:
                    (new AnthillSubmitFeedbackHandler()).beginSubmitFeedback();
                    break;
                case 2:
                    String url;
                    if (AnthillApp.getAnthillApp().demoMode) {
                        url = "http://www.studio.example/redir/anthill_android_demo_review.html";
                    } else {
                        url = "http://www.studio.example/redir/anthill_android_full_review.html";
                    }
                    FlurryInterface.logFlurryEvent("F&M: User is reviewing our app", null);
                    AnthillApp.getAnthillApp().gotoURL(url);
                    break;
                case 3:
                    new AnthillNewsletterHandler().beginNewsLetter();
                    break;
            }
            
        }
    };
    
    public AboutScene() {
        setupScene();
        if(AnthillApp.getAnthillApp().adView != null) { // HIDE THE AD VIEW
            AnthillApp.getAnthillApp().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            AnthillApp.getAnthillApp().adView.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }
    
    private void setupScene() {
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.About", false);

        
        
        MenuView menuView = getMenuView();
        menuView.setRect(dict.getRect("menuViewRect"));
        menuView.setClippingEnabled(true);

        pushMenu(new AboutMenu(menuView), false);

        
        Sprite title = new Sprite("about_title.png");
        title.setPosition(getWidth()/2 - title.getWidth()/2,0);
        addChild(title);
        
        Sprite wood = new Sprite("hud_stick.png");
        wood.setPosition(dict.getPoint("bottomBorderPos"));
        addChild(wood);

        
        if (AnthillApp.getAnthillApp().mcg) {
            moreAppsButton = new Button(null, "ui.Button.moreApps");
            moreAppsButton.setPosition(dict.getPoint("moreAppsPos"));
            moreAppsButton.addListener(this);
            moreAppsButton.tag = MORE_APPS;
            addChild(moreAppsButton);
        }
        
        
        okButton = new Button(null, "ui.Button.ok");
        if (!AnthillApp.getAnthillApp().mcg) {
            okButton.setPosition((Director.screenSize.width-okButton.getWidth())/2, dict.getPoint("okPos").getY());
        } else {
            okButton.setPosition(dict.getPoint("okPos"));
        }
        okButton.addListener(this);
        okButton.tag = OK;
        addChild(okButton);

        
        feedbackButton = new Button(null, "ui.Button.feedback");
        feedbackButton.setPosition(dict.getPoint("feedbackPos"));
        feedbackButton.addListener(this);
        feedbackButton.tag = FEEDBACK;
        addChild(feedbackButton);
        

        twitterButton = new Button(null, "ui.Button.twitter");
        twitterButton.setPosition(dict.getPoint("twitterPos"));
        twitterButton.addListener(this);
        twitterButton.tag = TWITTER;
        addChild(twitterButton);
        
        
        
        facebookButton = new Button(null, "ui.Button.facebook");
        facebookButton.setPosition(dict.getPoint("facebookPos"));
        facebookButton.addListener(this);
        facebookButton.tag = FACEBOOK;
        addChild(facebookButton);
        
        
        forumButton = new Button(null, "ui.Button.forum");
        forumButton.setPosition(dict.getPoint("forumPos"));
        forumButton.addListener(this);
        forumButton.tag = FORUM;
        addChild(forumButton);
        
        
        Sprite logo = new Sprite("about_logo.png");
        logo.setPosition(Director.screenSize.width - logo.getWidth(), Director.screenSize.height - logo.getHeight());
        addChild(logo);
         
        Sprite cp = new Sprite("copyright_text.png");
        cp.setPosition(0, Director.screenSize.height-cp.getHeight());
        addChild(cp);
    }

    public boolean keyEvent(KeyEvent event) {
        if(event.getCharacter() == '\u0004') {
            if(AnthillApp.getAnthillApp().adView != null) { // UNDISABLE THE AD VIEW
                AnthillApp.getAnthillApp().runOnUiThread(
                        new Runnable() {
                            public void run() {
                                AnthillApp.getAnthillApp().adView.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
        return super.keyEvent(event);
    }
    
    public void buttonClicked(Button button) {
        switch (button.tag) {
            case MORE_APPS:
                AnthillApp.getAnthillApp().gotoMCG();
                break;
            case OK:
                if (AnthillApp.getAnthillApp().adView != null) { // UNDISABLE THE AD VIEW
                    AnthillApp.getAnthillApp().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    AnthillApp.getAnthillApp().adView.setVisibility(View.VISIBLE);
                                }
                            });
                }
                Director.popScene();
                break;
            case FEEDBACK:
                FlurryInterface.logFlurryEvent("F&M: User clicked Feedback", null);
                DialogView.ask(dialogListener, "Feedback & More", new String[] {"About Us","Send us Feedback", "Write a Review", "Newsletter Sign Up"});
                break;
            case TWITTER:
                FlurryInterface.logFlurryEvent("F&M: User is going to Twitter", null);
                AnthillApp.getAnthillApp().gotoURL("http://twitter.com/StudioAccount");
                break;
            case FACEBOOK:
                FlurryInterface.logFlurryEvent("F&M: User is going to Facebook", null);
                AnthillApp.getAnthillApp().gotoURL("http://www.studio.example/redir/anthill_android_facebook.html");
                break;
            case FORUM:
                FlurryInterface.logFlurryEvent("F&M: User went to our forum.", null);
                AnthillApp.getAnthillApp().gotoURL("http://www.studio.example/redir/anthill_android_forum.html");
                break;
                
        }
        
    }
}
