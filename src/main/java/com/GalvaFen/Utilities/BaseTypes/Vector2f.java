/*
 * Two-component float vector whose plain methods change this instance in place, while the setAs
 * forms overwrite this from other vectors or a vector and a scalar. Operations between vectors are
 * per component, multiply and divide included. Equality, emptiness and the zero-length guards in
 * the normalize methods use small tolerances rather than exact comparison, and rotation and
 * angleBetween return radians.
 */
package com.GalvaFen.Utilities.BaseTypes;

public class Vector2f{
	public float x;
	public float y;
	
	private void subinit(){}
	public Vector2f(){
		subinit();
	}
	public Vector2f(float xIn, float yIn){
		subinit();
		x = xIn;
		y = yIn;
	}
	public Vector2f(Vector2f vector){
		subinit();
		x = vector.x;
		y = vector.y;
	}
	
	public boolean isEqualToVector(Vector2f vector){
		return Math.abs(x - vector.x) < FloatMath.EPSILON && Math.abs(y - vector.y) < FloatMath.EPSILON;
	}
	
	public void setValueFromVector(Vector2f vector){
		x = vector.x;
		y = vector.y;
	}
	public void setValueFromX(float xIn, float yIn){
		x = xIn;
		y = yIn;
	}
	
	/**
	 * Index 0 is x and 1 is y; any other index reads as 0.0f instead of throwing.
	 */
	public float objectAtIndex(int index){
		switch(index){
		case 0: return x;
		case 1: return y;
		default: return 0.0f;
		}
	}
	/**
	 * Any other index is ignored and nothing changes.
	 */
	public void setObjectAtIndex(int index, float value){
		switch(index){
		case 0:
			x = value;
			break;
		case 1:
			y = value;
			break;
		}
	}
	
	public void addVector(Vector2f vector){
		x += vector.x;
		y += vector.y;
	}
	public void subtractVector(Vector2f vector){
		x -= vector.x;
		y -= vector.y;
	}
	/**
	 * A zero component in vector follows float rules and gives an infinity or NaN, not an
	 * exception.
	 */
	public void divideVector(Vector2f vector){
		x /= vector.x;
		y /= vector.y;
	}
	public void multiplyVector(Vector2f vector){
		x *= vector.x;
		y *= vector.y;
	}
	
	public void addValue(float value){
		x += value;
		y += value;
	}
	public void multiplyValue(float value){
		x *= value;
		y *= value;
	}
	
	public void setAsAddVectorA(Vector2f vectorA, Vector2f vectorB){
		x = vectorA.x + vectorB.x;
		y = vectorA.y + vectorB.y;
	}
	public void setAsSubtractVectorA(Vector2f vectorA, Vector2f vectorB){
		x = vectorA.x - vectorB.x;
		y = vectorA.y - vectorB.y;
	}
	public void setAsMultiplyVectorA(Vector2f vectorA,Vector2f vectorB){
		x = vectorA.x * vectorB.x;
		y = vectorA.y * vectorB.y;
	}
	public void setAsDivideVectorA(Vector2f vectorA, Vector2f vectorB){
		x = vectorA.x / vectorB.x;
		y = vectorA.y / vectorB.y;
	}
	public void setAsAddVector(Vector2f vector, float value){
		x = vector.x + value;
		y = vector.y + value;
	}
	public void setAsMultiplyVector(Vector2f vector, float value){
		x = vector.x * value;
		y = vector.y * value;
	}
 
	public float dotProductWithVector(Vector2f vector){
		return x * vector.x + y * vector.y;
	}
	
	public void negate(){
		x = -x;
		y = -y;
	}
	public void setAsNegateVector(Vector2f vector){
		x = -vector.x;
		y = -vector.y;
	}
	
	public float length(){
		return FloatMath.sqrtf(x * x + y * y);
	}
	public float lengthSquared(){
		return x * x + y * y;
	}

	public float distTo(Vector2f vector){
		return FloatMath.sqrtf(distSquaredTo(vector));
	}
	/**
	 * Skips the square root, which suits comparing distances; distTo takes the root of this value.
	 */
	public float distSquaredTo(Vector2f vector){
		float dx = vector.x - this.x;
		float dy = vector.y - this.y;
		
		return dx * dx + dy * dy;
	}
	
	public void normalize(){
		float length = length();
		if(length < 0.0001){	//avoid dividing by zero
			length = 1.0f;
		}
		x /= length;
		y /= length;
	}
	/**
	 * Same guard as normalize: a vector shorter than 0.0001 is copied unchanged.
	 */
	public void setAsNormalizeVector(Vector2f vector){
		float length = vector.length();
		if (length < 0.0001){
			length = 1.0f;
		}
		x = vector.x / length;
		y = vector.y / length;
	}
	
	/**
	 * Value 0 keeps this, 1 takes vector, 0.5 gives the midpoint; values outside 0 to 1
	 * extrapolate.
	 */
	public void lerpWithVector(Vector2f vector, float value){
		x = (1.0f - value) * x + vector.x * value;
		y = (1.0f - value) * y + vector.y * value;
	}
	public void setAsLerpVectorA(Vector2f vectorA, Vector2f vectorB, float value){
		x = (1.0f - value) * vectorA.x + vectorB.x * value;
		y = (1.0f - value) * vectorA.y + vectorB.y * value;
	}
	
	@Override
	public String toString(){
		return String.format("{%f, %f}", x,y);
	}
	
	public void maxWithVector(Vector2f vector){
		x = Math.max(x, vector.x);
		y = Math.max(y, vector.y);
	}
	public void minWithVector(Vector2f vector){
		x = Math.min(x, vector.x);
		y = Math.min(y, vector.y);
	}
	
	public boolean isEmpty(){
		return Math.abs(x) < FloatMath.EPSILON && Math.abs(y) < FloatMath.EPSILON;
	}
	
	/**
	 * Quarter turn counterclockwise: (1, 0) becomes (0, 1).
	 */
	public void setPerpindicularLeftToVector(Vector2f vector){
		setValueFromX(-vector.y, vector.x);
	}
	/**
	 * Quarter turn clockwise: (1, 0) becomes (0, -1).
	 */
	public void setPerpindicularRightToVector(Vector2f vector){
		setValueFromX(vector.y, -vector.x);
	}
	
	/**
	 * The z part of the 3D cross product: positive when vector lies counterclockwise of this, e.g.
	 * (1, 0) with (0, 1) gives 1.
	 */
	public float crossProductWithVector(Vector2f vector){
		return x * vector.y - vector.x * y;
	}

	public float rotation(){	//angle of the vector in radians, from 0 to 2 * PI
		float small = 0.0001f;
		float angle;
		// x within 0.0001 of zero goes to the later branches, so y/x is never divided by a tiny x.
		if(x > small && y >= 0){
			angle = FloatMath.atanf(y/x);
		}else if(x > small){
			// Here x is positive and y is negative, so atan is negative and a full turn is
			// added. Example: (1, -1) gives 7PI/4.
			angle = FloatMath.atanf(y/x) + 2 * FloatMath.PI;
		} else if (x < -small){
			// For negative x the arctangent is half a turn off, so PI is added: (-1, 1) gives
			// -PI/4 + PI = 3PI/4 and (-1, -1) gives PI/4 + PI = 5PI/4.
			angle = FloatMath.atanf(y/x) + FloatMath.PI;
		} else if ( y > small){
			// Near-vertical vectors get FloatMath.PI_2 pointing up or three times it pointing
			// down, and a vector near zero length gets 0.
			angle = FloatMath.PI_2;
		} else if( y < -small){
			angle = 3 * FloatMath.PI_2;
		} else {
			angle = 0;
		}
		return angle;
	}
	
	public float angleBetween(Vector2f vector){
		// Cosine from the dot product over both lengths, clamped to [-1, 1] for acosf; the result
		// has no sign, unlike crossProductWithVector.
		return FloatMath.acosf(FloatMath.MAX(-1.0f, FloatMath.MIN(1.0f, dotProductWithVector(vector) / (length() * vector.length()))));
	}
}
