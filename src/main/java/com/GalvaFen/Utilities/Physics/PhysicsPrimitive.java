/*
 * Base collision shape attached to a body, holding a transform local to the body plus a derived
 * world position, rotation and axis-aligned bounding box. updateWorldWithPositionRotation combines
 * the local transform with the body's world transform and recomputes the box, which
 * intersectAABBWith then compares as a cheap overlap test. Shapes serialize as a type id, local
 * position, local rotation and scaling; staticread picks the class from the id and read fills the
 * rest. debugRenderWithColortemp draws the shape through the GL matrix stack.
 */
package com.GalvaFen.Utilities.Physics;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Matrix4f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CollisionDetectionUtilities;
import com.GalvaFen.Utilities.Physics.Primitives.Box;
import com.GalvaFen.Utilities.Physics.Primitives.Capsule;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Physics.Primitives.InfiniteLine;
import com.GalvaFen.Utilities.Physics.Primitives.Line;
import com.GalvaFen.Utilities.Physics.Primitives.Triangle;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Textures.TextureContainer;
import com.GalvaFen.Utilities.Textures.TextureManager;

import java.util.List;

public class PhysicsPrimitive
{
	public Vector2f localPosition;
	public Matrix3f localRotation;

	public Vector2f position;
	public Matrix3f rotation;
	public Vector2f AABB_Min;
	public Vector2f AABB_Max;

	/**
	 * Type ids are written first by write and matched by staticread, so changing a value breaks
	 * previously written data.
	 */
	public static final int PRIMITIVE_BOX=0;
	public static final int PRIMITIVE_CIRCLE=1;
	public static final int PRIMITIVE_TRIANGLE=2;
	public static final int PRIMITIVE_LINE=3;
	public static final int PRIMITIVE_INFINITELINE=4;
	public static final int PRIMITIVE_CAPSULE=5;
	public static boolean QUICKTEST = false;
	
	protected Matrix4f debugRenderMatrix;
	protected TextureContainer debugTexture;
	
	public void calculateAABB()
	{
		Log.e("Tag", String.format("not implamented"));
	}
	public float calculateInertiaForInvMass(float invMass)
	{
		Log.e("Tag", String.format("not implamented"));
		return 0;
	}
	public void setScaling(Vector2f scale)
	{
		Log.e("Tag", String.format("not implamented"));
	}
	public void getScaling(Vector2f result)
	{
		Log.e("Tag", String.format("not implamented"));
	}
	public int textureID()
	{
		return 0;
	}
	public int primitiveType()
	{
		Log.e("Tag", String.format("not implamented"));
		return -1;
	}
	
	/**
	 * Both boxes must be current, so updateWorldWithPositionRotation should have run for each
	 * primitive.
	 */
	public boolean intersectAABBWith(PhysicsPrimitive otherPrimitive)
	{
		return CollisionDetectionUtilities.Singleton().intersectAABBsMaxAMinAMaxBMinB(this.AABB_Max, this.AABB_Min, otherPrimitive.AABB_Max, otherPrimitive.AABB_Min);
	}
	public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results)
	{
		Log.e("Tag", String.format("not implamented"));
	}
	/**
	 * World position is worldRotation applied to localPosition, plus worldPosition; with identity
	 * rotation, local (10,0) and world (5,5) give (15,5).
	 */
	public void updateWorldWithPositionRotation(Vector2f worldPosition, Matrix3f worldRotation)
	{
		position.setValueFromVector(localPosition);
		worldRotation.transformVector2(this.position);
		this.position.addVector(worldPosition);
		rotation.setAsMultiplyMatrixA(localRotation, worldRotation);
		calculateAABB();
	}
	/**
	 * Negates every normal so that contacts found from this primitive's side fit the opposite body
	 * order; the bodies themselves are not exchanged.
	 */
	public void swapResults(List<Contact> results)
	{
		for(Contact contact : results)
		{
			contact.normal.negate();
		}
	}
	/**
	 * Allocates the vectors and matrices that other methods overwrite in place; both constructors
	 * run it before setScaling.
	 */
	public void subInit()
	{
		localPosition = new Vector2f();
		position = new Vector2f();
		localRotation = new Matrix3f();
		localRotation.setAsIdentity();
		rotation = new Matrix3f();
		rotation.setAsIdentity();
		AABB_Min = new Vector2f();
		AABB_Max = new Vector2f();
	}
	public PhysicsPrimitive()
	{
		subInit();
		// Default scaling is 30 by 30.
		this.setScaling(new Vector2f(30,30));
	}
	public PhysicsPrimitive(Vector2f scale)
	{
		subInit();
		this.setScaling(scale);
	}
	public static PhysicsPrimitive staticread(BinaryUtilities breader)
	{
		int pType = breader.readInt();
		PhysicsPrimitive retPrim = null;
		switch (pType)
		{
			case PhysicsPrimitive.PRIMITIVE_BOX:
				retPrim = new Box();
				break;
			case PhysicsPrimitive.PRIMITIVE_CIRCLE:
				retPrim = new Circle();
				break;
			case PhysicsPrimitive.PRIMITIVE_TRIANGLE:
				retPrim = new Triangle();
				break;
			case PhysicsPrimitive.PRIMITIVE_LINE:
				retPrim = new Line();
				break;
			case PhysicsPrimitive.PRIMITIVE_INFINITELINE:
				retPrim = new InfiniteLine();
				break;
			case PhysicsPrimitive.PRIMITIVE_CAPSULE:
				retPrim = new Capsule();
				break;
			default:
				Log.e("Tag", String.format("unknown primitive type"));
				break;
		}
		retPrim.read(breader);
		return retPrim;
	}
	/**
	 * Layout is the type int, local position, local rotation, then the scaling fetched into the
	 * shared static tempV.
	 */
	public void write(BinaryUtilities bwriter)
	{
		bwriter.writeInt(this.primitiveType());
		bwriter.writeVector2f(this.localPosition);
		bwriter.writeMatrix3f(this.localRotation);
		this.getScaling(tempV);
		bwriter.writeVector2f(tempV);
	}
	/**
	 * Mirrors write without the type int, which staticread has already consumed.
	 */
	public void read(BinaryUtilities breader)
	{
		breader.readVector2f(this.localPosition);
		breader.readMatrix3f(this.localRotation);
		breader.readVector2f(tempV);
		this.setScaling(tempV);
	}
	/**
	 * A negative value means no texture; debug rendering loads one only for values of zero or
	 * more.
	 */
	public int texturePrim()
	{
		return -1;
	}
	private static Vector2f tempV = new Vector2f();
	public void getDebugDrawScaling(Vector2f result)
	{
		this.getScaling(result);
	}
	/**
	 * Creates the matrix and texture lazily on the first call, and the parameter tempV hides the
	 * static field and receives the scaling. GL applies these calls to the mesh in reverse order,
	 * so the unit square is scaled, rotated, then moved to position. The push/pop pair leaves the
	 * caller's matrix unchanged.
	 */
	public void debugRenderWithColortemp(Vector4f color, Vector2f tempV)
	{
		if(debugRenderMatrix == null)
		{
			debugRenderMatrix = new Matrix4f();
			if(this.texturePrim() >= 0)
			{
				debugTexture = TextureManager.Singleton().loadPrimitiveTexture(this.texturePrim());
			}
		}
		GLSingleton.gl.glPushMatrix();
		GLSingleton.gl.glLoadIdentity();
		this.getDebugDrawScaling(tempV);
		
		GLSingleton.gl.glTranslatef(this.position.x, this.position.y, 0f);
		
		
		debugRenderMatrix.setFromMatrix3(this.rotation);

		GLSingleton.gl.glMultMatrixf(debugRenderMatrix.data(), 0);
		GLSingleton.gl.glScalef(tempV.x, tempV.y, 1f);
		// Texture id 0 is passed when no debug texture was loaded.
		int texID = 0;
		if(debugTexture != null)
			texID = debugTexture.texID;
		SpriteRenderer.renderSquareMeshWithTexturecolor(texID, color);

		
	
		GLSingleton.gl.glPopMatrix();
	}
}
