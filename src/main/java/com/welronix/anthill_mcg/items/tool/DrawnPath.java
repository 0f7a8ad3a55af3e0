/*
 * Records a line drawn through points and renders it with OpenGL ES as a coloured line strip. Once
 * disappear is called, update fades it out point by point. Each point is kept in path and mirrored
 * in direct native-order float buffers, two floats per position and four per RGBA colour, which
 * doRender hands straight to GL.
 */
package com.welronix.anthill_mcg.items.tool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.anthill_mcg.utility.Util;
import com.welronix.util.Point;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class DrawnPath extends Item {
	public boolean red;

	public Vector path = new Vector();
	private int dataSize;
	private FloatBuffer pointData;
	private FloatBuffer colorData;
	private boolean gone;
	private boolean disappear;

	public DrawnPath(Point at, Anthill parent) {
		super(at, parent);
		// A zero anchor and position put the item's origin at its parent's, so stored points are
		// drawn at their own coordinates.
		setAnchorPoint(0, 0);
		setPosition(0, 0);
		zPosition = Item.PATH_Z;
		dataSize = 16;
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(dataSize * 4 * 2).order(ByteOrder.nativeOrder());
		pointData = byteBuf.asFloatBuffer();
		ByteBuffer colorBuf = ByteBuffer.allocateDirect(dataSize * 4 * 4).order(ByteOrder.nativeOrder());
		colorData = colorBuf.asFloatBuffer();
		gone = false;
		disappear = false;
	}

	public static DrawnPath makeDrawnPathAt(Point at, Anthill parent) {
		DrawnPath drawnPath = new DrawnPath(at, parent);
		drawnPath.enabled = true;
		parent.addItem(drawnPath);

		return drawnPath;
	}

	public void startLine(Point at) {
		// Old buffer contents stay in place and are overwritten as points are added; only
		// path.size() points are drawn.
		path.removeAllElements();
		((Buffer) pointData).rewind();
		((Buffer) colorData).rewind();
		addPoint(at);
	}

	public void addPoint(Point at) {
		path.addElement(at);
		// Capacity doubles as soon as the count reaches it, from 16 to 32 at the 16th point, and
		// the old contents are copied from the start.
		if (path.size() >= dataSize) {
			// we need a bigger buffer
			dataSize = dataSize << 1;
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(dataSize * 4 * 2).order(ByteOrder.nativeOrder());
			FloatBuffer tpoint = byteBuf.asFloatBuffer();
			((Buffer) pointData).rewind();
			tpoint.put(pointData);
			pointData = tpoint;
			ByteBuffer colorBuf = ByteBuffer.allocateDirect(dataSize * 4 * 4).order(ByteOrder.nativeOrder());
			FloatBuffer tcolor = colorBuf.asFloatBuffer();
			((Buffer) colorData).rewind();
			tcolor.put(colorData);
			colorData = tcolor;
		}
		((Buffer) pointData).position((path.size() - 1) * 2);
		pointData.put(at.getXf());
		pointData.put(at.getYf());
		((Buffer) colorData).position((path.size() - 1) * 4);
		colorData.put(.75f);
		colorData.put(0);
		colorData.put(.375f);
		colorData.put(.75f);
	}

	private boolean fadeLineAway() {
		int toFade = 3;
		// Scans the alpha values, every fourth float starting at 3, for the first visible point.
		// Running off the end means every point is faded and the line is gone, which is also the
		// result for an empty path.
		while (toFade < path.size() * 4 && colorData.get(toFade) == 0) {
			toFade += 4;
		}
		if (toFade == path.size() * 4 + 3) {
			return true;
		}
		do {
			toFade = Util.rnd(0, path.size()) * 4 + 3;
		} while (colorData.get(toFade) == 0);
		// A random visible point is dimmed by a factor of 1.5 per call and zeroed below .125.
		// Alpha .75 reaches .099 and is cleared on the fifth dimming.
		colorData.put(toFade - 3, colorData.get(toFade - 3) / 1.5f);
		colorData.put(toFade - 2, colorData.get(toFade - 2) / 1.5f);
		colorData.put(toFade - 1, colorData.get(toFade - 1) / 1.5f);
		colorData.put(toFade, colorData.get(toFade) / 1.5f);
		if (colorData.get(toFade) < .125) {
			colorData.put(toFade - 3, 0);
			colorData.put(toFade - 2, 0);
			colorData.put(toFade - 1, 0);
			colorData.put(toFade, 0);
		}
		return false;
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (disappear && !gone) {
			gone = fadeLineAway();
		}
	}

	@Override
	public void doRender(GL10 gl) {
		// Colour comes per vertex from colorData and no texture is used; both client states are
		// restored after drawing.
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		((Buffer) pointData).rewind();
		((Buffer) colorData).rewind();
		// GL reads from each buffer's current position, which addPoint leaves after its last
		// write, hence the rewinds just above.
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorData);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, pointData);
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, path.size());
		// reset the current color for later drawing
		gl.glColor4f(1, 1, 1, 1);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	public void disappear() {
		disappear = true;
	}
}
