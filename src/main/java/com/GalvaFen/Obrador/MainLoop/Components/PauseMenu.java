/*
 * Shows a pause or game-over overlay with a title, an optional subtitle and up to four stacked
 * buttons, or hands control to an options screen. The setMenu methods rebuild the button list, and
 * each button is keyed by an option constant that selects its texture region and is also passed
 * back to the caller. Each frame, animate, render and handleTouches run against shared state: a
 * fade-in timer, and an options screen that takes over drawing and input while it reports not
 * done. Presses call a method registered through setFinishedSelectorforObject.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import android.util.Log;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PauseMenu {

	/**
	 * These constants serve both as button types and as keys of choicesTextureMap; EMPTY means no
	 * button in that slot, and the two title values are keys used for the title image.
	 */
	public static final int PAUSEMENUOPTION_EMPTY =0;
	public static final int PAUSEMENUOPTION_RESUME =1;
	public static final int PAUSEMENUOPTION_RESTART =2;
	public static final int PAUSEMENUOPTION_QUIT =3;
	public static final int PAUSEMENUOPTION_CALENDAR =4;
	public static final int PAUSEMENUOPTION_OPTIONS =5;
	public static final int PAUSEMENUTITLE_PAUSED =6;
	public static final int PAUSEMENUTITLE_GAMEOVER =7;
	public static final int PAUSEMENUOPTION_TODAY =8;
	/**
	 * blendInTime holds the fade length; blendsInTimer counts down from it, and fading or touch
	 * blocking lasts only while it is above zero.
	 */
	float blendInTime;
	float blendsInTimer;
	
	public FarmkilleOptions options() {
		return (FarmkilleOptions) options;
	}
	List<GLButton> buttons;
	public String subTitle;
	int title;
	GameInstance gameInstance;
	Object options;
	HashMap<Integer,TextureInfo> choicesTextureMap;
	TextureInfo windowBig;
	FontInfo fontInfo;
	
	public boolean showing;
	

	
	public void animate(float secondsElapsed){
		// The timer may end slightly below zero, which later checks treat the same as zero.
		if (blendsInTimer>0){
			blendsInTimer-=secondsElapsed;
		}
		for (GLButton b : this.buttons){
			b.animate(secondsElapsed);
		}
		if (!(options().isDone())){
			options().animate(secondsElapsed);
		}
	}

	public void render(){
		float alpha = 1;
		if (blendsInTimer>0){
			// With a 0.5 second fade and 0.2 seconds left, alpha = (0.5 - 0.2) / 0.5 = 0.6.
			alpha = (blendInTime-blendsInTimer)/blendInTime;
		}
		GL10 gl = GLSingleton.gl;
		gl.glLoadIdentity();
		// Scaling the unit square to 1024 by 768 makes the dim layer cover the whole screen at up
		// to 60% opacity.
		gl.glScalef(1024,768, 1);
		tempColor.setValueFromX(0,0,0,0.6f*alpha);
		SpriteRenderer.renderSquareMeshWithTexturecolor(-1,tempColor);

		// While the options screen is active, only the dim layer and that screen are drawn.
		if (!(options().isDone())){
			options().render();
		}
		else {
		float yOffset = -35;
		gl.glLoadIdentity();
		gl.glTranslatef(0, yOffset, 0);
		gl.glScalef(590, 698, 1);
		windowBig.drawToSquare();

		// The title must have been set to a key in choicesTextureMap for an image to be found.
		TextureInfo titleT = choicesTextureMap.get(title);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 150, 0);
		gl.glScalef(300,40, 1);
		titleT.drawToSquare();
		
		if (subTitle != null){
			fontInfo.mode = SubFont.FONTMODE_CENTER;
			tempV.x=0;
			tempV.y=90;
			// The character height is derived from the width of 30, so glyphs keep the font's own
			// proportions.
			tempV2.setValueFromX(30, 30/fontInfo.characterRatio());
			fontInfo.color().setValueFromX(1,1,1,alpha);
			fontInfo.renderStringLocationCharacterSize(subTitle, tempV, tempV2);

		}
		for (GLButton b : this.buttons){
			// Only the up colour fades, so a pressed button shows its down colour at full
			// strength.
			b.colorUp.setA(alpha);
			b.render();
		}
		}
		
	}

	/**
	 * These scratch vectors are static, so every instance reuses the same objects during
	 * rendering.
	 */
	static Vector2f tempV = new Vector2f();
	static Vector2f tempV2 = new Vector2f();
	static Vector4f tempColor = new Vector4f();
	public void handleTouches(List<TouchInfo> touches){
		// Touches are ignored until the fade-in finishes.
		if (blendsInTimer>0){
			return;
		}
		if (!(options().isDone())){
			options().handleTouches(touches);
			return;
		}
		for (GLButton b : this.buttons){
			// The loop stops at the first button that reports it handled the touches.
			if (b.handleTouches(touches)){
				return;
			}
		}
	}

	Method finishedSelector;
	Object finishedTarget;
	/**
	 * The selector must accept the int from button.index and must be set before any ordinary
	 * button is pressed.
	 */
	public void setFinishedSelectorforObject(Method selector,Object target){
		this.finishedSelector = selector;
		this.finishedTarget  = target;
	}
	public void buttonPressed(GLButton button){
		FarmkilleData.Singleton().playButtonSound();
		try {
			// button.index holds the option constant, so pressing Restart passes 2 to the target;
			// invocation errors are logged, not rethrown.
			this.finishedSelector.invoke(this.finishedTarget,button.index);
		} catch (InvocationTargetException e) {
			Utilities.LogException(e);
		} catch (IllegalAccessException e) {
			Utilities.LogException(e);
		}
	}
	
	public void optionsButtonPressed(GLButton button){
		FarmkilleData.Singleton().playButtonSound();
		// Starting the options screen routes later frames to it until it reports done.
		this.options().begin();
	}
	public void beginBlendIn(float duration){
		blendInTime = duration;
			blendsInTimer = duration;
	}
	
	/**
	 * Finds a public method with one GLButton parameter on the runtime class; on failure it logs
	 * and returns null.
	 */
	private Method CreateButtonMethod(String name){
 		Method retval = null;
 		try {
			retval = this.getClass().getMethod(name,GLButton.class);
		} catch (Exception e) {
			Utilities.LogException(e);
		} 
		return retval;
		
 	}
	
	public void subSetButtonIndexisOptions(int type,int index, boolean isOptions){
		GLButton temp = new GLButton(gameInstance);
		this.buttons.add(temp);
		// Slots stack downward 75 units apart: slot 0 sits at y -15, slot 1 at -90, slot 2 at
		// -165.
		temp.position().setValueFromX(0,-15-75*index);
		temp.size().setValueFromX(300,40);
		if (isOptions){
		temp.setCallbacksToonDownonUp(this, CreateButtonMethod("optionsButtonPressed"), null);
		}
		else {
			temp.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed"), null);
		}
		// type must be a key in choicesTextureMap for a texture to be found.
		TextureInfo tex = this.choicesTextureMap.get(type);
		temp.texInfo().setTextureNameLoad(tex.name(),true);
		temp.texInfo().copyUVs(tex.uvCoordinates());
		temp.index = type;
		temp.colorDown().setValueFromX(0.8f, 0.8f, 1, 1);
		temp.pressTimeOffset = 0.3f;
	}
	/**
	 * Clears the subtitle, closes the options screen and replaces all buttons. An EMPTY argument
	 * leaves its slot blank instead of closing the gap, and the options button takes the slot
	 * after the last filled one, so Resume with two EMPTY arguments puts Options in slot 1.
	 */
	public void setMenuWithTitleButton1Button2Button3useOptions(int newTitle,int button1,int button2, int button3,boolean options){
		subTitle = null;
		this.options().end();
		this.title = newTitle;
		this.buttons.clear();
		// slot right after the last used button
		int index = 0;
		if (button1 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button1,0,false);
			index = 1;
		}
		if (button2 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button2,1,false);
			index = 2;
		}
		if (button3 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button3,2,false);
			index = 3;
		}
		if (options){
			this.subSetButtonIndexisOptions(PAUSEMENUOPTION_OPTIONS,index,true);
		}
	}
	/**
	 * Same rebuild as above, but with four slots and no options button; the slot count is only
	 * logged.
	 */
	public void setMenuWithTitleButton1Button2Button3Button4(int newTitle,int button1,int button2, int button3,int button4){
		subTitle = null;
		this.options().end();
		this.title = newTitle;
		this.buttons.clear();
		int index = 0;
		
		if (button1 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button1,0,false);
			index = 1;
		}
		if (button2 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button2,1,false);
			index = 2;
		}
		if (button3 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button3,2,false);
			index = 3;
		}
		if (button4 != PAUSEMENUOPTION_EMPTY){
			subSetButtonIndexisOptions(button4,3,false);
			index = 4;
		}
		
		Log.d("tag",String.format("unused %d",index));
		
	}
	/**
	 * Every button and title texture is a UV rectangle cut from one shared atlas, registered under
	 * its constant.
	 */
	public PauseMenu(GameInstance gI) {
		this.gameInstance = gI;
		this.buttons = new ArrayList<GLButton>();
		this.windowBig = new TextureInfo("Menu\\PauseMenuBG.png",true);
		this.fontInfo = new FontInfo("test");
		this.options = new FarmkilleOptions(gameInstance);
		this.choicesTextureMap = new HashMap<Integer,TextureInfo>();
		TextureInfo temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0,0,0.1563f,0.5f);
		choicesTextureMap.put(PAUSEMENUOPTION_CALENDAR, temp);
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0.1563f,0,0.3086f,0.5f);
		choicesTextureMap.put(PAUSEMENUOPTION_OPTIONS, temp);
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0.3086f,0,0.4844f,0.5f);
		choicesTextureMap.put(PAUSEMENUOPTION_QUIT, temp);
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0.1523f,0.5f,0.3047f,1);
		choicesTextureMap.put(PAUSEMENUOPTION_RESTART, temp);
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0,0.5f,0.1523f,1);
		choicesTextureMap.put(PAUSEMENUOPTION_RESUME, temp);
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0.3047f,0.53f,0.4648f,0.9753f);
		choicesTextureMap.put(PAUSEMENUOPTION_TODAY, temp);
		
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0.6406f,0.0000f,0.7930f,0.5566f);
		choicesTextureMap.put(PAUSEMENUTITLE_PAUSED, temp);
		temp = new TextureInfo("Menu\\PauseMenu.png",true);
		temp.setUVFromULBR(0.4844f,0.0000f,0.6406f,0.5566f);
		choicesTextureMap.put(PAUSEMENUTITLE_GAMEOVER, temp);
	}

}
