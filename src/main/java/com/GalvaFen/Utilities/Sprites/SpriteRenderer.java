/*
 * Draws textured unit squares through the fixed-function OpenGL ES 1 context in GLSingleton.gl.
 * Static helpers share lazily built direct buffers for the square's corners and default UVs.
 * renderSquareMeshWithTextureUV sets up the vertex and texture arrays, draws a four-vertex
 * triangle strip, then disables those states again. The colour variants first set a glColor4f
 * premultiplied by alpha. An instance pairs a texture manager with a placement (centre, scale,
 * rotation, or a full matrix override) and wraps the static draw in a push, identity load and pop
 * of the current matrix, drawing merged frames in two blended passes.
 */
package com.GalvaFen.Utilities.Sprites;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix4f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector3f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpriteRenderer 
{
	static float globalPointSpriteMult = 1.0f;
	public static float GlobalPointSpriteMult()
	{
		return globalPointSpriteMult;
	}
	public static void setGlobalPointSpriteMult(float val)
	{
		globalPointSpriteMult = val;
	}
	
	private static FloatBuffer _vertices = null;
	private static FloatBuffer _defaultUV = null;
	public static Vector4f whiteColor = new Vector4f(1,1,1,1);
	//used as an optimization to avoid unnecessary allocations
	public static Vector4f tempColor = new Vector4f();
		
	public Vector2f center()
	{
		return center;
	}
	public Vector2f scale()
	{
		return scale;
	}
	
	/**
	 * Defaults: a 50 by 50 square at the origin, fully opaque. The no-argument constructor leaves
	 * textureManager null, so it must be assigned before animate or render.
	 */
	public void subInit()
	{
		scale = new Vector2f(50,50);
		
		center = new Vector2f();
	
		alpha = 1.0f;
	}

	public SpriteTextureManagerProtocol textureManager;
	public Vector2f center;
	public Vector2f scale;
	/**
	 * When non-null, this matrix replaces center, rotation and scale entirely in render and
	 * renderWithColor.
	 */
	public Matrix4f matrixOverride;
	public float rotation;
	public float alpha;
	
	public SpriteRenderer()
	{
		subInit();
	}
	
	public SpriteRenderer(SpriteTextureManagerProtocol newTextureManager)
	{
		textureManager = newTextureManager;
		subInit();
	}
	
	public void animate(float delta)
	{
		textureManager.animate(delta);
	}
	
	/**
	 * The buffer is direct and in native byte order because GL reads it outside the Java heap. It
	 * holds four corners of a square from -0.5 to 0.5 in the order bottom-left, bottom-right,
	 * top-left, top-right, which a triangle strip turns into two triangles covering the square.
	 */
	static FloatBuffer vertices()
	{
		if(_vertices == null)
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(8 * 4);				
	        vbb.order(ByteOrder.nativeOrder());
	        _vertices = vbb.asFloatBuffer();   
	        float vert[] = 
	        { 
	                -0.5f,  -0.5f ,
	                0.5f, -0.5f ,
	                -0.5f, 0.5f ,
	                0.5f, 0.5f ,
	        };
	        _vertices.put(vert,0,8);
	        
	        // The buffer is rewound so GL reads from the first coordinate rather than from the end
	        // left by put.
	        _vertices.position(0);
		}	
		
		return _vertices;
	}	
	/**
	 * Pairs with vertices() corner for corner. The corners at y = -0.5 get v = 1 and those at y =
	 * +0.5 get v = 0, so v runs opposite to y.
	 */
	public static FloatBuffer defaultUV()
	{
		if(_defaultUV == null)
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(8 * 4);				
	        vbb.order(ByteOrder.nativeOrder());
	        _defaultUV = vbb.asFloatBuffer();   
            float uv[] = 
            { 
            		0.0f,    1.0f,
            		1.0f,    1.0f,
                    0.0f,    0.0f,
                    1.0f,    0.0f,
            };
            _defaultUV.put(uv,0,8);
			
			_defaultUV.position(0);
		}	
		
		return _defaultUV;
	}
	/**
	 * A texture id of 0 draws an untextured square in the current colour and ignores UVCoord.
	 * Otherwise UVCoord must hold four u,v pairs positioned at 0. Every state enabled here is
	 * disabled before returning, so the next draw starts from a known state.
	 */
	public static void renderSquareMeshWithTextureUV(int texture, FloatBuffer UVCoord)
	{
		final int num = 4;
		
		final int renderStyle = GL10.GL_TRIANGLE_STRIP;

		int vertexCnt = 2;
		
		GLSingleton.gl.glVertexPointer(
				vertexCnt, 
				GL10.GL_FLOAT, 
				0, 
    			vertices());
		
		GLSingleton.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		if(texture != 0)
		{
			GLSingleton.gl.glEnable(GL10.GL_TEXTURE_2D);			
			GLSingleton.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);		
			
			GLSingleton.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);			
			GLSingleton.gl.glTexCoordPointer(
		            2,
		            GL10.GL_FLOAT,
		            0,
		            UVCoord);		
		}	
		
		
		GLSingleton.gl.glDrawArrays(renderStyle, 0, num);
		
		if(texture != 0)
		{
			GLSingleton.gl.glDisable(GL10.GL_TEXTURE_2D);
			GLSingleton.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}	
		GLSingleton.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}	
	public static void renderSquareMeshWithTextureUValpha(int texture, FloatBuffer UVCoord, float alpha)
	{
		// The colour is premultiplied to match the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend. For
		// example, alpha 0.5 gives (0.5, 0.5, 0.5, 0.5).
		GLSingleton.gl.glColor4f(1 * alpha, 1 * alpha, 1 * alpha, alpha);
		renderSquareMeshWithTextureUV(texture, UVCoord);
	}
	
	public static void renderSquareMeshWithTexturecoloralpha(int texture, Vector3f color, float alpha)
	{
		GLSingleton.gl.glColor4f(color.r() * alpha, color.g() * alpha, color.b() * alpha, alpha);
		renderSquareMeshWithTextureUV(texture, defaultUV());
	}
	public static void renderSquareMeshWithTexturecolor(int texture, Vector4f color)
	{
		// The same premultiply as above: colour (1, 0, 0, 0.5) is sent as (0.5, 0, 0, 0.5).
		GLSingleton.gl.glColor4f(color.a() * color.r(), color.a() * color.g(), color.a() * color.b(), color.a());
		renderSquareMeshWithTextureUV(texture, defaultUV());
	}	
	public static void renderSquareMeshWithTextureUVcolor(int texture, FloatBuffer UVCoord, Vector4f color)
	{
		GLSingleton.gl.glColor4f(color.a() * color.r(), color.a() * color.g(), color.a() * color.b(), color.a());
		renderSquareMeshWithTextureUV(texture, UVCoord);
	}
	
	/**
	 * Shared scratch space for up to 8 floats (four u,v pairs). Putting more than 8 floats throws
	 * BufferOverflowException.
	 */
	private static FloatBuffer _fBuff = null;	
	static FloatBuffer fBuff() 
	{
		if(_fBuff == null)
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(8 * 4);				
	        vbb.order(ByteOrder.nativeOrder());
	        _fBuff = vbb.asFloatBuffer();   
		}	
		return _fBuff;
	}
	
	public static void renderSquareMeshWithTextureUVcolor(int texture, float[] UVCoord, Vector4f color)
	{
		fBuff().clear();
		fBuff().put(UVCoord);
		fBuff().position(0);
		
		renderSquareMeshWithTextureUVcolor(texture, fBuff(), color);
	}
		
	/**
	 * Returns the shared fBuff itself, so its contents are overwritten by the next call to this
	 * method or to the float[] overload of renderSquareMeshWithTextureUVcolor.
	 */
	public static FloatBuffer createFloatBuff(float[] data)
	{
		fBuff().clear();		
		fBuff().put(data);			
		fBuff().position(0);
		return fBuff();
	}
	
	static int pointSpriteCount = 50;
    static PointSprite[] pointSprites = null;
	
	/**
	 * Draws with whatever matrix is current. For merged frames, the first pass (GL_ONE, GL_ZERO)
	 * replaces the destination with the first frame at weight 1 - mergeVal, and the second pass
	 * (GL_ONE, GL_ONE) adds the merge frame at weight mergeVal. With mergeVal 0.25 that is a 75/25
	 * crossfade. The final blend reset matches the premultiplied colour used everywhere else. The
	 * shared tempColor is used so the caller's color stays untouched.
	 */
	public static void renderTextureManagerColor(SpriteTextureManagerProtocol textureManager, Vector4f color)
	{
		if(textureManager.doMerge())
		{
	    	tempColor.setValueFromVector(color);

	    	GLSingleton.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);	    	
    		tempColor.setA(color.a() * (1 -  textureManager.mergeVal()));
	    	renderSquareMeshWithTextureUVcolor(textureManager.textureID(), textureManager.UVCoords(), tempColor);
	    	
		  	GLSingleton.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);	    	
    		tempColor.setA(color.a() * textureManager.mergeVal());
	    	renderSquareMeshWithTextureUVcolor(textureManager.textureIDMerge(), textureManager.UVCoordsMerge(), tempColor);

		  	GLSingleton.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	    	
		}
		else
		{
			renderSquareMeshWithTextureUVcolor(textureManager.textureID(), textureManager.UVCoords(),color);
		}
	}
	/**
	 * Skips drawing entirely when alpha is zero or negative. Loading identity after the push means
	 * any transform already on the matrix stack is ignored, and the pop restores it.
	 */
	public void render()
	{
		if(alpha <= 0)
		{
			return;
		}
				
		GLSingleton.gl.glPushMatrix();
		GLSingleton.gl.glLoadIdentity();
		if(matrixOverride != null)
		{
			GLSingleton.gl.glMultMatrixf(matrixOverride.data(), 0);
		}
		else
		{
			GLSingleton.gl.glTranslatef(center.x, center.y,0);
			// rotation is in radians and is negated when converted: FloatMath.M_PI / 2 becomes a
			// glRotatef of -90 degrees.
			GLSingleton.gl.glRotatef(-rotation * 180 / FloatMath.M_PI, 0, 0, 1);
			GLSingleton.gl.glScalef(scale.x, scale.y, 1);
		}
				
		if(textureManager.doMerge())
		{
	    	GLSingleton.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);	    	
	    	renderSquareMeshWithTextureUValpha(textureManager.textureID(), textureManager.UVCoords(), alpha * (1 -  textureManager.mergeVal()));
	    	
		  	GLSingleton.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);	    	
	    	renderSquareMeshWithTextureUValpha(textureManager.textureIDMerge(), textureManager.UVCoordsMerge(), alpha * textureManager.mergeVal());

		  	GLSingleton.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	    	
		}
		else
		{
			renderSquareMeshWithTextureUValpha(textureManager.textureID(), textureManager.UVCoords(),alpha);
		}
	    GLSingleton.gl.glPopMatrix();
	}	
	
  /**
   * Uses the alpha field only to skip drawing and never takes the merge path, so color alone sets
   * the tint and opacity.
   */
  public void renderWithColor(Vector4f color)
	{
		if(alpha <= 0)
		{
			return;
		}
		
	    GLSingleton.gl.glPushMatrix();
	    GLSingleton.gl.glLoadIdentity();
		if(matrixOverride != null)
		{
			GLSingleton.gl.glMultMatrixf(matrixOverride.data(), 0);
		}
		else
		{
			GLSingleton.gl.glTranslatef(center.x, center.y,0);
			GLSingleton.gl.glRotatef(-rotation * 180 / FloatMath.M_PI, 0, 0, 1);
			GLSingleton.gl.glScalef(scale.x, scale.y, 1);
		}
	    	    		 
		renderSquareMeshWithTextureUVcolor(textureManager.textureID(), textureManager.UVCoords(),color);
	   
	    GLSingleton.gl.glPopMatrix();
	}	
}
