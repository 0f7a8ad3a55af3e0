// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import javax.microedition.khronos.opengles.GL10;

import com.welronix.system.ImageManager;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Texture2D;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

/**
 * A vertical slider: min at the top of its track, max at the bottom. The style key names the track
 * and the thumb images ("ui.VerticalGauge.x=track.png,thumb.png"); the track gives the size.
 */
public class VerticalGauge extends Gauge {
	private final Texture2D thumb;

	public VerticalGauge(Point position, float value, float min, float max, String styleKey) {
		super(value, min, max);
		String[] images = Layout.getDefaultProperties().getNames(styleKey);
		Texture2D track = ImageManager.getImage(images[0]);
		thumb = ImageManager.getImage(images[1]);
		setPosition(position);
		setSize(track.getWidth(), track.getHeight());
	}

	private boolean drag(TouchEvent.Touch touch) {
		userChanged(min + (max - min) * Math.max(0, Math.min(1, toLocal(touch.getLocation()).getYf() / height)));
		return true;
	}

	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) { return drag(touch); }

	@Override
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) { return drag(touch); }

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) { return true; }

	@Override
	public void doRender(GL10 gl) {
		super.doRender(gl);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glTranslatef(0, (float) ((value - min) / (max - min)) * height - thumb.getHeight() / 2f, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
