// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import com.welronix.system.ImageManager;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.ImageRect;
import com.welronix.util.Rect;

/**
 * A view that shows the background of its state and tells its listeners when it is clicked (a
 * touch that went down on it and is released over it). States are bits: 1 pressed, 4 selected; 0
 * is normal. A style key names the normal and selected images in the layout data
 * ("ui.Button.ok=normal.png,selected.png").
 */
public class Button extends View {
	public static final int STATE_NORMAL = 0, STATE_PRESSED = 1, STATE_SELECTED = 4;

	public interface Listener {
		void buttonClicked(Button button);
	}

	private final Vector<Listener> listeners = new Vector<Listener>();
	private String[] styleImages;
	private int state;
	private Texture2D background;
	private int padTop, padBottom, padLeft, padRight;

	public Button() {
		width = height = 0;
	}

	/** The title is unused (the callers pass null); the style key gives the images and the size. */
	public Button(String title, String styleKey) {
		this();
		styleImages = Layout.getDefaultProperties().getNames(styleKey);
		refreshState();
		sizeToFit();
	}

	public void addListener(Listener l) { listeners.add(l); }

	public void setSelected(boolean selected) { stateChanged(selected ? state | STATE_SELECTED : state & ~STATE_SELECTED); }
	public boolean isSelected() { return (state & STATE_SELECTED) != 0; }

	/** Widens the area that takes touches by these margins. */
	public void setClickAreaPadding(int top, int bottom, int left, int right) {
		padTop = top; padBottom = bottom; padLeft = left; padRight = right;
	}

	protected void stateChanged(int newState) {
		state = newState;
		refreshState();
	}

	/** Shows the background of the current state; a state without one keeps the shown image. */
	protected void refreshState() {
		ImageRect img = getBackgroundForState(state);
		if (img != null)
			background = ImageManager.getImage(img.imageName);
	}

	public ImageRect getBackgroundForState(int state) {
		if (styleImages == null)
			return null;
		boolean lit = (state & (STATE_PRESSED | STATE_SELECTED)) != 0 && styleImages.length > 1;
		return new ImageRect(styleImages[lit ? 1 : 0]);
	}

	/** Takes the size of the shown background. */
	@Override
	public void sizeToFit() {
		if (background != null)
			setSize(background.getWidth(), background.getHeight());
	}

	@Override
	protected Rect hitRect() {
		Rect r = getRect();
		r.set(r.getXf() - padLeft, r.getYf() - padTop, r.getWidthf() + padLeft + padRight, r.getHeightf() + padTop + padBottom);
		return r;
	}

	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		stateChanged(state | STATE_PRESSED);
		return true;
	}

	@Override
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		return true;
	}

	/**
	 * The release of a touch that went down on this button ends the press wherever it is, and is a
	 * click over the button; the release of another touch is not this button's (false).
	 */
	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		if (touchDownTarget != this)
			return false;
		stateChanged(state & ~STATE_PRESSED);
		if (hitRect().contains(parent == null ? touch.getLocation() : parent.toLocal(touch.getLocation())))
			for (Listener l : listeners.toArray(new Listener[0]))
				l.buttonClicked(this);
		return true;
	}

	@Override
	protected boolean capturesTouch() { return true; }

	@Override
	public void doRender(GL10 gl) {
		super.doRender(gl);
		if (background != null) {
			gl.glColor4f(opacity, opacity, opacity, opacity);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
