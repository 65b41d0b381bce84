/*
 * Holds a quaternion as four public floats and changes it in place: every method overwrites this
 * instance instead of returning a new one. Rotations are built from an axis and angle, or from
 * three per-axis angles combined through the product in multiplyQuat. They are converted to or
 * from the upper-left 3x3 block of a Matrix3f or Matrix4f through setValue and getValueAtX.
 * Interpolation comes as a straight component blend or a spherical one, and one static scratch
 * quaternion is shared by all instances when per-axis rotations are built.
 */
package com.GalvaFen.Utilities.BaseTypes;

public class Quaternionf {
	
	private void subInit(){}
	/**
	 * w is the scalar part and x, y, z the vector part, as multiplyQuat and the matrix conversions
	 * treat them; a new instance starts at all zeros, which is not the identity rotation (that
	 * needs w = 1).
	 */
	public float x, y, z, w;
	public Quaternionf(){
		subInit();
	}
	public void setFromW(float wIn, Vector3f vector){
		w = wIn;
		x = vector.x;
		y = vector.y;
		z = vector.z;
	}
	public void setFromW(float wIn, float xIn, float yIn, float zIn){
		w = wIn;
		x = xIn;
		y = yIn;
		z = zIn;
	}
	public void setFromQuat(Quaternionf quat){
		w = quat.w;
		x = quat.x;
		y = quat.y;
		z = quat.z;
	}
	public void clear(){
		w = 0.0f; x = 0.0f; y = 0.0f; z = 0.0f;
	}
	public void addQuat (Quaternionf quat){
		w += quat.w;
		x += quat.x;
		y += quat.y;
		z += quat.z;
	}
	public void subtractQuat(Quaternionf quat){
		w -= quat.w;
		x -= quat.x;
		y -= quat.y;
		z -= quat.z;
	}
	/**
	 * Replaces this with the product this * quat; all four new components are evaluated from the
	 * old fields before setFromW stores any, so no term reads a half-updated value, and
	 * q.multiplyQuat(r) generally differs from r.multiplyQuat(q).
	 */
	public void multiplyQuat(Quaternionf quat){
	    setFromW(w * quat.w - x * quat.x - y * quat.y - z * quat.z,  // new w
	                w * quat.x + x * quat.w + y * quat.z - z * quat.y,  // new x
	                w * quat.y - x * quat.z + y * quat.w + z * quat.x,  // new y
	                w * quat.z + x * quat.y - y * quat.x + z * quat.w); // new z
	}
	public void multiplyValue(float value){
			w *= value;
	        x *= value;
	        y *= value;
	        z *= value;
	}
	public void addValue(float value){
		w += value;
        x += value;
        y += value;
        z += value;		
	}
	/**
	 * Each component is checked against FloatMath.EPSILON on its own, so q and its negation, which
	 * give the same rotation matrix, still compare unequal.
	 */
	public boolean isEqualTo(Quaternionf quat){
		if(FloatMath.fabs(w-quat.w)>=FloatMath.EPSILON){ return false; }
        if(FloatMath.fabs(x-quat.x)>=FloatMath.EPSILON){ return false; }
        if(FloatMath.fabs(y-quat.y)>=FloatMath.EPSILON){ return false; }
        if(FloatMath.fabs(z-quat.z)>=FloatMath.EPSILON){ return false; }
        return true;
	}
	public void negate(){
		w = -w;
		x = -x;
		y = -y;
		z = -z;
		
	}
	/**
	 * For a unit-length quaternion the conjugate is the inverse rotation.
	 */
	public void conjugate(){
		x = -x;
        y = -y;
        z = -z;
	}
	public float length(){
		return FloatMath.sqrtf(w * w + x * x + y * y + z * z);
	}
	public float lengthSquared(){
		return w * w + x * x + y * y + z * z;
	}
	public void normalize(){
		float length = length();
		// Lengths under 0.0001 are treated as 1, so a near-zero quaternion is left as it is
		// instead of being divided by almost nothing; example (w 2, 0, 0, 0) has length 2, factor
		// 0.5, giving w 1.
		if(length < 0.0001)  { length = 1.0f; }
        length = 1.0f / length;

        this.w *= length;
        this.x *= length;
        this.y *= length;
        this.z *= length;
	}
	
	/**
	 * Scratch value for fromEulerAnglesX; being static, every instance writes this same object.
	 */
	private static Quaternionf tempQuat = new Quaternionf();
	/**
	 * Uses the sine and cosine of half of rot; the axis is not normalized here, so the result is
	 * unit length only for a unit axis, and the parameters shadow the fields, so only setFromW
	 * writes them. Example: axis (0, 0, 1), rot PI gives w = cos(PI/2) = 0 and z = 1.
	 */
	public void fromAxisX(float x, float y, float z, float rot){
	    float sa2 = FloatMath.sinf( rot / 2 );
	    float ca2 = FloatMath.cosf( rot / 2);
	
	    setFromW(ca2, x * sa2, y * sa2, z * sa2);
	}
	
	/**
	 * Builds Rx * Ry * Rz; fromAxisX on this must come first because it overwrites this before the
	 * other two factors are multiplied in, and the multiply order fixes which axis rotation is
	 * applied first.
	 */
	public void fromEulerAnglesX(float x, float y, float z){
		 fromAxisX(1, 0, 0, x); 
	     tempQuat.fromAxisX(0, 1, 0, y);
	     multiplyQuat(tempQuat);
	     tempQuat.fromAxisX(0, 0, 1, z);
	     multiplyQuat(tempQuat);	
	}
	/**
	 * Writes only the nine rotation entries, using the 1 - 2(...) diagonal form, which equals the
	 * rotation matrix only when w*w + x*x + y*y + z*z is 1.
	 */
	public void toRotationMatrix3(Matrix3f matrix){
	    float xx = x*x;
	    float xy = x*y;
	    float xz = x*z;
	    float xw = x*w;
	
		float yy = y*y;
		float yz = y*z;
		float yw = y*w;
	
		float zz = z*z;
		float zw = z*w;
	
		matrix.setValue(1-2*(yy+zz),			0,	0);
		matrix.setValue(	  2*(xy-zw),			1,	0);
		matrix.setValue(	  2*(xz+yw),			2,	0);
	
		matrix.setValue(	  2*(xy+zw),		0,	1);
		matrix.setValue(1-2*(xx+zz),			1,	1);
		matrix.setValue(	  2*(yz-xw),		2,	1);
	
		matrix.setValue( 	  2*(xz-yw),		0,	2);
		matrix.setValue(	  2*(yz+xw),		1,	2);
		matrix.setValue(1-2*(xx+yy),			2,	2);	
}
	public void toRotationMatrix4(Matrix4f matrix){
	    // Identity first, so the fourth row and column keep identity values once the 3x3 block is
	    // overwritten.
	    matrix.setAsIdentity();
	
	    float xx = x*x;
	    float xy = x*y;
	    float xz = x*z;
	    float xw = x*w;
	    
	    float yy = y*y;
	    float yz = y*z;
	    float yw = y*w;
	    
	    float zz = z*z;
	    float zw = z*w;
	
			matrix.setValue(1-2*(yy+zz),		0,	0);
			matrix.setValue(	2*(xy-zw),		1,	0);
			matrix.setValue(	2*(xz+yw),		2,	0);
			
			matrix.setValue(	2*(xy+zw),		0,	1);
			matrix.setValue(1-2*(xx+zz),		1,	1);
			matrix.setValue(	2*(yz-xw),		2,	1);
			
			matrix.setValue( 	2*(xz-yw),		0,	2);
			matrix.setValue(	2*(yz+xw),		1,	2);
			matrix.setValue(1-2*(xx+yy),		2,	2);
	}

	/**
	 * Value 0 gives quatA, 1 gives quatB and 0.5 the average; the result is not normalized, so
	 * between two unit rotations its length is usually below 1.
	 */
	public void setAsLerp(float value, Quaternionf quatA, Quaternionf quatB){
		w = (1.0f - value) * quatA.w + quatB.w * value;
		x = (1.0f - value) * quatA.x + quatB.x * value;
		y = (1.0f - value) * quatA.y + quatB.y * value;
		z = (1.0f - value) * quatA.z + quatB.z * value;
		}
	
	public void fromMatrix4(Matrix4f matrix){	
	    // With a trace of at least EPSILON, w = 0.5 * sqrt(trace + 1) is at least 0.5 and can be
	    // divided by. Example: identity gives trace 3, s = 2, w = 1, then s = 0.25 and the
	    // mirrored differences are 0, so x = y = z = 0.
	    float trace = matrix.getValueAtX(0, 0) + matrix.getValueAtX(1, 1) + matrix.getValueAtX(2, 2);
	   if (trace >= FloatMath.EPSILON) {
	     float s = FloatMath.sqrtf(trace + 1);
	     this.w = .5f * s;
	     s = .5f / s;
	     this.x = (matrix.getValueAtX(1, 2) - matrix.getValueAtX(2, 1)) * s;
	     this.y = (matrix.getValueAtX(2, 0) - matrix.getValueAtX(0, 2)) * s;
	     this.z = (matrix.getValueAtX(0, 1) - matrix.getValueAtX(1, 0)) * s;
	   } else {
	     // pick the largest diagonal element to keep the square root well conditioned
	     char i;
	     float d0 = matrix.getValueAtX(0, 0);
	     float d1 = matrix.getValueAtX(1, 1);
	     float d2 = matrix.getValueAtX(2, 2);
	     
	     // Index of the largest diagonal entry; ties go to the later index, so d0 == d1 == d2
	     // picks 2.
	     if (d0 > d1) {
	       if (d0 > d2) {
	         i = 0;
	       } else {
	         i = 2;
	       }
	     } else {
	       if (d1 > d2) {
	         i = 1;
	       } else {
	         i = 2;
	       }
	     }
	     if (i ==0) {
	       // The component matching the largest diagonal entry is computed directly, then the
	       // other three come from sums and differences of mirrored entries divided by it.
	       float s = FloatMath.sqrtf(d0 - (d1 + d2) + 1);
	       this.x = .5f * s;
	       s = .5f / s;
	       this.y = (matrix.getValueAtX(1, 0) + matrix.getValueAtX(0, 1)) * s;
	       this.z = (matrix.getValueAtX(2, 0) + matrix.getValueAtX(0, 2)) * s;
	       this.w = (matrix.getValueAtX(1, 2) - matrix.getValueAtX(2, 1)) * s;
	     } else if (i == 1) {
	       float s = FloatMath.sqrtf(1 + d1 - (d0 + d2));
	       this.y = .5f * s;
	       s = .5f / s;
	       this.z = (matrix.getValueAtX(2, 1) + matrix.getValueAtX(1, 2)) * s;
	       this.w = (matrix.getValueAtX(2, 0) - matrix.getValueAtX(0, 2)) * s;
	       this.x = (matrix.getValueAtX(1, 0) + matrix.getValueAtX(0, 1)) * s;

	     } else {
	       float s = FloatMath.sqrtf(1 + d2 - (d0 + d1));
	       this.z = .5f * s;
	       s = .5f / s;

	       this.w = (matrix.getValueAtX(0, 1) - matrix.getValueAtX(1, 0)) * s;
	       this.x = (matrix.getValueAtX(2, 0) + matrix.getValueAtX(0, 2)) * s;
	       this.y = (matrix.getValueAtX(2, 1) + matrix.getValueAtX(1, 2)) * s;
	     }
	   }
	}

	/**
	 * Same steps and branch choice as fromMatrix4, reading the entries of a Matrix3f.
	 */
	public void fromMatrix3(Matrix3f matrix){
	    float trace = matrix.getValueAtX(0, 0) + matrix.getValueAtX(1, 1) + matrix.getValueAtX(2, 2);
	   if (trace >= FloatMath.EPSILON) {
	     float s = FloatMath.sqrtf(trace + 1);
	     this.w = .5f * s;
	     s = .5f / s;
	     this.x = (matrix.getValueAtX(1, 2) - matrix.getValueAtX(2, 1)) * s;
	     this.y = (matrix.getValueAtX(2, 0) - matrix.getValueAtX(0, 2)) * s;
	     this.z = (matrix.getValueAtX(0, 1) - matrix.getValueAtX(1, 0)) * s;
	   } else {
	     // pick the largest diagonal element to keep the square root well conditioned
	     char i;
	     float d0 = matrix.getValueAtX(0, 0);
	     float d1 = matrix.getValueAtX(1, 1);
	     float d2 = matrix.getValueAtX(2, 2);
	     
	     if (d0 > d1) {
	       if (d0 > d2) {
	         i = 0;
	       } else {
	         i = 2;
	       }
	     } else {
	       if (d1 > d2) {
	         i = 1;
	       } else {
	         i = 2;
	       }
	     }
	     if (i ==0) {
	       float s = FloatMath.sqrtf(d0 - (d1 + d2) + 1);
	       this.x = .5f * s;
	       s = .5f / s;
	       this.y = (matrix.getValueAtX(1, 0) + matrix.getValueAtX(0, 1)) * s;
	       this.z = (matrix.getValueAtX(2, 0) + matrix.getValueAtX(0, 2)) * s;
	       this.w = (matrix.getValueAtX(1, 2) - matrix.getValueAtX(2, 1)) * s;
	     } else if (i == 1) {
	       float s = FloatMath.sqrtf(1 + d1 - (d0 + d2));
	       this.y = .5f * s;
	       s = .5f / s;
	       this.z = (matrix.getValueAtX(2, 1) + matrix.getValueAtX(1, 2)) * s;
	       this.w = (matrix.getValueAtX(2, 0) - matrix.getValueAtX(0, 2)) * s;
	       this.x = (matrix.getValueAtX(1, 0) + matrix.getValueAtX(0, 1)) * s;

	     } else {
	       float s = FloatMath.sqrtf(1 + d2 - (d0 + d1));
	       this.z = .5f * s;
	       s = .5f / s;

	       this.w = (matrix.getValueAtX(0, 1) - matrix.getValueAtX(1, 0)) * s;
	       this.x = (matrix.getValueAtX(2, 0) + matrix.getValueAtX(0, 2)) * s;
	       this.y = (matrix.getValueAtX(2, 1) + matrix.getValueAtX(1, 2)) * s;
	     }
	   }
	}

	public void setAsSlerp(float value, Quaternionf quatA, Quaternionf quatB){
	    // Dot product of the two quaternions, clamped to [-1, 1] below so rounding just past 1
	    // stays inside the domain of acosf.
	    float cosTheta = quatA.w * quatB.w + quatA.x * quatB.x + quatA.y * quatB.y + quatA.z * quatB.z ;
	    float theta = FloatMath.acosf(FloatMath.MAX(-1.0f, FloatMath.MIN(1.0f, cosTheta)));
	    // An angle near zero means the inputs coincide, so quatA is copied.
	    if (FloatMath.fabs(theta) < FloatMath.EPSILON){
	        setFromQuat(quatA);
	    } else {
	        float sinTheta = FloatMath.sqrtf(1.0f - cosTheta * cosTheta);
	        // A sine near zero with theta not near zero means cosTheta is near -1 and theta near
	        // PI; the sine weights would divide by almost zero, so the component blend is used.
	        if (FloatMath.fabs(sinTheta) < FloatMath.EPSILON){
	            w = (1.0f - value) * quatA.w + quatB.w * value;
	            x = (1.0f - value) * quatA.x + quatB.x * value;
	            y = (1.0f - value) * quatA.y + quatB.y * value;
	            z = (1.0f - value) * quatA.z + quatB.z * value;
	        } else {
	            // Weights sin((1 - t)θ)/sinθ and sin(tθ)/sinθ; for θ = PI/2 and value 0.5 both are
	            // about 0.7071, while value 0 gives rA 1 and rB 0, reproducing quatA.
	            float rA = FloatMath.sinf((1.0f - value) * theta) / sinTheta;
	            float rB = FloatMath.sinf(value * theta) / sinTheta;
	            w = quatA.w * rA + quatB.w * rB;
	            x = quatA.x * rA + quatB.x * rB;
	            y = quatA.y * rA + quatB.y * rB;
	            z = quatA.z * rA + quatB.z * rB;
	        }
	    }
	}	
	
}
