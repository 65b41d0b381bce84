/*
 * Gives each caller its own colour, alignment mode and cached line split over a SubFont that is
 * shared by name through a static map. Both constructors lock on FontInfo.class, register the font
 * and raise its refCount. finalize calls releaseFont, which lowers the count and drops the map
 * entry once it reaches zero. Rendering first calls updateStrCheck, which re-splits the text into
 * per-line glyph index lists only when the string changes, then draws each line one newline step
 * lower than the last.
 */
package com.GalvaFen.Utilities.Text;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontInfo {
	
	
	List<List<Integer>> renderIndices;
	public int mode;
	SubFont subFont;
	String lastStr;
	Vector4f color;
	
	/**
	 * One scratch position shared by all instances; it holds meaningful data only during a single
	 * render call.
	 */
	private static Vector2f tempV = new Vector2f();
	
	private static HashMap<String, SubFont> loadedFonts = new HashMap<String, SubFont>();
	
	public static synchronized void flushFonts()
	{
		loadedFonts.clear();
	}
	
	public static synchronized void releaseFont(SubFont font)
	{
		// Once the count reaches zero, the name is found by an identity search over the map,
		// because the map is keyed by name rather than by font.
		font.refCount--;
		if(font.refCount<=0){
	
			//Unload Font
			String fontName = null;
			for(String key : (loadedFonts.keySet()))
			{
				SubFont temp = loadedFonts.get(key);
				if(temp==font)
				{
					fontName=key;
					break;
				}
			}
			loadedFonts.remove(fontName);
		}
	}


	public Vector4f color()
	{
		return color;
	}
	
	public SubFont subFont()
	{
		return subFont;
	}
	
	public float characterRatio()
	{
		return subFont.characterRatio();
	}
	
	public void updateStrCheck(String str)
	{
		// str must be non-null because equals is called on it; an equal string reuses the existing
		// renderIndices.
		if(!str.equals(lastStr))
		{
			lastStr = str;
			renderIndices.clear();
			this.subFont.setIndicesForStrResult(str, renderIndices);
		}
	}
	
	public void reset()
	{
		renderIndices.clear();	
		lastStr = "";
	}
	

	public void subRenderStringLocationCharacterSizeBoxes(String str,Vector2f location, Vector2f size, boolean boxes)
	{
		updateStrCheck(str);
		tempV.setValueFromVector(location);
		switch(mode)
		{
			
			case SubFont.FONTMODE_LTR:
			case SubFont.FONTMODE_RTL:
			case SubFont.FONTMODE_CENTER:
			{
				// Raises the start so the block of lines is vertically centred on location: three
				// lines with newLinePerc 1.3 and size.y 10 start 13 higher, landing at +13, 0 and
				// -13. CENTERX keeps the first line on location.
				tempV.y+=.5f*(renderIndices.size()-1)*subFont.newLinePerc*size.y;
				break;
			}
		}
		for(List<Integer> indices : renderIndices)
		{
			this.subFont.renderIndicesModeLocationCharacterSizeBoxesColor(indices,mode,tempV,size,boxes,color);
			tempV.y-=subFont.newLinePerc*size.y;
			tempV.x=location.x;
		}
	}
	
	public void renderStringLocationCharacterSize(String str,Vector2f location, Vector2f size)
	{
		subRenderStringLocationCharacterSizeBoxes(str,location,size,false);
	}
	
	
	public void renderStringBoxesLocationCharacterSize(String str,Vector2f location, Vector2f size)
	{
		subRenderStringLocationCharacterSizeBoxes(str,location,size,true);
	}


	public void subInitNSS()
	{
		color = new Vector4f(0,0,0,1);
		renderIndices = new ArrayList<List<Integer>>();
	}
	
	public FontInfo(SubFont subIn, String name)
	{
		
		subInitNSS();
	
		synchronized(FontInfo.class){
		int refCount=0;
		subFont = loadedFonts.get(name);
		if(subFont!=null)
			refCount = subFont.refCount;
		// Replaces any font already under this name with subIn and carries over its count plus
		// one, so a previous count of 2 gives subIn a count of 3.
		subFont=subIn;
		loadedFonts.put(name,subIn);
		subFont.refCount =  refCount+1;
		}
	}
	
	public FontInfo(String name)
	{
		
		subInitNSS();
	
		synchronized(FontInfo.class){
		subFont = loadedFonts.get(name);
		if(subFont==null){
			BinaryUtilities breader = new BinaryUtilities();
			ContentManager.Singleton().loadFileintoFileType(name, breader, "Font");
			subFont = new SubFont(breader);
			loadedFonts.put(name,subFont);
		}
		subFont.refCount++;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		releaseFont(subFont);			
		subFont=null;
		super.finalize();
	}
}
