/*
 * Draws a timed text bubble. showTextFor sets the text, makes the bubble visible and starts a
 * countdown. animate counts that down and hides the bubble at zero. render draws the background
 * texture scaled to size at position, with centred text at position plus textOffset. reset hides
 * it at once.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;

public class SpeechBubble
{
	public TextureInfo bgTex(){return bgTex;}
	public Vector2f size(){return size;}
	public Vector2f position(){return position;}
	public Vector2f textOffset(){return textOffset;}
	public Vector2f  textCharSize(){return textCharSize;}
	public String 
	text;
	
	FontInfo font;
	TextureInfo bgTex;
	
	Vector2f
	size , position , textOffset , textCharSize , tempV;
	
	public void render()
	{
		if ( visible )
		{
			GLSingleton.gl.glPushMatrix();
			
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(position.x, position.y,0);
			GLSingleton.gl.glScalef(size.x, size.y,1);
			bgTex.drawToSquare();
			
			tempV.setAsAddVectorA(position,textOffset);
			font.renderStringLocationCharacterSize(text,tempV,textCharSize);
			
			GLSingleton.gl.glPopMatrix();
		}
	}
	public void reset()
	{
		visible = false;
	}
	public void animate(float secondsElapsed)
	{
		if ( visible )
		{
			// When time is zero or less the timer is not decremented, but showTextFor sets timer
			// equal to time, so the next animate call still hides the bubble.
			if ( time > 0 )
				timer -= secondsElapsed;
			if ( timer <= 0 )
				visible = false;
		}
	}
	public void showTextFor( String textIn , float timeIn )
	{
		text = textIn;
		visible = true;
		time = timeIn;
		timer = time;
	}
	public float
	time; 
	/**
	 * Starts as true, so a new bubble renders even before any showTextFor call.
	 */
	public boolean
	visible = true;
	float timer;
	public SpeechBubble( FontInfo fontIn )
	{
		font = fontIn;
		font.mode = SubFont.FONTMODE_CENTER;
		
		bgTex = new TextureInfo ();
		
		size = new Vector2f(512,256);
		position = new Vector2f(); textOffset = new Vector2f(); 
		textCharSize = new Vector2f(40,40/fontIn.characterRatio());
		tempV = new Vector2f();
	}
}
