/*
 * Holds a 4×4 float matrix in a 16-entry array where entry (x, y) sits at index x*4 + y, so the
 * four entries sharing an x are contiguous and the translation lives at indices 12, 13 and 14.
 * Builders for identity, axis rotations, scale and translation reset the whole array before
 * writing their few entries, while arithmetic, transform, determinant and inverse methods read and
 * write it in place. Products, the inverse and the in-place transpose fill one static scratch
 * matrix shared by every instance and copy it back only at the end, so an argument may be the
 * receiver itself. Vectors are transformed in place through their setValueFromX methods.
 */
package com.GalvaFen.Utilities.BaseTypes;

public class Matrix4f {
	/**
	 * Set to 16 by subInit and not changed afterwards; used as the length for copying and
	 * clearing.
	 */
	private int dataCount;
	/**
	 * Backing store, laid out as index x*4 + y; release sets it to null, after which any access
	 * throws NullPointerException.
	 */
	private float[] data;

	public int dataCount() {
		return dataCount;
	}

	/**
	 * Returns the live backing array rather than a copy, so writes through it change this matrix
	 * directly.
	 */
	public float[] data() {
		return data;
	}

	private void subInit() {
		dataCount = 16;
		data = new float[dataCount];
	}

	/**
	 * A new matrix is all zeros, because Java fills a new float array with 0, not the identity.
	 */
	public Matrix4f() {
		subInit();
	}

	/**
	 * Sets data at index of the specified column and row.
	 * 
	 * @param value
	 *            Value to set index part.
	 */
	public void setValue(float value, int x, int y) {
		// For example, (3, 1) gives index 13, the slot that transformVector3Coordinate adds as the
		// y translation. x and y must each be in 0..3; the only check is the array's own bounds,
		// so (0, 4) quietly lands on index 4, the same slot as (1, 0).
		int index = x * 4 + y;
		data[index] = value;
	}

	public float getValueAtX(int x, int y) {
		int index = x * 4 + y;
		return data[index];
	}

	public void setFromMatrix(Matrix4f matrix) {
		// Copies dataCount entries from the source array; System.arraycopy throws if the source
		// array is null or shorter than 16.
		System.arraycopy(matrix.data, 0, this.data, 0, this.dataCount);
	}

	public void setFromMatrix3(Matrix3f matrix) {
		// Starting from identity keeps the fourth row and column at 0, 0, 0, 1; the 3×3 entries
		// keep their (x, y) positions, landing at indices 0-2, 4-6 and 8-10.
		this.setAsIdentity();
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++)
				this.setValue(matrix.getValueAtX(x, y), x, y);
	}

	public void setAsIdentity() {
		for (int i = 0; i < this.dataCount; i++)
			this.data[i] = 0.0f;

		// Indices 0, 5, 10 and 15 are the diagonal pairs (0,0), (1,1), (2,2) and (3,3) under x*4 +
		// y.
		this.data[0] = 1.0f;
		this.data[5] = 1.0f;
		this.data[10] = 1.0f;
		this.data[15] = 1.0f;
	}

	public void setAsZero() {
		for (int i = 0; i < this.dataCount; i++)
			this.data[i] = 0.0f;
	}

	public void setAsRotationX(float rX) {
		float ac;
		float as;

		// Identity first so only the four y/z entries differ; x and w pass through unchanged.
		this.setAsIdentity();
		ac = FloatMath.cosf(rX);
		as = FloatMath.sinf(rX);
		this.setValue(ac, 1, 1);
		// With c = 0 and s = 1 these set index 6 to -1, so transformVector3Normal maps (0, 1, 0)
		// to (0, 0, -1).
		this.setValue(as, 2, 1);
		this.setValue(-as, 1, 2);
		this.setValue(ac, 2, 2);
	}

	public void setAsRotationY(float rY) {
		float bc;
		float bs;

		this.setAsIdentity();
		bc = FloatMath.cosf(rY);
		bs = FloatMath.sinf(rY);
		// With c = 0 and s = 1, index 2 becomes 1 and index 0 becomes 0, so (1, 0, 0) maps to (0,
		// 0, 1); y and w are untouched.
		this.setValue(bc, 0, 0);
		this.setValue(-bs, 2, 0);
		this.setValue(bs, 0, 2);
		this.setValue(bc, 2, 2);
	}

	public void setAsRotationZ(float rZ) {
		float cc;
		float cs;

		this.setAsIdentity();
		cc = FloatMath.cosf(rZ);
		cs = FloatMath.sinf(rZ);

		// With c = 0 and s = 1, index 1 becomes -1, so (1, 0, 0) maps to (0, -1, 0); z and w are
		// untouched.
		this.setValue(cc, 0, 0);
		this.setValue(cs, 1, 0);
		this.setValue(-cs, 0, 1);
		this.setValue(cc, 1, 1);
	}

	public void setAsScaleX(float x, float y, float z) {
		// Only the first three diagonal entries are replaced, so w keeps its factor of 1 and no
		// translation is introduced.
		this.setAsIdentity();

		this.setValue(x, 0, 0);
		this.setValue(y, 1, 1);
		this.setValue(z, 2, 2);
	}

	public void setAsScale(Vector3f vector) {
		this.setAsScaleX(vector.x, vector.y, vector.z);
	}

	public void setAsTranslationX(float x, float y, float z) {
		this.setAsIdentity();

		// Column x = 3 holds the offset (indices 12, 13, 14), which the coordinate transforms add
		// and the normal transforms skip.
		this.setValue(x, 3, 0);
		this.setValue(y, 3, 1);
		this.setValue(z, 3, 2);
	}

	public void setAsTranslation(Vector3f vector) {
		this.setAsTranslationX(vector.x, vector.y, vector.z);
	}

	public void getTranslation(Vector3f vector) {
		// Reads back exactly the three slots setAsTranslationX writes.
		vector.x = getValueAtX(3, 0);
		vector.y = getValueAtX(3, 1);
		vector.z = getValueAtX(3, 2);
	}

	/**
	 * Transposes while copying: data[x*4 + y] takes rmData[y*4 + x], so rmData[3] lands at index
	 * 12, the translation x slot; rmData needs at least 16 entries.
	 */
	public void fromRowMajorData(float[] rmData) {
		data[0] = rmData[0];
		data[1] = rmData[4];
		data[2] = rmData[8];
		data[3] = rmData[12];
		data[4] = rmData[1];
		data[5] = rmData[5];
		data[6] = rmData[9];
		data[7] = rmData[13];
		data[8] = rmData[2];
		data[9] = rmData[6];
		data[10] = rmData[10];
		data[11] = rmData[14];
		data[12] = rmData[3];
		data[13] = rmData[7];
		data[14] = rmData[11];
		data[15] = rmData[15];
	}

	public boolean isEqualTo(Matrix4f matrix) {
		int i;
		boolean equal;

		equal = true;
		for (i = 0; i < 16; i++) {
			// An entry counts as equal when its absolute difference is below FloatMath.EPSILON;
			// the loop stops at the first entry that is not, and returns true only if all 16 pass.
			if (FloatMath.fabs(this.data[i] - matrix.data[i]) >= FloatMath.EPSILON) {
				equal = false;
				break;
			}
		}
		return equal;
	}

	public void addMatrix(Matrix4f matrix) {
		int i;
		for (i = 0; i < 16; i++) {
			// Entry by entry; the argument may be this, which doubles every entry.
			this.data[i] += matrix.data[i];
		}
	}

	public void subtractMatrix(Matrix4f matrix) {
		int i;
		for (i = 0; i < 16; i++) {
			this.data[i] -= matrix.data[i];
		}
	}

	public void addValue(float value) {
		int i;
		for (i = 0; i < 16; i++) {
			// Shifts all 16 entries, including the off-diagonal zeros and the w corner.
			this.data[i] += value;
		}
	}

	public void subtractValue(float value) {
		int i;
		for (i = 0; i < 16; i++) {
			this.data[i] -= value;
		}
	}

	public void multiplyValue(float value) {
		int i;
		for (i = 0; i < 16; i++) {
			this.data[i] *= value;
		}
	}

	public void multiplyMatrix(Matrix4f matrix) {
		int i;
		int j;
		int k;
		float n;
		float mi;

		// Result entry (i, j) sums matrix(i, k) times this(k, j) over k. Example: this is
		// translation (1, 2, 3) and matrix is uniform scale 2, so the entries with x in 0..2
		// double and x = 3 keeps (1, 2, 3); the point (1, 1, 1) then maps to (3, 4, 5).
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 4; j++) {
				n = 0;
				for (k = 0; k < 4; k++) {
					mi = matrix.getValueAtX(i, k) * this.getValueAtX(k, j);
					n += mi;
				}

				// Results go to the shared scratch matrix because this is still being read by
				// later (i, j) entries; writing into this directly would mix old and new values.
				tempMatrix.setValue(n, i, j);
			}
		}

		// Copying back last is what lets matrix be this itself.
		this.setFromMatrix(tempMatrix);
	}

	public void setAsMultiplyMatrixA(Matrix4f matrixA, Matrix4f matrixB) {
		int i;
		int j;
		int k;
		float n;
		float mi;

		// Same sum as multiplyMatrix with matrixA in the role of matrix and matrixB in the role of
		// this, so this may be either operand.
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 4; j++) {
				n = 0;
				for (k = 0; k < 4; k++) {
					mi = matrixA.getValueAtX(i, k) * matrixB.getValueAtX(k, j);
					n += mi;
				}

				tempMatrix.setValue(n, i, j);
			}
		}

		this.setFromMatrix(tempMatrix);
	}

	public void transformVector2Coordinate(Vector2f vector) {
		// Treats the vector as (x, y, 0, 1): entries with x = 2 are skipped and the translation at
		// indices 12 and 13 is added. Both new components are computed from the old x and y before
		// setValueFromX stores them.
		vector.setValueFromX(data[0] * vector.x + data[4] * vector.y + data[12], data[1] * vector.x + data[5]
				* vector.y + data[13]);
	}

	public void transformVector2Normal(Vector2f vector) {
		// Treats the vector as (x, y, 0, 0), so translation is ignored and only the upper-left 2×2
		// block applies.
		vector.setValueFromX(data[0] * vector.x + data[4] * vector.y, data[1] * vector.x + data[5] * vector.y);
	}

	public void transformVector3Coordinate(Vector3f vector) {
		// Treats the vector as (x, y, z, 1) and adds the translation; the fourth row is never
		// read, so there is no division by w.
		vector.setValueFromX(data[0] * vector.x + data[4] * vector.y + data[8] * vector.z + data[12], data[1]
				* vector.x + data[5] * vector.y + data[9] * vector.z + data[13], data[2] * vector.x + data[6] * vector.y
				+ data[10] * vector.z + data[14]);
	}

	public void transformVector3Normal(Vector3f vector) {
		// Same upper 3×3 block as the coordinate form but without the translation terms, as for a
		// direction with w = 0.
		vector.setValueFromX(data[0] * vector.x + data[4] * vector.y + data[8] * vector.z, data[1] * vector.x + data[5]
				* vector.y + data[9] * vector.z, data[2] * vector.x + data[6] * vector.y + data[10] * vector.z);
	}

	public void transformVector4(Vector4f vector) {
		// Full product using all 16 entries, giving a new w from indices 3, 7, 11 and 15; all four
		// results use the old components.
		vector.setValueFromX(data[0] * vector.x + data[4] * vector.y + data[8] * vector.z + data[12] * vector.w, data[1]
				* vector.x + data[5] * vector.y + data[9] * vector.z + data[13] * vector.w, data[2] * vector.x + data[6]
				* vector.y + data[10] * vector.z + data[14] * vector.w, data[3] * vector.x + data[7] * vector.y
				+ data[11] * vector.z + data[15] * vector.w);
	}

	public float determinant() {
		// Sum of all 24 signed products, each taking one entry from every x and every y. For
		// identity only the last term is nonzero, giving 1; for scale (2, 3, 4) it gives 2*3*4*1 =
		// 24.
		return getValueAtX(3, 0) * getValueAtX(2, 1) * getValueAtX(1, 2) * getValueAtX(0, 3)
				- getValueAtX(2, 0) * getValueAtX(3, 1) * getValueAtX(1, 2) * getValueAtX(0, 3)
				- getValueAtX(3, 0) * getValueAtX(1, 1) * getValueAtX(2, 2) * getValueAtX(0, 3)
				+ getValueAtX(1, 0) * getValueAtX(3, 1) * getValueAtX(2, 2) * getValueAtX(0, 3)
				+ getValueAtX(2, 0) * getValueAtX(1, 1) * getValueAtX(3, 2) * getValueAtX(0, 3)
				- getValueAtX(1, 0) * getValueAtX(2, 1) * getValueAtX(3, 2) * getValueAtX(0, 3)
				- getValueAtX(3, 0) * getValueAtX(2, 1) * getValueAtX(0, 2) * getValueAtX(1, 3)
				+ getValueAtX(2, 0) * getValueAtX(3, 1) * getValueAtX(0, 2) * getValueAtX(1, 3)
				+ getValueAtX(3, 0) * getValueAtX(0, 1) * getValueAtX(2, 2) * getValueAtX(1, 3)
				- getValueAtX(0, 0) * getValueAtX(3, 1) * getValueAtX(2, 2) * getValueAtX(1, 3)
				- getValueAtX(2, 0) * getValueAtX(0, 1) * getValueAtX(3, 2) * getValueAtX(1, 3)
				+ getValueAtX(0, 0) * getValueAtX(2, 1) * getValueAtX(3, 2) * getValueAtX(1, 3)
				+ getValueAtX(3, 0) * getValueAtX(1, 1) * getValueAtX(0, 2) * getValueAtX(2, 3)
				- getValueAtX(1, 0) * getValueAtX(3, 1) * getValueAtX(0, 2) * getValueAtX(2, 3)
				- getValueAtX(3, 0) * getValueAtX(0, 1) * getValueAtX(1, 2) * getValueAtX(2, 3)
				+ getValueAtX(0, 0) * getValueAtX(3, 1) * getValueAtX(1, 2) * getValueAtX(2, 3)
				+ getValueAtX(1, 0) * getValueAtX(0, 1) * getValueAtX(3, 2) * getValueAtX(2, 3)
				- getValueAtX(0, 0) * getValueAtX(1, 1) * getValueAtX(3, 2) * getValueAtX(2, 3)
				- getValueAtX(2, 0) * getValueAtX(1, 1) * getValueAtX(0, 2) * getValueAtX(3, 3)
				+ getValueAtX(1, 0) * getValueAtX(2, 1) * getValueAtX(0, 2) * getValueAtX(3, 3)
				+ getValueAtX(2, 0) * getValueAtX(0, 1) * getValueAtX(1, 2) * getValueAtX(3, 3)
				- getValueAtX(0, 0) * getValueAtX(2, 1) * getValueAtX(1, 2) * getValueAtX(3, 3)
				- getValueAtX(1, 0) * getValueAtX(0, 1) * getValueAtX(2, 2) * getValueAtX(3, 3)
				+ getValueAtX(0, 0) * getValueAtX(1, 1) * getValueAtX(2, 2) * getValueAtX(3, 3);
	}

	/**
	 * Builds the adjugate of the given matrix and divides it by the determinant.
	 */
	public void setAsInverse(Matrix4f matrix) {
		// Each scratch entry is a cofactor of matrix. Example for scale (2, 3, 4): only the last
		// product survives in this first entry, 3*4*1 = 12, and dividing by the determinant 24
		// gives 0.5, the inverse of 2.
		tempMatrix.setValue(
		matrix.getValueAtX(2, 1) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(3, 1) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(3, 1) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(1, 1) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(2, 1) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(3, 3)
				+ matrix.getValueAtX(1, 1) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(3, 3), 0, 0);
		tempMatrix.setValue(
		matrix.getValueAtX(3, 0) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(1, 0) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(2, 0) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(3, 3)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(3, 3), 1, 0);
		tempMatrix.setValue(
		matrix.getValueAtX(2, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(3, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(3, 3)
				+ matrix.getValueAtX(1, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(3, 3), 2, 0);
		tempMatrix.setValue(
		matrix.getValueAtX(3, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(1, 2)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(1, 2)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(2, 2)
				+ matrix.getValueAtX(1, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(2, 2)
				+ matrix.getValueAtX(2, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(3, 2)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(3, 2), 3, 0);

		tempMatrix.setValue(
		matrix.getValueAtX(3, 1) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(2, 1) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(3, 1) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(0, 1) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(2, 1) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(3, 3)
				- matrix.getValueAtX(0, 1) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(3, 3), 0, 1);
		tempMatrix.setValue(
		matrix.getValueAtX(2, 0) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(0, 3)
				+ matrix.getValueAtX(3, 0) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(3, 3)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(3, 3), 1, 1);
		tempMatrix.setValue(
		matrix.getValueAtX(3, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(2, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(3, 3)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(3, 3), 2, 1);
		tempMatrix.setValue(
		matrix.getValueAtX(2, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(0, 2)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(0, 2)
				+ matrix.getValueAtX(3, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(2, 2)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(2, 2)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(3, 2)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(3, 2), 3, 1);

		tempMatrix.setValue(
		matrix.getValueAtX(1, 1) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(3, 1) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(0, 3)
				+ matrix.getValueAtX(3, 1) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(0, 1) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(1, 1) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(3, 3)
				+ matrix.getValueAtX(0, 1) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(3, 3), 0, 2);
		tempMatrix.setValue(
		matrix.getValueAtX(3, 0) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(3, 2) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(1, 0) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(3, 3)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(3, 3), 1, 2);
		tempMatrix.setValue(
		matrix.getValueAtX(1, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(0, 3)
				+ matrix.getValueAtX(3, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(3, 3)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(3, 3), 2, 2);
		tempMatrix.setValue(
		matrix.getValueAtX(3, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(0, 2)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(0, 2)
				- matrix.getValueAtX(3, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(1, 2)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(3, 1) * matrix.getValueAtX(1, 2)
				+ matrix.getValueAtX(1, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(3, 2)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(3, 2), 3, 2);

		tempMatrix.setValue(
		matrix.getValueAtX(2, 1) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(1, 1) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(2, 1) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(0, 1) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(1, 1) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(0, 1) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(2, 3), 0, 3);
		tempMatrix.setValue(
		matrix.getValueAtX(1, 0) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(0, 3)
				+ matrix.getValueAtX(2, 0) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(2, 2) * matrix.getValueAtX(1, 3)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(0, 2) * matrix.getValueAtX(2, 3)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(1, 2) * matrix.getValueAtX(2, 3), 1, 3);
		tempMatrix.setValue(
		matrix.getValueAtX(2, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(0, 3)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(1, 3)
				+ matrix.getValueAtX(1, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(2, 3)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(2, 3), 2, 3);
		tempMatrix.setValue(
		matrix.getValueAtX(1, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(0, 2)
				- matrix.getValueAtX(2, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(0, 2)
				+ matrix.getValueAtX(2, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(1, 2)
				- matrix.getValueAtX(0, 0) * matrix.getValueAtX(2, 1) * matrix.getValueAtX(1, 2)
				- matrix.getValueAtX(1, 0) * matrix.getValueAtX(0, 1) * matrix.getValueAtX(2, 2)
				+ matrix.getValueAtX(0, 0) * matrix.getValueAtX(1, 1) * matrix.getValueAtX(2, 2), 3, 3);

		// A singular matrix gives a determinant of 0; float division then yields infinity rather
		// than an exception, and the entries become infinite or NaN.
		float invDet = 1.0f / matrix.determinant();

		tempMatrix.multiplyValue(invDet);

		// The scratch matrix is filled completely from matrix before this is written, which is
		// what lets invert pass this as the source.
		this.setFromMatrix(tempMatrix);
	}

	public void invert() {
		this.setAsInverse(this);
	}

	/**
	 * Writes this while reading matrix, so matrix must be a different object; the in-place case
	 * goes through transpose instead.
	 */
	public void setAsTranspose(Matrix4f matrix) {
		int i, j;

		for (i = 0; i < 4; i++) {
			for (j = 0; j < 4; j++) {
				this.setValue(matrix.getValueAtX(j, i), i, j);
			}
		}
	}

	public void transpose() {
		// Routes through the scratch matrix because transposing into itself would read entries
		// that were already overwritten, such as (1, 0) after (0, 1) was set.
		tempMatrix.setAsTranspose(this);
		this.setFromMatrix(tempMatrix);
	}

	public void setAsLerp(float value, Matrix4f matrixA, Matrix4f matrixB) {
		int i;
		for (i = 0; i < 16; i++) {
			// Blends entry by entry: value 0 gives matrixA, 1 gives matrixB and 0.5 the midpoint;
			// value is not clamped, so numbers outside 0..1 extrapolate.
			this.data[i] = (1.0f - value) * matrixA.data[i] + matrixB.data[i] * value;
		}
	}

	public float getValueAt(int index) {
		// Flat access in storage order, valid for 0..15; index 12 is getValueAtX(3, 0).
		return data[index];
	}

	@Override
	public String toString() {
		// Prints in storage order, so each brace group holds the four entries of one x, and the
		// translation appears as the first three values of the last group.
		return String
				.format("{{%f, %f, %f, %f},\n {%f, %f, %f, %f},\n {%f, %f, %f, %f},\n {%f, %f, %f, %f}}",
						data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9],
						data[10], data[11], data[12], data[13], data[14], data[15]);
	}

	public void release() {
		// Afterwards every method that touches data, including setFromMatrix with this as source,
		// throws NullPointerException.
		this.data = null;
	}

	/**
	 * One scratch matrix shared by every instance; multiplyMatrix, setAsMultiplyMatrixA,
	 * setAsInverse and transpose overwrite it in full and copy it out before returning.
	 */
	private static Matrix4f tempMatrix = new Matrix4f();
}
