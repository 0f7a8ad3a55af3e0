// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.node;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Paint;

import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

/** A line of text in the default font. */
public class Label extends View {
	static final float FONT_SIZE = 14;
	private final String text;
	private RGBAColor fontColor = new RGBAColor(0, 0, 0, 1);

	public Label(String text) {
		this.text = text;
		sizeToFit();
	}

	public String getText() { return text; }
	public void setFontColor(RGBAColor c) { fontColor = c; }

	/** Takes the size of the text. */
	@Override
	public void sizeToFit() {
		Paint p = new Paint();
		p.setTextSize(FONT_SIZE);
		width = (float) Math.ceil(p.measureText(text));
		height = (float) Math.ceil(p.getFontSpacing());
	}

	@Override
	public void doRender(GL10 gl) {
		super.doRender(gl);
		gl.glColor4f(fontColor.r, fontColor.g, fontColor.b, fontColor.a * opacity);
	}
}
