/*
 * Draws its texture over a rectangle whose size is fixed at construction, scaling the texture
 * coordinates so the image keeps its pixel size instead of stretching to fill the area. setupTile
 * builds the four-corner vertex and texture arrays once, and doRender passes them to OpenGL ES as
 * a triangle strip on every draw.
 */
package com.welronix.anthill_mcg.items.nontool;

import com.welronix.ui.node.Sprite;
import com.welronix.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TileableSprite extends Sprite
{
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private Size tileRange;
	
	public TileableSprite(String theImage, Size range)
	{
		super(theImage);
		tileRange = range;
		setupTile();
	}
	
	private void setupTile()
	{
		// Eight floats of four bytes each, the x,y pairs of four corners, in native byte order as
		// OpenGL ES expects from direct buffers.
		ByteBuffer vtxBuf = ByteBuffer.allocateDirect(8*4);
		vtxBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = vtxBuf.asFloatBuffer();
		ByteBuffer txtBuf = ByteBuffer.allocateDirect(8*4);
		txtBuf.order(ByteOrder.nativeOrder());
		textureBuffer = txtBuf.asFloatBuffer();

		float coords[] = new float[8];
		float vertices[] = new float[8];
		
		coords[0] = 0; coords[1] = 0;
		// Each coordinate is the range divided by the image size; for example, a 480-pixel range
		// over a 32-pixel image gives 15, so the image is spread 15 times down the strip where the
		// texture repeats.
		coords[2] = 0; coords[3] = tileRange.getHeightf() / texture.getHeight();
		coords[4] = tileRange.getWidthf() / texture.getWidth(); coords[5] = 0;
		coords[6] = tileRange.getWidthf() / texture.getWidth(); coords[7] = tileRange.getHeightf() / texture.getHeight();

		vertices[0] = 0; vertices[1] = 0;
		vertices[2] = 0; vertices[3] = tileRange.getHeightf();
		vertices[4] = tileRange.getWidthf(); vertices[5] = 0;
		vertices[6] = tileRange.getWidthf(); vertices[7] = tileRange.getHeightf();
				
		vertexBuffer.put(vertices);
		// Rewinding lets OpenGL read from the first element.
		vertexBuffer.rewind();
		textureBuffer.put(coords);
		textureBuffer.rewind();
	}
	
	public void doRender(GL10 gl) 
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2,GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
