/*
 * Draws particles with the OpenGL ES 1.x fixed pipeline through the shared context in
 * GLSingleton.gl, either one at a time as a textured unit quad or as a batch of point sprites. The
 * quad path reuses a static vertex buffer and a static UV buffer. The batch path packs each
 * particle's position and colour into one interleaved buffer, uploads it to a GL buffer object,
 * and keeps the sizes in a second client-side array. One instance is shared through Singleton().
 * Its per-particle buffers hold psCount particles, and psCapcityCheck must raise psCount before a
 * larger batch is drawn.
 */
package com.GalvaFen.Utilities.ParticleMachine;

import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sprites.PointSprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ParticleRenderer {
	
	
	static FloatBuffer _vertices = null;

	/**
	 * Lazily builds the shared quad: the four 2D corners of a unit square centred on the origin.
	 * They are in the order a triangle strip needs (bottom-left, bottom-right, top-left,
	 * top-right), so the two triangles cover the square. Position is reset to 0 so GL reads from
	 * the first float.
	 */
	static FloatBuffer vertices()
	{
		if (_vertices == null)
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(8*4); 
			vbb.order(ByteOrder.nativeOrder());
			_vertices = vbb.asFloatBuffer();
			
			_vertices.clear();
			
			float[] Temp = {
		            -0.5f, -0.5f,
		             0.5f, -0.5f,
		            -0.5f,  0.5f,
		             0.5f,  0.5f
			};
			_vertices.put(Temp);
			_vertices.position(0);
		}
		return _vertices;
	}
	
	private static ParticleRenderer singleton = null;
	
	
	/**
	 * Creates the shared instance on the first call. Because the constructor generates a GL
	 * buffer, that first call must happen while GLSingleton.gl is set.
	 */
	public static ParticleRenderer Singleton() {
		if (singleton == null)
			singleton = new ParticleRenderer();
		
		return singleton;
	}
	
	FloatBuffer PointSpriteBuffer;
	FloatBuffer PointSpriteBufferSizes;
	int psCount = 50;
	int vBuffer;
	
	/**
	 * Reallocates both buffers for psCount particles at 4 bytes per float: 50 particles give 1200
	 * bytes of interleaved x, y, r, g, b, a and 200 bytes of sizes. Old contents are dropped,
	 * which does no harm because each batch refills the buffers from the start.
	 */
	private void onUpdatePSCount() {
		ByteBuffer vbb = ByteBuffer.allocateDirect(psCount*4*6); //6 floats each
		vbb.order(ByteOrder.nativeOrder());
		PointSpriteBuffer = vbb.asFloatBuffer();
		
		vbb = ByteBuffer.allocateDirect(psCount*4*1); //1 floats each
		vbb.order(ByteOrder.nativeOrder());
		PointSpriteBufferSizes = vbb.asFloatBuffer();
	}

	
	public ParticleRenderer() {

		onUpdatePSCount();
		
		int[] temp = new int[1];
		GLSingleton.gl.glGenBuffers(1, temp, 0);
		vBuffer = temp[0];
	}

	/**
	 * Capacity only grows; a smaller or equal count keeps the current buffers.
	 */
	public void psCapcityCheck(int count)
	{
		if (count > psCount)
		{
			psCount = count;
			onUpdatePSCount();
		}
	}
	
	static private FloatBuffer _fBuff = null;

	/**
	 * Holds 8 floats, enough for a u,v pair at each of the 4 quad corners; a longer uvCoords array
	 * cannot be put into it.
	 */
	static FloatBuffer fBuff()
	{
		if (_fBuff == null)
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(8*4); 
			vbb.order(ByteOrder.nativeOrder());
			_fBuff = vbb.asFloatBuffer();
		}
		
		return _fBuff;
	}
	
	public void renderSquareMeshWithTextureUV(int textureID, float[] uvCoords)
	{
		int vertexCount = 4;
		int renderStyle = GL10.GL_TRIANGLE_STRIP;
		int vertexSize = 2;
		
		GLSingleton.gl.glVertexPointer(vertexSize, GL10.GL_FLOAT, 0, vertices());
		GLSingleton.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		// A texture ID of 0 means untextured, so only the vertex array is enabled and no UVs are
		// set.
		if (textureID != 0)
		{
			GLSingleton.gl.glEnable(GL10.GL_TEXTURE_2D);
			GLSingleton.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			GLSingleton.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			fBuff().clear();
			fBuff().put(uvCoords);
			fBuff().position(0);
			
			GLSingleton.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fBuff());
		}

		GLSingleton.gl.glDrawArrays(renderStyle, 0, vertexCount);

		
		if (textureID != 0)
		{
			GLSingleton.gl.glDisable(GL10.GL_TEXTURE_2D);
			GLSingleton.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		GLSingleton.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	}
	
	/**
	 * Invisible particles are skipped. The push and pop restore the current matrix after setGLInfo
	 * and the draw, so one particle's setup does not carry into the next.
	 */
	public void renderParticleWithTextureUV(Particle particle, int textureID, float[] uvCoords)
	{
		if (particle.isVisible())
		{
			GLSingleton.gl.glPushMatrix();
				
				particle.setGLInfo();
				this.renderSquareMeshWithTextureUV(textureID, uvCoords);
			
			GLSingleton.gl.glPopMatrix();
		}
	}
	
	private static PointSprite tempPointSprite = new PointSprite();
	
	/**
	 * count must not exceed psCount, or the puts below run past the end of the buffers.
	 */
	public void renderParticlesAsPointSpritesWithTextureUV(List<Particle> particles, int textureID, float[] uvCoords)
	{
		int count = particles.size();
		
		PointSpriteBuffer.clear();
		PointSpriteBufferSizes.clear();
		
		for (int loop =0; loop < count; loop++)
		{
			particles.get(loop).generatePointSprite(tempPointSprite);
			PointSpriteBuffer.put(tempPointSprite.x);
			PointSpriteBuffer.put(tempPointSprite.y);
			PointSpriteBuffer.put(tempPointSprite.r);
			PointSpriteBuffer.put(tempPointSprite.g);
			PointSpriteBuffer.put(tempPointSprite.b);
			PointSpriteBuffer.put(tempPointSprite.a);
			PointSpriteBufferSizes.put(tempPointSprite.size);
		}
		
		PointSpriteBuffer.position(0);
		PointSpriteBufferSizes.position(0);

		GLSingleton.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		
		GLSingleton.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		GLSingleton.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vBuffer);

		// Copies count*24 bytes into the bound buffer object. Each record has a 24-byte stride,
		// and colour starts at byte offset 8, just after x and y.
		GLSingleton.gl.glBufferData(GL11.GL_ARRAY_BUFFER, count*6*4, PointSpriteBuffer, GL11.GL_DYNAMIC_DRAW);
        
		GLSingleton.gl.glVertexPointer(2, GL10.GL_FLOAT, 6*4, 0);
		GLSingleton.gl.glColorPointer(4, GL10.GL_FLOAT, 6*4, 8);
		
		if (textureID != 0)
		{
			GLSingleton.gl.glEnable(GL10.GL_TEXTURE_2D);
			GLSingleton.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			GLSingleton.gl.glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_TRUE);
			
			fBuff().clear();
			fBuff().put(uvCoords);
			fBuff().position(0);
			
			GLSingleton.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fBuff());
		}
		else
			GLSingleton.gl.glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_FALSE);


		GLSingleton.gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
		// Unbinding the buffer object before setting the size pointer makes the sizes come from
		// the client FloatBuffer. The vertex and colour pointers keep the buffer object that was
		// bound when they were set.
		GLSingleton.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		GLSingleton.gl.glPointSizePointerOES(GL10.GL_FLOAT, 0, this.PointSpriteBufferSizes);

		
		GLSingleton.gl.glEnable(GL11.GL_POINT_SPRITE_OES);
		

        GLSingleton.gl.glDrawArrays(GL10.GL_POINTS, 0, count);
        
        GLSingleton.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        
        GLSingleton.gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        
        GLSingleton.gl.glDisable(GL11.GL_POINT_SPRITE_OES);
        
		GLSingleton.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		GLSingleton.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		if (textureID != 0)
			GLSingleton.gl.glDisable(GL10.GL_TEXTURE_2D);

	}

}
