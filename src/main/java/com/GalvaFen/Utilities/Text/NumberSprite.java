/*
 * Draws an integer as a row of sprite-sheet frames, one textured unit square per character, placed
 * with fixed-function GL matrix calls. indexForChar maps each character to a frame. The render
 * method formats the number, optionally with a leading '$', and positions every character
 * according to the mode field (LTR, RTL or centred).
 */
package com.GalvaFen.Utilities.Text;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

public class NumberSprite {
	public int mode;
	AniSpriteSheet spriteSheet;
	public static final int NUMBERSPRITE_LTR = 0; 
	public static final int NUMBERSPRITE_RTL = 1; 
	public static final int NUMBERSPRITE_CENTER = 2; 
	Vector4f color;
	public Vector4f color()
	{
		return color;
	}
	
	public void subInitNSS()
	{
		color = new Vector4f(1,1,1,1);
	}
	
	public NumberSprite(AniSpriteSheet sheetIn)
	{
		
		subInitNSS();
		spriteSheet=sheetIn;
	}
	
	public NumberSprite(String name)
	{
	
		subInitNSS();
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType(name, breader, "AniSprite");
		spriteSheet = new AniSpriteSheet();
		spriteSheet.readName(breader, name);
	}
	
	public int indexForChar(char ch)
	{
		int index;
		switch(ch)
		{
			case '0':
			{
				index=0;
				break;
			}
			case '1':
			{
				index=1;
				break;
			}
			case '2':
			{
				index=2;
				break;
			}
			case '3':
			{
				index=3;
				break;
			}
			case '4':
			{
				index=4;
				break;
			}
			case '5':
			{
				index=5;
				break;
			}
			case '6':
			{
				index=6;
				break;
			}
			case '7':
			{
				index=7;
				break;
			}
			case '8':
			{
				index=8;
				break;
			}
			case '9':
			{
				index=9;
				break;
			}
			case '$':
			{
				index=10;
				break;
			}
			case '.':
			{
				index=11;
				break;
			}
			// Any other character, such as the '-' of a negative number, uses frame 12.
			default:
			{
				index=12;
				break;
			}
		}
		return index;
	}
	
	public void renderNumberLocationCharacterSizeDollarSign(int number, Vector2f location, Vector2f size, boolean dollars)
	{
		// Each character reloads the identity matrix, so positions are absolute; the caller's
		// matrix is saved here and restored after the loop.
		GLSingleton.gl.glPushMatrix();
		String numStr;
		if(dollars){
			numStr = String.format("$%d",number);
		
		}
		else{
			numStr = String.format("%d",number);
		}
		// Total width, used by CENTER: 42 with dollars becomes "$42", three characters, so size.x
		// 10 gives a width of 30.
		float width = numStr.length()*size.x; 
		for(int i=0;i<numStr.length();i++){
	 		GLSingleton.gl.glLoadIdentity();
	 		int index;
	 		if(mode==NUMBERSPRITE_RTL){
	 			// RTL walks the string from its end, so i 0 draws the last digit centred at
	 			// location.x - 0.5*size.x and the text ends at location.x.
	 			GLSingleton.gl.glTranslatef(location.x-size.x*(i+.5f), location.y, 0);
	 			char ch = numStr.charAt(numStr.length()-(i+1));
	 			index = indexForChar(ch);
	 		}
	 		else if(mode == NUMBERSPRITE_CENTER){
	 			float offset = .5f*width; //Centered Properly
	 			// For the 30-wide example, character centres sit at -10, 0 and +10 around
	 			// location.x.
	 			GLSingleton.gl.glTranslatef(location.x+size.x*(i+.5f)- offset, location.y, 0);
	 			char ch = numStr.charAt(i);
	 			index = indexForChar(ch);
	 		}
	 		else{
	 			GLSingleton.gl.glTranslatef(location.x+size.x*(i+.5f), location.y, 0);
	 			char ch = numStr.charAt(i);
	 			index = indexForChar(ch);
	 		}
			GLSingleton.gl.glScalef(size.x, size.y, 1);
	 		spriteSheet.setIndex(index);
	 		SpriteRenderer.renderSquareMeshWithTextureUVcolor(spriteSheet.textureID(), spriteSheet.UVCoords(), color);
		}
		GLSingleton.gl.glPopMatrix();
	}

	public void renderNumberLocationCharacterSize(int number, Vector2f location, Vector2f size)
	{
		renderNumberLocationCharacterSizeDollarSign(number,location,size,false);
	}
}
