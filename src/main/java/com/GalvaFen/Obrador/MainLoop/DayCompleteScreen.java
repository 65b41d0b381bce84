/*
 * Shows the end-of-day statistics screen. begin loads textures, font and sounds and starts a
 * fade-in, after which animate reveals one row every 0.3 s with a sound. Once all stat rows and
 * the continue prompt are showing, each touch steps through the unlock textures queued by
 * setLevelUpgradeFromTo, drawn as a bobbing, rocking badge. The screen is marked done when no
 * unlocks remain. render recomputes the values from the global stats every frame and sets
 * statCount, and end drops the loaded resources and clears pending unlocks.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.ArrayList;
import java.util.List;

public class DayCompleteScreen implements MainLoopComponentProtocol
{
	public static final float FADEINTIME = 3.0f;
	public static final float INTERSTATTIME = 0.3f;
	
	public static final float UNLOCKTIME = 2.0f;
	public static final float UNLOCKYPERIOD = 0.5f;
	public static final float UNLOCKROTPERIOD = 0.7f;
	
	/**
	 * Scratch values shared by all instances and overwritten on each render call.
	 */
	static Vector4f tempColor = new Vector4f();
	static Vector2f tempV = new Vector2f();
	static Vector2f tempV2 = new Vector2f();
	
	GameInstance gameInstance;
	
	boolean done;
	
	/**
	 * Queue of unlock textures; its head is the one drawn while unlockShowing is true.
	 */
	List<TextureInfo> unlockedItems;
	boolean unlockShowing;
	float unlockTimer;
	
	float fadeInTimer;
	float interStatTimer;
	int currentStatIndex;
	int statCount;
	
	TextureInfo bgTexture;
	TextureInfo continueTex;
	TextureInfo newItemTex;
	
	SoundObject statShowSound;
	
	FontInfo font;
	
	/**
	 * The first call only sets unlockShowing and shows the head; later calls drop the current head
	 * first. Returns false once the queue is empty, which handleTouches takes as the signal to
	 * finish.
	 */
	public boolean nextUnlockItem( )
	{
		if( unlockShowing )
		{
			unlockedItems.remove( 0 );
		}
		unlockShowing = true;
		
		if( unlockedItems.size() > 0 )
		{
			FarmkilleData.Singleton().playUnlockSound();
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	public void animate( float secondsElapsed )
	{
		if( fadeInTimer > 0 )
		{
			fadeInTimer = FloatMath.MAX( 0, fadeInTimer - secondsElapsed );
		}
		else
		{
			// currentStatIndex climbs to statCount+1. With statCount 5, rows 0 to 4 are stats and
			// row 5 is the continue prompt. The first row appears as soon as the fade ends,
			// because interStatTimer starts at 0.
			if( currentStatIndex <= statCount )
			{
				interStatTimer -= secondsElapsed;
				
				if( interStatTimer <= 0 )
				{
					++currentStatIndex;
					
					statShowSound.play( false );
					
					interStatTimer = INTERSTATTIME;
				}
			}
		}
		
		unlockTimer += secondsElapsed;
		// Wraps unlockTimer so it stays bounded during long display times.
		if( unlockTimer > 100000000 )
		{
			unlockTimer = 0;
		}
	}
	
	public void subRenderStatWithTitleValueRow( String title, String value, int row )
	{
		// A row is drawn only after animate has revealed it, so row n appears once
		// currentStatIndex exceeds n.
		if( row < currentStatIndex )
		{
			font.color().setValueFromX( 1.0f, 1.0f, 1.0f, 1.0f );
			
			final int xOffTitle = -230;
			final int xOffValue = 230;
			final int yOff = 60;
			final int lineHeight = 75;
			
			// Title in mode 0, value in mode 1
			font.mode = SubFont.FONTMODE_LTR;
			tempV2.setValueFromX( 30, 30 / font.characterRatio() );
			// Row 0 sits at y 60 and each later row 75 lower, so row 4 is at -240. Titles start at
			// x -230, and values are drawn in right-to-left mode at x 230.
			tempV.setValueFromX( xOffTitle, yOff - (row * lineHeight) );
			font.renderStringLocationCharacterSize( title, tempV, tempV2 );
			
			tempV2.setValueFromX( 40, 40 / font.characterRatio() );
			font.mode = SubFont.FONTMODE_RTL;
			tempV.x = xOffValue;
			font.renderStringLocationCharacterSize( value, tempV, tempV2 );
		}
	}
	
	public void renderUnlockItem( )
	{
		// The badge bobs ±10 units over a 0.5 s period and rotates ±3 degrees over a 0.7 s period,
		// both driven by unlockTimer.
		float yOff = 10 * FloatMath.sinf( FloatMath.M_PI * 2 * unlockTimer / UNLOCKYPERIOD );
		float rot = 3 * FloatMath.sinf( FloatMath.M_PI * 2 * unlockTimer / UNLOCKROTPERIOD );
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef( 0, yOff, 0 );
		GLSingleton.gl.glScalef( 349, 316, 1 );
		GLSingleton.gl.glRotatef( rot, 0, 0, 1 );
		
		newItemTex.drawToSquare();
		
		TextureInfo tex = unlockedItems.get( 0 );
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef( 0, yOff, 0 );
		GLSingleton.gl.glRotatef( rot, 0, 0, 1 );
		GLSingleton.gl.glScalef( 160, 160, 1 );
		
		tex.drawToSquare();
	}
	
	public void render( )
	{
		// Alpha runs from 0 at the start of the fade to 1 when the timer reaches 0; with 1.5 s
		// left it is 0.5.
		float alpha = (DayCompleteScreen.FADEINTIME - fadeInTimer) / DayCompleteScreen.FADEINTIME;
		
		font.color().setValueFromX( 0, 0, 0, 1 );
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glScalef( 2048/2.0f, 1536/2.0f, 1 );
		
		// Full-screen backdrop that darkens to 60% black once the fade completes.
		tempColor.setValueFromX( 0, 0, 0, 0.6f*alpha );
		
		SpriteRenderer.renderSquareMeshWithTexturecolor( 0, tempColor );
		
		if( !done )
		{
			if( unlockShowing )
			{
				renderUnlockItem();
			}
			else
			{
		
				GLSingleton.gl.glLoadIdentity();
				
				float yPos = -35;
				
				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glTranslatef( 0, yPos, 0 );
				
					GLSingleton.gl.glScalef( 590, 698, 1 );
					
				tempColor.setValueFromX( 1, 1, 1, alpha );
					bgTexture.drawToSquareWithColor( tempColor );
				
				font.color().setA( alpha );
			
				String title;
				String value;
				
				int row = -1;
				
				title = "Time";
				
				// Play time is split into whole minutes and seconds, each padded to two digits.
				// For example, 125.7 s gives min 2 and secs 5, shown as "0:02:05".
				int secs = ((int) FarmkilleStats.Singleton().stats_playTime) % 60;
				int min = (int) FloatMath.floor( FarmkilleStats.Singleton().stats_playTime / 60.0f );
				
				String minString;
				if( min > 9 )
				{
					minString = String.format( "%d", min );
				}
				else
				{
					minString = String.format( "0%d", min );
				}
				
				String secsString;
				if( secs > 9 )
				{
					secsString = String.format( "%d", secs );
				}
				else
				{
					secsString = String.format( "0%d", secs );
				}
				
				value = String.format( "0:%s:%s", minString, secsString );
				
				++row;
				subRenderStatWithTitleValueRow( title, value, row );
				
				title = "Money Earned";
				value = String.format( "$ %d", FarmkilleStats.Singleton().stats_moneyEarned + FarmkilleStats.Singleton().stats_bonusMoney );
				
				++row;
				subRenderStatWithTitleValueRow( title, value, row );
				
				title = "Zombies Killed";
				value = String.format( "%d", FarmkilleStats.Singleton().stats_zombiesKilled );
				
				++row;
				subRenderStatWithTitleValueRow( title, value, row );
				
				title = "Surivors Killed";
				value = String.format( "%d", FarmkilleStats.Singleton().stats_survivorsKilled );
				
				++row;
				subRenderStatWithTitleValueRow( title, value, row );
				
				title = "Hit Rate";
				if( FarmkilleStats.Singleton().stats_firedShots > 0 )
				{
					// Hit rate is 100 minus the missed percentage, truncated. With 4 shots fired
					// and 1 missed it shows "% 75".
					float temp = (float) FarmkilleStats.Singleton().stats_missedShots / (float) FarmkilleStats.Singleton().stats_firedShots;
					
					int rate = (int) ( 100 - ( 100 * temp ) );
					
					value = String.format( "%c %d", '%', rate );
				}
				else
				{
					// When no shots were fired, a fixed text is shown instead of dividing by zero.
					value = String.format( ":P" );
				}
				
				++row;
				subRenderStatWithTitleValueRow( title, value, row );
				
				// The extra index 5 is the continue prompt's slot. statCount is taken from it, so
				// animate and handleTouches follow however many rows are rendered here.
				++row;
				
				statCount = row;
				
				if( fadeInTimer <= 0 )
				{
					if( row < currentStatIndex )
					{
						tempV.setValueFromX( 0, -315 );
						
						GLSingleton.gl.glLoadIdentity();
						GLSingleton.gl.glTranslatef( tempV.x - 3, tempV.y-5, 0 );
						GLSingleton.gl.glScalef( 355, 57, 1 );
						
						continueTex.drawToSquare();
					}
				}
			}
		}
	}

	public boolean showing( )
	{
		return !done;
	}
	
	/**
	 * Touches are ignored during the fade-in and until the continue prompt has appeared. The first
	 * touch that began then either advances the unlock queue or finishes the screen.
	 */
	public void handleTouches( java.util.List<TouchInfo> activeTouches )
	{
		if( fadeInTimer > 0 )
		{
			return;
		}
		
		if( currentStatIndex > statCount )
		{
			for( TouchInfo info : activeTouches )
			{
				if( info.began )
				{
					FarmkilleData.Singleton().playButtonSound();
					
					// If there are any "unlocked items" to display, do so.
					if( !nextUnlockItem() )
						done = true;
					
					return;
				}
			}
		}
	}
	
	public void begin( )
	{
		end();
		
		done = false;
		
		fadeInTimer = FADEINTIME;
		
		currentStatIndex = 0;
		interStatTimer = 0;
		
		// Preset to the five stats render will count, so animate can reveal rows before the first
		// render sets it.
		statCount = 5;
		
		bgTexture = new TextureInfo( "Menu\\Daily Stats.png", true );
		
		font = new FontInfo( "test" );
		
		continueTex = new TextureInfo( "Menu\\CalendarSS.png", true );
		continueTex.setUVFromULBR( 0.7041f, 0, 1, 0.8252f );
		
		newItemTex = new TextureInfo( "PM_scarecrows.png", true );
		newItemTex.setUVFromULBR( 0.3828f, 0.3184f, 1, 1 );
		
		unlockShowing = false;
		
		FarmkilleData.Singleton().levelSound_NightComplete().play( false );
		
		statShowSound = new SoundObject( "gun.caf", false );
	}
	
	/**
	 * Collects unlock textures for each day after last up to current; for example, last 3 and
	 * current 5 asks for days 4 and 5. Hardcore players get none. The badge animation starts at 2
	 * s.
	 */
	public void setLevelUpgradeFromTo( int last, int current )
	{
		unlockTimer = UNLOCKTIME;
		
		if( FarmkilleData.Singleton().player.hardcore() )
		{
			return;
		}
		
		for( int day = last+1; day <= current; ++day )
		{
			
			FarmkilleData.Singleton().dayMenu.getUnlockedItemsForDayResults( day, unlockedItems );
		}
	}
	
	public void end( )
	{
		bgTexture = null;
		font = null;
		newItemTex = null;
		
		statShowSound = null;
		
		continueTex = null;
		
		// Because begin calls end, setLevelUpgradeFromTo has to be called after begin or its
		// queued unlocks are cleared.
		unlockedItems.clear();
	}
	
	public boolean isDone( )
	{
		return done;
	}

	public boolean showiAD( )
	{
		return true;
	}
	
	public boolean showEdibleAD( )
	{
		return false;
	}
	
	public boolean showTJAD( )
	{
		return true;
	}
	
	public boolean flushTexturesOnEnd( )
	{
		return true;
	}
	
	public DayCompleteScreen( GameInstance gI )
	{
		gameInstance = gI;
		
		// Starts as done, so showing() stays false until begin runs.
		done = true;
		
		unlockedItems = new ArrayList<TextureInfo>();
	}
}
