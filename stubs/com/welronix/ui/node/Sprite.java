// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.node;

import javax.microedition.khronos.opengles.GL10;

import com.welronix.system.ImageManager;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;

/** A view that shows an image, tinted, rotated and scaled about its anchor. */
public class Sprite extends View {
	protected Texture2D texture;
	protected float r = 1, g = 1, b = 1;
	private int cropLeft, cropRight, cropTop, cropBottom;

	public Sprite() {
		width = height = 0;
	}

	public Sprite(String imageName) {
		this();
		setImageName(imageName);
	}

	/** Shows another image and takes its size. */
	public void setImageName(String imageName) {
		setTexture(ImageManager.getImage(imageName));
	}

	protected void setTexture(Texture2D t) {
		texture = t;
		width = t.getWidth() - cropLeft - cropRight;
		height = t.getHeight() - cropTop - cropBottom;
	}

	public void setAnchorPoint(float ax, float ay) { this.ax = ax; this.ay = ay; }
	public void setRotation(float radians) { rotation = radians; }
	public float getRotation() { return rotation; }
	public void setScale(float s) { scaleX = scaleY = s; }
	public void setScale(float sx, float sy) { scaleX = sx; scaleY = sy; }
	public void setScaleY(float sy) { scaleY = sy; }
	public float getScaleX() { return scaleX; }
	public float getScaleY() { return scaleY; }

	public float[] getColor() { return new float[] { r, g, b }; }
	public void setColor(float r, float g, float b) { this.r = r; this.g = g; this.b = b; }

	/** Shows only the part of the image inside the given margins; that part starts at the node's origin. */
	public void setCrop(int left, int right, int top, int bottom) {
		cropLeft = left; cropRight = right; cropTop = top; cropBottom = bottom;
		if (texture != null)
			setTexture(texture);
	}

	/** Draws the image with premultiplied (r, g, b, opacity). */
	@Override
	public void doRender(GL10 gl) {
		super.doRender(gl);
		if (texture == null)
			return;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(r * opacity, g * opacity, b * opacity, opacity);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
