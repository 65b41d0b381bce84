/*
 * Shows a modal purchase dialog over the game screen and routes its input. showPopUp marks it
 * visible and resets the buttons. render draws a dimmed full-screen layer, the panel, the item
 * picture, the price, the player's money and the description, all taken from the delegate. Touches
 * reach the Done and Confirm buttons, whose reflected callback lands in buttonPressed; Confirm
 * asks the delegate to buy, and either button hides the dialog. The public delegate field must be
 * assigned before render or any press.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.NumberSprite;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PurchasePopUp
{
	public boolean showing() { return showing; }
	public void showPopUp()
	{
		showing = true;
		
		// Runs after showing is set, because refresh only resets the buttons while the popup is
		// showing.
		refresh();
	}
	
	public void animate(float secondsElapsed)
	{
		for ( GLButton button : allButtons )
			button.animate(secondsElapsed);
	}
	
	
	
	public void render()
	{
		
		GLSingleton.gl.glPushMatrix();
		GLSingleton.gl.glLoadIdentity();
		// The unit square scaled to 1024 by 768, drawn black at half alpha, dims the whole screen
		// behind the panel.
		GLSingleton.gl.glScalef( 1024 , 768 , 1);
		bgColor.setValueFromX(0,0,0,.5f);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0,bgColor);
		GLSingleton.gl.glLoadIdentity();
		
		GLSingleton.gl.glTranslatef(-90,-10, 0);
		GLSingleton.gl.glScalef( 640 , 480 , 1);
		bgTex.drawToSquare();
		
		delegate.renderGeezer();
		
		// the done button is drawn last so it stays on top
		for ( GLButton button : allButtons )
		{
			if ( button != buttonDone )
				button.render();
		}
		buttonDone.render();
		
		GLSingleton.gl.glLoadIdentity();
		
		GLSingleton.gl.glTranslatef(-90,-30, 0);
		GLSingleton.gl.glScalef( 190 , 190 , 1);
		TextureInfo tex = delegate.popup_getItemTexture();
		tex.drawToSquare();
		
		
		tempV2.setValueFromX(30,40);
		
		numberSprite.mode = NumberSprite.NUMBERSPRITE_LTR;
		
		// The price is placed from the Confirm button's box: with position (-90,-188) and size
		// (284,95) this gives x = 10 - 90 - 142 = -222 and y = -10 - 188 + 47.5 - 20 = -170.5,
		// where the last term is half the 40-high digit size.
		tempV.x = 10 + buttonConfirm.position().x - (buttonConfirm.size().x * .5f );
		tempV.y = -10 + buttonConfirm.position().y + (buttonConfirm.size().y * .5f ) - (tempV2.y * .5f );
		
		numberSprite.renderNumberLocationCharacterSizeDollarSign(delegate.popup_getPrice(),tempV, tempV2 , true);
		
		delegate.popup_getPlayer().renderMoney();
 		
		
		
		// Description characters are 20 wide, with their height taken from the font's character
		// ratio, and are centred around (-100,145).
		tempV2.setValueFromX(20,20/font.characterRatio());
		
		tempV.setValueFromX(-100,145);
		font.mode = SubFont.FONTMODE_CENTER;
		
		font.renderStringLocationCharacterSize(delegate.popup_getItemDescription(),tempV,tempV2);
		GLSingleton.gl.glPopMatrix();
	}
	public void refresh()
	{
		if ( showing )
		for ( GLButton button : allButtons )
			{
				button.reset();
			}
	}
	public void buttonPressed( GLButton button )
	{
		// The sound plays for every press, before the button is identified.
		FarmkilleData.Singleton().playButtonSound();
		if ( button == buttonDone )
		{
			showing = false;
		}
		else 
		if ( button == buttonConfirm )
		{
			delegate.buyItem();
			// The popup closes whether buyItem returns true or false, because its result is not
			// checked.
			showing = false;
		}
	}
	// looks up a public callback of this class that takes a GLButton
	private Method CreateButtonMethod( String name )
	{
		Method method;
		try
		{
			// getMethod only finds public methods, so buttonPressed must stay public and take a
			// single GLButton; on failure the error is logged and null is returned, which is then
			// handed to the button as its callback.
			method = this.getClass().getMethod(name, new Class [] {GLButton.class } );
		}
		catch ( Exception ex )
		{
			Utilities.LogException(ex);
			method = null;
		}
		return method;
	}
	public GLButton subInitButtonWithTexNameOnDown( String texName , boolean onDown )
	{
		GLButton button = new GLButton(gameInstance);
		// The order of creation in allButtons sets both touch priority and draw order.
		allButtons.add(button);
		
		// onDown decides whether buttonPressed fills the touch-down slot or the touch-up slot;
		// both buttons here pass true.
		if ( !onDown )
			button.setCallbacksToonDownonUp( this, null, CreateButtonMethod("buttonPressed") );
		else
			button.setCallbacksToonDownonUp( this, CreateButtonMethod("buttonPressed"), null );
		
		button.texInfo().setTextureNameLoad(texName,true);
		
		return button;
	}
	
	public void initButtons()
	{
		buttonDone = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png",true);
		// The UV rectangles pick different regions of the same shop sheet that bgTex also samples.
		buttonDone.texInfo().setUVFromULBR(.873f,.3496f,1,.5742f);
		buttonDone.size().setValueFromX(230,128);
		buttonDone.position().setValueFromX(400,320);
		buttonDone.colorDown().setValueFromX(.8f, .8f, 1, 1);
		buttonDone.pressTimeOffset = .3f;
		
		buttonConfirm = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png",true);
		buttonConfirm.texInfo().setUVFromULBR(.9006f,.0150f,.9934f,.2923f);
		buttonConfirm.size().setValueFromX(284,95);
		buttonConfirm.position().setValueFromX(-90,-188);
		buttonConfirm.colorDown().setValueFromX(.8f, .8f, 1, 1);
		buttonConfirm.pressTimeOffset = .3f;
		
	}
	
	public void handleTouches( List<TouchInfo> activeTouches )
	{
		for ( GLButton button : allButtons )
		{
			// The first button that reports the touch as handled ends the loop, so Done, created
			// first, is asked before Confirm.
			if ( button.handleTouches(activeTouches) )
			{
				break;
			}
		}
	}
	
	/**
	 * Scratch vectors that render reuses for text sizes and positions.
	 */
	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	Vector4f bgColor = new Vector4f();
	boolean showing;
	GameInstance gameInstance;
	TextureInfo bgTex;
	
	public PurchasePopUpDelegate
	delegate;
	
	List<GLButton>
	allButtons = new ArrayList<GLButton>();
	
	GLButton
	buttonDone
	,buttonConfirm;
	
	NumberSprite numberSprite;
	FontInfo font;
	public PurchasePopUp( GameInstance gI )
	{
		gameInstance = gI;
		bgTex = new TextureInfo("SHOP\\ShopSS.png",true);
		bgTex.setUVFromULBR(.21484f,.0f, .68395f, .625f);
		
		font = new FontInfo("test");
		numberSprite = new NumberSprite("numbers");
		
		// Runs last because each new button is built with gameInstance, which must already be set.
		initButtons();
	}
}
