/*
 * Runs the player-profile screen: it draws a scrollable table of saved player names, four buttons
 * (OK, New, Rename, Delete) and the current name, and it keeps FarmkilleData's current player name
 * in step with what the user picks or types. Text entry uses an Android EditText that is shown and
 * hidden on the UI thread. While the field is visible, animate copies its cleaned text into the
 * player name each frame, and nameTextReturn later commits or rejects it. begin must run before
 * animate, render or handleTouches, since it builds the buttons, the name list and the text field.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FarmkillePlayerChoose implements MainLoopComponentProtocol 
	{
	/**
	 * Set only by the OK button; isDone reports it to the main loop.
	 */
	boolean done;
	/**
	 * Scroll distance in world units, kept between 0 and (names.size() - 1) * nameSpacing by
	 * handleTouches.
	 */
	float tableOffset;
	static float tableHeight = 340.0f;
	static float tableWidth = 290.0f;
	static float tableY = -85.0f;
	static float tableX = 125.0f;
	static float nameSpacing = 50.0f;
	List<String> names;
	List<GLButton> buttons;	
	GLButton buttonOK;
	GLButton buttonRename;
	GLButton buttonNew;
	GLButton buttonDelete;
	TextureInfo titleTex;	
	TextureInfo bgTex;
	FontInfo font;
	GameInstance game;
	Vector2f tempV;
	Vector2f tempV2;
	Vector4f tempColor;
	/**
	 * Index in names of the entry being renamed, or -1 when a brand-new name is being typed.
	 */
	int textReplaceIndex;
	/**
	 * Counts down after a commit so animate does not copy the field's old text back while the UI
	 * thread is still hiding it.
	 */
	float nameSkipTimer;
	EditText nameTextField;
	/**
	 * Text handed to the UI-thread runnable in showTextAndKeyboard, which reads it later.
	 */
	String pendingText;
	public FarmkillePlayerChooseDelegate delegate;
	
	
	public void animate(float secondsElapsed)
		{
		for(GLButton b: buttons)
			b.animate(secondsElapsed);
		// During the countdown the field's text is ignored; afterwards a visible field is mirrored
		// into the player name every frame.
		if(nameSkipTimer > 0.0f)
			nameSkipTimer -= secondsElapsed;
		else if(nameTextField.getVisibility() == View.VISIBLE)
			{
			String currentText = replaceBadChars(nameTextField.getText().toString());
			if(!currentText.equals(FarmkilleData.Singleton().playerName()))
				FarmkilleData.Singleton().setPlayerName(currentText);
			}
		}
	
	public void render()
		{
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glScalef(game.camera.viewSize.x,game.camera.viewSize.y,1);
		titleTex.drawToSquare();		
		// Row text size: the height is the width divided by the font's character ratio.
		tempV2.setValueFromX(20.0f,20.0f/font.characterRatio());
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(tableX,tableY,0);
		GLSingleton.gl.glScalef(tableWidth,tableHeight, 1);
		tempColor.setValueFromX(0.0f,0.0f,0.0f,1.0f);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, tempColor);
		
		
		int startIndex, endIndex;
		// Only rows that fall inside the table are drawn. With tableOffset 75: start =
		// floor(75/50) = 1 and end = ceil(415/50) - 1 = 8.
		startIndex = (int)FloatMath.floor(tableOffset / nameSpacing);
		endIndex = (int)FloatMath.ceil((tableOffset + tableHeight) / nameSpacing) - 1;
		
		int c = startIndex;
		// Centre of row c; for c = 0 and no scroll it is -85 + 170 - 25 = 60, half a row below the
		// table's top edge.
		float posY = tableY + 0.5f * tableHeight - ((0.5f * nameSpacing + c * nameSpacing) - tableOffset);
		font.mode = SubFont.FONTMODE_CENTER;
		font.color().setValueFromX(1,1,1,1);
		// Also stops at the list end, so a short list leaves the rest of the table empty.
		while(c >= 0 && c < names.size() && c <= endIndex)
			{
			tempV.setValueFromX(tableX,posY);			
			posY -= nameSpacing;
			
			String name = names.get(c);
			font.renderStringLocationCharacterSize(name, tempV, tempV2);
			c++;
			}
		
		
		
		// Drawn after the name rows, so this image lies over them.
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(0,-109.0f,0);
		GLSingleton.gl.glScalef(650,550, 1);
		bgTex.drawToSquare();
		
		
		
		font.color().setValueFromX(0,0,0,1);
		for(GLButton b: buttons)
			b.render();
		
		tempV2.setValueFromX(40.0f,40.0f/font.characterRatio());
		tempV.setValueFromX(0.0f,110.0f);
		font.mode = SubFont.FONTMODE_CENTER;
		font.color().setValueFromX(1.0f,1.0f,0.0f,1.0f);
		String currentText = FarmkilleData.Singleton().playerName();
		// An empty name (such as right after New) shows a prompt instead.
		if(currentText.length() == 0)
			currentText = "Type Your Name";
		font.renderStringLocationCharacterSize(currentText, tempV, tempV2);
		}
	
	public void handleTouches(List<TouchInfo> touches) 
		{
		// a touch consumed by a button does not reach the name table
		for(GLButton b: buttons)
			{
			if(b.handleTouches(touches))
				return;
			}
		
		for(TouchInfo ti: touches)
			{
			// Only touches inside the table rectangle are used for picking or scrolling.
			if(ti.worldLocation.x > tableX - 0.5f * tableWidth && ti.worldLocation.x < tableX + 0.5f * tableWidth && ti.worldLocation.y > tableY - 0.5f * tableHeight && ti.worldLocation.y < tableY + 0.5f * tableHeight)
				{
				if(ti.began)
					{
					// row index under the touch, taking the scroll offset into account
					float val = -(ti.worldLocation.y - (tableY + 0.5f * tableHeight) + 0.5f * nameSpacing - tableOffset) / nameSpacing;
					// Rounding picks the nearest row centre; with no scroll, y = 60 gives 0 and y
					// = 10 gives 1.
					int index = (int)FloatMath.round(val);
					if(index >= 0 && index < names.size())
						{
						FarmkilleData.Singleton().setPlayerName(names.get(index));
						FarmkilleData.Singleton().playButtonSound();
						}
					}
				else if(ti.moved)
					{
					float dif = ti.worldLocationLast.y - ti.worldLocation.y;					
					// Moving the finger up makes dif negative and raises the offset. The cap keeps
					// the last row reachable, and with an empty list the outer MAX still gives 0.
					tableOffset = FloatMath.MAX(0.0f,FloatMath.MIN(((names.size() - 1) * nameSpacing), tableOffset - dif));					
					}
				}
			}
		}
	
	/**
	 * Rebuilds the list from the stored players and scrolls back to the top. It puts the current
	 * name first if it is not stored, so after this the list is never empty.
	 */
	public void reloadTable()
		{
		names.clear();
		names.addAll(FarmkilleData.Singleton().storedPlayers());
		tableOffset = 0;
		
		if(!names.contains(FarmkilleData.Singleton().playerName()))
			names.add(0,FarmkilleData.Singleton().playerName());
		}
	
	/**
	 * Called through reflection by the delete dialog with the user's choice. The list still holds
	 * the deleted name here, so the next player is the first entry, or the second when the first
	 * is the current name.
	 */
	public void alertViewclickedButtonAtIndex(Boolean buttonIndex)
        {
		if(buttonIndex)
			{
			FarmkilleData.Singleton().deletePlayer(FarmkilleData.Singleton().playerName());
			int index = 0;
			if(FarmkilleData.Singleton().playerName().equals(names.get(0)))
				index = 1;
			FarmkilleData.Singleton().setPlayerName(names.get(index));
			reloadTable();
			}
        }
	
	/**
	 * Keeps ASCII letters, digits and spaces, drops CR and LF, and turns any other character into
	 * '_', so "Bob!" becomes "Bob_". The length limit counts input characters, so dropped line
	 * breaks make the result shorter than the limit.
	 */
	public String replaceBadChars(String string)
        {
        String newString = "";
        int maxLength = FloatMath.MIN(string.length(),FarmkilleData.MAXPLAYERNAMELENGTH);
        char ch;
        for(int i =0;i < maxLength; i++)
            {         	
        	ch = string.charAt(i);    
        	if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == ' ')
        		;
        	else if(ch == (char)0x0d || ch == (char)0x0a )
        		continue;
        	else
        		ch = '_';
        	newString = newString.concat(String.format("%c",ch));
            }
        return newString;
        }
	
	/**
	 * Commits the text field. It first restores the name that was current before editing, which
	 * undoes the live copies made by animate. It then applies the cleaned text if it is non-empty
	 * and not another player's name. Empty text leaves the restored name in place.
	 */
	public void nameTextReturn() 
		{
		// Stops animate from overwriting the result while the field is still visible.
		nameSkipTimer = 0.5f;
		if(nameTextField.getVisibility() == View.VISIBLE)
			{
			if(textReplaceIndex < 0)
				FarmkilleData.Singleton().setPlayerName(names.get(0));
			else
				FarmkilleData.Singleton().setPlayerName(names.get(textReplaceIndex));
			String currentText = replaceBadChars(nameTextField.getText().toString());
			if(currentText.length() > 0)
				{
				// A name already in the list is rejected, unless it is the unchanged name of the
				// entry being renamed.
				if(names.contains(currentText) && (textReplaceIndex < 0 || !currentText.equals(names.get(textReplaceIndex))))
					{
					try 
						{
						FarmkilleData.ObradorActivity.ShowNotifyDialog("Error","Name Exists");						
						} 
					catch (Exception e) 
						{
						Utilities.LogException(e);
						}
					}
				else 
					{
					FarmkilleData.Singleton().setPlayerName(currentText);
					if(textReplaceIndex < 0)
						{
						// A new player goes to the top, and the scroll resets so it is shown.
						names.add(0,currentText);
						tableOffset = 0;
						}
					else 
						{
						if(currentText.equals(names.get(textReplaceIndex)))
							;//do nothing
						else
							{
							FarmkilleData.Singleton().renamePlayerFromTo(names.get(textReplaceIndex),currentText);
							reloadTable();
							}
						}
					}
				}
			hideTextAndKeyboard();
			}
		}

	public boolean flushTexturesOnEnd()
		{
		return false;
		}
	
	/**
	 * Reached through reflection from every button's press callback. While the text field is up,
	 * any button commits the entry instead of doing its own action.
	 */
	public void buttonPressed(GLButton button)
		{
		FarmkilleData.Singleton().playButtonSound();
		if(nameTextField.getVisibility() == View.VISIBLE)
			{
			nameTextReturn();
			}
		else if(button == buttonOK)
			{
			ObradorHelp.Singleton().clearHelp();
			done = true;
			}
		else if(button == buttonRename)
			{
			// If the current name is not in the list, the edit is treated like a new name.
			textReplaceIndex = -1;
			if(names.contains(FarmkilleData.Singleton().playerName()))
				textReplaceIndex = names.indexOf(FarmkilleData.Singleton().playerName());
			showTextAndKeyboard(FarmkilleData.Singleton().playerName());
			}
		else if(button == buttonNew)
			{
			textReplaceIndex = -1;
			FarmkilleData.Singleton().setPlayerName("");
			showTextAndKeyboard("");
			}
		else if(button == buttonDelete)
			{	
			// At least one player must remain after a delete.
			if(names.size() > 1)
				{
				String deleteText = String.format("Delete %s ?",FarmkilleData.Singleton().playerName());
				String alertText = "You will lose all data along with any farmcash that you have earned or purchased. This cannot be undone";
				Method alertMethod;
				try
					{
					// getMethod finds only public methods, so alertViewclickedButtonAtIndex must
					// stay public and take one Boolean.
					alertMethod = this.getClass().getMethod("alertViewclickedButtonAtIndex",new  Class<?>[]{Boolean.class});
					FarmkilleData.ObradorActivity.ShowEarlyUnlockDialog(deleteText,alertText,this,alertMethod);
					}
				catch (Exception e)
					{
					Utilities.LogException(e);
					}
				}
			else
				FarmkilleData.ObradorActivity.ShowNotifyDialog("Error","Can't delete only player");
			}
		}
	
	/**
	 * Looks up a public method of this class that takes a GLButton, for use as a button callback.
	 * It returns null and logs the error if no such method exists.
	 */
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

	public GLButton subInitButtonWithTextureRow(String textureName,int row)
		{
		GLButton button = new GLButton(game);
		button.textSize.setValueFromX(30.0f,40.0f);
		button.texInfo().setTextureNameLoad(textureName, true);
		// Stacks buttons 55 units apart, left of the table: row 0 at y = 55, row 1 at 0, row 2 at
		// -55, row 3 at -110.
		button.position().setValueFromX(-162.0f,(row - 1) * -55);
		button.size().setValueFromX(176.0f,40.0f);
		
		button.setCallbacksToonDownonUp(this,CreateButtonMethod("buttonPressed"), null);
		
		button.colorDown().setValueFromX(0.8f,0.8f,1.0f,1.0f);
		button.pressTimeOffset = 0.3f;
		buttons.add(button);
		
		return button;
		}
	
	private void showTextAndKeyboard(String textToShow)
		{
		pendingText = textToShow;
		game.view.ParentActivity.runOnUiThread(
				new Runnable()
					{					
					@Override
					public void run() 
						{			
						// The field is added to the activity's layout only the first time it is
						// shown.
						if(nameTextField.getParent() == null)
							{
							RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(320, 60);
							rlp.setMargins(0,0,0,0);
							FarmkilleData.ObradorActivity.addRelativeView(nameTextField,rlp);
							}
						nameTextField.setVisibility(View.VISIBLE);
						
						nameTextField.requestFocus();
						InputMethodManager imm = (InputMethodManager)game.view.ParentActivity.getSystemService(
					      Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(nameTextField, InputMethodManager.SHOW_IMPLICIT);
						// The text is set after focusing, and the cursor is put at its end.
						nameTextField.setText(pendingText);
						nameTextField.setSelection(pendingText.length());
						}
					});
		}
	
	private void hideTextAndKeyboard()
		{
		
		game.view.ParentActivity.runOnUiThread(
				new Runnable()
					{					
					@Override
					public void run() 
						{						
						nameTextField.clearFocus();
						InputMethodManager imm = (InputMethodManager)game.view.ParentActivity.getSystemService(
					      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(nameTextField.getWindowToken(), 0);
						// GONE also ends the per-frame mirroring in animate and the commit path in
						// buttonPressed.
						nameTextField.setVisibility(View.GONE);
						}
					});
		}
	
	public void begin()
		{
		// The field is created once and kept across begin/end. It must exist before the end() call
		// below, which hides it.
		if(nameTextField == null)
			{
			nameTextField = new EditText(game.view.ParentActivity);
			nameTextField.setSingleLine(true);
			nameTextField.setVisibility(View.GONE);
			}
		
		end();
		done = false;
		font = new FontInfo("test");
		
		buttons = new ArrayList<GLButton>(4);
		
		titleTex = new TextureInfo("Menu\\title\\TitleScreenBG.jpg",true);
		bgTex = new TextureInfo("Menu\\title\\UserProfiles.png",true);
		
		buttonOK = subInitButtonWithTextureRow("Menu\\title\\titleSS.png",0);
		buttonOK.texInfo().setUVFromULBR(0.0f,0.3438f,0.0781f,0.6875f);
		buttonNew = subInitButtonWithTextureRow("Menu\\title\\titleSS.png",1);
		buttonNew.texInfo().setUVFromULBR(0.0781f,0,0.1563f,0.3438f);
		
		buttonRename = subInitButtonWithTextureRow("Menu\\title\\titleSS.png",2);
		buttonRename.texInfo().setUVFromULBR(0.0781f,0.3438f,0.1563f,0.6875f);
		
		buttonDelete = subInitButtonWithTextureRow("Menu\\title\\titleSS.png",3);
		buttonDelete.texInfo().setUVFromULBR(0,0,0.0781f,0.3438f);
		
		
		names = new ArrayList<String>();
		reloadTable();
		if(FarmkilleData.Singleton().noSavedPlayers)
			{
			FarmkilleData.Singleton().setPlayerName("");
			FarmkilleData.Singleton().noSavedPlayers = false;
			
			// With no saved players the user is sent straight to name entry. Index 0 makes the
			// commit take the rename path for the first list entry.
			textReplaceIndex = 0;
			showTextAndKeyboard("");
			}
		}
	
	/**
	 * Drops the screen's resources. The text field, the delegate and the temp vectors are kept for
	 * the next begin.
	 */
	public void releaseAll()
		{
		titleTex = null;
		buttonOK = null;
		buttonRename = null;
		buttonNew = null;
		buttonDelete = null;
		buttons = null;
		font = null;
		names = null;
		bgTex = null;
		}
	
	public void end()
		{
		releaseAll();
		hideTextAndKeyboard();
		}
	
	public boolean isDone()
		{
		return done;
		}
	
	public FarmkillePlayerChoose(GameInstance iGame)
		{
		pendingText = "";
		game = iGame;
	    // Scratch values reused by render on every frame.
	    tempV = new Vector2f();
	    tempV2 = new Vector2f();
	    tempColor = new Vector4f();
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
