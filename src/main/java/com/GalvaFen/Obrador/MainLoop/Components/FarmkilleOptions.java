/*
 * Presents an options overlay: a darkened full-view tint, a background panel, and buttons for
 * done, music mute, a review page and an optional promo code. begin builds each button through
 * subInitButtonWithTexName, which adds it to the buttons list and wires it by reflection to
 * buttonPressed. animate, render and handleTouches then walk that list, and buttonPressed
 * dispatches by reference comparison. end hides the promo view, drops every reference and marks
 * the component done. The static promo flag and delegate are shared by all instances and must be
 * set before begin or before a library press.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FarmkilleOptions implements MainLoopComponentProtocol {
	
	boolean done;
	
	Vector2f tempV;
	Vector2f tempV2;
	
	GameInstance gameInstance;
	
	/**
	 * Read only in begin, so a change takes effect the next time the screen begins.
	 */
	static boolean promoCodeEnabled = false;
	public static void setPromoCodeEnabled(boolean value)
	{
		promoCodeEnabled = value;
	}
	
	GLButton buttonPromoCode;
	
	List<GLButton> buttons;
	
	GLButton buttonMusicToggle;
	
	
	TextureInfo bgTex;
	
	GLButton buttonDone;
	GLButton buttonMusicLibrary;
	
	FontInfo font;
	
	/**
	 * Called when buttonMusicLibrary is pressed, so setGlobalDelegate must be called first.
	 */
	static FarmkilleOptionsDelegate delegate = null;
	public static void setGlobalDelegate(FarmkilleOptionsDelegate value){
		delegate = value;
	}
	
	public FarmkilleOptions(GameInstance gI) {
		gameInstance = gI;
		tempV = new Vector2f();
		tempV2 = new Vector2f();
	}
	
	public void setMusicMute(boolean val){
		if(val){
			SoundObject.setMusicMute(true);
		}else{
			SoundObject.setMusicMute(false);
		}
	}
	public boolean musicMute(){
		return SoundObject.musicMute();
	}
	@Override
	public void animate(float secondsElapsed) {
		for(GLButton b : buttons){
			b.animate(secondsElapsed);
		}
	}

	@Override
	public void render() {
		//Load standard identity matrix
		GLSingleton.gl.glLoadIdentity();
		
		//view size
		float scaleX = gameInstance.camera.viewSize.x;
		float scaleY = gameInstance.camera.viewSize.y;
		
		//Scale up
		GLSingleton.gl.glScalef(scaleX, scaleY, 1.0f);
		
		//tint
		float tintR = 0.0f;
		float tintG = 0.0f;
		float tintB = 0.0f;
		// Black at 0.6 alpha darkens whatever was drawn behind the overlay.
		float tintA = 0.6f;
		
		SpriteRenderer.tempColor.setValueFromX(tintR, tintG, tintB, tintA);
		//add squareMesh
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
		
		GLSingleton.gl.glLoadIdentity();
		float bgScale = 350;
		// A fresh identity followed by a 350x150 scale sizes the background panel independently of
		// the full-view tint.
		GLSingleton.gl.glScalef(bgScale, 150.0f,1.0f);
		
		bgTex.drawToSquare();
		
		// Set each frame from the sound state, so the toggle shows its pressed image whenever
		// music is muted.
		buttonMusicToggle.holdDown = musicMute();
		for(GLButton b : buttons){
			b.render();
		}
	}

	@Override
	public void handleTouches(List<TouchInfo> activeTouches) {
		for(TouchInfo t: activeTouches){
			if(t.began){
				// Every touch that begins counts as a promo tap, even when a button also consumes
				// it.
				FarmkilleData.Singleton().promoTap();
			}
		}
		for(GLButton b : buttons){
			// Stops at the first button that reports handling the touches, so overlapping buttons
			// do not both react.
			if(b.handleTouches(activeTouches))break;
		}
	}

	public void buttonPressed(GLButton b){

		FarmkilleData.Singleton().playButtonSound();
		if(b == buttonDone){
			done = true;
			// end also sets done and nulls the button list, so the screen is inert after this.
			end();
		}else if(b == buttonMusicToggle){
			setMusicMute(!musicMute());
		}else if(b == buttonMusicLibrary){
			delegate.showReviewPage();
		}else if(b ==buttonPromoCode){
			FarmkilleData.Singleton().showPromoVC();
		}
	}

	private Method CreateButtonMethod(String funcName){
		Method ret;
		try{
			// Needs a public method taking one GLButton; on failure the error is logged and null
			// is returned.
			ret = this.getClass().getMethod(funcName,GLButton.class);
		}catch(Exception e){
			Utilities.LogException(e);
			ret = null;
		}
		
		return ret;
	}
	
	public GLButton subInitButtonWithTexName(String texName){
		GLButton buttonTemp;
		buttonTemp = new GLButton(gameInstance);
		buttonTemp.texInfo().setTextureNameLoad(texName, true);
		// Passes this object and the buttonPressed method as one callback and null as the other,
		// so every button routes to buttonPressed.
		buttonTemp.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed"), null);
		buttons.add(buttonTemp);
		return buttonTemp;
	}
	
	@Override
	public void begin() {
		// Releases anything left from a previous run; end sets done to true, hence the reset on
		// the next line.
		end();
		done = false;
		// A new list each begin, sized for at most four buttons: done, toggle, library and promo.
		buttons = new ArrayList<GLButton>(4);
		
		bgTex = new TextureInfo("HUDSS_16.png",true);
		bgTex.setUVFromULBR(0.5176f, 0.0000f, 0.8105f, 0.6836f);
		
		
		
		// No texture and a fully transparent up color make this an invisible 340x50 hit area that
		// only tints when pressed.
		buttonDone = subInitButtonWithTexName(null);
			buttonDone.position().setValueFromX(0, -50);
			buttonDone.size().setValueFromX(340, 50);
			buttonDone.colorUp.setValueFromX(0, 0, 0, 0);
			buttonDone.colorDown().setValueFromX(0, 0, 0.2f, 0.3f);
			buttonDone.pressTimeOffset = 0.3f;
		
		buttonMusicToggle = subInitButtonWithTexName("HUDSS_16.png");
			buttonMusicToggle.texInfo().setUVFromULBR(0.3223f, 0.0000f, 0.5176f, 0.1953f);

			buttonMusicToggle.texDownInfo().setTextureNameLoad("HUDSS_16.png",true);
			// The down image is the sheet cell directly below the up image, V 0.1953 to 0.3906
			// against 0 to 0.1953.
			buttonMusicToggle.texDownInfo().setUVFromULBR(0.3223f, 0.1953f, 0.5176f, 0.3906f);
			
			buttonMusicToggle.position().setValueFromX(-75,20);
			buttonMusicToggle.size().setValueFromX(80,80);
		
		font = new FontInfo("test");
		
		buttonMusicLibrary = subInitButtonWithTexName("FB_like_button.png");
			buttonMusicLibrary.position().setValueFromX(75, 20);
			buttonMusicLibrary.size.setValueFromX(80, 80);
			buttonMusicLibrary.colorDown().setValueFromX(0, 0, 0.2f, 0.3f);
			buttonMusicLibrary.pressTimeOffset = 0.3f;
			
		// When the flag is off, buttonPromoCode stays null and is never added to the list.
		if(promoCodeEnabled){
			buttonPromoCode = subInitButtonWithTexName("Menu\\CalendarSS.png");
				buttonPromoCode.texInfo().setUVFromULBR(0.3906f, 0.7813f, 0.7031f, 0.79000f);
				buttonPromoCode.position().x = -477;
				buttonPromoCode.position().y = 349;
				buttonPromoCode.size().setValueFromX(70, 70);
				buttonPromoCode.colorUp.setValueFromX(0, 0, 0, 0);
				buttonPromoCode.colorDown().setValueFromX(0, 0, 0.2f, 0.3f);
				buttonPromoCode.pressTimeOffset = 0.3f;
		}
	}
	public void releaseAll(){
		buttonDone = null;
		buttonMusicToggle = null;
		bgTex = null;
		buttons =  null;
		buttonMusicLibrary = null;
		font = null;
		buttonPromoCode = null;
	}
	@Override
	public void end() {
		
		// Called even when the promo view was never shown.
		FarmkilleData.Singleton().hidePromoVC();
		
		releaseAll();
		done = true;
	}

	@Override
	public boolean isDone() {
		return done;
	}
	
	@Override
	public boolean flushTexturesOnEnd() {
		return true;
	}
	@Override
	public boolean showiAD() {
		return true;
	}
	@Override
	public boolean showEdibleAD() {
		return false;
	}
	@Override
	public boolean showTJAD() {
		return true;
	}
}
