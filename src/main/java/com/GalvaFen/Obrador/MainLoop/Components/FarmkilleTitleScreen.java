/*
 * Runs the title menu: it draws the background, a menu panel, a column of buttons and the current
 * player name, and it turns button presses into a result code that the main loop reads through
 * isDone. An options overlay, created once in the constructor, takes over animation and touch
 * input and draws on top whenever it is not done. begin must run before animate, render or
 * handleTouches, because it creates the buttons and the font. result starts at TITLERESULT_NONE in
 * begin and stays there until Continue, Switch Player or More Games is pressed.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FarmkilleTitleScreen implements MainLoopComponentProtocol 
	{
	/**
	 * Result codes: NONE keeps the screen running, and any other value makes isDone true.
	 */
	public static final int TITLERESULT_NONE = 0;
	public static final int TITLERESULT_BEGIN = 1;
	public static final int TITLERESULT_SWITCHPLAYER = 2;
	public static final int TITLERESULT_MOREGAMES = 3;
	int result;
	/**
	 * Set by the first checkForTime call; later calls, including ones from a new begin, return at
	 * once.
	 */
	boolean doubleChecked;
	GLButton buttonContinue;
	GLButton buttonRestart;
	GLButton buttonDailyDeal;
	GLButton buttonMoreGames;
	GLButton buttonOptions;
	GLButton buttonSwitchPlayer;
	GLButton buttonLike;
	GLButton buttonICloud;
	List<GLButton> buttons;
	FarmkilleOptions options;
	FontInfo font;
	Vector2f tempV;
	Vector2f tempV2;
	TextureInfo titleTex;
	TextureInfo bgTex;
	GameInstance game;
    public ObradorSocialDelegate delegate;



	public int result()
		{
		return result;
		}
	
	public void animate(float secondsElapsed)
		{
		for(GLButton b: buttons)
			b.animate(secondsElapsed);
		if(options.isDone() == false)
			options.animate(secondsElapsed);
		}
	
	public void render()
		{
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glScalef(game.camera.viewSize.x,game.camera.viewSize.y,1);
		
		titleTex.drawToSquare();		
		
		GLSingleton.gl.glLoadIdentity();
		float width = 610.0f;
		float height = width;
		// Moves the square panel up by half its height from -384, so its bottom edge sits at y =
		// -384 and its centre at 305 - 384 = -79.
		GLSingleton.gl.glTranslatef(0,0.5f * height - 384,0);
		GLSingleton.gl.glScalef(width,height, 1);
		bgTex.drawToSquare();
		
		
		
		for(GLButton b: buttons)
			b.render();		
		tempV2.setValueFromX(40.0f,40.0f/font.characterRatio());
		tempV.setValueFromX(0.0f,120.0f);
		font.mode = SubFont.FONTMODE_CENTER;
		font.color().setValueFromX(1.0f,1.0f,0.0f,1.0f);
		font.renderStringLocationCharacterSize(FarmkilleData.Singleton().playerName(), tempV, tempV2);
		
		if(options.isDone() == false)
			options.render();
		}
	
	public boolean flushTexturesOnEnd()
		{
		return false;
		}
	
	public void handleTouches(List<TouchInfo> touches) 
		{		
		// While options is open it gets all touches, so the menu buttons beneath cannot be
		// pressed.
		if(options.isDone() == true)
			{
			for(GLButton b: buttons)
				{
				// The first button that takes the touches stops the loop.
				if(b.handleTouches(touches))
					break;
				}
			}
		else 
			options.handleTouches(touches);
	
		}
	
	public void buttonPressed(GLButton button)
		{		
		FarmkilleData.Singleton().playButtonSound();
		if(button == buttonContinue)
			{
			// The chosen player's saved data is loaded before the result tells the main loop to
			// start.
			FarmkilleData.Singleton().readPlayerFromFile();
			result = TITLERESULT_BEGIN;
			}
		else if(button == buttonRestart)
			{
			}
		else if(button == buttonLike)
			{
			// delegate is a public field assigned from outside; it must be set before this button
			// can be pressed.
			delegate.showReviewPage();
			}
		else if(button == buttonSwitchPlayer)
			{
			result = TITLERESULT_SWITCHPLAYER;
			}
		else if(button == buttonOptions)		
			options.begin();
		else if(button == buttonICloud)
			{
			}
		else if(button == buttonDailyDeal)
			{
			FarmkilleData.Singleton().beginShowTapJoyFeaturedApp();
			FlurryAnalytics.logEvent("TapJoy Featured App Press");
			}
		else if(button == buttonMoreGames)
			{
			FlurryAnalytics.logEvent("Edible Games Press");			
			result = TITLERESULT_MOREGAMES;
			}		
		}
	
	private Method CreateButtonMethod(String methodName)
		{
		Method retval;
		try
			{
			retval = this.getClass().getMethod(methodName,new  Class<?>[]{GLButton.class});
			}
		catch (Exception e)
			{
			Utilities.LogException(e);
			retval = null;
			}
		return retval;
		}
	
	/**
	 * Adds a 460 x 88 button, centred horizontally, that calls buttonPressed on release.
	 */
	public GLButton subInitButtonWithTexNameRow( String textureName, int row)
		{
		GLButton button = new GLButton(game);
		button.texInfo().setTextureNameLoad(textureName,true);
		// Rows are 88 apart, matching the button height: row 0 at y = 32, row 1 at -56, down to
		// row 4 at -320.
		button.position().setValueFromX(0,32 - row * 88);
		
		button.size().setValueFromX(460.0f,88.0f);
		button.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed"), null);
		button.colorDown().setValueFromX(0.8f,0.8f,1.0f,1.0f);
		button.pressTimeOffset = 0.3f;
		buttons.add(button);
		return button;
		}
	
	public void checkForTime()
		{
		if(doubleChecked)
			return;
		doubleChecked = true;
		}
	
	public void begin()
		{
		// Drops any earlier resources and closes the options overlay before rebuilding.
		end();
		result = TITLERESULT_NONE;
		
		buttons = new ArrayList<GLButton>(4);
		
		titleTex = new TextureInfo("Menu\\title\\TitleScreenBG.jpg",true);
		bgTex = new TextureInfo("Menu\\title\\MainMenu.png",true);
		
		
		buttonContinue = subInitButtonWithTexNameRow("Menu\\title\\titleSS.png",0);
		buttonContinue.texInfo().setUVFromULBR(0.3008f,0,0.4727f,0.8984f);
		
		buttonSwitchPlayer = subInitButtonWithTexNameRow("Menu\\title\\titleSS.png",1);
		buttonSwitchPlayer.texInfo().setUVFromULBR(0.6445f,0,0.8164f,0.8984f);
		
		buttonOptions = subInitButtonWithTexNameRow("Menu\\title\\titleSS.png",2);
		buttonOptions.texInfo().setUVFromULBR(0.4727f,0,0.6445f,0.8984f);
		
		
		buttonMoreGames = subInitButtonWithTexNameRow("Menu\\title\\titleSS2.png",3);
		buttonMoreGames.texInfo().setUVFromULBR(0.0f,0.0f,0.3438f,0.8984f);
		
		buttonDailyDeal = subInitButtonWithTexNameRow("Menu\\title\\titleSS2.png",4);
		buttonDailyDeal.texInfo().setUVFromULBR(0.3438f,0.0f,0.6875f,0.8984f);
		
		
		
		buttonLike = subInitButtonWithTexNameRow("FB_like_button.png",4);
		// The like button shares row 4's height but is resized and moved to x = 387, right of the
		// 460-wide column.
		buttonLike.size.setValueFromX(100.0f,100.0f);
		buttonLike.position().x = 387;
		
		font = new FontInfo("test");
		
		checkForTime();
		}
	
	public void releaseAll()
		{
		titleTex = null;
		buttonContinue = null;
		buttonOptions = null;
		buttonRestart = null;
		buttonSwitchPlayer = null;
		
		buttons = null;
		font = null;
		bgTex = null;
		buttonICloud = null;
		buttonMoreGames = null;
		buttonDailyDeal = null;
		buttonLike = null;
		}
	
	public void end()
		{
		releaseAll();
		// options exists from the constructor on, so end is callable before the first begin.
		options.end();
		}
	
	public boolean isDone()
		{
		return result != TITLERESULT_NONE;
		}
	
	public FarmkilleTitleScreen(GameInstance iGame)
		{
		game = iGame;		
		tempV =  new Vector2f();
		tempV2 =  new Vector2f();
		// Created once, so the options component lasts across begin/end cycles of this screen.
		options = new FarmkilleOptions(game);
		}

	public boolean showiAD()
		{
		return true;
		}

	public boolean showEdibleAD() 
		{
		return false;
		}


	public boolean showTJAD() 
		{
		return false;
		}
	}
