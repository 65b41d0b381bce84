/*
 * Holds binary data in memory, either for writing through a ByteArrayOutputStream or for reading
 * from bytes loaded out of a private file, an absolute path, an asset or an InputStream. Typed
 * write and read pairs share one layout: ints, floats, longs and doubles are little-endian,
 * strings carry an int length prefix, and composite types are written field by field. Readers must
 * call the reads in the same order as the writes. Most I/O errors are swallowed, so a failed read
 * returns 0, false or a partial string. resetForReading turns written data into readable data.
 */
package com.GalvaFen.Utilities;

import android.content.Context;
import android.content.res.AssetManager;

import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Matrix4f;
import com.GalvaFen.Utilities.BaseTypes.Quaternionf;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector3f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class BinaryUtilities {
	
	/**
	 * Read-mode pair; when underlyingStreamOut is non-null it takes precedence in data() and
	 * dataLength().
	 */
	ByteArrayInputStream underlyingStreamIn;
	DataInputStream streamIn;
	ByteArrayOutputStream underlyingStreamOut;
	DataOutputStream streamOut;
	/**
	 * Number of readable bytes; 0 means nothing is loaded, which ContentManager treats as a
	 * missing file.
	 */
	int dataInLength = 0;
	
	public BinaryUtilities() {
		
	}
	
	/**
	 * Only a true argument creates the writer; otherwise both stream pairs stay null until data is
	 * loaded.
	 */
	public BinaryUtilities(boolean PrepForWrite) {
		if(PrepForWrite) {
			underlyingStreamOut = new ByteArrayOutputStream();
			streamOut = new DataOutputStream(underlyingStreamOut);
		}
	}
	
	public void WriteToFile(Context activity, String Name, int Mode) {
		try {
			FileOutputStream output = activity.openFileOutput(Name, Mode);
			
			output.write(data(), 0, dataLength());
			output.close();
		} catch(Exception ex) {
			Utilities.LogException(ex);
		}
	}
	
	public void readFromLocalFile(Context activity, String Name) throws Exception {
		try {
			FileInputStream stream = activity.openFileInput(Name);
			
			// read the whole file into memory, counting its length
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int bytesRead = 0;
			dataInLength = 0;
			// Reads in 1024-byte chunks until end of stream, so files of any length are read
			// whole.
			while((bytesRead = stream.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
				dataInLength += bytesRead;
			}
			
			byte[] bytes = bos.toByteArray();
			
			// Now I can load them into the input stream
			underlyingStreamIn = new ByteArrayInputStream(bytes);
			underlyingStreamIn.reset();
			streamIn = new DataInputStream(underlyingStreamIn);
			
			stream.close();
		} catch(Exception ex) {
			// Resets every field before rethrowing, so a failed load never leaves a stream from an
			// earlier load.
			clear();
			throw ex;
		}
	}
	
	public void readFromStream(InputStream stream) throws Exception {
		try {
			// read the whole stream into memory
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int bytesRead = 0;
			while((bytesRead = stream.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
			
			byte[] bytes = bos.toByteArray();
			
			// Now I can load them into the input stream
			underlyingStreamIn = new ByteArrayInputStream(bytes);
			underlyingStreamIn.reset();
			streamIn = new DataInputStream(underlyingStreamIn);
			
			stream.close();
			
		} catch(Exception ex) {
			clear();
			throw ex;
		}
	}
	
	private void clear() {
		streamIn = null;
		streamOut = null;
		underlyingStreamOut = null;
		underlyingStreamIn = null;
		dataInLength = 0;
	}
	
	public byte[] data() {
		byte[] buffer;
		
		if(underlyingStreamOut != null) {
			buffer = underlyingStreamOut.toByteArray();
		} else {
			// Rewinds before and after the copy, so calling data() in read mode also moves the
			// read position back to the start.
			underlyingStreamIn.reset();
			buffer = new byte[dataInLength];
			underlyingStreamIn.read(buffer, 0, dataInLength);
			underlyingStreamIn.reset();
		}
		return buffer;
	}
	
	public int dataLength() {
		return underlyingStreamOut != null ? underlyingStreamOut.size() : dataInLength;
	}
	
	public void resetForReading() {
		if(underlyingStreamIn != null) {
			underlyingStreamIn.reset();
		} else {
			// Switches to read mode with the bytes written so far and drops the writer.
			byte[] bytes = underlyingStreamOut.toByteArray();
			dataInLength = bytes.length;
			
			underlyingStreamIn = new ByteArrayInputStream(bytes);
			streamIn = new DataInputStream(underlyingStreamIn);
			
			underlyingStreamOut = null;
			streamOut = null;
		}
	}
	
	public void setDataFromFileOld(String filename) {
		clear();
		
		File file = new File(filename);
		if(file.exists()) {
			try {
				FileInputStream fReader = new FileInputStream(filename);
				// Now we read from the fReader into our ByteArray
				dataInLength = (int)file.length();
				byte[] bytes = new byte[dataInLength];
				fReader.read(bytes, 0, dataInLength);
				// Now I can load them into the input stream
				underlyingStreamIn = new ByteArrayInputStream(bytes);
				streamIn = new DataInputStream(underlyingStreamIn);
				fReader.close();
			} catch(Exception ex) {
				clear();
			}
		}
	}
	
	// loading a piece of content
	public void setDataFromFile(String filename) {
		clear();
		
		AssetManager assetManager = GLSingleton.assets;
		
		try {
			// Backslashes become forward slashes because asset paths use forward slashes.
			String adjustedFilename = filename.replace('\\', '/');
			InputStream stream = assetManager.open(adjustedFilename);
			// Now we read from the stream into our ByteArray
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[1024];
				int bytesRead = 0;
				while((bytesRead = stream.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
			} finally {
				stream.close();
			}
			byte[] bytes = bos.toByteArray();
			dataInLength = bytes.length;
			// Now I can load them into the input stream
			underlyingStreamIn = new ByteArrayInputStream(bytes);
			underlyingStreamIn.reset();
			
			streamIn = new DataInputStream(underlyingStreamIn);
		} catch(Exception ex) {
			// Any failure leaves the object cleared, so dataLength() reports 0.
			clear();
		}
	}
	
	/**
	 * Writes a 4-byte length, then the low 8 bits of each char; "Hi" becomes 02 00 00 00 48 69, so
	 * only chars 0 to 255 read back unchanged.
	 */
	public void writeString(String value) {
		try {
			int length = value.length();
			writeInt(length);
			
			for(int i = 0; i < length; i++) {
				streamOut.writeByte(value.charAt(i));
			}
		} catch(Exception ex) {
			
		}
	}
	
	public String readString() {
		String ret = "";
		try {
			int length = readInt();
			for(int i = 0; i < length; i++) {
				Byte b = streamIn.readByte();
				// Masking with 0xFF maps each byte to a char from 0 to 255, matching writeString.
				ret = ret + (char)(b & 0xFF);
			}
			
		} catch(Exception ex) {
			
		}
		return ret;
	}
	
	/**
	 * Static scratch space shared by every instance for int and long encoding.
	 */
	static byte[] byteBuffer = new byte[8];
	
	/**
	 * Least significant byte first; 0x01020304 is written as 04 03 02 01.
	 */
	public void writeInt(int value) {
		try {
			byteBuffer[0] = (byte)(value & 0x0FF);
			byteBuffer[1] = (byte)((value >> 8) & 0x0FF);
			byteBuffer[2] = (byte)((value >> 16) & 0x0FF);
			byteBuffer[3] = (byte)((value >> 24) & 0x0ff);
			streamOut.write(byteBuffer, 0, 4);
		} catch(Exception ex) {
			
		}
	}
	
	static void clearByteBuffer() {
		for(int i = 0; i < 8; i++) {
			byteBuffer[i] = 0;
		}
	}
	
	public int readInt() {
		int value = 0;
		try {
			// Zeroing first means bytes that the read does not fill count as 0.
			clearByteBuffer();
			streamIn.read(byteBuffer, 0, 4);
			
			// The top byte is left unmasked because shifting it by 24 puts its sign bit in bit 31,
			// and the lower bytes are masked so that sign extension cannot spread into higher
			// bits.
			value = ((byteBuffer[3] << 24) | ((byteBuffer[2] & 0x0FF) << 16) | ((byteBuffer[1] & 0x0FF) << 8) | ((byteBuffer[0] & 0x0FF)));
			
		} catch(Exception ex) {
			
		}
		
		return value;
	}
	
	public void writeBytesLength(Byte[] bytes, int length) {
		
		try {
			for(int i = 0; i < length; i++) {
				streamOut.writeByte(bytes[i]);
			}
		} catch(Exception ex) {
			
		}
	}
	
	public void readBytesIntoBufferLength(Byte[] buffer, int length) {
		try {
			for(int i = 0; i < length; i++) {
				buffer[i] = streamIn.readByte();
			}
		} catch(Exception ex) {
			
		}
	}
	
	public void writeByte(Byte value) {
		try {
			streamOut.writeByte(value);
		} catch(Exception ex) {
			
		}
	}
	
	public Byte readByte() {
		Byte ret = 0;
		try {
			ret = streamIn.readByte();
		} catch(Exception ex) {
			ret = 0;
		}
		return ret;
	}
	
	public void writeBool(boolean value) {
		try {
			streamOut.writeBoolean(value);
		} catch(Exception ex) {
			
		}
	}
	
	public boolean readBool() {
		boolean ret = false;
		try {
			ret = streamIn.readBoolean();
		} catch(Exception ex) {
			
		}
		return ret;
	}
	
	public void writeFloat(float value) {
		try {
			// Stores the raw IEEE bits as an int, so 1.0f (bits 0x3F800000) becomes 00 00 80 3F.
			writeInt(Float.floatToIntBits(value));
		} catch(Exception ex) {
			
		}
	}
	
	public float readFloat() {
		float ret = 0;
		try {
			ret = Float.intBitsToFloat(readInt());
		} catch(Exception ex) {
			
		}
		return ret;
	}
	
	public void writeDouble(double value) {
		try {
			writeInt64(Double.doubleToLongBits(value));
		} catch(Exception ex) {
			
		}
	}
	
	public double readDouble() {
		double ret = 0;
		try {
			ret = Double.longBitsToDouble(readInt64());
		} catch(Exception ex) {
			
		}
		return ret;
	}
	
	public void writeInt64(long value) {
		try {
			byteBuffer[0] = (byte)(value & 0x0FFL);
			byteBuffer[1] = (byte)((value >> 8) & 0x0FFL);
			byteBuffer[2] = (byte)((value >> 16) & 0x0FFL);
			byteBuffer[3] = (byte)((value >> 24) & 0x0ffL);
			byteBuffer[4] = (byte)((value >> 32) & 0x0FFL);
			byteBuffer[5] = (byte)((value >> 40) & 0x0FFL);
			byteBuffer[6] = (byte)((value >> 48) & 0x0FFL);
			byteBuffer[7] = (byte)((value >> 56) & 0x0ffL);
			streamOut.write(byteBuffer, 0, 8);
		} catch(Exception ex) {
			
		}
	}
	
	public long readInt64() {
		long ret = 0;
		try {
			clearByteBuffer();
			streamIn.read(byteBuffer, 0, 8);
			
			// As in readInt, only the top byte keeps its sign; the other seven are masked to 0 to
			// 255 before shifting.
			ret = (((long)byteBuffer[7] << 56L)
					| ((byteBuffer[6] & 0x0FFL) << 48L)
					| ((byteBuffer[5] & 0x0FFL) << 40L)
					| ((byteBuffer[4] & 0x0FFL) << 32L)
					| ((byteBuffer[3] & 0x0FFL) << 24L)
					| ((byteBuffer[2] & 0x0FFL) << 16L)
					| ((byteBuffer[1] & 0x0FFL) << 8L) | ((byteBuffer[0] & 0x0FFL)));
			
		} catch(Exception ex) {
			
		}
		return ret;
	}
	
	public void writeStringArray(List<String> array) {
		writeInt(array.size());
		for(String str : array) {
			writeString(str);
		}
	}
	
	/**
	 * Appends to the given list without clearing it.
	 */
	public void readStringArray(List<String> array) {
		int count = readInt();
		for(int i = 0; i < count; i++) {
			array.add(readString());
		}
	}
	
	public void writeVector2f(Vector2f value) {
		writeFloat(value.x);
		writeFloat(value.y);
	}
	
	public void readVector2f(Vector2f value) {
		value.x = readFloat();
		value.y = readFloat();
	}
	
	public void writeVector3f(Vector3f value) {
		writeFloat(value.x);
		writeFloat(value.y);
		writeFloat(value.z);
	}
	
	public void readVector3f(Vector3f value) {
		value.x = readFloat();
		value.y = readFloat();
		value.z = readFloat();
	}
	
	public void writeVector4f(Vector4f value) {
		writeFloat(value.x);
		writeFloat(value.y);
		writeFloat(value.z);
		writeFloat(value.w);
	}
	
	public void readVector4f(Vector4f value) {
		value.x = readFloat();
		value.y = readFloat();
		value.z = readFloat();
		value.w = readFloat();
	}
	
	/**
	 * Order is w, x, y, z, unlike writeVector4f's x, y, z, w, so each value must be read back with
	 * its matching reader.
	 */
	public void writeQuaternionf(Quaternionf value) {
		writeFloat(value.w);
		writeFloat(value.x);
		writeFloat(value.y);
		writeFloat(value.z);
	}
	
	public void readQuaternionf(Quaternionf value) {
		value.w = readFloat();
		value.x = readFloat();
		value.y = readFloat();
		value.z = readFloat();
	}
	
	/**
	 * Writes dataCount() floats in the order of data(); readMatrix3f fills them back in that same
	 * order.
	 */
	public void writeMatrix3f(Matrix3f value) {
		for(int i = 0; i < value.dataCount(); i++) {
			writeFloat(value.data()[i]);
		}
	}
	
	public void readMatrix3f(Matrix3f value) {
		for(int i = 0; i < value.dataCount(); i++) {
			value.data()[i] = readFloat();
		}
	}
	
	public void writeMatrix4f(Matrix4f value) {
		for(int i = 0; i < value.dataCount(); i++) {
			writeFloat(value.data()[i]);
		}
		
	}
	
	public void readMatrix4f(Matrix4f value) {
		for(int i = 0; i < value.dataCount(); i++) {
			value.data()[i] = readFloat();
		}
	}
	
}
