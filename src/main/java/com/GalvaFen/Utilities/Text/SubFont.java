/*
 * Implements a bitmap font over one texture atlas cut into a grid of columns by rows cells, each
 * with a width fraction in fontSpacing. Characters become cell indices through indexForChar, text
 * is split into lines of indices, and each glyph is drawn as a scaled quad whose UVs
 * setUVForIndexspacing writes into the texture's coordinate array. A font is built either from an
 * image with uniform spacing or from the binary layout that write produces. Glyph widths can also
 * be measured from pixel alpha.
 */
package com.GalvaFen.Utilities.Text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Textures.TextureInfo;

import java.util.ArrayList;
import java.util.List;

public class SubFont {
	
	public static final int FONTMODE_LTR = 0;
	public static final int FONTMODE_RTL = 1;
	public static final int FONTMODE_CENTER = 2;
	public static final int FONTMODE_CENTERX = 3;
	
	float offsetLower;
	float offsetUpper;
	
	
	
	int refCount;
	
	TextureInfo fontTexture;
	int columns;
	int rows;
	float [] fontSpacing;
	float imageRatio;
	float newLinePerc;
	int asciiAlphabetBegin;
	int asciiAlphabetEnd;
	
	public int columns()
	{
		return columns;
	}
	
	public int rows()
	{
		return rows;
	}
	
	public float characterRatio()
	{
		// Width-to-height ratio of one cell, (W/columns)/(H/rows); the defaults give 1.2*9/10 =
		// 1.08.
		return imageRatio*rows/columns;
	}
	
	
public int indexForChar(int ch){
		int ret;
		
		// With the defaults 33..126 and a 10 by 9 grid of 90 cells, code 33 maps to 0, code 126
		// would map to 93 and is clamped to 89, and any code outside the range, such as 32, also
		// gets the last cell, 89.
		if((ch>=asciiAlphabetBegin)&&(ch<=asciiAlphabetEnd)){
			ret=ch-asciiAlphabetBegin;
			if(ret>=columns*rows)
				ret=columns*rows-1;
			
		}
		else{//Space Character
			ret = columns*rows-1;//Last Char
		}

		return ret;
	}
	
	
	public void setUVForIndexspacing(int index, float spacing){
		
		 //top to bottom, left to right
		int column = index/rows;
		int row = index%rows;
		int nextRow = row + 1;
		float offset_row = (1.0f-(offsetLower+offsetUpper))/((float)rows);
		float offset_col = (1.0f)/((float)columns);
		
		// The right edge shrinks by spacing so a narrow glyph samples only the left part of its
		// cell: column 2 of 10 at spacing 0.5 spans u 0.2 to 0.25.
		float SpacedNextCol = column*offset_col+offset_col*spacing;
		
		fontTexture.uvCoordinates()[4]=column*offset_col;				
		fontTexture.uvCoordinates()[5]=offsetUpper+row*offset_row;
		
		fontTexture.uvCoordinates()[6]=SpacedNextCol;				
		fontTexture.uvCoordinates()[7]=offsetUpper+row*offset_row;
	
		fontTexture.uvCoordinates()[0]=column*offset_col;				
		fontTexture.uvCoordinates()[1]=offsetUpper+nextRow*offset_row;	

		fontTexture.uvCoordinates()[2]=SpacedNextCol;				
		fontTexture.uvCoordinates()[3]=offsetUpper+nextRow*offset_row;
		
	} 
	
	public float stringWidthCharWidth(String str, float charWidth){
		
		float width=0;

		for(int i=0;i<str.length();i++){
			int index = indexForChar((int)str.charAt(i));
			width+=fontSpacing[index]*charWidth;
		}		
		return width;
	}
	
	public float indicesWidthCharWidth(List<Integer> indices, float charWidth){
		
		float width=0;

		for(int i=0;i<indices.size();i++){
			int index = indices.get(i);
			width+=fontSpacing[index]*charWidth;
		}		
		return width;
	}
	
	
	private static Vector4f testColor = new Vector4f();
	
	public void renderIndicesModeLocationCharacterSizeBoxesColor(List<Integer> indices, int mode, Vector2f location,Vector2f size, boolean boxes, Vector4f color){
		

		
 		GLSingleton.gl.glPushMatrix();

		float width =  indicesWidthCharWidth(indices, size.x);
		float startX = location.x;
		int index;
		
 		// Shifts the start left by the full line width for RTL, or by half of it for both centre
 		// modes; LTR starts at location.x.
 		if(mode==FONTMODE_RTL){
 			startX-=width;
		}
 		else if((mode == FONTMODE_CENTER)||(mode == FONTMODE_CENTERX)){
 			startX-=.5*width;
		}
		
 		for(int i=0;i<indices.size();i++){
			
 			GLSingleton.gl.glLoadIdentity();
 			
	 		index = indices.get(i);
		
 			width = size.x*fontSpacing[index];
 			// Advances half a glyph to reach its centre, draws there, then advances the other
 			// half. Spacings 0.5 and 1 at size.x 10, centred on 0, start at -7.5, put the centres
 			// at -5 and 2.5, and end at 7.5.
 			startX+=.5*width;
 			GLSingleton.gl.glTranslatef(startX, location.y, 0);
			GLSingleton.gl.glScalef(width, size.y, 1);
			startX+=.5*width;
			if(boxes){

	 			// Box mode draws a translucent quad over the glyph cell, then a narrower, darker
	 			// one centred on the glyph's right edge; only the alpha of the shared testColor is
	 			// set here.
	 			testColor.setA(.3f);
	 			SpriteRenderer.renderSquareMeshWithTexturecolor(-1,  testColor);
	 			

		 		GLSingleton.gl.glLoadIdentity();
		 		
		 		GLSingleton.gl.glTranslatef(startX, location.y, 0);
		 		GLSingleton.gl.glScalef(.8f*width, size.y, 1);
		 		testColor.setA(.6f);
	 			SpriteRenderer.renderSquareMeshWithTexturecolor(-1,  testColor);
				
			}
			else{
				this.setUVForIndexspacing(index,  fontSpacing[index]);
			 	fontTexture.drawToSquareWithColor(color);
			}
			
 		}
 		
 		GLSingleton.gl.glPopMatrix();
	}
	
	
	
	public void setIndicesForStrResult(String str, List<List<Integer>> renderIndices)
	{
		renderIndices.clear();
		for(int i=0;i<str.length();){
			List<Integer> currentStr = new ArrayList<Integer>();
			renderIndices.add(currentStr);
			// Each newline closes the current list without being stored: "ab\ncd" gives two lists
			// of two indices, a trailing newline adds no empty list, and an empty string gives no
			// lists.
			while((i<str.length())){
				char c=str.charAt(i++);
				if((c=='\n')||(c=='\n'))
					break;
				
				int index = indexForChar(c);
				currentStr.add(index);
					
			}
		}		
		
	}
	
	/**
	 * Field order must match read exactly, because read sizes fontSpacing from the columns and
	 * rows it has just read.
	 */
	public void write(BinaryUtilities bwriter){
		bwriter.writeInt(asciiAlphabetBegin);
		bwriter.writeInt(asciiAlphabetEnd);
		bwriter.writeFloat(offsetLower) ;
		bwriter.writeFloat(offsetUpper);
		bwriter.writeInt(columns);
		bwriter.writeInt(rows);
		fontTexture.write(bwriter);
		int size = columns*rows;
		for(int i=0;i<size;i++){
			bwriter.writeFloat(fontSpacing[i]);
		}
		bwriter.writeFloat(imageRatio);
		bwriter.writeFloat(newLinePerc);
	}
	
	public void	read(BinaryUtilities breader){
		
		asciiAlphabetBegin=breader.readInt();
		asciiAlphabetEnd=breader.readInt();
		offsetLower=breader.readFloat();
		offsetUpper=breader.readFloat();
		columns=breader.readInt();
		rows=breader.readInt();
		fontTexture.readLoad(breader, true);
		int size = columns*rows;
 		fontSpacing = new float[size];
		for(int i=0;i<size;i++){
			fontSpacing[i]=breader.readFloat();
		}
		imageRatio=breader.readFloat();
		newLinePerc=breader.readFloat();
		
		
	}
	
	public void setSpacingToOne()
	{
		fontSpacing = new float[columns*rows];
	 	for(int i=0;i<(columns*rows);i++){
	 		fontSpacing[i]=1.0f; 
	 	}
	}
	
	
	public float findSpacingForIndeximageDatasize(int index, byte [] data, Vector2f size)
	{
		
		 setUVForIndexspacing( index,  1.0f);
		 Vector2f min = new Vector2f(2,2);
		 Vector2f max = new Vector2f(-1,-1);
		 // Takes the bounding box of the cell's four UV corners, clamps it to 0..1 and converts it
		 // to pixels of an image of the given size.
		 for(int i=0;i<4;i++){
			 min.x=FloatMath.MIN(min.x, fontTexture.uvCoordinates()[i*2]);
			 min.y=FloatMath.MIN(min.y, fontTexture.uvCoordinates()[i*2+1]);
			 max.x=FloatMath.MAX(max.x, fontTexture.uvCoordinates()[i*2]);
			 max.y=FloatMath.MAX(max.y, fontTexture.uvCoordinates()[i*2+1]);
		 }
		 min.x=FloatMath.MAX(min.x, 0);
		 min.y=FloatMath.MAX(min.y, 0);
		 max.x=FloatMath.MIN(max.x, 1);
		 max.y=FloatMath.MIN(max.y, 1);
		 Vector2f start = new Vector2f(FloatMath.round(min.x*size.x),FloatMath.round(min.y*size.y));
		 Vector2f end = new Vector2f(FloatMath.round(max.x*size.x),FloatMath.round(max.y*size.y));
		
		int maxX = (int)start.x;//Start Border
		// Scans each pixel row right to left for its first non-zero alpha byte (RGBA, 4 bytes per
		// pixel); maxX keeps the furthest such column over all rows.
		for(int y=(int)start.y;y<end.y;y++){
			for(int x=(int)end.x-1;x>(int)start.x;x--){
			 	 byte alpha = data[((int)size.x*y+x)*4+3];//RGBA
				 if(alpha!=0){
					 maxX = FloatMath.MAX(maxX, x);
					 break;
				 }
			}
		}
		// A cell from pixel 0 to 50 whose rightmost opaque column is 24 gives 0.48; a fully
		// transparent cell gives 0 and falls back to 0.5.
		float ret= (maxX-start.x)/(end.x-start.x);
		if(ret<.01f)//Error On Width 
			ret=.5f;
		
		if(ret<0||ret>1)
			Log.e("tag","error will robinson");
		return ret;
	}
	
	
	public void subInitNSS()
	{
		fontTexture = new TextureInfo();
		asciiAlphabetBegin=33;
		asciiAlphabetEnd=126;
		columns=10;
		rows=9;
		imageRatio=1.2f;
		newLinePerc=1.3f;
	}
	public void setTextureName(String name)
	{
		fontTexture.setTextureNameLoad(name, true);
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType(name, breader, "Image");
		// The image is decoded only to take its width-to-height ratio, then recycled.
		Bitmap tmpImage = BitmapFactory.decodeByteArray( breader.data(), 0, breader.dataLength());
		imageRatio=(float)tmpImage.getWidth()/tmpImage.getHeight();
		tmpImage.recycle();
	
	}
	public SubFont(String name, boolean isFontName)
	{
		subInitNSS();
		// false treats name as an image with uniform full-width spacing; true loads a serialized
		// font under the Font type.
		if(isFontName==false){
	 	fontSpacing = new float[columns*rows];
 	 	for(int i=0;i<(columns*rows);i++){
	 		fontSpacing[i]=1.0f; 
	 	}
	 	
	 	setTextureName(name);
		}
		else{
			BinaryUtilities breader = new BinaryUtilities();
			ContentManager.Singleton().loadFileintoFileType(name, breader, "Font");
			read(breader);
 		}
	}
	
	
	public SubFont(BinaryUtilities breader)
	{
		subInitNSS();
		read(breader);
	}

	
	@Override
	protected void finalize() throws Throwable {
		this.fontTexture.setTextureNameLoad(null,false);	
		fontTexture = null;
		super.finalize();
	}
}
