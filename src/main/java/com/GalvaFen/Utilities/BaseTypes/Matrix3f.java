/*
 * A 3x3 float matrix whose nine entries are stored as data[x*3+y], where x picks the column and y
 * the row, so each run of three is one column. Products, inverse and in-place transpose build
 * their result in one static scratch matrix and then copy it into this one. That lets an operand
 * be this matrix itself. The scratch matrix is shared by every instance, so only one such call may
 * run at a time.
 */
package com.GalvaFen.Utilities.BaseTypes;

public class Matrix3f {
	private int dataCount;
	private float[] data;
	/**
	 * Scratch target shared by all instances; written by multiplyMatrix, setAsMultiplyMatrixA,
	 * setAsInverse and transpose before the copy back.
	 */
	private static Matrix3f tempMatrix = new Matrix3f();
	public int dataCount()
	{
		return dataCount;
	}
	public float[] data()
	{
		return data;
	}
	
	
	private void subInit()
	{
		dataCount = 9;
		data = new float[dataCount];
	}
	
	public Matrix3f() {
		subInit();
	}
	
	public void setValue(float value, int x, int y)
	{
		data[x*3+y] = value;
	}
	
	public float getValueAtX(int x, int y)
	{
		return data[x*3+y];
	}
	
	public void setFromMatrix(Matrix3f a)
	{
		System.arraycopy(a.data, 0, data, 0, dataCount);
	}
	public void setAsIdentity()
	{
		for(int i=0;i<dataCount;i++)
			data[i] = 0.0f;
		data[0] = 1.0f;
		data[4] = 1.0f;
		data[8] = 1.0f;
	}
	public void setAsZero()
	{
		for(int i=0;i<dataCount;i++)
			data[i] = 0.0f;
	}
	public void setAsRotationX(float rX)
	{
		setAsIdentity();
		float ac = FloatMath.cosf(rX);
		float as = FloatMath.sinf(rX);
		
		// Element at column 1, row 1; setValue takes column before row.
		this.setValue( ac, 1, 1);
		this.setValue( as, 2, 1);
		this.setValue(-as, 1, 2);
		this.setValue( ac, 2, 2);
	}
	public void setAsRotationY(float rY)
	{
		setAsIdentity();
		float bc = FloatMath.cosf(rY);
		float bs = FloatMath.sinf(rY);
		
		this.setValue( bc, 0, 0);
        this.setValue(-bs, 2, 0);
        this.setValue( bs, 0, 2);
        this.setValue( bc, 2, 2);
	}
	public void setAsRotationZ(float rZ)
	{
		setAsIdentity();
		float cc = FloatMath.cosf(rZ);
		float cs = FloatMath.sinf(rZ);
		
		// Rows become [cos, sin] and [-sin, cos]; for rZ = PI/2, transformVector3 maps (1,0,0) to
		// about (0,-1,0).
		this.setValue( cc, 0, 0);
        this.setValue( cs, 1, 0);
        this.setValue(-cs, 0, 1);
        this.setValue( cc, 1, 1);
	}
	/**
	 * Reads cos from (0,0) and sin from column 1, row 0, as set by setAsRotationZ. atan2f then
	 * returns the angle in (-PI, PI].
	 */
	public float getZRotVal()
	{
		float cc = this.getValueAtX(0, 0);
		float cs = this.getValueAtX(1, 0);
		return FloatMath.atan2f( cs, cc );
	}
	public void setAsScaleX(float x, float y, float z)
	{
		this.setAsIdentity();
        this.setValue(x,0,0);
        this.setValue(y,1,1);
        this.setValue(z,2,2);
	}
	public void setAsScale(Vector3f v)
	{
		this.setAsScaleX( v.x,  v.y,  v.z);
	}
	/**
	 * Input holds rows one after another; each entry is moved to its column-major slot, so input
	 * index 3 (row 1, column 0) lands in data[1].
	 */
	public void fromRowMajorData(float mData[])
	{
		this.data[0] = mData[0];
        this.data[1] = mData[3]; //1,0
        this.data[2] = mData[6]; //2,0
        this.data[3] = mData[1]; //0,1
        this.data[4] = mData[4]; //1,1
        this.data[5] = mData[7]; //2,1
        this.data[6] = mData[2]; //0,2
        this.data[7] = mData[5]; //1,2
        this.data[8] = mData[8]; //2,2
	}	
	
	/**
	 * Fails as soon as any entry differs by EPSILON (about 1.19e-7) or more; entries above about 2
	 * then compare almost exactly.
	 */
	public boolean isEqualTo(Matrix3f a)
	{  		
		for(int i = 0 ; i < 9 ; i++ )
		{
			if( FloatMath.fabs(data[i]-a.data[i]) >= FloatMath.EPSILON)
			{
				return false;
			}
		}
		return true;
	}
	
	public void addMatrix(Matrix3f a)
	{
		for(int i = 0 ; i < 9 ; i++ )
		{
			data[i] += a.data[i];
		}
	}
	public void subtractMatrix(Matrix3f a)
	{
		for(int i = 0 ; i < 9 ; i++ )
		{
			data[i] -= a.data[i];
		}
	}
	public void addValue(float a)
	{
		for(int i = 0 ; i < 9 ; i++ )
		{
			data[i] += a;
		}
	}
	public void subtractValue(float a)
	{
		for(int i = 0 ; i < 9 ; i++ )
		{
			data[i] -= a;
		}
	}
	public void multiplyValue(float a)
	{
		for(int i = 0 ; i < 9 ; i++ )
		{
			data[i] *= a;
		}
	}
	
	/**
	 * Gives this = sum over i of a(r,i)*this(i,c), the same as setAsMultiplyMatrixA(a, this).
	 * Reading this while writing into the scratch matrix keeps the old entries intact until the
	 * final copy.
	 */
	public void multiplyMatrix(Matrix3f a)
	{
		int r,c;
		float n;
		for(r = 0; r < 3; r++ )
		{
			for(c = 0; c < 3; c++ )
			{
				n = 0;
				for(int i = 0; i < 3; i++ )
				{
					n += a.getValueAtX(r, i)*this.getValueAtX(i, c);
				}
				tempMatrix.setValue(n, r, c);
			}
		}
		setFromMatrix(tempMatrix);
		
	}
    public void setAsMultiplyMatrixA(Matrix3f a, Matrix3f b)
    {
    	int r,c;
		float n;
		for(r = 0; r < 3; r++ )
		{
			for(c = 0; c < 3; c++ )
			{
				n = 0;
				for(int i = 0; i < 3; i++ )
				{
					n += a.getValueAtX(r, i)*b.getValueAtX(i, c);
				}
				tempMatrix.setValue(n, r, c);
			}
		}
		setFromMatrix(tempMatrix);
    }
    /**
     * Each output component sums one stored row across the columns, so the matrix acts as
     * column-major on a column vector.
     */
    public void transformVector3(Vector3f a)
    {
    	//transforms the vector in place
		Matrix3f  m = this;
		a.setValueFromX( /* ROW1 */
				(m.data[0] * a.x) + (m.data[3] * a.y) + (m.data[6] * a.z),/* ROW2 */
				(m.data[1] * a.x) + (m.data[4] * a.y) + (m.data[7] * a.z),/* ROW3 */
				(m.data[2] * a.x) + (m.data[5] * a.y) + (m.data[8] * a.z) );
    }
    
    /**
     * Uses only the upper-left 2x2 block; the third column and row are ignored.
     */
    public void transformVector2(Vector2f a)
    {
    	//transforms the vector in place
		Matrix3f  m = this;
		a.setValueFromX( /* ROW1 */
				(m.data[0] * a.x) + (m.data[3] * a.y),/* ROW2 */
				(m.data[1] * a.x) + (m.data[4] * a.y) );
		
    }
    public float determinant()
    {
		return (getValueAtX(0, 0) * getValueAtX(1, 1) * getValueAtX(2, 2)) + (getValueAtX(0, 1) * getValueAtX(1, 2) * getValueAtX(2, 0)) + (getValueAtX(0, 2) * getValueAtX(1, 0) * getValueAtX(2, 1))
				 - (getValueAtX(0, 0) * getValueAtX(1, 2) * getValueAtX(2, 1)) - (getValueAtX(0, 1) * getValueAtX(1, 0) * getValueAtX(2, 2)) - (getValueAtX(0, 2) * getValueAtX(1, 1) * getValueAtX(2, 0));
	}
    /**
     * Writes the adjugate into the scratch matrix, then scales it by the reciprocal determinant.
     * The determinant is read from m before the copy back, so m may be this. A zero determinant
     * gives infinite or NaN entries.
     */
    public void setAsInverse(Matrix3f m)
    {
    	this.tempMatrix.setValue((m.getValueAtX(1, 1) * m.getValueAtX(2, 2)) - (m.getValueAtX(2, 1) * m.getValueAtX(1, 2)),0,0);
		this.tempMatrix.setValue((m.getValueAtX(2, 1) * m.getValueAtX(0, 2)) - (m.getValueAtX(0, 1) * m.getValueAtX(2, 2)),0,1);
    	this.tempMatrix.setValue((m.getValueAtX(0, 1) * m.getValueAtX(1, 2)) - (m.getValueAtX(1, 1) * m.getValueAtX(0, 2)),0,2);
		this.tempMatrix.setValue((m.getValueAtX(2, 0) * m.getValueAtX(1, 2)) - (m.getValueAtX(1, 0) * m.getValueAtX(2, 2)),1,0);
		this.tempMatrix.setValue((m.getValueAtX(0, 0) * m.getValueAtX(2, 2)) - (m.getValueAtX(2, 0) * m.getValueAtX(0, 2)),1,1);
    	this.tempMatrix.setValue((m.getValueAtX(1, 0) * m.getValueAtX(0, 2)) - (m.getValueAtX(0, 0) * m.getValueAtX(1, 2)),1,2);
		this.tempMatrix.setValue((m.getValueAtX(1, 0) * m.getValueAtX(2, 1)) - (m.getValueAtX(2, 0) * m.getValueAtX(1, 1)),2,0);
		this.tempMatrix.setValue((m.getValueAtX(2, 0) * m.getValueAtX(0, 1)) - (m.getValueAtX(0, 0) * m.getValueAtX(2, 1)),2,1);
    	this.tempMatrix.setValue((m.getValueAtX(0, 0) * m.getValueAtX(1, 1)) - (m.getValueAtX(1, 0) * m.getValueAtX(0, 1)),2,2);
    	
    	float rDet = 1.0f / m.determinant();
    	this.tempMatrix.multiplyValue(rDet);
    	this.setFromMatrix(tempMatrix);
    }
    public void invert()
    {
    	this.setAsInverse(this);
    }
    /**
     * Writes into this while reading m, so m must be a different matrix; transpose() goes through
     * the scratch matrix for that reason.
     */
    public void setAsTranspose(Matrix3f m)
    {
    	for(int i=0;i<3;i++)
    		for(int j=0;j<3;j++)
    		{
    			this.setValue( m.getValueAtX(j, i), i, j );
    		}
    }
    public void transpose()
    {
    	tempMatrix.setAsTranspose(this);
    	setFromMatrix(tempMatrix);
    }
    /**
     * rT 0 copies a and rT 1 copies b; for rT 0.25, entries 4 and 8 give 5.
     */
    public void setAsLerp(float rT, Matrix3f a, Matrix3f b)
	{
		for(int i = 0; i < 9; ++i)
		{
			this.data[i] = (1.0f - rT) * a.data[i] + b.data[i] * rT;
		}
	}
    public float getValueAt(int i) {
		return data[i];
	}
    /**
     * Prints data in storage order, so each braced triple is one column.
     */
    @Override
	public String toString()
	{
		return String.format(
				"{{%f, %f, %f},\n {%f, %f, %f},\n {%f, %f, %f}}",
				this.data[0],this.data[1],this.data[2],this.data[3],this.data[4],
				this.data[5],this.data[6],this.data[7],this.data[8]);
	}
    
    /**
     * Any later call that touches data throws NullPointerException.
     */
    public void release()
    {
    	data = null;
    }
}
