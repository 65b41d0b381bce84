/*
 * Runs a boss night as a run-state sequence on top of the base defence level. animateRunState
 * moves from an initial pause through speech, the boss walking in, the battle and a closing pause,
 * using runStateTimer and the boss's reported state. The boss calls back through the delegate
 * methods for speech, help popups, the helper's gun override, screen flashes and background swaps.
 * render draws full-screen overlays from timers that animateRunState counts down, and applies
 * queued texture swaps. subInitZDLevel must run before beginTheNight, because it creates the fire
 * list that beginTheNight clears and refills.
 */
package com.GalvaFen.Obrador.Zomboss;

import com.GalvaFen.Obrador.DayMenu;
import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Obrador.ZombieDefensePlayer;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.SceneObject;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.ArrayList;
import java.util.List;

public class ZombieBossLevel extends ZombieDefenceLevel implements zombieBossDelegate
	{
	
	/**
	 * Seconds the final fade lasts; render sets the black overlay's alpha to 1 - timer/3, so with
	 * 1.5 s left it is half opaque.
	 */
	static final public float BLACKFADETIME = 3.0f;
	
	/**
	 * Entered when the boss is activated and left only when the boss reports its attack state, so
	 * no timer applies here.
	 */
	static final public int RUNSTATE_BOSSWALKIN = 100 + 1;
	
	static final public float SPEAKTIME = 3.0f;
	
	/**
	 * render divides whiteFlashTimer by the literal 3, so the white overlay fades from 1 to 0 over
	 * this time only while the value stays 3.0.
	 */
	static final public float WHITEFLASHTIME = 3.0f;
	
	/**
	 * Scratch vectors that renderLevelTitle reuses for text position and character size.
	 */
	private static Vector2f tempV = new Vector2f();
	private static Vector2f tempV2 = new Vector2f();
	
	static final public int TEXSWAP_TODEAD = 1;
	static final public int TEXSWAP_TODAY = 2;
	
	/**
	 * texSwapMode selects the texture pair texSwap loads; texSwapCount is the number of render
	 * frames left before the swap, with 0 meaning none is pending.
	 */
	int texSwapMode, texSwapCount;
	
	// this weirdness is for boss stuff
	float redFlashTimer;
	float whiteFlashTimer;
	
	ZomBossGeezer geezer;
	
	/**
	 * Once true, handleTouches sends single touches to the geezer's gun instead of to the player.
	 */
	boolean geezerGunSwap;
	
	public ZombieBoss theBoss() { return (ZombieBoss)zombieBoss; } // shortcut helper
	
	public ZombieBossLevel(GameInstance gameinstanceIn, BinaryUtilities breader)
		{
		super(gameinstanceIn, breader);
		}
	
	public ZombieBossLevel(GameInstance gameinstanceIn, BinaryUtilities breader, ZombieDefensePlayer playerIn, DayMenu dayMenuIn)
		{
		super(gameinstanceIn, breader, playerIn, dayMenuIn);
		}
	
	public void animateRunState(double secondsElapsed)
	
		{
		if ( whiteFlashTimer > 0 )
			whiteFlashTimer-=secondsElapsed;
		
		if ( runStateTimer >= 0 )
			runStateTimer-=secondsElapsed;
		
		if ( redFlashTimer >= 0 )
			redFlashTimer-=secondsElapsed;
		
		// The timer is held at 0.01 rather than reaching 0, so levelCompleted fires once and
		// render keeps drawing an almost opaque overlay (alpha 1 - 0.01/3, about 0.997).
		if ( blackFadeTimer > 0.01f )
			{
			blackFadeTimer-=secondsElapsed;
			if ( blackFadeTimer <= 0.01f )
				{
				delegate.levelCompleted();
				blackFadeTimer = 0.01f;
				}
			}
		
		switch (runState)
			{
			case RUNSTATE_INITIALPAUSE:
				if ( runStateTimer <= 0 )
					{
					runState = RUNSTATE_PRESPEECH;
					runStateTimer = SPEAKTIME;
					player.speakDuration("you hear that?", SPEAKTIME);
					}
				break;
			
			case RUNSTATE_PRESPEECH:
				if ( runStateTimer <= 0 )
					{
					// No timer is set here, because the next state waits on the boss and not on
					// time.
					runState = RUNSTATE_BOSSWALKIN;
					// get him going
					theBoss().activate(house.physicsBody);
					// woah what is that
					player.speakDuration("what is\nthat thing?", SPEAKTIME);
					}
				break;
			
			case RUNSTATE_BOSSWALKIN:
				if ( theBoss().state == ZombieBoss.ZOMBOSSSTATE_ATTACK )
					{
					runState = RUNSTATE_BATTLE;
					runStateTimer = SPEAKTIME;
					player.speakDuration("shoot it!\ntake it down!", SPEAKTIME);
					}
				break;
			
			case RUNSTATE_BATTLE:
				if ( theBoss().state == ZombieBoss.ZOMBOSSSTATE_DONE )
					{
					runState = RUNSTATE_PREDONE;
					runStateTimer = SPEAKTIME;
					player.speakDuration("its over johnny", SPEAKTIME);
					}
				break;
			
			// Setting RUNSTATE_NONE sends later frames to the default case, so the completion
			// calls run only once.
			case RUNSTATE_PREDONE:
				if ( runStateTimer <= 0 )
					{
					player.onLevelCompleted();
					delegate.levelCompleted();
					runState = RUNSTATE_NONE;
					}
				break;
			
			default:
				break;
			
			}
		
		}
	
	
	public void flashRed(float time)
		{
		redFlashTimer = time;
		}
	
	
	/**
	 * Both textures are cleared first, so a mode other than the two cases leaves the level with no
	 * background or foreground texture.
	 */
	public void texSwap()
		{
		BGTexture = null;
		FGTexture = null;
		switch (texSwapMode)
			{
			
			case TEXSWAP_TODEAD:
				BGTexture = new TextureInfo("Levels\\Forrest_Dead.jpg", true);
				FGTexture = new TextureInfo("Levels\\Forrest_Night_Front_dead.png", true);
				break;
			
			case TEXSWAP_TODAY:
				BGTexture = new TextureInfo("Levels\\Forrest_Back.png", true);
				FGTexture = new TextureInfo("Levels\\Forrest_Front.png", true);
				FarmkilleData.Singleton().levelSound_NightComplete().play(false);
				break;
			
			}
		}
	
	public void render()
		{
		super.render();
		// The overlays and the swap countdown are all skipped while the help popup is visible, so
		// a pending swap waits until it closes.
		if ( ObradorHelp.Singleton().visible() == false )
			{
			if ( whiteFlashTimer > 0 )
				{
				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glScalef(1024, 768, 1.0f);
				// Alpha follows the remaining flash time; for example, 1.5 s left gives 0.5.
				SpriteRenderer.tempColor.setValueFromX(1.0f, 1.0f, 1.0f, whiteFlashTimer / 3);
				SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
				}
			
			if ( redFlashTimer > 0 )
				{
				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glScalef(1024, 768, 1.0f);
				SpriteRenderer.tempColor.setValueFromX(1.0f, 0.0f, 0.0f, 0.3f);
				SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
				}
			
			if ( blackFadeTimer > 0 )
				{
				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glScalef(1024, 768, 1.0f);
				SpriteRenderer.tempColor.setValueFromX(0f, 0f, 0f, 1.0f - (blackFadeTimer / BLACKFADETIME));
				SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
				}
			
			// delayed texture swap, counted down in frames
			if ( texSwapCount > 0 )
				{
				texSwapCount--;
				if ( texSwapCount == 0 )
					texSwap();
				}
			
			}
		
		}
	
	
	public void despairChild()
		{
		player.speakDuration("There's\nNO STOPPING IT!", SPEAKTIME);
		}
	
	
	/**
	 * Help is enabled only for this one message and disabled again. The HUD and flag then switch
	 * touch input to the geezer's gun.
	 */
	public void geezerGunSwap()
		{
		ObradorHelp.Singleton().enable();
		ObradorHelp.Singleton().showTextRecallValNoTouchTime("Use this!\nTap and hold to fire!", ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
		ObradorHelp.Singleton().disable();
		player.geezerGunHUD(true);
		geezerGunSwap = true;
		}
	
	
	// disable touches all together if on pause menu
	// with the geezer gun, a single touch aims it
	
	// ignore pinches
	public void handleTouches(List<TouchInfo> activeTouches)
		{
		
		if ( running() )
			{
			// Touches go first to a visible help popup, then to the pause button, then to the day
			// menu or combat; each stage runs only if the one before did not consume them.
			if ( ObradorHelp.Singleton().visible() == false || ObradorHelp.Singleton().handleTouches(activeTouches) == false )
				{
				if ( (dayMenuShowing == true && dayMenu.pauseButtonVisible() == false) || pauseButton.handleTouches(activeTouches) == false )
					{
					if ( dayMenuShowing )
						{
						dayMenu.handleTouches(activeTouches);
						player.handleTouchesGunSelect(activeTouches);
						}
					else
						{
						// during a boss fight
						if ( theBoss().playerShootEnabled() )
							{
							if ( geezerGunSwap )
								{
								
								// Only exactly one touch aims. A began touch starts the override
								// and stops the loop, a moved touch updates the aim, no touches
								// end the override, and two or more touches are ignored.
								if ( activeTouches.size() == 1 )
									{
									
									for (TouchInfo curT : activeTouches)
										{
										if ( curT.began )
											{
											geezer.gunOverrideFromToBegin(house.position(), curT.worldLocation, true);
											break;
											}
										else if ( curT.moved )
											{
											geezer.gunOverrideFromToBegin(house.position(), curT.worldLocation, false);
											}
										
										}
									}
								else if ( activeTouches.size() == 0 )
									{
									//disable
									geezer.endGunOverride();
									}
								
								
								}
							else
								{
								player.handleTouches(activeTouches);
								}
							}
						else
							{
							// While the boss forbids shooting, the override is ended and the
							// player gets null instead of the touch list.
							geezer.endGunOverride();
							player.handleTouches(null);
							}
						}
					}
				}
			
			}
		
		}
	
	
	public void geezerSpeakFinishHim()
		{
		ObradorHelp.Singleton().enable();
		ObradorHelp.Singleton().showTextRecallValNoTouchTime("Finish Him!", ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
		ObradorHelp.Singleton().disable();
		geezer.endGunOverride();
		}
	
	
	public void releaseGeezer()
		{
		ObradorHelp.Singleton().enable();
		ObradorHelp.Singleton().showTextRecallValNoTouchTime("Cleetus!\nI didn't want to\nhave to do this!", ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
		ObradorHelp.Singleton().disable();
		geezer.spawn(theBoss());
		}
	
	
	public float whiteFlashTimer()
		{
		return (whiteFlashTimer);
		}
	
	
	public void destroyAllItems()
		{
		player.destroyAllItems();
		player.speakDuration("He destroyed\nour defences!", SPEAKTIME);
		}
	
	
	public void attackHouse()
		{
		player.attackHouse();
		}
	
	
	public void geezerKO()
		{
		geezer.knockout();
		player.speakDuration("GEEZER NOOOOO!!!!", SPEAKTIME);
		}
	
	
	/**
	 * Queues the swap to the dead textures behind a white flash and turns on every collected fire
	 * emitter.
	 */
	public void whiteFlashNSwap()
		{
		texSwapMode = TEXSWAP_TODEAD;
		whiteFlashTimer = WHITEFLASHTIME;
		texSwapCount = 2;
		for (ParticleMachine curP : firePMS)
			{
			curP.setEnabled(true);
			}
		}
	
	
	public void whiteFlashNSwapBack()
		{
		// Reverses whiteFlashNSwap: day textures, the night-complete sound through texSwap, and
		// fires switched off.
		texSwapMode = TEXSWAP_TODAY;
		whiteFlashTimer = WHITEFLASHTIME;
		texSwapCount = 2;
		for (ParticleMachine curP : firePMS)
			{
			curP.setEnabled(false);
			}
		}
	
	float blackFadeTimer;
	
	public void finalFadeToBlack()
		{
		blackFadeTimer = BLACKFADETIME;
		}
	
	List<ParticleMachine> firePMS;
	
	/**
	 * Collects every scene object whose name starts with "fire_" in any letter case and casts it
	 * to ParticleMachine, so a match of another type throws ClassCastException. The fires start
	 * off until whiteFlashNSwap.
	 */
	public void beginTheNight()
		{
		
		super.beginTheNight();
		player.disableGeezer();
		firePMS.clear();
		for (SceneObject curO : gameInstance.scene.sceneObjects())
			{
			if ( curO.uniqueName().toLowerCase().startsWith("fire_") )
				{
				firePMS.add((ParticleMachine)curO);
				}
			}
		for (GameBody curG : firePMS)
			{
			curG.setEnabled(false);
			}
		}
	
	
	/**
	 * Dims the whole screen at 0.6 alpha, then draws a centred red heading at y 300 with 60-unit
	 * characters and a white line at y 200 with 40-unit characters.
	 */
	public void renderLevelTitle()
		{
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glScalef(1024, 768, 1.0f);
		
		tempColor.setValueFromX(0, 0, 0, 0.6f);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, tempColor);
		
		String		text = "Night 28 Part 2";
		fontInfo.color().setValueFromX(1.0f, 0, 0, 1);
		
		tempV.setValueFromX(0, 300);
		tempV2.setValueFromX(60, 60 / fontInfo.characterRatio());
		fontInfo.mode = SubFont.FONTMODE_CENTER;
		
		fontInfo.renderStringLocationCharacterSize(text, tempV, tempV2);
		
		tempV.setValueFromX(0, 200);
		tempV2.setValueFromX(40, 40 / fontInfo.characterRatio());
		titleFont.mode = SubFont.FONTMODE_CENTER;
		titleFont.color().setValueFromX(1, 1, 1, 1);
		text = "???";
		titleFont.renderStringLocationCharacterSize(text, tempV, tempV2);
		
		}
	
	
	/**
	 * The boss starts disabled until animateRunState activates it. Its delegate is this level, so
	 * its callbacks reach the methods above.
	 */
	public void subInitZDLevel(GameInstance gI)
		{
		super.subInitZDLevel(gI);
		zombieBoss = ZombieBoss.createZombieBoss(gI);
		zombieBoss.setEnabled(false);
		((ZombieBoss)zombieBoss).delegate = this;
		
		// geezer is listed as the boss's child, but keeps no parent link
		geezer = new ZomBossGeezer(gameInstance);
		zombieBoss.addChild(geezer);
		geezer.parent = null;
		geezer.setEnabled(false);
		
		firePMS = new ArrayList<ParticleMachine>();
		
		}
	
	
	/**
	 * Hides the gun HUD and unloads the geezer before the base class unloads the rest.
	 */
	public void android_unload()
		{
		player.geezerGunHUD(false);
		geezer.android_unload();
		super.android_unload();
		}
	
	
	}
