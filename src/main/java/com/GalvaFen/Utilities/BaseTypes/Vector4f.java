package com.GalvaFen.Utilities.BaseTypes;

/**
 * 4D vector. It also serves as an r/g/b/a colour, and as a rectangle whose centre is x, y and
 * whose width() is z and height() is w.
 */
public class Vector4f{
	public float x;
	public float y;
	public float z;
	public float w;
	
	public Vector4f(){
	}
	public Vector4f(float xIn, float yIn, float zIn, float wIn){
		x = xIn;
		y = yIn;
		z = zIn;
		w = wIn;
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
	public float a(){
		return w;
	}
	public void setA(float value){
		w = value;
	}
	
	public float width(){
		return z;
	}
	public float height(){
		return w;
	}
	
	public void setValueFromVector(Vector4f vector){
		x = vector.x;
		y = vector.y;
		z = vector.z;
		w = vector.w;
	}
	public void setValueFromX(float xIn, float yIn, float zIn, float wIn){
		x = xIn;
		y = yIn;
		z = zIn;
		w = wIn;
	}
	
	@Override
	public String toString(){
		return String.format("{%f, %f, %f, %f}", x,y,z,w);
	}
}
