/*
 * Logging and angle helpers: exceptions go to the Android error log under one tag, and angles are
 * wrapped into a fixed range by repeated 2*PI steps.
 */
package com.GalvaFen.Utilities;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;

public class Utilities {

	/**
	 * Logs each stack frame, then the message and the cause when present.
	 */
	public static void LogException(Exception ex)
	{
		if(ex.getStackTrace() != null)
		{
			StackTraceElement[] elements = ex.getStackTrace();
			for(StackTraceElement element : elements)
			{
				Log.e("tag",element.toString());
			}
		}
		
		if(ex.getMessage() != null)
			Log.e("tag",ex.getMessage());
		
		if(ex.getCause() != null)
			Log.e("tag",ex.getCause().toString());
		
	}
	/**
	 * A bound of exactly PI is kept; 4 becomes about -2.283.
	 */
	public static float NormalizeAnglePItoPI(float rAngle)
	{
		while(rAngle>FloatMath.M_PI)
		{
			rAngle-=2.0f*FloatMath.M_PI;
		}
		while(rAngle<-FloatMath.M_PI)
		{
			rAngle+=2.0f*FloatMath.M_PI;
		}
		return rAngle;
	}
	
	/**
	 * -1 becomes about 5.283, and 2*PI itself stays unchanged.
	 */
	public static float NormalizeAngleZeroto2PI(float rAngle)
	{
		while(rAngle>2*FloatMath.M_PI)
		{
			rAngle-=2.0f*FloatMath.M_PI;
		}
		while(rAngle<0)
		{
			rAngle+=2.0f*FloatMath.M_PI;
		}
		return rAngle;
	}
}
