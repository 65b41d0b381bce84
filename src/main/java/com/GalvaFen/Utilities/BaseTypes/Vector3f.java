package com.GalvaFen.Utilities.BaseTypes;

/**
 * 3D vector, also read as an r/g/b colour. Methods named setAs... overwrite this from their
 * arguments; the others update this in place.
 */
public class Vector3f{
	public float x;
	public float y;
	public float z;
	
	public Vector3f(){
	}
	
	public float r(){
		return x;
	}
	public float g(){
		return y;
	}
	public float b(){
		return z;
	}
	
	public void setValueFromVector(Vector3f vector){
		x = vector.x;
		y = vector.y;
		z = vector.z;
	}
	public void setValueFromX(float xIn, float yIn, float zIn){
		x = xIn;
		y = yIn;
		z = zIn;
	}
	
	/**
	 * Any index other than 0, 1 or 2 reads as 0, and setObjectAtIndex ignores it.
	 */
	public float objectAtIndex(int index){
		switch(index){
		case 0: return x;
		case 1: return y;
		case 2: return z;
		default: return 0.0f;
		}
	}
	public void setObjectAtIndex(int index, float value){
		switch(index){
		case 0:
			x = value;
			break;
		case 1:
			y = value;
			break;
		case 2:
			z = value;
			break;
		}
	}
	
	public void addVector(Vector3f vector){
		x += vector.x;
		y += vector.y;
		z += vector.z;
	}
	public void subtractVector(Vector3f vector){
		x -= vector.x;
		y -= vector.y;
		z -= vector.z;
	}
	public void multiplyValue(float value){
		x *= value;
		y *= value;
		z *= value;
	}
	
	public void setAsAddVectorA(Vector3f vectorA, Vector3f vectorB){
		x = vectorA.x + vectorB.x;
		y = vectorA.y + vectorB.y;
		z = vectorA.z + vectorB.z;
	}
	public void setAsMultiplyVector(Vector3f vector, float value){
		x = vector.x * value;
		y = vector.y * value;
		z = vector.z * value;
	}
	
	public float lengthSquared(){
		return x * x + y * y + z * z;
	}
	
	@Override
	public String toString(){
		return String.format("{%f, %f, %f}", x,y,z);
	}
}
