/*
 * Draws a 2D vector as a coloured square mesh that is stretched and rotated with fixed-function GL
 * on GLSingleton.gl. Two helpers turn a vector, or a pair of points, into a direction and a length
 * and pass them to the core method. The scratch field localNorm is reused on every call.
 */
package com.GalvaFen.Utilities;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

public class DrawableVector {
	static DrawableVector singleton = null;
	
	public Vector4f color = new Vector4f(1f, 1f, 1f, 1f);
	
	public static DrawableVector Singleton() {
		if (singleton == null) {
			singleton = new DrawableVector();
		}
		return singleton;
	}

	public Vector2f tempV = new Vector2f();
	public Vector2f localPos = new Vector2f();
	public Vector2f localNorm = new Vector2f();
	
	public void drawVectorWithPosNormalWidthLength(Vector2f position,
			Vector2f normal, float width, float length) {
		
		float rotation = normal.rotation();
		
		// Push and pop bracket the identity load, so the caller's matrix is restored afterwards.
		GLSingleton.gl.glPushMatrix();
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(position.x, position.y, 0);
		
		// rotation() is converted from radians to degrees for glRotatef; π/2 becomes 90.
		GLSingleton.gl.glRotatef(((rotation*180f)/FloatMath.M_PI), 0, 0, 1);
		
		GLSingleton.gl.glScalef(length, width, 1);

		// Shifts half a scaled unit along the direction, so a mesh centred on the origin runs from
		// position to position plus length times normal.
		GLSingleton.gl.glTranslatef(0.5f, 0, 0);

		SpriteRenderer.renderSquareMeshWithTexturecolor(0, color);
		
		GLSingleton.gl.glPopMatrix();
	}
	
	public void drawVectorWithPosVectorWidth(Vector2f pos, Vector2f vector,
			float width) {
		float length = vector.length();
		localNorm.setAsMultiplyVector(vector, 1f/length);
		
		drawVectorWithPosNormalWidthLength(pos, localNorm, width, length);
		
	}
	
	public void drawVectorFromToWidth(Vector2f posA, Vector2f posB, float width) {
		localNorm.setAsSubtractVectorA(posB,posA);
		
		float length = localNorm.length();
		localNorm.multiplyValue(1f/length);
		
		drawVectorWithPosNormalWidthLength(
				posA,
				localNorm, width, length);
	}
}
