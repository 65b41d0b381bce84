/*
 * Shows the death screen as a main-loop component. begin loads the background and font and starts
 * a FADEINTIME fade. During the fade a dark overlay fades in, the picture slides into place, and
 * touches are ignored. Once the fade ends, the pity cash line and a continue prompt are drawn, and
 * any touch that begins sets done. Once done, the picture is hidden but the overlay stays. The
 * constructor starts with done true, so isDone reports true before the first begin.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Obrador.FarmkilleData;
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

import java.util.List;

public class YoureDeadScreen implements MainLoopComponentProtocol {

	public static final float FADEINTIME = 3;
	
	GameInstance gameInstance;
	
	boolean showing, done;
	
	TextureInfo bgTexture;
	FontInfo font;

	/**
	 * These scratch objects are static, so every instance shares them.
	 */
	static Vector4f tempColor = new Vector4f();
	static Vector2f tempV = new Vector2f();
	static Vector2f tempV2 = new Vector2f();
	
	float fadeInTimer, danceTimer;
	
	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void animate(float secondsElapsed) {
		
		danceTimer += secondsElapsed;
		// Resetting far below the float maximum keeps danceTimer from overflowing. The pity-cash
		// bob just jumps phase once.
		if (danceTimer > FloatMath.MAXFLOAT * 0.5f) {
			danceTimer = 0;
		}
		
		if (fadeInTimer > 0) {
			fadeInTimer = FloatMath.MAX(0, fadeInTimer - secondsElapsed);
		}
		
	}

	@Override
	public void render() {
		
		// For example, fadeInTimer 3 gives alpha 0, 1.5 gives 0.5 and 0 gives 1.
		float alpha = (FADEINTIME - fadeInTimer) / FADEINTIME;
		
		font.color().setValueFromX(0, 0, 0, 1);

		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glScalef(1024.0f, 768.0f, 1.0f);
		tempColor.setValueFromX(0, 0, 0, 0.6f * alpha);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, tempColor);
		
		if (!done) {

			GLSingleton.gl.glLoadIdentity();
			// The picture starts offset by a full 768-pixel screen height and slides to 0 as alpha
			// reaches 1.
			GLSingleton.gl.glTranslatef(0, (1.0f - alpha) * 768.0f, 0);
			GLSingleton.gl.glScalef(1024.0f, 768.0f, 1.0f);
			tempColor.setValueFromX(1, 1, 1, 1);
			bgTexture.drawToSquareWithColor(tempColor);
			
			if (fadeInTimer > 0) {
				return;
			}
			
			if (FarmkilleData.Singleton().player.pityCash > 0) {
				font.color().setValueFromX(1, 1, 1, 1);
				tempV2.setValueFromX(30, 30 / font.characterRatio());
				font.mode = SubFont.FONTMODE_CENTER;
				tempV.setValueFromX(0, -160);
				// The line bobs 5 px, two cycles per second, since the sine argument is danceTimer
				// × 4π.
				tempV.y += 5.0f * FloatMath.sinf(danceTimer * 2.0f * 2 * FloatMath.M_PI);
				font.renderStringLocationCharacterSize(
						String.format("you earned $%d pity cash", FarmkilleData.Singleton().player.pityCash),
						tempV, tempV2);
			}
			
			tempV2.setValueFromX(30, 30 / font.characterRatio());
			font.mode = SubFont.FONTMODE_CENTER;
			tempV.setValueFromX(0, -205);
			font.color().setValueFromX(1, 1, 1, 1);
			font.renderStringLocationCharacterSize("Press To Continue...", tempV, tempV2);
			
		}
	}

	public boolean showing() {
		return showing;
	}

	@Override
	public void handleTouches(List<TouchInfo> activeTouches) {
		
		// Touches only count once the fade has finished, so a stray tap cannot skip the screen
		// immediately.
		if (fadeInTimer > 0) return;
		
		for (TouchInfo touch : activeTouches) {
			if (touch.began) {
				FarmkilleData.Singleton().playButtonSound();
				done = true;
				return;
			}
		}
	}

	@Override
	public void begin() {
		
		// end() runs first, so a repeated begin drops the previous texture and font before loading
		// new ones.
		this.end();

		done = false;
		showing = true;
		fadeInTimer = FADEINTIME;
		
		bgTexture = new TextureInfo("Menu\\you_are_dead.png", true);
		font = new FontInfo("test");

	}

	@Override
	public void end() {

		showing = false;
		bgTexture = null;
		font = null;
		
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
	
	public YoureDeadScreen(GameInstance gI) {
		gameInstance = gI;
		done = true;
	}

}
