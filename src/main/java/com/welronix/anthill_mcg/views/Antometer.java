/*
 * Builds a slide-out panel for tuning the anthill: the total ant count, the red/black ratio, and
 * how aggressive each colour is. setup lays out a tab, a panel that swallows touches, and controls
 * that start hidden, all placed from the "app.Antometer" layout dictionary. showButtons and
 * hideButtons then show or hide those controls as a group. Button clicks and gauge moves reach
 * clickedMenuButton and changedGauge by tag through two shared listeners, and those methods write
 * back to the Anthill. Each vertical gauge holds one minus the Anthill value it shows, so every
 * read or write through a gauge flips the value.
 */
package com.welronix.anthill_mcg.views;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.utility.Achievements;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Gauge;
import com.welronix.ui.control.VerticalGauge;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;

public class Antometer extends View 
{
	/**
	 * Button tags, matched in clickedMenuButton.
	 */
	private static final int TOTAL_ANTS_HELP			= 1;
	private static final int RATIO_ANTS_HELP			= 2;
	private static final int AGGRESSIVE_ANTS_HELP		= 3;
	private static final int MORE_BLACK					= 4;
	private static final int MORE_RED					= 5;
	private static final int TOTAL_ANTS_PLUS			= 6;
	private static final int TOTAL_ANTS_MINUS			= 7;
	private static final int MORE_AGGRESSIVE			= 8;
	private static final int MORE_CALM					= 9;
	/**
	 * Gauge tags reuse 1 to 3 without clashing with button tags, because gauges report through
	 * gaugeListener into the separate switch in changedGauge.
	 */
	private static final int BLACK_AGGRESSIVE_GAUGE		= 3;
	private static final int RED_AGGRESSIVE_GAUGE		= 2;
	private static final int RATIO_GAUGE				= 1;
	
	/**
	 * Rotation bounds for antGauge: setup maps the smallest ant count to MIN_ANT_ROT and the
	 * largest to MAX_ANT_ROT.
	 */
	public static final float MIN_ANT_ROT				= 0.6355932f;
	public static final float MAX_ANT_ROT				= -0.6355932f;
	
	private Button totalAntsHelp;
	private Button ratioAntsHelp;
	private Button aggressiveAntsHelp;
	private Button plus;
	private Button minus;
	private Button moreAgg;
	private Button moreCalm;
	private Button moreBlack;
	private Button moreRed;

	private Sprite antGauge;
	private Sprite tabImg;
	
	private VerticalGauge blackAggressiveGauge;
	private VerticalGauge redAggressiveGauge;
	private VerticalGauge ratioGauge;
	
	/**
	 * Model that the controls read their starting values from and write their changes to.
	 */
	private Anthill anthill;
	
	public Antometer(Anthill anthill, Point startPos)
	{
		// Must be assigned before setup runs, because setup reads start values from it and the
		// tab's touchUp uses it.
		this.anthill = anthill;
		
		setPosition( startPos );
		setup();
	}
	
	private void setup()
	{
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary( "app.Antometer", false );
		addChild( new Sprite( "antometer_tab.png" ) );
		
		// Sizing to the background sprite first gives getHeight a value for the panel's height
		// below.
		sizeToFit();
		
		// The tab and the panel left of it take the whole touch that lands on them, so none acts on
		// the field behind.
		class Part extends View
		{
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event)
			{
				return true;
			}

			public boolean touchMove(TouchEvent.Touch touch, TouchEvent event)
			{
				return true;
			}
		}
		
		View tab = new Part()
		{
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
			{
				// When the base handler does not consume the release, the tab toggles: if this
				// Antometer sits at anthill.antometerLeftPos the anthill is asked to open it,
				// otherwise to close it. The touch is consumed either way.
				if( !super.touchUp( touch, event ) )
				{
					if ( ((View)parent).getPosition().equals( anthill.antometerLeftPos ) )
						anthill.openAntOMeter();
					else
						anthill.closeAntOMeter();
				}
				return true;
			}
		};
		
		tab.setRect( dict.getRect( "tabRect" ) );
		
		tabImg = new Sprite( "tab_arrow_right.png" );
		// Centres the arrow in the tab; e.g. a tab 60 wide and an arrow 20 wide put the arrow at x
		// = 30 - 10 = 20.
		tabImg.setPosition( tab.getWidth()/2 - tabImg.getWidth()/2, tab.getHeight()/2 - tabImg.getHeight()/2);
		tab.addChild( tabImg );
		
		// The panel lies behind the controls that follow.
		View panel = new Part()
		{
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
			{
				return true;
			}
		};
		// A width of tab.getX() stretches the panel from this view's left edge to the tab, at full
		// height.
		panel.setSize( tab.getX(), getHeight() );
		addChild( tab );
		addChild( panel );
		
		// Every control is created hidden; showButtons reveals them all at once.
		totalAntsHelp = new Button( null, "ui.Button.question" );
		totalAntsHelp.setPosition( dict.getPoint( "totalAntHelpPos" ) );
		totalAntsHelp.setVisible( false );
		totalAntsHelp.addListener( buttonListener );
		totalAntsHelp.tag = TOTAL_ANTS_HELP;
		addChild( totalAntsHelp );
		
		ratioAntsHelp = new Button( null, "ui.Button.leftQuestion" );
		ratioAntsHelp.setPosition( dict.getPoint( "ratioHelpPos" ) );
		ratioAntsHelp.setVisible( false );
		ratioAntsHelp.addListener( buttonListener );
		ratioAntsHelp.tag = RATIO_ANTS_HELP;
		addChild( ratioAntsHelp );
		
		aggressiveAntsHelp = new Button( null, "ui.Button.rightQuestion" );
		aggressiveAntsHelp.setPosition( dict.getPoint( "aggressiveHelpPos" ) );
		aggressiveAntsHelp.setVisible( false );
		aggressiveAntsHelp.addListener( buttonListener );
		aggressiveAntsHelp.tag = AGGRESSIVE_ANTS_HELP;
		addChild( aggressiveAntsHelp );
		
		antGauge = new Sprite( "ant_gauge.png" );
		// The anchor is the midpoint of the sprite's left edge, so it is placed and rotated about
		// that point.
		antGauge.setAnchorPoint( 0, 0.5f );
		antGauge.setPosition( dict.getPoint( "antGaugePos" ) );
		antGauge.setVisible( false );
		// Maps the count linearly onto the rotation range: maxAnts() of 1 gives MIN_ANT_ROT, and
		// Anthill.getMaxAnts() gives MAX_ANT_ROT. With 101 as the limit and 51 ants, the result is
		// (MAX-MIN)*50/100+MIN, the midpoint, which is 0 because the bounds are opposites.
		setAntGaugeRot( (MAX_ANT_ROT - MIN_ANT_ROT)*(anthill.maxAnts()-1)/(Anthill.getMaxAnts()-1) + MIN_ANT_ROT );		
		addChild( antGauge );
		
		// Starts at 1 minus percentMaxRedAnts(), so a share of 0.3 puts the gauge at 0.7.
		ratioGauge = new VerticalGauge( dict.getPoint( "ratioPos" ), 
				1f - anthill.percentMaxRedAnts(), 0, 1, "ui.VerticalGauge.ratioGauge" );
		ratioGauge.setVisible( false );
		ratioGauge.tag = RATIO_GAUGE;
		ratioGauge.setListener( gaugeListener );
		addChild( ratioGauge );
		
		moreBlack = new Button( null, "ui.Button.blackRatio" );
		moreBlack.setPosition( dict.getPoint( "moreBlackButtonPos" ) );
		moreBlack.setVisible( false );
		moreBlack.addListener( buttonListener );
		moreBlack.tag = MORE_BLACK;
		addChild( moreBlack );
		
		moreRed = new Button( null, "ui.Button.redRatio" );
		moreRed.setPosition( dict.getPoint( "moreRedButtonPos" ) );
		moreRed.setVisible( false );
		moreRed.addListener( buttonListener );
		moreRed.tag = MORE_RED;
		addChild( moreRed );
		
		plus = new Button( null, "ui.Button.plus" )
		{
			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				// Pressing starts a continuous +1 change and consumes the press without calling
				// super, and the release ends it. TOTAL_ANTS_PLUS has no case in
				// clickedMenuButton, so a click does nothing beyond this.
				anthill.beginChangeAntCount( 1 );
				return true;
			}
			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				anthill.endChangeAntCount();
				return super.touchUp(touch, event);
			}
			
		};
		plus.setPosition( dict.getPoint( "plusPos" ) );
		plus.setVisible( false );
		plus.addListener( buttonListener );
		plus.tag = TOTAL_ANTS_PLUS;
		addChild( plus );
		
		minus = new Button( null, "ui.Button.minus" )
		{
			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				// Same as plus, but changes the count by -1.
				anthill.beginChangeAntCount( -1 );
				return true;
			}
			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				anthill.endChangeAntCount();
				return super.touchUp(touch, event);
			}
			
		};
		minus.setPosition( dict.getPoint( "minusPos" ) );
		minus.setVisible( false );
		minus.addListener( buttonListener );
		minus.tag = TOTAL_ANTS_MINUS;
		addChild( minus );
		
		moreAgg = new Button( null, "ui.Button.moreAgg" );
		moreAgg.setPosition( dict.getPoint( "moreAggressivePos" ) );
		Insets mai = dict.getInsets( "moreAggressiveInsets" );
		// The insets widen the tappable area beyond the button's image.
		moreAgg.setClickAreaPadding( mai.getTop(), mai.getBottom(), mai.getLeft(), mai.getRight() );
		moreAgg.setVisible( false );
		moreAgg.addListener( buttonListener );
		moreAgg.tag = MORE_AGGRESSIVE;
		addChild( moreAgg );
		
		moreCalm = new Button( null, "ui.Button.moreCalm" );
		moreCalm.setPosition( dict.getPoint( "moreCalmPos" ) );
		Insets mci = dict.getInsets( "moreAggressiveInsets" );
		moreCalm.setClickAreaPadding( mci.getTop(), mci.getBottom(), mci.getLeft(), mci.getRight() );
		moreCalm.setVisible( false );
		moreCalm.addListener( buttonListener );
		moreCalm.tag = MORE_CALM;
		addChild( moreCalm );
		
		// Starts inverted: an aggressiveness of 0.8 puts the gauge at 0.2.
		blackAggressiveGauge = new VerticalGauge( dict.getPoint( "blackAggressiveSliderPos" ), 
				1f - anthill.blackAggressiveness, 0, 1, "ui.VerticalGauge.blackAggressiveGauge" );
		blackAggressiveGauge.setVisible( false );
		blackAggressiveGauge.tag = BLACK_AGGRESSIVE_GAUGE;
		blackAggressiveGauge.setListener( gaugeListener );
		addChild( blackAggressiveGauge );
		
		redAggressiveGauge = new VerticalGauge( dict.getPoint( "redAggressiveSliderPos" ), 
				1f - anthill.redAggressiveness, 0, 1, "ui.VerticalGauge.redAggressiveGauge" );
		redAggressiveGauge.setVisible( false );
		redAggressiveGauge.tag = RED_AGGRESSIVE_GAUGE;
		redAggressiveGauge.setListener( gaugeListener );
		addChild( redAggressiveGauge );
	}
	
	/**
	 * Each control built in setup goes visible; the tab and panel stay visible at all times.
	 */
	public void showButtons()
	{
		totalAntsHelp.setVisible( true );
		ratioAntsHelp.setVisible( true );
		aggressiveAntsHelp.setVisible( true );
		antGauge.setVisible( true );
		moreBlack.setVisible( true );
		moreRed.setVisible( true );
		plus.setVisible( true );
		minus.setVisible( true );
		
		blackAggressiveGauge.setVisible( true );
		redAggressiveGauge.setVisible( true );
		ratioGauge.setVisible( true );
		moreCalm.setVisible( true );
		moreAgg.setVisible( true );
	}
	
	public void hideButtons()
	{
		totalAntsHelp.setVisible( false );
		ratioAntsHelp.setVisible( false );
		aggressiveAntsHelp.setVisible( false );
		antGauge.setVisible( false );
		moreBlack.setVisible( false );
		moreRed.setVisible( false );
		plus.setVisible( false );
		minus.setVisible( false );
		
		blackAggressiveGauge.setVisible( false );
		redAggressiveGauge.setVisible( false );
		ratioGauge.setVisible( false );
		moreCalm.setVisible( false );
		moreAgg.setVisible( false );
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener and
	 * gaugeListener already exist when setup attaches them.
	 */
	private Button.Listener buttonListener = new Button.Listener()
	{
		public void buttonClicked(Button b) {
			clickedMenuButton( b.tag, b );
		}
	};
	
	private Gauge.Listener gaugeListener = new Gauge.Listener() 
	{
		public void gaugeChanged(Gauge gauge) {
			changedGauge( gauge.tag, gauge );
		}
	};
	
	/**
	 * Called on every gauge move; it pushes the new position into the anthill.
	 */
	protected void changedGauge( int tag, Gauge gauge )
	{
		switch( tag )
		{
			case RATIO_GAUGE:
				// The anthill only gets notice here; the new ratio stays in ratioGauge.
				anthill.changeAntRatio();
				break;
			case RED_AGGRESSIVE_GAUGE:
				// Flips back from the gauge: a value of 0.2 stores 0.8. Both colours are then
				// passed to the achievement check.
				anthill.redAggressiveness = (float)(1 - gauge.getValue());
				Achievements.checkAggression( anthill.redAggressiveness, anthill.blackAggressiveness );
				break;
			case BLACK_AGGRESSIVE_GAUGE:
				anthill.blackAggressiveness = (float)(1 - gauge.getValue());
				Achievements.checkAggression( anthill.redAggressiveness, anthill.blackAggressiveness );
				break;
		}
	}

	/**
	 * Also public, so the needle can be turned again as the ant count changes.
	 */
	public void setAntGaugeRot( float rotation )
	{
		antGauge.setRotation( rotation );
	}
	
	/**
	 * These setters store 1 - value, so the Anthill-side value comes back unchanged from the
	 * matching reverse read.
	 */
	public void setAntRatio( float value )
	{
		ratioGauge.setValue( 1.0 - value );
	}
	
	public void setRedAgg( float value )
	{
		redAggressiveGauge.setValue( 1.0 - value );
	}
	
	public void setBlackAgg( float value )
	{
		blackAggressiveGauge.setValue( 1.0 - value );
	}
	
	public float getAntRatio()
	{
		// Reverses the flip made in setAntRatio(float).
		return (float) (1 - ratioGauge.getValue());
	}
	
	public void setTabRight()
	{
		// The arrow image is switched separately from moving the panel.
		tabImg.setImageName( "tab_arrow_right.png" );
	}
	
	public void setTabLeft()
	{
		tabImg.setImageName( "tab_arrow_left.png" );
	}
	
	/**
	 * Every call here passes one tap, so each click moves by a single 0.1 step.
	 */
	protected void clickedMenuButton( int tag, Button b )
	{
		switch( tag )
		{
			case MORE_BLACK:
				setAntRatio( MORE_BLACK, 1 );
				break;
			case MORE_RED:
				setAntRatio( MORE_RED, 1 );
				break;
			case MORE_AGGRESSIVE:
				setAggressiveness( MORE_AGGRESSIVE, 1 );
				break;
			case MORE_CALM:
				setAggressiveness( MORE_CALM, 1 );
				break;
			case RATIO_ANTS_HELP:
				explainRatio();
				break;
			case AGGRESSIVE_ANTS_HELP:
				explainAggressiveness();
				break;
			case TOTAL_ANTS_HELP:
				explainAntometer();
				break;
		}
	}
	
	/**
	 * Each explain method shows a fixed-text alert with one OK button.
	 */
	private void explainRatio()
	{
		DialogView.alert( null, "Like a game of checkers, there are red and black " +
				"pieces.  Unlike a game of checkers, they don't jump, there are no kings," +
				"they can travel in any direction, they respawn after death, and this " +
				"controls how many there are on each side.", "OK" );
	}
	
	private void explainAggressiveness()
	{
		DialogView.alert( null, "All-out war or a United Hills Peace Summit? " +
				"These sliders use parasitic secretions to turn the most obliging of black " +
				"ants into a raging bull ant, but can also place chemicals into the air " +
				"processors to pacify even the most frenzied of red ants.", "OK" );
	}
	
	private void explainAntometer()
	{
		DialogView.alert( null, "Are the ants running away from your evil machinations too " +
				"quickly?  Or are there simply too many to keep track of the love triangle between " +
				"Alice, Bob, and Pierre?  Add or remove ants with this.", "OK" );
	}
	
	/**
	 * Moves both aggressiveness gauges by the same step. MORE_AGGRESSIVE lowers the gauge values
	 * by 0.1, and because the gauges are inverted that raises aggressiveness.
	 */
	private void setAggressiveness( int tag, int taps )
	{
		float dif; 
		float blackDif;
		float redDif;
		
		if( taps >= 2 )
		{
			if( tag == MORE_AGGRESSIVE )
			{
				blackDif = 0;
			}
			else
			{
				blackDif = 1;
			}
			redDif = blackDif;
		}
		else
		{
			if( tag == MORE_AGGRESSIVE )
			{
				dif = -.1f;
			}
			else
			{
				dif = .1f;
			}

			blackDif = (float) blackAggressiveGauge.getValue() + dif;
			redDif = (float) redAggressiveGauge.getValue() + dif;
			
			// Clamps to the 0–1 range the gauges were built with; a black gauge at 0.05 goes to
			// -0.05, which is clamped to 0, so blackAggressiveness becomes 1.
			if( blackDif < 0 )
				blackDif = 0;
			if( blackDif > 1 )
				blackDif = 1;
			if( redDif < 0 )
				redDif = 0;
			if( redDif > 1 )
				redDif = 1;
		}
		
		blackAggressiveGauge.setValue( blackDif );
		redAggressiveGauge.setValue( redDif );
		
		// Reads back from the gauges rather than from blackDif and redDif, so the anthill gets
		// exactly what each gauge stored.
		anthill.blackAggressiveness = (float)( 1 - blackAggressiveGauge.getValue() );
		anthill.redAggressiveness = (float)( 1 - redAggressiveGauge.getValue() );
		
		Achievements.checkAggression( anthill.redAggressiveness, anthill.blackAggressiveness );
	}
	
	/**
	 * Steps the ratio gauge by one tap. MORE_RED lowers it by 0.1, which raises getAntRatio; e.g.
	 * a gauge at 0.65 goes to 0.55, giving 0.45.
	 */
	private void setAntRatio( int tag, int taps )
	{
		float dif;
		if( taps >= 2 )
		{
			if( tag == MORE_RED )
			{
				dif = 0;
			}
			else
			{
				dif = 1;
			}
		}
		else
		{
			if( tag == MORE_RED )
			{
				dif = -.1f;
			}
			else
			{
				dif = .1f;
			}
			// Adds the step to the gauge's current value; the result is clamped to 0–1 just below.
			dif += (float) ratioGauge.getValue(); 
			if( dif < 0 )
				dif = 0;
			if( dif > 1 )
				dif = 1;
		}
		
		ratioGauge.setValue( dif );
	
		// Runs after the gauge is set, so the anthill is notified once the new value is already
		// stored in ratioGauge.
		anthill.changeAntRatio();
	}
}
