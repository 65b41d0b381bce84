/*
 * Builds OpenGL ES textures from Android bitmaps or from generated circle and triangle masks.
 * Requested sizes are multiplied by sizeMult and snapped to a power of two by nearestPowerOf2.
 * Pixels are written into the shared globalTempMem buffer, optionally packed in place into a
 * 16-bit format, then uploaded by createGLTextureWidthHeightFormat with linear minification,
 * nearest magnification and edge clamping. Because every builder reuses globalTempMem and the GL
 * context in GLSingleton.gl, builds must run one at a time on the thread that owns that context.
 */
package com.GalvaFen.Utilities.Sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureUtilities 
{
	
	private static final int POWERSLENGTH = 10;
	/**
	 * 4096 * 1024 bytes is exactly 1024 * 1024 RGBA pixels, the largest size nearestPowerOf2
	 * returns. The buffer comes from allocate, not allocateDirect, so the array() calls in the
	 * converters have a backing array to use.
	 */
	static ByteBuffer globalTempMem = ByteBuffer.allocate(4096 * 1024);
	static int[] powersOfTwo = {2,4,8,16,32,64,128,256,512,1024};
		
	private static float sizeMult = 1.0f;
	public static void setSizeMult(float newSizeMult)
	{
		sizeMult = newSizeMult;
	}
	public static float sizeMult()
	{
		return sizeMult;
	}
	/**
	 * The result is biased upward: it takes the lower power only when original lies in the first
	 * quarter of the gap. For example, 36 gives 32 (since 28 > 4 * 3), but 40 gives 64 (since 24
	 * is not > 24). Values below 2, including zero and negatives, give 2, and values above 1024
	 * give 1024.
	 */
	public static int nearestPowerOf2(final int original)
	{
		int bestVal = 0;		
		for(int i = 0; i < POWERSLENGTH; i++)
		{
			if(original >= powersOfTwo[i] && i != POWERSLENGTH - 1)
			{
				if(original <= powersOfTwo[i + 1])
				{
					if(powersOfTwo[i+1] - original > (original - powersOfTwo[i]) * 3)
					{
						bestVal = powersOfTwo[i];
						break;				
					}
					else
					{
						bestVal = powersOfTwo[i+1];
						break;	
					}
				}
			}
			else
			{
				bestVal = powersOfTwo[i];
				break;
			}
		}
		return bestVal;
	}	

	private static int[] newTex = new int[1];
	public static int createGLTextureWidthHeightFormat(ByteBuffer imageData, int pixelWidth, int pixelHeight, int format)
	{	
		int texture = 0;
		
		newTex[0] = 0;
	    GLSingleton.gl.glGenTextures(1, newTex, 0);		
		texture = newTex[0];
		
		GLSingleton.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);		
			
		// 5_6_5 data has no alpha channel, so it is uploaded as GL_RGB. Every other format,
		// including GL_UNSIGNED_BYTE, 4_4_4_4 and 5_5_5_1, is uploaded as GL_RGBA.
		switch(format)
		{
		case GL10.GL_UNSIGNED_SHORT_5_6_5:
			GLSingleton.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 
					0, 
					GL10.GL_RGB,
					pixelWidth, 
					pixelHeight, 
					0, 
					GL10.GL_RGB, 
					format, 
					imageData);
			break;
		default:
			GLSingleton.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 
					0, 
					GL10.GL_RGBA,
					pixelWidth, 
					pixelHeight, 
					0, 
					GL10.GL_RGBA, 
					format, 
					imageData);
			break;
		}	
				
		GLSingleton.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLSingleton.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			
		GLSingleton.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLSingleton.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
		return texture;	
	}
	public static int createGLTextureWidthHeight(ByteBuffer imageData, int pixelWidth, int pixelHeight)
	{	
		return createGLTextureWidthHeightFormat(imageData, pixelWidth, pixelHeight,GL10.GL_UNSIGNED_BYTE);	
	}
	public static int createGLTextureTextureSizeImageDoneCallbackImageDoneObject(Bitmap image, Vector2f textureSize)
	{
		return createGLTextureTextureSizeImageFormat(image, textureSize, GL10.GL_UNSIGNED_BYTE);
	}
	
	/**
	 * The conversion packs in place: pixel i is read from byte 4i and written at byte 2i. Since 2i
	 * <= 4i, walking forward never overwrites a pixel before it is read. Each channel keeps its
	 * top 4 bits, with the low byte (b, a) written first. For example, r=0xFF, g=0x80, b=0x40,
	 * a=0x10 gives bytes 0x41 then 0xF8.
	 */
	public static void convertDataTo4444WidthHeight(ByteBuffer imageData, int pixelWidth, int pixelHeight)
	{
		byte[] im = imageData.array();
		for(int i = 0; i < pixelWidth * pixelHeight; i++)
		{
			int r = im[(i*4)+0] & 0xFF;
			int g = im[(i*4)+1] & 0xFF;
			int b = im[(i*4)+2] & 0xFF;
			int a = im[(i*4)+3] & 0xFF;
	    	int val = ((a >> 4) & 0x0F)<<0 | ((b >> 4) & 0x0F)<<4;
	    	int val2 = ((g >> 4) & 0x0F)<<0 | ((r >> 4) & 0x0F)<<4;
	    	
	    	im[(i*2)+0] = (byte)(val & 0xFF);
	    	im[(i*2)+1] = (byte)(val2 & 0xFF);
		}	
	}
	
	public static void convertDataTo565WidthHeight(ByteBuffer imageData, int pixelWidth, int pixelHeight)
	{
		byte[] im = imageData.array();
		for(int i = 0; i < pixelWidth * pixelHeight; i++)
		{
			int r = im[(i*4)+0] & 0xFF;
			int g = im[(i*4)+1] & 0xFF;
			int b = im[(i*4)+2] & 0xFF;
	    	// The first byte holds the low 3 bits of the 6-bit green above 5-bit blue (higher bits
	    	// drop in the byte cast). The second byte holds 5-bit red above green's top 3 bits.
	    	int val = ((g >> 2) & 0x3F)<<5 | ((b >> 3) & 0x1F)<<0;
	    	int val2 = ((r >> 3) & 0x1F)<<3 | ((g >> 5) & 0x07)<<0;
	    	
	    	im[(i*2)+0] = (byte)(val & 0xFF);
	    	im[(i*2)+1] = (byte)(val2 & 0xFF);
		}		
	}
	
	public static void convertDataTo5551WidthHeight(ByteBuffer imageData, int pixelWidth, int pixelHeight)
	{
		byte[] im = imageData.array();
		for(int i = 0; i < pixelWidth * pixelHeight; i++)
		{
			int r = im[(i*4)+0] & 0xFF;
			int g = im[(i*4)+1] & 0xFF;
			int b = im[(i*4)+2] & 0xFF;
			int a = im[(i*4)+3] & 0xFF;
	    	// Alpha becomes a single bit, set only when a >= 128. The green bits are split across
	    	// the two bytes the same way as in the 565 packing.
	    	int val = ((g >> 3) & 0x1F)<<6 | ((b >> 3) & 0x1F)<<1 | ((a >> 7) & 0x01 )<<0;
	    	int val2 = ((r >> 3) & 0x1F)<<3 | ((g >> 5) & 0x07)<<0;
	    	
	    	im[(i*2)+0] = (byte)(val & 0xFF);
	    	im[(i*2)+1] = (byte)(val2 & 0xFF);
		}		
	}
	
	/**
	 * GL_UNSIGNED_BYTE leaves the RGBA8888 data untouched. An unrecognised format is logged and
	 * the data is also left unconverted.
	 */
	public static void convertDataToFormatDataWidthHeight(int format, ByteBuffer imageData, int pixelWidth, int pixelHeight)
	{
		if(format == GL10.GL_UNSIGNED_BYTE)
		{
			return;
		}
		if(format == GL10.GL_UNSIGNED_SHORT_4_4_4_4)
		{
			convertDataTo4444WidthHeight(imageData, pixelWidth, pixelHeight);
		}
		else if(format == GL10.GL_UNSIGNED_SHORT_5_6_5)
		{
			convertDataTo565WidthHeight(imageData, pixelWidth, pixelHeight);			
		}
		else if(format  == GL10.GL_UNSIGNED_SHORT_5_5_5_1)
		{
			convertDataTo5551WidthHeight(imageData, pixelWidth, pixelHeight);
		}
		else
		{
			Log.e("Tag", String.format("unknown gl format"));
		}
	}
	
	public static int createGLTextureTextureSizeImageFormat(Bitmap imageOld, Vector2f imageSize, int format)
	{
		boolean largeBitmapOnHeap = true;
		int OldWidth = 0;
		int OldHeight = 0;
		// Example: with sizeMult 1, an imageSize of 100 by 60 snaps to 128 by 64.
		int pixelWidth = nearestPowerOf2((int)(sizeMult * imageSize.x));
		int pixelHeight = nearestPowerOf2((int)(sizeMult * imageSize.y));
		Bitmap image = imageOld;
		if(largeBitmapOnHeap)
		{
			// Scaling the bitmap to the exact power-of-two size first makes copyPixelsToBuffer
			// fill exactly pixelWidth * pixelHeight pixels.
			if(image.getWidth() != pixelWidth || image.getHeight() != pixelHeight)
			{
				image = TextureUtilities.createScaledBitmap(image, pixelWidth, pixelHeight);
			}
		}
		
		ByteBuffer temp = globalTempMem;
		if(globalTempMem == null)
		{
			temp = ByteBuffer.allocate(pixelWidth * pixelHeight * 4);	
		}
		final ByteBuffer imageData = temp;
		imageData.clear();
		if(!largeBitmapOnHeap)
		{
			if(image.getWidth() != pixelWidth || image.getHeight() != pixelHeight)
			{	
				OldWidth = image.getWidth();
				OldHeight = image.getHeight();
				ByteBuffer OldBMPData = ByteBuffer.allocate(OldWidth * OldHeight * 4);
				image.copyPixelsToBuffer(OldBMPData);
				
				resizeFromTo(OldBMPData.array(), OldWidth, OldHeight, imageData.array(), pixelWidth, pixelHeight);				
			}	
			else
			{
				image.copyPixelsToBuffer(imageData);
			}
		}
		else
		{
			image.copyPixelsToBuffer(imageData);
		}
		
		// copyPixelsToBuffer advances the buffer position, and glTexImage2D reads from the current
		// position, so the buffer must be rewound before upload.
		imageData.rewind();
		convertDataToFormatDataWidthHeight(format, imageData, pixelWidth, pixelHeight);
		int texture = createGLTextureWidthHeightFormat(imageData, pixelWidth, pixelHeight, format);		
		if(globalTempMem == null)
		{
		}
			
		return texture;
	}
	/**
	 * Gives the side of the smallest square grid that holds imageCount images: 10 images give
	 * ceil(3.16) = 4.
	 */
	public static int rowsForSpriteSheetWithCount(int imageCount)
	{
		return (int)FloatMath.ceil(FloatMath.sqrtf(imageCount));
	}
	
	public static int createCircleGLTextureWithTextureSize(Vector2f textureSize)
	{
		int pixelWidth = nearestPowerOf2((int)(sizeMult * textureSize.x));
		int pixelHeight = nearestPowerOf2((int)(sizeMult * textureSize.y));
		
		ByteBuffer temp = globalTempMem;
		if(globalTempMem == null)
		{
			temp = ByteBuffer.allocate(pixelWidth * pixelHeight * 4);	
		}
		final ByteBuffer imageData = temp;
		imageData.clear();
		
		// Despite its name, this holds the radius first and its square only after the next line.
		// For 64 by 32 the radius is 16 and the squared value is 256.
		int minSizeSqrd = Math.min(pixelWidth, pixelHeight)/2;	
		minSizeSqrd *= minSizeSqrd;
		for(int x = 0; x < pixelWidth; x++)
		{
			for(int y = 0; y < pixelHeight; y++)
			{				
				byte val = (byte)(0xFF);
				int xOff = x - pixelWidth/2;
				int yOff = y - pixelHeight/2;
				// Pixels inside or on the circle stay 0xFF in all four channels (opaque white),
				// and pixels outside become fully zero. Absolute puts keep the buffer position at
				// 0 for the upload.
				if((xOff * xOff + yOff * yOff) >  minSizeSqrd)
				{
					val = 0;
				}
				int index = (y * pixelWidth + x) * 4;
				for(int i = 0; i < 4; i++)
				{
					imageData.put(index + i, val);
				}
			}
		}
		int texture = createGLTextureWidthHeightFormat(imageData, pixelWidth, pixelHeight, GL10.GL_UNSIGNED_BYTE);
		
		if(globalTempMem == null)
		{
		}
			
		return texture;
	}


	public static int createTriangleGLTextureWithTextureSize(Vector2f textureSize)
	{
		int pixelWidth = nearestPowerOf2((int)(sizeMult * textureSize.x));
		int pixelHeight = nearestPowerOf2((int)(sizeMult * textureSize.y));
		
		ByteBuffer temp = globalTempMem;
		if(globalTempMem == null)
		{
			temp = ByteBuffer.allocate(pixelWidth * pixelHeight * 4);	
		}
		final ByteBuffer imageData = temp;
		imageData.clear();
		
		int minSizeSqrd = Math.min(pixelWidth, pixelHeight);
		minSizeSqrd *= minSizeSqrd;
		for(int x = 0; x < pixelWidth; x++)
		{
			for(int y = 0; y < pixelHeight; y++)
			{				
				byte val = (byte)(0xFF);
				int yMin = 0;
			
				// yMin falls linearly from pixelHeight to 0 across the left half and rises back
				// across the right half. Rows at or below the resulting V stay opaque, leaving a
				// triangle with its tip at the middle of row 0 and its base along the last row.
				// For 64 by 64 at x = 16, yMin = 64 - 2 * 16 = 32.
				if(x < pixelWidth/2)
				{yMin = pixelHeight - 2 * x * pixelHeight/pixelWidth;}
				else
				{yMin = 2 * (x - pixelWidth/2) * pixelHeight/pixelWidth;}
				
				if(y < yMin)
				{
					val = 0;
				}
				int index = (y * pixelWidth + x) * 4;
				for(int i = 0; i < 4; i++)
				{
					imageData.put(index + i, val);
				}
			}
		}
		int texture = createGLTextureWidthHeightFormat(imageData, pixelWidth, pixelHeight, GL10.GL_UNSIGNED_BYTE);
		
		if(globalTempMem == null)
		{
		}
			
			
		return texture;
	}

	private static void resizeFromTo(byte[] old, int oldWidth, int oldHeight, 
			byte[] newData, int newWidth, int newHeight)
	{		
		// Box averaging is used when either dimension shrinks, and nearest-neighbour only when
		// neither does.
		if(oldWidth > newWidth || oldHeight > newHeight)
		{
			resizeFromTo_Linear(old, oldWidth, oldHeight, 
					newData, newWidth, newHeight);
			
		}
		else
		{
			resizeFromTo_NearestNeighbor(old, oldWidth, oldHeight, 
					newData, newWidth, newHeight);			
		}		
	}
	
	private static void resizeFromTo_NearestNeighbor(byte[] old, int oldWidth, int oldHeight, 
			byte[] newData, int newWidth, int newHeight)
	{		
		for(int x = 0; x < newWidth; x++){
	      for(int y = 0; y < newHeight; y++){				
				// The source pixel is floor(x * oldWidth / newWidth): enlarging 3 to 6 maps x = 5
				// to 2.
				int oldX = (int)((float)(x * oldWidth) / newWidth);
				int oldY = (int)((float)(y * oldHeight) / newHeight);		

				int oldIndex = (oldX + (oldY * oldWidth));
				int r = old[(oldIndex*4)+0] & 0xFF;
				int g = old[(oldIndex*4)+1] & 0xFF;
				int b = old[(oldIndex*4)+2] & 0xFF;
				int a = old[(oldIndex*4)+3] & 0xFF;

				int newIndex = x + (y * newWidth);
				newData[(newIndex * 4) + 0] = (byte)(r & 0xFF);
				newData[(newIndex * 4) + 1] = (byte)(g & 0xFF);
				newData[(newIndex * 4) + 2] = (byte)(b & 0xFF);
				newData[(newIndex * 4) + 3] = (byte)(a & 0xFF);				
	      }
	    }	 
	}
	
	private static void resizeFromTo_Linear(byte[] old, int oldWidth, int oldHeight, 
			byte[] newData, int newWidth, int newHeight)
	{	
	    
	  	// Gives the averaging radius: ceil(old / new) - 1. Shrinking 256 to 64 gives 3, so up to a
	  	// 7-wide window is averaged. A dimension that is not shrinking gets radius 0.
	  	int oldWidthToScaleLinearly = Math.max(0,(int)Math.ceil((float)oldWidth / newWidth) - 1);
	  	int oldHeightToScaleLinearly = Math.max(0,(int)Math.ceil((float)oldHeight / newHeight) - 1);
	  	
		for(int x = 0; x < newWidth; x++){
		  for(int y = 0; y < newHeight; y++){				
		      int r = 0;
		      int g = 0;
		      int b = 0;
		      int a = 0;		
		      int div = 0;
		      
		      int XXX = (int)((float)(x * oldWidth) / newWidth);
		      int YYY = (int)((float)(y * oldHeight) / newHeight);		
		      // average the source pixels surrounding the mapped position
		       for(int XX = Math.max(0,XXX - oldWidthToScaleLinearly); XX <= Math.min(oldWidth - 1,XXX + oldWidthToScaleLinearly); XX++) 
		       { 
		    	   // The window is clamped to the image edges, so edge pixels average fewer
		    	   // samples and div counts the samples actually read.
		    	   for(int YY = Math.max(0,YYY - oldHeightToScaleLinearly); YY <= Math.min(oldHeight - 1,YYY + oldHeightToScaleLinearly); YY++) 
		    	   { 
		    		   div++;
						int oldIndex = (XX + (YY * oldWidth));
						r += old[(oldIndex*4)+0] & 0xFF;
						g += old[(oldIndex*4)+1] & 0xFF;
						b += old[(oldIndex*4)+2] & 0xFF;
						a += old[(oldIndex*4)+3] & 0xFF;	    		   
		    	   }
		       }
		       if(div > 0)
		       {
		    	  r /= div;
		    	  g /= div;
		    	  b /= div;
		    	  a /= div;
		       }
			  int newIndex = x + (y * newWidth);
			  newData[(newIndex * 4) + 0] = (byte)(r & 0xFF);
			  newData[(newIndex * 4) + 1] = (byte)(g & 0xFF);
			  newData[(newIndex * 4) + 2] = (byte)(b & 0xFF);
			  newData[(newIndex * 4) + 3] = (byte)(a & 0xFF);				
					
		   }
		}	 
	}

	/**
	 * Drawing through a Canvas with FILTER_BITMAP_FLAG resamples with bilinear filtering into a
	 * new ARGB_8888 bitmap. The source bitmap is left as it was.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) 
	{
		Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);		
			
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;
	}
	
}
