/*
 * Shows queued help texts as a full-screen overlay with a character image and speech bubble, and
 * remembers which help topics were already shown. A caller queues text through
 * showTextRecallValNoTouchTime or showTextsRecallValNoTouchTime; the game then drives animate,
 * render and handleTouches each frame, and each tap after the no-touch delay removes the front
 * text. While help is up, random voice clips play and the global volume is lowered to 0.3; it
 * returns to 1.0 when the queue empties or is cleared. The shown-topic list is saved and merged
 * back through writeState and readState.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sound.SoundController;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.ArrayList;
import java.util.List;

public class ObradorHelp {
	/**
	 * Lazily created by Singleton and dropped by releaseSingleton, so the next Singleton call
	 * builds a fresh instance with empty queue and recall list.
	 */
	static ObradorHelp singleton;
	public static ObradorHelp Singleton() {
		if (singleton == null) {
			singleton = new ObradorHelp();
		}
		return(singleton);
	}
	public static void releaseSingleton() {
		singleton = null;
	}
	public static final String INSTRSTRING = "Tap to continue...";
	/**
	 * Topic ids already shown; a text whose id is here is not queued again.
	 */
	List<Integer> helpRecall;
	/**
	 * ALWAYSSHOW (0) bypasses the recall check, so it is never stored or reported as shown.
	 */
	public static final int FARMKILLHELP_ALWAYSSHOW = 0;
	public static final int FARMKILLHELP_ENTERSHOP = 2;
	public static final int FARMKILLHELP_ITEMPLACE1 = 1;
	public static final int FARMKILLHELP_RELOAD = 4;
	public static final int FARMKILLHELP_SHOOTINGINTRO = 3;
	public static final int FARMKILLHELP_ITEMPLACE2 = 7;
	public static final int FARMKILLHELP_ITEMPLACE3 = 14;
	public static final int FARMKILLHELP_CASH = 5;
	public static final int FARMKILLHELP_BOMB = 6;
	public static final int FARMKILLHELP_FENCEATTACK = 8;
	public static final int FARMKILLHELP_SURVIVORKILLED = 9;
	public static final int FARMKILLHELP_ALLSURVIVORSKILLED = 10;
	public static final int FARMKILLHELP_SOCPAYOFF = 11;
	public static final int FARMKILLHELP_LEVELREPEATS = 12;
	public static final int FARMKILLHELP_LEVELREPEATS2 = 17;
	public static final int FARMKILLHELP_SHOULDMAGNUM = 13;
	public static final int FARMKILLHELP_INTRO = 15;
	public static final int FARMKILLHELP_INTRO2 = 16;
	public static final int FARMKILLHELP_PERFECTLEVEL1 = 18;
	public static final int FARMKILLHELP_PERFECTLEVEL2 = 19;
	public static final int FARMKILLHELP_REVIEWDAY = 20;
	public static final int FARMKILLHELP_TAPJOY = 21;
	public static final int FARMKILLHELP_NEEDCASH = 22;
	TextureInfo bgTex;
	TextureInfo bubbleTex;
	public static final float FLASHTIME = 1.5f;
	public static final float FLASHONTIME = 1.0f;
	public static final float FARMKILLHELP_DEFAULTNOTOUCHTIME = 0.3f;
	public static final float FARMKILLHELP_LONGNOTOUCHTIME = 2.0f;
	/**
	 * Counts down from FLASHTIME; the tap prompt is drawn while it is below FLASHONTIME, so off
	 * 0.5 s then on 1.0 s per 1.5 s cycle.
	 */
	float flashTimer;
	/**
	 * Seconds left before taps may dismiss text; the flash cycle is paused until it reaches zero.
	 */
	float canTouchTimer;
	Vector2f tempV;
	Vector2f tempV2;
	/**
	 * Set once the last text of a review-day batch is dismissed.
	 */
	public boolean reviewPromptReady;
	boolean reviewDay;
	FontInfo font = new FontInfo("test");
	List<String> helpQueue;
	boolean disabled;
	boolean hidePressNotice;
	public static final int MAXJIBBERS = 3;
	int jibberCount;
	int jibberIndex;
	/**
	 * Plays the next random voice clip only when the current one has finished, at most jibberCount
	 * more times. A repeated index is bumped by one modulo the clip count: with 3 clips, last 1
	 * and a roll of 1, index 2 plays; with 1 clip it stays 0.
	 */
	public void jibberCheck() {
		if (this.jibberCount > 0) {
			if (FarmkilleData.Singleton().geezerJibberJabber.size() != 0) {
				SoundObject curJibber = FarmkilleData.Singleton().geezerJibberJabber.get(this.jibberIndex);
				if (!curJibber.isPlaying()) {
					SoundController.Singleton().setGlobalVolume(0.3f);
					int last = this.jibberIndex;
					this.jibberIndex = (FloatMath.randInt() % FarmkilleData.Singleton().geezerJibberJabber.size());
					if (this.jibberIndex == last) {
						this.jibberIndex = (this.jibberIndex + 1) % FarmkilleData.Singleton().geezerJibberJabber.size();
					}
					FarmkilleData.Singleton().geezerJibberJabber.get(this.jibberIndex).play(false);
					this.jibberCount -= 1;
				}
			}
		}
	}
	public boolean visible() {
		return(this.helpQueue.size() > 0);
	}
	public int queueSize() {
		return(this.helpQueue.size());
	}
	public void render() {
		// Everything is drawn from identity transforms inside a push/pop pair, so the caller's
		// matrix is restored.
		if (visible()) {
			GLSingleton.gl.glPushMatrix();
			GLSingleton.gl.glLoadIdentity();
			// Scales the unit quad to 1024 by 768 to dim the whole screen with 80% black.
			GLSingleton.gl.glScalef(1024, 768, 1);
			SpriteRenderer.tempColor.setValueFromX(0, 0, 0, 0.8f);
			SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(369, -64, 0.0f);
			GLSingleton.gl.glScalef(286, 582, 1);
			this.bgTex.drawToSquare();

			float X = -100.0f;
			float Y = 250.0f;
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(X, Y, 0.0f);
			// The negative x scale mirrors the bubble horizontally.
			GLSingleton.gl.glScalef(-800, 300, 1);
			this.bubbleTex.drawToSquare();

			font.color().setValueFromX(0, 0, 0, 1);
			tempV.setValueFromX(X - 15, Y + 10);
			// Character height is 40 divided by the font's character ratio.
			tempV2.setValueFromX(40, 40 / font.characterRatio());
			font.renderStringLocationCharacterSize(this.helpQueue.get(0), tempV, tempV2);

			// Tap prompt only when touch is allowed, not hidden, and in the on part of the flash
			// cycle.
			if (this.canTouchTimer <= 0 && !this.hidePressNotice && this.flashTimer < FLASHONTIME) {
				font.color().setValueFromX(1, 1, 1, 1);
				tempV.setValueFromX(0, -300);
				tempV2.setValueFromX(40, 40 / font.characterRatio());
				font.renderStringLocationCharacterSize(INSTRSTRING, tempV, tempV2);
			}
			GLSingleton.gl.glPopMatrix();
		}
	}
	public void animate(float secondsElapsed) {
		if (visible()) {
			jibberCheck();
			// The no-touch delay runs first; flashing begins only after it ends.
			if (this.canTouchTimer > 0) {
				this.canTouchTimer -= secondsElapsed;
			} else {
				this.flashTimer -= secondsElapsed;
				if (this.flashTimer < 0) {
					this.flashTimer = FLASHTIME;
				}
			}
		}
	}
	/**
	 * Returns true whenever help is visible, consuming touches even during the no-touch delay.
	 * Only the first began touch counts, so one tap removes one text.
	 */
	public boolean handleTouches(List<TouchInfo> activeTouches) {
		if (visible()) {
			if (!(this.canTouchTimer > 0)) {
				for (TouchInfo touch : activeTouches) {
					if (touch.began) {
						this.helpQueue.remove(0);
						// More text left restarts the voice clips; an empty queue restores full
						// volume.
						if (visible()) {
							this.jibberCount = MAXJIBBERS;
						} else {
							SoundController.Singleton().setGlobalVolume(1.0f);
						}
						if (this.reviewDay && this.helpQueue.size() == 0) {
							reviewDay = false;
							this.reviewPromptReady = true;
						}
						break;
					}
				}
			}
			return(true);
		}
		return(false);
	}
	public void disable() {
		this.disabled = true;
	}
	public void enable() {
		this.disabled = false;
	}
	/**
	 * Lets callers test whether a topic has been shown without recording it.
	 */
	public boolean containsRecallVal(int val) {
		if (val != FARMKILLHELP_ALWAYSSHOW) {
			for (int checkVal : this.helpRecall) {
				if (checkVal == val) {
					return(true);
				}
			}
		}
		return(false);
	}
	public void hidePressNotice() {
		this.hidePressNotice = true;
	}
	/**
	 * Gate for queueing: fails when disabled or the topic was already shown, otherwise records the
	 * topic before the text is queued. It also resets both timers, even if other text is already
	 * showing.
	 */
	public boolean onShowTextNoTouchTime(int recallVal, float noTouchTime) {
		if (disabled) {
			return(false);
		}
		this.hidePressNotice = false;
		if (recallVal != FARMKILLHELP_ALWAYSSHOW) {
			for (int checkVal : this.helpRecall) {
				if (checkVal == recallVal) {
					return(false);
				}
			}
			this.helpRecall.add(recallVal);
		}
		this.flashTimer = FLASHONTIME;
		this.canTouchTimer = noTouchTime;
		return(true);
	}
	/**
	 * Must run before the text is added so visible() reflects the queue as it was: voice clips are
	 * armed only for the first text of an empty queue.
	 */
	public void preShowText() {
		if (!visible()) {
			this.jibberCount = MAXJIBBERS;
		}
	}
	public void showTextRecallValNoTouchTime(String textIn, int recallVal, float noTouchTime) {
		if (this.onShowTextNoTouchTime(recallVal, noTouchTime)) {
			this.preShowText();
			this.helpQueue.add(textIn);
		}		
	}
	public void showTextsRecallValNoTouchTime(List<String> textsIn, int recallVal, float noTouchTime) {
		if (this.onShowTextNoTouchTime(recallVal, noTouchTime)) {
			this.preShowText();
			this.helpQueue.addAll(textsIn);
			// Marks a review batch so handleTouches raises reviewPromptReady when it is fully
			// dismissed.
			if (recallVal == FARMKILLHELP_REVIEWDAY) {
				this.reviewDay = true;
			}
		}		
	}
	public void clearQueue() {
		this.helpQueue.clear();
		SoundController.Singleton().setGlobalVolume(1.0f);
	}
	/**
	 * Forgets every shown topic so all help can appear again.
	 */
	public void clearHelp() {
		this.helpRecall.clear();
	}
	public static final byte IOMARK_1 = 1;
	public static final byte IOMARK_END = 0;
	/**
	 * Layout: int 0, IOMARK_1, count, that many ints, IOMARK_END.
	 */
	public void writeState(BinaryUtilities bwriter) {
		// Read back by readState as the string count, so no strings are skipped.
		bwriter.writeInt(0);
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(this.helpRecall.size());
		for (int val : this.helpRecall) {
			bwriter.writeInt(val);
		}
		bwriter.writeByte(IOMARK_END);
	}
	public void readState(BinaryUtilities breader) {
		// The string list is read and discarded
		int strCount = breader.readInt();
		for (int i=0; i < strCount; i++) {
			breader.readString();
		}
		Byte controlByte = breader.readByte();
		// Any other marker ends reading with the recall list unchanged.
		if (controlByte == IOMARK_1) {
			int readCount = breader.readInt();
			for (int i=0; i < readCount; i++) {
				int newb = breader.readInt();
				// Saved ids are merged into the current list without duplicates.
				if (!this.helpRecall.contains(newb)) {
					this.helpRecall.add(newb);
				}
			}
			// Consumes the end marker.
			breader.readByte();
		}
	}
	public ObradorHelp() {
		this.font.mode = SubFont.FONTMODE_CENTER;
		this.bgTex = new TextureInfo("Animals\\Geezer\\GZR_Think_16.png", true);
		this.bubbleTex = new TextureInfo("SHOP\\SpeechBubble Small.png", true);
		this.tempV = new Vector2f();
		this.tempV2 = new Vector2f();
		this.helpRecall = new ArrayList<Integer>();
		this.helpQueue = new ArrayList<String>();
	}
}
