/*
 * Draws a scrolling water surface as a textured band that spans the screen width and reaches the
 * public height, either as the bottom water layer or as a ripple layer above it. The factory sets
 * a static flag that the constructor reads to choose the texture, the depth and whether the band
 * gets an extra row of vertices 10 pixels from its far edge. update moves a texture offset by
 * offsetSpeed, and doRender rebuilds the strip's vertices, texture coordinates and colours from
 * that offset, the height and the opacity on every draw.
 */
package com.welronix.anthill_mcg.items.nontool;

import com.welronix.anthill_mcg.Anthill;
import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.anthill_mcg.items.Item;
import com.welronix.ui.Director;
import com.welronix.ui.Texture2D;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class WaterLayer extends Item
{
	/**
	 * Passed from makeWaterLayerAt to the constructor, so it must be set before each construction.
	 */
	private static boolean createRipple;
	
	private static final String ripple = "texture_ripple.png";
	private static final String water = "texture_water.png";
	public float height;

	/**
	 * Texture scroll position in pixels; update advances it by offsetSpeed and wraps it to the
	 * layer size.
	 */
	private Point offset = Point.makePoint(0,0);
	public Point offsetSpeed = Point.makePoint(0,0);
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ByteBuffer colorBuffer;
	
	Rect _rect = Rect.makeRect(0,0,0,0);
	private float coords[];
	private float vertices[];
	private byte colors[];
	private boolean fadeOut;
	
	public WaterLayer(Point location, Anthill hill) 
	{
		super(location,hill);

		// Six x,y vertices make three rows of the strip.
		coords = new float[12];
		vertices = new float[12];
		colors = new byte[16];
		ByteBuffer vtxBuf = ByteBuffer.allocateDirect(12*4);
		vtxBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = vtxBuf.asFloatBuffer();
		ByteBuffer txtBuf = ByteBuffer.allocateDirect(12*4);
		txtBuf.order(ByteOrder.nativeOrder());
		textureBuffer = txtBuf.asFloatBuffer();
		colorBuffer = ByteBuffer.allocateDirect(4*6);
		colorBuffer.order(ByteOrder.nativeOrder());
		
		setAnchorPoint(0f, 0f);
		setPosition(location);
		
		// True gives the ripple texture at ripple depth; false gives plain water at puddle depth.
		setImageName(createRipple ? ripple : water);

		fadeOut = createRipple;
		zPosition = createRipple ? Item.PUDDLE_RIPPLE_Z : Item.PUDDLE_Z;
	
	}

	public static WaterLayer makeWaterLayerAt(Point loc, Anthill anthill, boolean bottomLayer)
	{
		// A bottom layer is plain water, and any other layer is a ripple.
		createRipple = !bottomLayer;
		WaterLayer wl = new WaterLayer(loc,anthill);
		wl.enabled = true;
		anthill.addItem(wl);
		return wl;
	}

	public void setImage(Texture2D image)
	{
		texture = image;
	}
	
	public static void doPreloadImages()
	{
		if(!AnthillApp.getAnthillApp().demoMode)
		{
		}
	}
	
	public void doRender(GL10 gl) 
	{
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		_rect.set(0, 0, Director.screenSize.width, height);
		float originx = offset.getXf()/texture.getWidth();
		float originy = offset.getYf()/texture.getHeight();
		float startx = _rect.getWidthf()/texture.getWidth();
		float starty = _rect.getHeightf()/texture.getHeight();
		// With fadeOut the middle row sits 10 pixels short of the far edge: for a height of 200,
		// lowy is 0.05, mvy is 190 and my is 5% of the texture span, so texture and geometry stay
		// proportional; without it the middle row matches the far row.
		float lowy = (fadeOut?10:0)/_rect.getHeightf();
		float my = starty*lowy;
		float mvy = _rect.getHeightf()*(1.0f-lowy);
		
		// v runs from originy+starty at y=0 to originy at the far edge, so the texture is flipped
		// vertically against the geometry.
		coords[0] = originx;        coords[1] = originy+starty;
		coords[2] = originx+startx; coords[3] = originy+starty;
		coords[4] = originx;        coords[5] = originy+my;
		coords[6] = originx+startx; coords[7] = originy+my;
		coords[8] = originx;        coords[9] = originy;
		coords[10] = originx+startx; coords[11] = originy;

		vertices[0] = _rect.getXf();                    vertices[1] = _rect.getYf();
		vertices[2] = _rect.getXf()+_rect.getWidthf();  vertices[3] = _rect.getYf();
		vertices[4] = _rect.getXf();                    vertices[5] = _rect.getYf()+mvy;
		vertices[6] = _rect.getXf()+_rect.getWidthf();  vertices[7] = _rect.getYf()+mvy;
		vertices[8] = _rect.getXf();                    vertices[9] = _rect.getYf()+_rect.getHeightf();
		vertices[10] = _rect.getXf()+_rect.getWidthf(); vertices[11] = _rect.getYf()+_rect.getHeightf();
		
		float opacity = getOpacity();
		// Colour is premultiplied by opacity; the byte cast keeps the low 8 bits, which GL reads
		// as unsigned, so 255 stored as -1 still means full intensity.
		byte r255 = (byte)(r*255*opacity);
		byte g255 = (byte)(g*255*opacity);
		byte b255 = (byte)(b*255*opacity);
		byte a255 = (byte)(255*opacity);
		
		colors[0] = colors[4] = colors[8] = colors[12] = r255;
		colors[1] = colors[5] = colors[9] = colors[13] = g255;
		colors[2] = colors[6] = colors[10] = colors[14] = b255;
		colors[3] = colors[7] = colors[11] = colors[15] = a255;

		colorBuffer.put(colors);
		colorBuffer.rewind();		
		vertexBuffer.put(vertices);
		vertexBuffer.rewind();
		textureBuffer.put(coords);
		textureBuffer.rewind();
		
		
		gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2,GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 6);
		
		// Resets the current colour and turns the colour array off again so later draws are not
		// tinted.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);	
	}
	
	protected boolean needsUpdates()
	{
		return true;
	}
	
	public void update(float dt)
	{
		super.update(dt);
		// Moves the offset by a fixed step on each update, not scaled by dt, and wraps it by the
		// layer's width and height; for example, x 510 plus 5 over a width of 512 gives 3.
		offset.setX((offset.getX()+offsetSpeed.getX())%getWidth());
		offset.setY((offset.getY()+offsetSpeed.getY())%getHeight());
	}

}
