/*
 * Draws a textured OpenGL button and turns touches into press-down and press-up callbacks called
 * by reflection. subInit sets the defaults. handleTouch or handleTouches hit-tests a touch that
 * begins and keeps it in press. The down callback fires at once, or after pressTimeOffset when
 * animate counts pressTimer down. The up callback fires when that touch ends or is no longer
 * reported. render applies an optional bob-and-rotate "dance" driven by danceTimer, then draws the
 * background, main and foreground textures and centred text in a colour chosen by the enabled,
 * greyed and pressed state.
 */
package com.GalvaFen.Utilities.UI;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public  class GLButton {
	public Vector2f position;
	public Vector2f size;
		
	public TextureInfo texInfo;
	public TextureInfo texDownInfo;	
	public TextureInfo texBGInfo;
	public TextureInfo texFGInfo;
	public Vector4f colorUp;
	public Vector4f colorDown;
	
	public int index;
	
	public FontInfo fontInfo;
	public String text;
	public Vector2f textSize;
	
	public boolean enabled;
	public boolean greyed;
	/**
	 * When the button is disabled, render draws it in greyColor instead of skipping it.
	 */
	public boolean renderGreyOnNotEnabled;
	/**
	 * Forces the pressed look in render even when no touch is being tracked.
	 */
	public boolean holdDown;
	
	/**
	 * Static and shared, so changing it recolours every greyed button.
	 */
	public static Vector4f greyColor = new Vector4f(.3f,.3f,.3f,1.0f);
	
	GameInstance gameInstance;

	public Vector2f position() { return position; }	
	public Vector2f size() {	return size; 	}	
	public TextureInfo texInfo() {return texInfo;}
	public TextureInfo texDownInfo() {return texDownInfo;}
	public TextureInfo texBGInfo() {return texBGInfo;}
	public TextureInfo texFGInfo() {return texFGInfo;}
	public Vector4f colorUp() {return colorUp;}
	public Vector4f colorDown() {return colorDown;}
	public Vector2f textSize() { return textSize; }

	/**
	 * Dance settings: vertical bob amplitude, period in the same units as the dt passed to
	 * animate, rotation amplitude in degrees for glRotatef, and a factor on the rotation's period.
	 */
	public float danceAmp	;
	public float dancePeriod;
	public float danceTimer;	
	public float danceRot;
	public float danceRotPerMult;
	
	/**
	 * Delay before the down callback after a touch begins; zero or less fires it at once.
	 */
	public float pressTimeOffset;
	float pressTimer;
	
	public GLButton(GameInstance _gameInstance) {
		subInit(_gameInstance);
	} 
	
	/**
	 * Drops the tracked touch and the pending delay, so no down or up callback follows from an
	 * earlier touch.
	 */
	public void reset(){
		press = null;
		holdDown = false;
		pressTimer = 0;
	}	
	
	/**
	 * The background and foreground layers are drawn only when valid, and all layers use the same
	 * colour under the transform render has set up.
	 */
	public void subRenedercolor(TextureInfo texInfo,Vector4f color) {		
		
		if(texBGInfo.isValid())	
			texBGInfo.drawToSquareWithColor(color);
		
		texInfo.drawToSquareWithColor(color);
		
		if(texFGInfo.isValid())	
			texFGInfo.drawToSquareWithColor(color);		
	}	
	
	public void render() 
	{	
		if ( !enabled && !renderGreyOnNotEnabled)
			return;

        GLSingleton.gl.glPushMatrix();
        GLSingleton.gl.glLoadIdentity();
        
        float y = 0;
        float r = 0;
        
        
        if(dancePeriod > 0){
        	
        	// Example: danceAmp 10, dancePeriod 2 and danceTimer 0.5 give 10*sin(pi/2) = 10; the
        	// rotation's period is dancePeriod times the factor, with the factor floored at 0.1,
        	// so a factor of 0.5 gives a period of 1.
        	y = danceAmp*FloatMath.sinf(danceTimer*2.0f*FloatMath.M_PI/dancePeriod);
        	r = danceRot*FloatMath.sinf(danceTimer*2.0f*FloatMath.M_PI/(dancePeriod*FloatMath.MAX(.1f, danceRotPerMult)));
        }
        
        float x = 0;
        // Translate, then rotate, then scale: the bob and the rotation act about the button's
        // position, and size scales only the drawn square.
        GLSingleton.gl.glTranslatef(position.x + x, position.y + y, 0);
        GLSingleton.gl.glRotatef(r, 0, 0, 1);
        GLSingleton.gl.glScalef(size.x,size.y, 1);		
		
        
		// The grey state wins over the pressed state.
		if(greyed || !enabled)
		{
			subRenedercolor(texInfo, greyColor);
		}
		else
		{
			// The pressed look uses texDownInfo when it is valid, otherwise the normal texture
			// tinted with colorDown.
			if(press == null && !holdDown)
			{
				subRenedercolor(texInfo, colorUp);
			}
			else if(texDownInfo.isValid())
			{
				subRenedercolor(texDownInfo, colorDown);
			}
			else
			{
				subRenedercolor(texInfo, colorDown);
			}
		}						
		
		if(text != null)
		{
			fontInfo.mode = SubFont.FONTMODE_CENTER;
			fontInfo.renderStringLocationCharacterSize(text, position, textSize);
		}

        GLSingleton.gl.glPopMatrix();
	
	}	
	
	Object actionTarget;
	Method pressDownSelector;
	Method pressUpSelector;
	    
    /**
     * Each Method is invoked on pressTarget with this button as its single argument, so it must
     * take one parameter that accepts a GLButton.
     */
    public void setCallbacksToonDownonUp(Object pressTarget, Method select_pressdown, Method select_pressUp){

		this.actionTarget = pressTarget;
		this.pressDownSelector = select_pressdown;
		this.pressUpSelector = select_pressUp;
    }
    
    /**
     * Nothing happens unless both a down method and a target are set.
     */
    public void onButtonDown() {

		if(pressDownSelector != null && actionTarget != null)
		{
			try {
				try {
					pressDownSelector.invoke(actionTarget, this);
				} 
				catch (IllegalAccessException e) {
					Utilities.LogException(e);
				}
			} catch (InvocationTargetException e) {
				Utilities.LogException(e);
			}
			
			press = null;
		}
    }   

    public void onButtonUp() {

    	// A release before the delay runs out fires the down callback first, so the target still
    	// sees down before up.
    	if(pressTimer > 0)
    	{
    		onButtonDown();
    		pressTimer = 0;
    	}
    	
		if(pressUpSelector != null && actionTarget != null)
		{
			try {
				try {
					pressUpSelector.invoke(actionTarget, this);
				} 
				catch (IllegalAccessException e) {
					Utilities.LogException(e);
				}
			} catch (InvocationTargetException e) {
				Utilities.LogException(e);
			}
		}		
    }	
    
    public void animate(double dt)
    {
		if(!enabled || greyed)
			return;

		// The delay counts down only while a touch is held and the button is enabled and not
		// greyed.
		if ( pressTimer > 0 && press != null )
		{
			pressTimer -= dt;
			if ( pressTimer <= 0 )
			{
				//Do the button down press Action
				this.onButtonDown();
			}
		}	
		
        if(dancePeriod > 0){
        	
        	danceTimer += dt;
        }		
    }
    
    
    /**
     * The one touch this button follows, matched by reference, not by value.
     */
    TouchInfo press;

    
    /**
     * Hit-tests with worldLocation, using strict bounds: at position.x 100 and size.x 100, only x
     * between 50 and 150, not including the edges, counts. Returns true when the touch was used by
     * this button.
     */
    public boolean handleTouch(TouchInfo touchInfo)
    {				
    	if(!enabled) 
    		return false;
    	
    	boolean touchExists = false;
    	
	    if(touchInfo == press)
	    {
	    	touchExists = true;
	    }
	    
		if(touchInfo.began && press == null)
		{ 
		    if(touchInfo.worldLocation.x > position.x - size.x * 0.5f && touchInfo.worldLocation.x < position.x + size.x * 0.5f)
			{
			   	if( touchInfo.worldLocation.y > position.y - size.y * 0.5f && touchInfo.worldLocation.y < position.y + size.y * 0.5f)
			   	{
					press = touchInfo;			  	
				   	
					if ( pressTimeOffset > 0 )
					{
						pressTimer = pressTimeOffset;
					} else {
						//Do the button down press Action
						onButtonDown();
					}					
				   					   	
				   	return true;
			   	}
			}
		}
    
		if(touchInfo.ended && press == touchInfo )
		{				  	
			onButtonUp();
			press = null;
			
			return true;
		}	
		
		//The button or touches  may have disappeared				 
		if(!touchExists && press != null)
		{
			onButtonUp();
			press = null;
			
			return true;
		}	
		else
		{
			// Reached with a tracked touch only when this same touch was passed in; it stays
			// claimed while its delayed down callback is still waiting.
			if ( pressTimer > 0 && press != null )
				return true;	
		}
				
		return false;
    }
    

    /**
     * Same logic as handleTouch, but it hit-tests with standardScreenLocation and scans a list of
     * touches. It returns on the first touch that begins a press or ends the tracked one, and it
     * releases the press if the tracked touch is not in the list.
     */
    public boolean handleTouches(List<TouchInfo> touches)
    {				
    	if(!enabled) 
    		return false;
    	
    	boolean touchExists = false;
    	
    	for (TouchInfo touch : touches) 
    	{				
    	    
    	    if(touch == press)
    	    {
    	    	touchExists = true;
    	    } 

			if(touch.began && press == null)
			{
			    if(touch.standardScreenLocation.x > position.x - size.x * 0.5f && touch.standardScreenLocation.x < position.x + size.x * 0.5f)
				{
				   	if( touch.standardScreenLocation.y > position.y - size.y * 0.5f && touch.standardScreenLocation.y < position.y + size.y * 0.5f)
				   	{
						press = touch;		
					   	
						if ( pressTimeOffset > 0 )
						{
							pressTimer = pressTimeOffset;
						} else {
							//Do the button down press Action
							onButtonDown();
						}
						
					   	
					   	return true;
				   	}
				}
			}
    	
			if(touch.ended && press == touch )
			{				  	
				onButtonUp();
				press = null;
				
				return true;
			}	
    	}   
    	
		//The button or touches  may have disappeared				 
		if(!touchExists && press != null)
		{
			onButtonUp();
			press = null;
			
			return true;
		}		
		else
		{
			if ( pressTimer > 0 && press != null )
				return true;			
		}
		
				
		return false;
    }
    
	  /**
	   * Gives every texture slot an empty TextureInfo so render can call isValid on it, and sets
	   * the defaults: size 100x100, white up and down colours, text size 30x40, and enabled.
	   */
	  public void subInit(final GameInstance _gameInstance)
	  {
			gameInstance = _gameInstance;
			position = new Vector2f();
			size= new Vector2f(100,100);
			texInfo = new TextureInfo();
			texDownInfo = new TextureInfo();
			
			texBGInfo = new TextureInfo();
			texFGInfo = new TextureInfo();			
			
			colorUp = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
			colorDown = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);		
			
			textSize = new Vector2f(30,40);		
			
			enabled = true;
	  }
}
