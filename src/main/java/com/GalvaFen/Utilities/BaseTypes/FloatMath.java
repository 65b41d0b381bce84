/*
 * Float-typed wrappers around java.lang.Math and a shared java.util.Random, plus float constants,
 * so callers can stay in float arithmetic. Each wrapper calls the double-based Math routine and
 * narrows the result back to float.
 */
package com.GalvaFen.Utilities.BaseTypes;

import java.util.Random;

public class FloatMath { /*C-style float math helpers wrapping java.lang.Math. Currently does not contain any optimization*/
	public static float PI =3.14159265f;
	public static float PI_2 =  1.570796325f;
	public static float M_PI = 3.14159265f;
	public static float M_PI_2 = 1.570796325f; /*pi/2*/
	public static float M_PI_4  = 0.785398163f;/*pi/4*/
	/**
	 * Absolute tolerance per entry in Matrix3f.isEqualTo.
	 */
	public static float EPSILON = 1.19209e-07f;
	public static float MAXFLOAT = 3.40282347e+38f;
	public static float FLT_MAX = MAXFLOAT;
	
	
	
	public static float sinf(float r)
	{
		return (float) Math.sin(r);
	}
	
	public static float cosf(float r)
	{
		return (float) Math.cos(r);
	}
	
	public static float tanf(float r)
	{
		return (float) Math.tan(r);
	}
	
	public static float asinf(float r)
	{
		return (float) Math.asin(r);
	}
	
	public static float acosf(float r)
	{
		return (float) Math.acos(r);
	}
	
	public static float atanf(float r)
	{
		return (float) Math.atan(r);
	}
	
	public static float sqrtf(float r)
	{
		return (float) Math.sqrt(r);
	}
	
	public static float fabs(float r)
	{
		return Math.abs(r);
	}
	
	public static float fabsf(float r)
	{
		return Math.abs(r);
	}
	
	public static float DEG2RAD(float r)
	{
		// Scales linearly, so 180 gives PI and 90 gives PI/2.
		return PI*r/180.0f;
	}
	
	public static float MAX(float r, float g)
	{
		return Math.max(r, g);
	}
	
	public static int MAX(int r, int g)
	{
		return Math.max(r,g);
	}
	
	public static float MIN(float r, float g)
	{
		return Math.min(r,g);
	}
	
	public static int MIN(int r, int g)
	{
		return Math.min(r,g);
	}
	
	/**
	 * Arguments go to Math.atan2 in the given order, so the first is the sine-like component, as
	 * in Matrix3f.getZRotVal.
	 */
	public static float atan2f(float x, float y)
	{
		return (float) Math.atan2(x,y);
	}
	
	public static boolean isnan(float x)
	{
		return Float.isNaN(x);
	}
	
	public static float ceil(float x)
	{
		return (float) Math.ceil(x);
	}
	
	public static float floor(float x)
	{
		return (float) Math.floor(x);
	}
	
	/**
	 * Math.round(float) returns an int that widens back to float; halves round upward, so -2.5
	 * gives -2.
	 */
	public static float round(float x)
	{
		return Math.round(x);
	}
	
	/**
	 * One generator shared by every random helper below.
	 */
	private static Random random = new Random();
	public static int randInt()
	{
		return Math.abs(random.nextInt());
	}
	
	public static float randFloat()
	{
		return random.nextFloat();
	}
	
	public static float RANDOMFLOATZEROTOONE()
	{
		return random.nextFloat();
	}
	
	public static float RANDOMFLOATNEGONETOONE()
	{
		// Maps nextFloat's [0,1) onto (-1,1]: a draw of 0 gives 1, and a draw near 1 gives a value
		// near -1.
		return 1.0f - 2.f*random.nextFloat();
	}
	
}
