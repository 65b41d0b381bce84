/*
 * Runs one level of a night-time house-defence game, switching between a daytime item-placement
 * menu and a night battle driven by a run-state machine. setRunning(true) calls activate(), which
 * binds the "House" body and opens the day menu; beginTheNight() then arms the spawners and player
 * and starts the state sequence. Each frame, animate() advances the state machine, crowd sounds
 * and fixed-step physics, and render() draws either the battle or the placement view. The shared
 * state read by animate, render and handleTouches is runState, runStateTimer and dayMenuShowing.
 * write() and read() persist the textures, name and description as byte-tagged sections, and every
 * constructor runs subInitZDLevel before reading so the texture objects exist.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.Camera2D;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameBodies.Level;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Physics.Primitives.Line;
import com.GalvaFen.Utilities.QuadTree;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.Textures.TextureManager;
import com.GalvaFen.Utilities.TimeProbe;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ZombieDefenceLevel extends Level implements DayMenuProtocol
{
	/**
	 * Receives the quitToCalendar, levelCompleted, playerIsDead, pause and beginTheNight calls, so
	 * it must be assigned before any of those paths run.
	 */
	public ZombieDefenceLevelDelegate delegate;
	
	/**
	 * The blackout, pause-button and camera code treat the view as centred on the origin, so x
	 * spans -VIEWWIDTH/2..VIEWWIDTH/2 and y spans -VIEWHEIGHT/2..VIEWHEIGHT/2.
	 */
	public static final int VIEWWIDTH = 1024;
	public static final int VIEWHEIGHT = 768;
	
	protected GamePhysicsBody house;
	protected Zombie zombieBoss;
	
	/**
	 * Used only to draw the blackout disc around the house during item placement.
	 */
	Circle renderCircle;
	/**
	 * Half-transparent black for every blackout shape.
	 */
	Vector4f blackoutColor;
	protected Vector4f tempColor;
    
	ZombieDefenceCamera camera;
	
	protected ZombieDefensePlayer player;
	protected DayMenu dayMenu;
	protected boolean dayMenuShowing;
	
	protected TextureInfo BGTexture;
	protected TextureInfo FGTexture;
	
	protected FontInfo fontInfo;
	protected FontInfo titleFont;
	
	protected GLButton pauseButton;
	/**
	 * Returns the shared static instance itself, so a caller that edits it changes the area for
	 * every level.
	 */
	public static Vector4f placeableArea()
	{
		return placeableArea;
	}
	public ZombieDefensePlayer player()
	{
		return player;
	}
	public String name;
	public String description;
	public int dayNumber;
	
   
  
    List<TouchInfo> touchContacts;
    Vector2f touchStart;
    Vector2f touchVector;
    Line touchLine;

    private static Vector2f tempV = new Vector2f();
    private static Vector2f tempV2 = new Vector2f();
    private static Matrix3f tempM = new Matrix3f();
    
    /**
     * Probe ids start at -1 and are read, not assigned, by printProbeInfo.
     */
    static int TP_ani = -1;
    static int TP_render = -1;
    static int TP_fps = -1;
    static int lastLog = 0;
    @Override
    public void printProbeInfo()
    {
    	// Counts calls so the three log lines appear on every tenth call only: the 10th, the 20th
    	// and so on.
    	lastLog++;
    	if (lastLog >= 10) {
    		lastLog = 0;
    	Log.d("tag", String.format("ani time : %.4f", TimeProbe.Singleton().getVal(TP_ani)));
    	Log.d("tag", String.format("render time : %.4f", TimeProbe.Singleton().getVal(TP_render)));
    	Log.d("tag", String.format("fps : %d", TimeProbe.Singleton().getFPS(TP_fps)));
    	}
    }
    /**
     * x and y are treated as the area's centre and width()/height() as its full extents, both by
     * the placement test and by the blackout strips.
     */
    static Vector4f placeableArea = new Vector4f(0, 0, VIEWWIDTH - 250, VIEWHEIGHT - 200);
    
    /**
     * A placement point must be strictly farther than this from the house centre, and the blackout
     * disc is scaled by twice this value.
     */
    static float housePlacePadding = 80.0f;

 
    /**
     * Section tags in the binary format: write emits IO_1, IO_2 and IO_3 before their sections and
     * IO_NONE as the terminator, and read checks for IO_2, IO_3 and IO_NONE.
     */
    public static final byte IO_NONE = 0;
    public static final byte IO_1 = 1;
    public static final byte IO_2 = 2;
    public static final byte IO_3 = 3;

  
    public void setUpHouse()
    {
    	// Must run before anything uses house: the placement test, the heartbeat distance and
    	// beginTheNight all read it. The house reports collisions but neither pushes nor is pushed
    	// by other bodies.
    	house = (GamePhysicsBody) gameInstance.scene.findBody("House");
    	house.physicsBody().emptyOverride = false;
    	house.physicsBody().affectsOtherBodies = false;
    	house.physicsBody().isAffectedByOtherBodies = false;
    	house.physicsBody().reportCollisions = true;
    	// Level 2 falls inside the 0..MAXRENDERLEVEL-1 passes of the render loops, so the house
    	// draws above levels 0 and 1.
    	house.drawLevel = 2;
    	player.setHouse(house);
    }
    
    public void activate()
    {
    	// The house must be bound before the day menu opens, because the placement view draws the
    	// blackout around it.
    	setUpHouse();
    	dayMenuShow();
    }
    
    public void deactivate()
    {
    	// Each zombie spawner is switched off before the player is torn down, so no spawner keeps
    	// producing zombies into a reset player.
    	for (GameBody    go : levelObjects)
		{
		  //body type 7 is a zombie spawner
		  if(go.gameBodyType() == GameBody.GAMEBODYTYPE_ZOMBIESPAWN)
		  {
			  ((ZombieSpawn)go).deactivate(false);
		  }
		}
    	player.deactivate();
    	player.clearItems();
    	player.reset();
    	MoneyDrops.Singleton().clear();
    	SplatterCollection.Singleton().clear();
    	// RUNSTATE_NONE makes animateRunState fall into its default branch, so no state
    	// transitions fire until beginTheNight sets a new state.
    	runState = RUNSTATE_NONE;
    	dayMenuShowing = false;
    	// The boss is disabled so animate and render skip it until the next wander.
    	zombieBoss.setEnabled(false);
    	stopAllLoopedSounds();
    }
    
    @Override
    public void setRunning(boolean in)
    {
    	// Acts only on a change of state, so a repeated setRunning(true) does not set up the house
    	// or reopen the menu twice.
    	if (gameInstance.running != in)
    	{
    		gameInstance.running = in;
    		if (in)
    		{
    			activate();
    		}
    		else {
    			deactivate();
    		}
    	}
    }
    public void itemPlaceAnimateScene(float secondsElapsed)
    {
    	// Fixed-step accumulator: each step of 1/ANIFPS seconds is taken while the remainder
    	// exceeds it. For example, with a 0.02 s step and 0.05 s elapsed, two steps run and 0.01 s
    	// is kept for the next frame. Only the scene and player advance here; physics is not
    	// stepped during placement.
    	float anistep = 1/ANIFPS;
		anitimer += secondsElapsed;
        while (anitimer > anistep)
        {
    		anitimer -= anistep;
    		
    		gameInstance.scene.animate(anistep);
    		player.animate(anistep);
        }
    }
    public void stopAllLoopedSounds()
    {
    	FarmkilleData.Singleton().levelSound_NightLoop.stop();
        FarmkilleData.Singleton().levelSound_ZombieCrowd_large.stop();
    	FarmkilleData.Singleton().levelSound_ZombieCrowd_med.stop();
    	FarmkilleData.Singleton().levelSound_ZombieCrowd_small.stop();
    	FarmkilleData.Singleton().levelSound_ShopMusic.stop();
    	FarmkilleData.Singleton().levelSound_DayLoop.stop(); 
    	FarmkilleData.Singleton().levelSound_heartbeat.stop();
    }
    @Override
    public void quitToCalendar()
    {
    	delegate.quitToCalendar();
    }
    /**
     * Crossfades three looped crowd sounds by the number of active, living, unstunned zombies, and
     * drives a heartbeat from the nearest zombie's distance to the house; outside battle all four
     * sounds stop.
     */
    public void zombieCrowdSoundAdjust(double secondsElapsed)
    {
    	if (runState == RUNSTATE_BATTLE)
        {
        	int zCount = 0;
        	for ( Zombie z	: Zombie.activeZombies())
        	{
        		if (z.isDead() == false && z.isStunned() == false)
        		{
        			zCount++;
        		}
        	}
        	
        	// Thresholds for the crossfade. Small plays for counts 1..12, medium for 6..19 and
        	// large above 13. For example, at 9 zombies large is stopped, medium is (9-5)/8 = 0.5
        	// and small is (13-9)/8 = 0.5.
        	float maxSmall = 5.0f;
        	float maxMed = 13.0f;
        	float maxLarge = 20.0f;
			
			// At 13 the large loop stops while medium takes its falling branch, (20-13)/7 = 1; at
			// 20 or more only large plays, at full volume.
			if (zCount > maxMed)
			{
				if (FarmkilleData.Singleton().levelSound_ZombieCrowd_large.isPlaying() == false)
				{
					FarmkilleData.Singleton().levelSound_ZombieCrowd_large.play(true);
				}
				//adjust volume, min of 0
				FarmkilleData.Singleton().levelSound_ZombieCrowd_large.setVolume(FloatMath.MAX(0, FloatMath.MIN(1, ((zCount - maxMed)/(maxLarge-maxMed)))));
			}
			else {
				FarmkilleData.Singleton().levelSound_ZombieCrowd_large.stop();
			}
			if (zCount > maxSmall && zCount < maxLarge)
			{
				if (FarmkilleData.Singleton().levelSound_ZombieCrowd_med.isPlaying() == false)
				{
					FarmkilleData.Singleton().levelSound_ZombieCrowd_med.play(true);
				}
				if (zCount < maxMed)
				{
					
					FarmkilleData.Singleton().levelSound_ZombieCrowd_med.setVolume(FloatMath.MIN(1, (zCount - maxSmall)/(maxMed-maxSmall)));
				}
				else {
					FarmkilleData.Singleton().levelSound_ZombieCrowd_med.setVolume(FloatMath.MAX(0,FloatMath.MIN(1, (maxLarge - zCount)/(maxLarge-maxMed))));
				}
				
			}
			else {
				FarmkilleData.Singleton().levelSound_ZombieCrowd_med.stop();
			}
			
			if (zCount > 0 && zCount < maxMed)
			{
				if (FarmkilleData.Singleton().levelSound_ZombieCrowd_small.isPlaying() == false)
				{
					FarmkilleData.Singleton().levelSound_ZombieCrowd_small.play(true);
				}
				if (zCount < maxSmall)
				{
					FarmkilleData.Singleton().levelSound_ZombieCrowd_small.setVolume(FloatMath.MIN(1,zCount/maxSmall));
				}
				else {
					FarmkilleData.Singleton().levelSound_ZombieCrowd_small.setVolume(FloatMath.MAX(0,FloatMath.MIN(1, (maxMed - zCount)/(maxMed-maxSmall))));
				}
				
			}
			else {
				FarmkilleData.Singleton().levelSound_ZombieCrowd_small.stop();
			}
			
			// Uses squared distances to avoid a square root, and counts every active zombie, dead
			// or not. With no active zombies the value stays MAXFLOAT and the heartbeat stops.
			float closest = FloatMath.MAXFLOAT;
			for ( Zombie z	: Zombie.activeZombies())
			{
				closest = FloatMath.MIN(closest, z.character().position().distSquaredTo(house.position()));
			}
			// 300 world units squared.
			float maxDist = 300*300;
			if (closest < maxDist)
			{
				if (FarmkilleData.Singleton().levelSound_heartbeat.isPlaying() == false)
				{
					FarmkilleData.Singleton().levelSound_heartbeat.play(true);
				}
				// offset runs linearly in squared distance, from 0 at the 300-unit edge to 1 on
				// top of the house, and is cubed before use. For example, a zombie 150 units away
				// gives (90000-22500)/90000 = 0.75, cubed 0.42, so the pitch is about 0.5+0.63 =
				// 1.13.
				float offset = (maxDist - closest)/maxDist;
        		FarmkilleData.Singleton().levelSound_heartbeat.setVolume(FloatMath.MIN(1,1));
        		offset = (offset*offset*offset);
        		FarmkilleData.Singleton().levelSound_heartbeat.setPitch(FloatMath.MAX(0.5f, FloatMath.MIN(2.0f, (0.5f + 1.5f * offset))));
				
			}
			else {
				FarmkilleData.Singleton().levelSound_heartbeat.stop();
			}
        }
        else {
        	FarmkilleData.Singleton().levelSound_ZombieCrowd_med.stop();
        	FarmkilleData.Singleton().levelSound_ZombieCrowd_small.stop();
        	FarmkilleData.Singleton().levelSound_heartbeat.stop();
        	FarmkilleData.Singleton().levelSound_ZombieCrowd_large.stop();
        }
    }
    
    /**
     * The normal night runs INITIALPAUSE, PRESPEECH, BATTLE, MONEY. From MONEY it goes either to
     * PREDONE and then NONE, or to INTERWAVE_A, optionally ZOMBOSSWANDER, then INTERWAVE_B and
     * back to PRESPEECH for the next wave.
     */
    public static final int RUNSTATE_NONE = 0;
    public static final int RUNSTATE_INITIALPAUSE = 1;
    public static final int RUNSTATE_PRESPEECH = 2;
    public static final int RUNSTATE_BATTLE = 3;
    
    public static final int RUNSTATE_MONEY = 4;
    
    public static final int RUNSTATE_INTERWAVE_A = 5;
    public static final int RUNSTATE_INTERWAVE_B = 6;
    public static final int RUNSTATE_PREDONE = 7;	//all spawns dead, level won
    
    public static final int RUNSTATE_ZOMBOSSWANDER = 8;
    
    /**
     * Seconds used both as the speech length and as the state timer that waits for it.
     */
    public static final int SPEAKTIME = 3;
    
    protected int runState;
    protected float runStateTimer;
    /**
     * Called only while running and with the day menu closed. It adjusts sounds first, then
     * advances at most one state transition per call.
     */
    public void animateRunState(double secondsElapsed)
    {
    	zombieCrowdSoundAdjust(secondsElapsed);
    	
    	// The timer counts down only while non-negative, so it settles just below zero. States
    	// that wait on it test with <= 0, and each state that needs a wait sets the timer on
    	// entry.
    	if (runStateTimer >= 0)
    	{
    		runStateTimer -= secondsElapsed;
    	}
    	List<String> helpArray;
    	switch (runState)
    	{
    		case RUNSTATE_INITIALPAUSE:
    			//wait for two seconds, then begin speech
    			if (runStateTimer <= 0)
    			{
    				runState = RUNSTATE_PRESPEECH;
    				player.speakDuration(GeezerTales.getString_Intro(), SPEAKTIME);
	    			FarmkilleData.Singleton().levelSound_HordeHowl.play(false);
	    			runStateTimer = SPEAKTIME;
    			}
    			break;
    		case RUNSTATE_PRESPEECH:
    			//wait for speech to finish
    			if (runStateTimer <= 0)
    			{
    				//begin battle
    				runState = RUNSTATE_BATTLE;
    				
	    			// Incremented on every entry into battle, including each return from
	    			// INTERWAVE_B, so the wave count follows the number of PRESPEECH exits.
	    			ZombieSpawn.incrCurrentWave();
    				// Picks the help text by recall value: the shooting tutorial while
    				// FARMKILLHELP_SHOOTINGINTRO is not recalled, otherwise the warning about
    				// letting zombies in.
    				if (ObradorHelp.Singleton().containsRecallVal(ObradorHelp.FARMKILLHELP_SHOOTINGINTRO) == false)
	    			{
    					 helpArray = new ArrayList<String>();
    					helpArray.add("Here's a little\nhouse warming gift");
    					helpArray.add("It's my old pistol");
    					helpArray.add("It aint that powerful,\nbut it never seems to\nrun out of bullets");
    					helpArray.add("Y'all don't look\nlike you never shot\nno gun before");
    					helpArray.add("I'll show you\nthe ropes");
    					helpArray.add("Touch the gun on\nthe left to\nselect it");
    					helpArray.add("Tap the screen\nwhere you want\nto shoot");
    					ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_SHOOTINGINTRO, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
	    			}
    				else {
    					helpArray = new ArrayList<String>();
    					helpArray.add("Don't let any of\nthem dead fellers\nin the house!");
	    				helpArray.add("Each one you let in\n kills one of you!");
	    				helpArray.add("Let too many in\nand its Game Over!");
	    				
	    				ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_SURVIVORKILLED, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
					}
    				// Extra tutorials are queued only when the player actually owns a grenade or a
    				// fence.
    				if (player.hasGrenade())
    				{
    					helpArray = new ArrayList<String>();
    					helpArray.add("So now you got\n some throwable\nexplosives");
    					helpArray.add("They work just\nlike the guns");
    					helpArray.add("Select them\non the left\nand tap to throw");
    					helpArray.add("Don't blow your\nface off like\nmy gran pappy");
    					helpArray.add("...fishing accident");
    					
    					ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_BOMB, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
    				}
    				if (player.hasFence())
    				{
    					helpArray = new ArrayList<String>();
    					helpArray.add("Zombies hate fences\nalmost as much\nas they hate the living");
    					helpArray.add("Protect yer fences\nso they can protect you!");
    					
    					ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_FENCEATTACK, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
    				}
    				
    			}
    			break;
    		case RUNSTATE_BATTLE:
    			if (ZombieSpawn.waveDone())
    			{
    				runState = RUNSTATE_MONEY;
    				player.speakDuration(GeezerTales.getString_Cash(), SPEAKTIME);
    				helpArray = new ArrayList<String>();
					helpArray.add("Scrub yer screen\nto collect cash");
					helpArray.add("Be quick\nor the worms\nwill get it");
					ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_CASH, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
    			}
    			// Play time accumulates only during battle frames, not during speeches, cash
    			// collection or pauses.
    			FarmkilleStats.Singleton().stats_playTime += secondsElapsed;
    			break;
    		case RUNSTATE_MONEY:
    			// Waits until every money drop is gone, then decides between winning and the next
    			// wave.
    			if (MoneyDrops.Singleton().noMoney())
    			{
    				if (ZombieSpawn.allSpawnsDead())
    				{
    					runState = RUNSTATE_PREDONE;
    					runStateTimer = SPEAKTIME;
						player.speakDuration(GeezerTales.getString_Win(), SPEAKTIME);
    				}	
    				else {
    					runState = RUNSTATE_INTERWAVE_A;
    					runStateTimer = SPEAKTIME;
    					player.speakDuration(GeezerTales.getString_PreWave(), SPEAKTIME);
    					FarmkilleData.Singleton().levelSound_NightLoop.play(true);
    				}	
    			}
    			break;
    		case RUNSTATE_INTERWAVE_A:
    			//wait for the speech, then spawn or send the boss
    			if (runStateTimer <= 0)
    			{
    				// Choosing the boss sends the state to ZOMBOSSWANDER. Otherwise a 0.3 s gap in
    				// INTERWAVE_B follows the howl before the speech wait.
    				if ((FloatMath.randInt()%10) < 2) //20% chance
    				{ 
    					runState = RUNSTATE_ZOMBOSSWANDER;
    					runStateTimer = SPEAKTIME;
    					player.speakDuration("You hear that?", SPEAKTIME);
    					((ZombieBossWander)zombieBoss).beginWander();
    				}
    				else {
	    				FarmkilleData.Singleton().levelSound_HordeHowl.play(false);
	    				runState = RUNSTATE_INTERWAVE_B;
	    				runStateTimer = 0.3f;
    				}
    				
    			}
    			break;
    		case RUNSTATE_INTERWAVE_B:
    			if (runStateTimer <= 0)
    			{
    				// Entering PRESPEECH this way does not start a new speech; the timer alone
    				// delays the next battle by SPEAKTIME.
    				runState = RUNSTATE_PRESPEECH;
    				runStateTimer = SPEAKTIME;
    				FarmkilleData.Singleton().levelSound_NightLoop.stop();
    			}
    			break;
    		case RUNSTATE_PREDONE:
    			if (runStateTimer <= 0)
    			{
    				player.onLevelCompleted();
    				delegate.levelCompleted();
    				// Clearing the state right after the callbacks makes the completion fire only
    				// once.
    				runState = RUNSTATE_NONE;
    			}
    			break;
    		case RUNSTATE_ZOMBOSSWANDER:
    			// Both the speech wait and the boss's own disabling are required, so the next wave
    			// never starts while the boss is still out.
    			if (runStateTimer <= 0 && zombieBoss.enabled() == false)
    			{
    				FarmkilleData.Singleton().levelSound_HordeHowl.play(false);
	    				runState = RUNSTATE_INTERWAVE_B;
	    				runStateTimer = 0.3f;
    			}
    			break;
    		default:
    			//RUNSTATE_NONE
    			//not running
    			break;
    	}
    	
    }
    @Override
    public void animate(float secondsElapsed)
    {
    	// While help text is visible, only the help overlay animates, so the whole game freezes
    	// behind it.
    	if (ObradorHelp.Singleton().visible())
    	{
    	    ObradorHelp.Singleton().animate(secondsElapsed);
    	}
    	else {
        	pauseButton.animate(secondsElapsed);
	    	// With the day menu closed, the state machine, splatters and money advance only while
	    	// running, but the fixed-step scene, boss and player still animate so the idle night
	    	// scene keeps moving.
	    	if (dayMenuShowing == false)
	    	{
	    		if (running())
	        	{
	        		animateRunState(secondsElapsed);
	        		SplatterCollection.Singleton().animate(secondsElapsed);
	        		if (ZombieSpawn.waveDone())
	        		{
	        			// Money drops exist only once a wave is done, which matches the MONEY
	        			// state that waits for them.
	        			MoneyDrops.Singleton().animate(secondsElapsed);
	        		}
	        	}
	    	    // Same accumulator as itemPlaceAnimateScene; see the worked step there.
	    	    float anistep = 1/ANIFPS;
	    		anitimer += secondsElapsed;
	            while (anitimer > anistep)
	            {
	            	anitimer -= anistep;
	        	
	        		if (running())
	            	{
	        			// Physics steps only while running, so bodies stay frozen in the idle
	        			// view.
	        			gameInstance.physicsWorld.animate(anistep);
	            	}
	        		gameInstance.scene.animate(anistep);
	        		if (zombieBoss.enabled())
	        		{
	        			zombieBoss.animate(anistep);
	        		}
	        	
	        		player.animate(anistep);
	            }
	            // Spawner timing uses the real frame time, not the fixed steps.
	            if (running())
	            {
	            	ZombieSpawn.animateStatic(secondsElapsed);
	            }
	            
	          //animate the zombiezero if the game isn't currently running
	            if (running() == false)
	            {
	            	 for (GameBody    go : levelObjects)
	        		    {
	        		      if(go.gameBodyType() == GameBody.GAMEBODYTYPE_ZOMBIESPAWN)
	        		      {
	        		    	  ((ZombieSpawn)go).animateZombieZero(secondsElapsed);
	        		      }
	        		    }
	            }
	    	}
	    	else {
	    		dayMenu.animate(secondsElapsed);
	    		itemPlaceAnimateScene(secondsElapsed);
	    	}
	    	// Checked on every non-help frame in both modes, so the delegate is called again on
	    	// each frame for as long as the player stays dead.
	    	if (player.isDead())
	    	{
	    		delegate.playerIsDead();
	    	}
    	}
    }
    
    public void renderBG()
    {
    	GLSingleton.gl.glPushMatrix();
        {

            GLSingleton.gl.glLoadIdentity();
            // The unit square mesh is scaled to the full view after loading identity, so the
            // background ignores any camera transform.
            GLSingleton.gl.glScalef(1024.0f, 768.0f, 1.0f);
            SpriteRenderer.renderSquareMeshWithTextureUValpha(BGTexture.glID(), SpriteRenderer.createFloatBuff(BGTexture.uvCoordinates()), 1.0f);
        }
        GLSingleton.gl.glPopMatrix();

    }
    public void renderFG()
    {
    	// A GL id of 0 means no foreground texture was loaded, and the foreground pass is skipped.
    	if (FGTexture.glID() != 0)
    	{
    	GLSingleton.gl.glPushMatrix();
        {

            GLSingleton.gl.glLoadIdentity();
            GLSingleton.gl.glScalef(1024.0f, 768.0f, 1.0f);
            SpriteRenderer.renderSquareMeshWithTextureUValpha(FGTexture.glID(), SpriteRenderer.createFloatBuff(FGTexture.uvCoordinates()), 1.0f);
        }
        GLSingleton.gl.glPopMatrix();
    	}
    }
    public void subRenderAtLevel(int level)
    {
    	// Per level, the scene draws first and the player on top, so the player covers that
    	// level's scene but sits under every higher level.
    	gameInstance.scene.renderAtLevel(level);
		player.renderAtLevel(level);
    }
    /**
     * Render passes cover levels 0..3.
     */
    public static final int MAXRENDERLEVEL = 4;
    public void itemPlaceRenderScene()
    {
    	renderBG();
    	// When the menu asks for the player on top, the scene levels and foreground draw first and
    	// then every player level is drawn above the foreground. Otherwise scene and player are
    	// interleaved level by level.
    	for (int i=0;i<MAXRENDERLEVEL;++i)
    	{
    		if (dayMenu.renderPlayerOnTop())
    		{
    			gameInstance.scene.renderAtLevel(i);
    		}
    		else {
    			subRenderAtLevel(i);
			}
    		
    		
    	}
    	
    	renderFG();
    	if (dayMenu.renderPlayerOnTop())
		{
    		for (int i=0;i<MAXRENDERLEVEL;++i)
    		{
	    			player.renderAtLevel(i);
	    		}
    		
		}
    }
	@Override
	public void itemPlaceRenderHUD() {
		player.renderHUD();
	}
	@Override
 public boolean itemPlaceCanPlaceRadius(Vector2f loc, float rad) 
	{
		// The rectangle test is inclusive at the edges and the house test is strict. For example,
		// with the house at the origin, (50,50) lies about 70.7 away and is rejected against the
		// padding of 80. The rad argument does not affect the result.
		return !((loc.x) < (placeableArea.x - placeableArea.width() * 0.5f)
				||	(loc.x) > (placeableArea.x + placeableArea.width() * 0.5f)
				||	(loc.y) < (placeableArea.y - placeableArea.height() * 0.5f)
				||	(loc.y) > (placeableArea.y + placeableArea.height() * 0.5f))
				&& loc.distTo(house.position()) > housePlacePadding;
	}
	@Override
	public void itemPlaceRenderBlackout() 
	{
		GLSingleton.gl.glPushMatrix();
		// The disc around the house marks where items cannot go.
		tempV.setValueFromX(2* housePlacePadding, 2 *housePlacePadding);
		renderCircle.setScaling(tempV);
		tempM.setAsIdentity();
		renderCircle.updateWorldWithPositionRotation(house.position(), tempM);
		renderCircle.debugRenderWithColortemp(blackoutColor, tempV);
		
		
		
		
		// val is the gap from the view's left edge to the area's left edge, and the strip is
		// centred half that gap in from the edge. For example, with the area's left edge at -387,
		// val = 125 and the strip is centred at 62.5-512 = -449.5, covering -512..-387. The other
		// three strips mirror this.
		float val = placeableArea.x - placeableArea.width() * 0.5f + ZombieDefenceLevel.VIEWWIDTH/2;
	
		// Loading identity discards the circle's transform, and the surrounding push and pop
		// restore the caller's matrix afterwards.
		GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(val * 0.5f - ZombieDefenceLevel.VIEWWIDTH/2, 0, 0);
        GLSingleton.gl.glScalef(val, ZombieDefenceLevel.VIEWHEIGHT, 1.0f);
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, blackoutColor);
        
        val = ZombieDefenceLevel.VIEWWIDTH/2 - (placeableArea.x + placeableArea.width() * 0.5f);
        GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(ZombieDefenceLevel.VIEWWIDTH/2 - val * 0.5f, 0, 0);
        GLSingleton.gl.glScalef(val, ZombieDefenceLevel.VIEWHEIGHT, 1.0f);
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, blackoutColor);
		
		
      //draw south edge of placeable area
        val = placeableArea.y - placeableArea.height() * 0.5f + ZombieDefenceLevel.VIEWHEIGHT/2;
        GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(0, val * 0.5f - ZombieDefenceLevel.VIEWHEIGHT/2, 0);
        GLSingleton.gl.glScalef(ZombieDefenceLevel.VIEWWIDTH, val, 1.0f);
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, blackoutColor);
        //draw north edge of placeable area
        val = ZombieDefenceLevel.VIEWHEIGHT/2 - (placeableArea.y + placeableArea.height() * 0.5f);
        GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(0, ZombieDefenceLevel.VIEWHEIGHT/2 - val * 0.5f, 0);
        GLSingleton.gl.glScalef(ZombieDefenceLevel.VIEWWIDTH, val, 1.0f);
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, blackoutColor);
		
		 
		
		GLSingleton.gl.glPopMatrix();
	}
	public void renderLevelTitle()
	{
		GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glScalef(1024.0f, 768.0f, 1.0f);
        // Dims the whole view to 60% black before the text.
        tempColor.setValueFromX(0, 0, 0, 0.6f);
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, tempColor);
        fontInfo.color().setValueFromX(1, 0, 0, 1);
        tempV.setValueFromX(0, 300);
        // Character height is the width divided by the font's ratio, keeping glyph proportions.
        // The color and mode set here persist on the shared font objects.
        tempV2.setValueFromX(60, 60/fontInfo.characterRatio());
        fontInfo.mode = SubFont.FONTMODE_CENTER;
        String title = String.format("Night %d", dayNumber);
        fontInfo.renderStringLocationCharacterSize(title, tempV, tempV2);
        tempV.setValueFromX(0, 200);
        tempV2.setValueFromX(40, 40/fontInfo.characterRatio());
        titleFont.mode = SubFont.FONTMODE_CENTER;
        titleFont.color().setValueFromX(1, 1, 1, 1);
        title = String.format("\"%s\"", name);
        titleFont.renderStringLocationCharacterSize(title, tempV, tempV2);
	}
	public boolean canPause()
	{
		// False only after a wave while cash is still on the ground, so the pause button is
		// neither drawn nor fed touches during collection.
		return (ZombieSpawn.waveDone() == false || MoneyDrops.Singleton().noMoney());
	}
	@Override
	public void render()
	{
		if (dayMenuShowing == false)
        {
	        renderBG();
	        SplatterCollection.Singleton().render();
	        for (int i=0;i<MAXRENDERLEVEL;++i)
	    	{
	    			subRenderAtLevel(i);
	    			// The boss draws after the scene and player at each level, so it appears above
	    			// them on that level.
	    			if (zombieBoss.enabled())
	    			{
	    				zombieBoss.renderAtLevel(i);		
	    			}
	    	}
	        renderFG();
	        player.renderHUD();
	        // Money is drawn only in the same window in which it is animated and touchable.
	        if (ZombieSpawn.waveDone())
	        {
	        	MoneyDrops.Singleton().render();
	        }
	      //draw the zombiezero if the game isn't currently running
	        if (running() == false)
            {
            	 for (GameBody    go : levelObjects)
        		    {
        		      if(go.gameBodyType() == GameBody.GAMEBODYTYPE_ZOMBIESPAWN)
        		      {
        		    	  ((ZombieSpawn)go).drawZombieZero();
        		      }
        		    }
            }
	        //draw the level title
	        if (running() && runState == RUNSTATE_INITIALPAUSE)
	        {
	        	renderLevelTitle();
	        }
	        // The same canPause test also gates the button's touches in handleTouches.
	        if (canPause())
	        {
	        	pauseButton.render();
	        }
        }
		else {
			itemPlaceRenderScene();
			dayMenu.render();
			// During the day, the menu decides whether the pause button shows.
			if (dayMenu.pauseButtonVisible())
			{
				pauseButton.render();
			}
		}
		// Help text draws last, above both modes, but only while running.
		if (running())
		{
			ObradorHelp.Singleton().render();
		}
	}
	/**
	 * Draws just the background, scene and player levels, and the foreground, without HUD,
	 * splatters, boss or overlays.
	 */
	public void renderSimple()
	{
		renderBG();
		for (int i=0;i<MAXRENDERLEVEL;++i)
    	{
    		subRenderAtLevel(i);
    	}
		renderFG();
	}
	public void dayMenuShow()
	{
		// Setting the flag first routes animate, render and handleTouches to the menu paths.
		dayMenuShowing = true;
		dayMenu.refresh();
		// Spawners and player are switched off so nothing attacks while items are being placed.
		for (GameBody    go : levelObjects)
        {
          if(go.gameBodyType() == GameBody.GAMEBODYTYPE_ZOMBIESPAWN)
          {
        	  ((ZombieSpawn)go).deactivate(false);
          }
        }
		player.deactivate();
	}
	@Override
	public void beginTheNight()
	{
		 // The delegate can refuse, in which case nothing changes and the menu stays up.
		 if (delegate.beginTheNight())
		 {
			 FarmkilleData.Singleton().levelSound_DayLoop.stop();
			 
			 dayMenuShowing = false;
		        // Static spawn state is reset before each spawner is activated against the house's
		        // physics body.
		        ZombieSpawn.resetStatic();
		        for (GameBody    go : levelObjects)
		        {
		          if(go.gameBodyType() == GameBody.GAMEBODYTYPE_ZOMBIESPAWN)
		          {
		        	  ((ZombieSpawn)go).activate(house.physicsBody());
		          }
		        }
		        MoneyDrops.Singleton().clear();
		        SplatterCollection.Singleton().clear();
		        player.reset();
		        // The player is reset before activation so the night starts from a clean state.
		        player.activate(house.physicsBody());
		        
		        
		        // The 2 s INITIALPAUSE is the window in which render shows the level title.
		        runState = RUNSTATE_INITIALPAUSE;
		        runStateTimer = 2.0f;
		        
		        FarmkilleStats.Singleton().clearStats();
		 }
	}
	
	public void onSwipe()
	{
	}
	@Override
	public void handleTouches(List<TouchInfo> activeTouches) {
		// Touches are ignored entirely while not running.
		if (running())
		{
			// Help consumes a touch only if its handler reports it handled; otherwise the touch
			// falls through.
			if (ObradorHelp.Singleton().visible() && ObradorHelp.Singleton().handleTouches(activeTouches) == true)
			{
				return;
			}
		// Because && binds before ||, the pause button sees touches only when it could be visible.
		// If it reports handling them, the menu and player get nothing this frame.
		if (dayMenuShowing && dayMenu.pauseButtonVisible() == false
				|| canPause() == false 
				|| pauseButton.handleTouches(activeTouches) == false)
			{
			if (dayMenuShowing)
	    	{
	    		dayMenu.handleTouches(activeTouches);
				// In the day menu, both the menu and the player's gun selector receive the same
				// touches.
				player.handleTouchesGunSelect(activeTouches);
	    	}
	    	else {
	    		//money drops get first dibs once the wave is done
	    		if (ZombieSpawn.waveDone()
	    				&& MoneyDrops.Singleton().handleTouches(activeTouches) == true)
	    		{
	    			return;
	    		}
	    		// The player receives touches only when money collection did not claim them.
	    		player.handleTouches(activeTouches);
	    	}
			}
		}
	}
	//pause button method
	public void pause(GLButton button)
	{
		// Reached through the reflected Method built in subInitZDLevel, so its name and its single
		// GLButton parameter must stay as they are.
		FarmkilleData.Singleton().playButtonSound();
		delegate.pause();
	}
	@Override
	public void write(BinaryUtilities bwriter)
	{
		// Layout after the base data: IO_1, background texture, foreground texture, IO_2, name,
		// IO_3, description, IO_NONE. read depends on this order.
		super.write(bwriter);
		bwriter.writeByte((byte)IO_1);
		BGTexture.write(bwriter);
		FGTexture.write(bwriter);
		
		bwriter.writeByte((byte)IO_2);
		bwriter.writeString(name);
		
		bwriter.writeByte((byte)IO_3);
		bwriter.writeString(description);
		
		bwriter.writeByte((byte)IO_NONE);
	}
	@Override
	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		// The first tag is read but not checked, and the textures are loaded from whatever follows
		// it.
		Byte b1 = breader.readByte();
		BGTexture.readLoad(breader, true);
		FGTexture.readLoad(breader, true);
		b1 = breader.readByte();
		// Name and description are optional: data that holds IO_NONE straight after the textures
		// still reads, keeping the defaults set by subInitZDLevel.
		if (b1 == IO_2)
		{
			name = breader.readString();
			b1 = breader.readByte();
			if (b1 == IO_3)
	    	{
	    		description = breader.readString();
	    		b1 = breader.readByte();
	    	}
		}
		// Any other tag where the terminator should be is only logged, and loading carries on.
		if (b1 != IO_NONE)
		{
			Log.e("Tag", String.format("bad level read"));
		}
	}
	private Method CreateButtonMethod(String name)
	{
		Method proposedMethod = null;
		try {
			// getMethod finds only public methods, including inherited ones. On failure the
			// exception is logged and null is returned.
			proposedMethod = this.getClass().getMethod(name, GLButton.class);
		} 
		catch (Exception ex)
		{
			Utilities.LogException(ex);
		}
		return proposedMethod;
	}
	public void subInitZDLevel(GameInstance gI)
	{
		// Physics runs at 60 steps per second.
		gameInstance.physicsWorld.secondsPerFrame = 1/60.0f;
		name = "noname";
		description = "Play this level bitch!";
		tempColor = new Vector4f();
		// The quad tree covers the same -600..600 square as the physics world bounds, partitioned
		// to size 300, and is locked before the world receives it.
		QuadTree physTree = new QuadTree();
	    physTree.QuadMax.setValueFromX(600, 600);
	    physTree.QuadMin.setValueFromX(-600,-600);
	    physTree.generatePartitionsToSize(300);
	    physTree.lock();
	    gameInstance.physicsWorld.setPhysicsQuadTree(physTree);
	    
	    BGTexture = new TextureInfo();
	    FGTexture = new TextureInfo();
	    touchVector = new Vector2f();
		touchStart = new Vector2f();
		renderCircle = new Circle();
		
		blackoutColor = new Vector4f(0, 0, 0, 0.5f);

		// Replaces the instance's camera, and android_unload puts a plain Camera2D back only if
		// this one is still installed.
		camera = new ZombieDefenceCamera();
		gameInstance.camera = camera;
		camera.position.setValueFromX(0, 0);
	    camera.viewSize.setValueFromX(VIEWWIDTH, VIEWHEIGHT);
	    gameInstance.physicsWorld.worldMax().setValueFromX(600, 600);
	    gameInstance.physicsWorld.worldMin().setValueFromX(-600, -600);
	    
		touchStart.setValueFromX(1000, 1);
		touchLine = new Line(touchStart);
		 touchContacts = new ArrayList<TouchInfo>();
		 // A player or menu passed in by the constructor is kept; new ones are built only when
		 // none was supplied.
		 if (player == null)
		 {
		 player = new ZombieDefensePlayer("noname", gameInstance);
		 }
		 if (dayMenu == null)
		 {
		 dayMenu = new DayMenu(gameInstance);
		 }
		 // The menu calls back into this level through DayMenuProtocol, for example beginTheNight.
		 dayMenu.delegate = this;
		 dayMenu.setPlayer(player);
		 fontInfo = new FontInfo("test");
		 titleFont = new FontInfo("massacre");
		
		pauseButton = new GLButton(gameInstance);
    	pauseButton.setCallbacksToonDownonUp(this, CreateButtonMethod("pause"), null);
    	pauseButton.texInfo.setTextureNameLoad("HUDSS_16.png", true);
    	pauseButton.texInfo.setUVFromULBR(0.4238f, 0.7168f, 0.707f, 1);
    	pauseButton.colorDown.setValueFromX(0.80f, 0.80f, 1.0f, 1);
    	pauseButton.pressTimeOffset = 0.3f;
    	pauseButton.size().setValueFromX(100, 100);
    	// Places the button near the top-left: x = -512+50 = -462 and y = 384-59 = 325.
    	float pad = 9;
    	float x = -ZombieDefenceLevel.VIEWWIDTH/2 + 50;
    	float y = -(50 + pad) + ZombieDefenceLevel.VIEWHEIGHT/2;
    	pauseButton.position().setValueFromX(x, y);
    	
    	
    	// The boss is built once per level and stays disabled until a wander begins.
    	zombieBoss = ZombieBossWander.createZombieBoss(gameInstance);
    	
    	zombieBoss.setEnabled(false);
	}
	public ZombieDefenceLevel(GameInstance gameinstanceIn, String bgName)
	{
		super(gameinstanceIn);
		// Initialisation must come first, because it creates the BGTexture the next line loads
		// into.
		subInitZDLevel(gameinstanceIn);
		BGTexture.setTextureNameLoad(bgName, true);
	}
	 public ZombieDefenceLevel(GameInstance gameinstanceIn, BinaryUtilities breader)
	 {
		super(gameinstanceIn);
		subInitZDLevel(gameinstanceIn);
		// read fills the TextureInfo objects that subInitZDLevel created.
		read(breader);
		TextureManager.Singleton().listTextureInfo();
		Log.d("tag",  String.format("Texture Memory : %.2f MB", TextureManager.Singleton().memoryUsedInMB()));
		
	}
	 public ZombieDefenceLevel(GameInstance gameinstanceIn, BinaryUtilities breader, ZombieDefensePlayer playerIn, DayMenu dayMenuIn)
	 {
		super(gameinstanceIn);
		// Assigned before subInitZDLevel so its null checks keep these shared objects.
		dayMenu = dayMenuIn;
		player = playerIn;
		subInitZDLevel(gameinstanceIn);
		read(breader);
		// Activating right after read requires the loaded scene to contain a body named "House".
		activate();
		
		
		Log.d("tag",  String.format("Texture Memory : %.2f MB", TextureManager.Singleton().memoryUsedInMB()));
	}
	 public TextureInfo BGTexture()
	 {
		 return BGTexture;
	 }
	 public TextureInfo FGTexture()
	 {
		 return FGTexture;
	 }
	 
	@Override
	public void android_unload()
	{
		stopAllLoopedSounds();
		// The player's house link is cleared only if it still points at this level's house.
		if (player.house == this.house)
		{
			player.house = null;
		}
		// Static spawn and zombie lists are flushed so nothing from this level survives into the
		// next.
		ZombieSpawn.flushSpawns();
		Zombie.clearActiveZombies();
		if (gameInstance.camera == this.camera)
		{
			gameInstance.camera = new Camera2D();
		}
		zombieBoss.android_unload();
		super.android_unload();
	}
}
