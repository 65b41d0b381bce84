/*
 * Describes one camera shake by its duration and per-axis period and amplitude, and saves or loads
 * it as a float, two vectors and a padding byte. read must consume the fields in the same order
 * that write emits them.
 */
package com.GalvaFen.Utilities.Camera;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;

public class CameraShakeInfo {
	public float duration;
	public Vector2f period;
	public Vector2f amplitude;
	
	public boolean isValid(){
		return duration > 0.0f && (period.x > 0.0f || period.y > 0.0f) && (amplitude.x > 0.0f || amplitude.y > 0.0f);
	}
	
	public CameraShakeInfo(){
		period = new Vector2f();
		amplitude = new Vector2f();
	}
	
	public void write(BinaryUtilities bwriter){
		bwriter.writeFloat(duration);
		bwriter.writeVector2f(period);
		bwriter.writeVector2f(amplitude);
		bwriter.writeByte((byte)0);
	}
	
	public void read(BinaryUtilities breader){
		duration = breader.readFloat();
		breader.readVector2f(period);
		breader.readVector2f(amplitude);
		//Padding byte
		breader.readByte();
	}
}
