/*
 * A scripted boss fight built on Zombie. The constructor loads the boss's whole cast as children:
 * a horde of zombies, pigs, cows, chicken bombs, flowers, two particle machines and the camera
 * shakes. activate() stores the house body and calls beginShowdown(). From then on animate() runs
 * a state machine driven by three values: state, a countdown timer and a wave number.
 * killingRoar() is the shared entry into the ground-hit state, where the wave picks the next
 * stage, and the delegate carries out the scene-wide effects. Collisions and geezerAttack() both
 * lead into subAttack(), which sends the boss into retreat when its life runs out. Once the boss
 * is in PREDEATH, geezerAttack() calls die(), which runs a timed chain ending in planted flowers
 * and a fade to black.
 */
package com.GalvaFen.Obrador.Zomboss;

import android.util.Log;

import com.GalvaFen.Obrador.Animal;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GardenBody;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Obrador.ZombieSpawn;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.CameraShakeInfo;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Sound.SoundObject;

import java.util.ArrayList;
import java.util.List;

public class ZombieBoss extends Zombie 
{
	
	/**
	 * Loads the boss's own data file into a fresh reader and builds the boss from it; the
	 * constructor then loads every minion and effect it needs.
	 */
	public static ZombieBoss createZombieBoss(GameInstance gameInstance)
	{
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("BOSS HD NE", breader, "ZombieMon");
		ZombieBoss ret = new ZombieBoss(breader, "The Boss", gameInstance);
		return ret;
		
	}

	
	/**
	 * Scratch vector shared by walking and by every spawn-placement method, so its value only
	 * holds until the next such call.
	 */
	Vector2f tempV = new Vector2f();
	/**
	 * Destination for animateWalkToTarget: the house position while attacking, or the fixed point
	 * (-250,-200) when walking in or retreating.
	 */
	Vector2f targetLoc = new Vector2f();
	
	//Camera Shake Stuff
	CameraShakeInfo camShake = new CameraShakeInfo();
	/**
	 * Built in the constructor: A is a 0.5 s shake used at the second death step and B a 6 s shake
	 * used at the third.
	 */
	CameraShakeInfo camShakeDieA;
	CameraShakeInfo camShakeDieB;
	
	/**
	 * Body that the boss, the horde, the pigs and the other animals are aimed at; collision
	 * handling compares against it to detect reaching the house.
	 */
	CollidableRigidBody houseTarget;
	
	/**
	 * The constructor uses these as loop bounds. flowerIndices is filled with a literal 20, so it
	 * matches FLOWERCOUNT only while this stays 20. releaseThePigs sends pig i after zombie 4-i,
	 * which needs PIGCOUNT of at most 5.
	 */
	public static final int CHICKENCOUNT = 15;
	public static final int ZOMBIECOUNT = 40;
	public static final int COWCOUNT = 5;
	public static final int PIGCOUNT = 5;
	public static final int FLOWERCOUNT = 20;
	
	
	List<Zombie> zombieHoard;
	List<Animal> pigs;
	List<Animal> cows;
	List<Animal> chickens;
	List<GardenBody> flowers;
	/**
	 * Indices of flowers not yet planted; growFlower removes one random entry per step, so each
	 * flower is planted once.
	 */
	List<Integer> flowerIndices;
	ParticleMachine roarPM;
	ParticleMachine summonPM;
	CameraShakeInfo stepCamShake;
	
	/**
	 * Receives the scene effects (item wipe, geezer actions, flashes, fades); it must be set
	 * before animate reaches any state that calls it.
	 */
	public zombieBossDelegate delegate;
	
	/**
	 * The numbers do not follow play order: the death chain runs 17, 20, 13, 14, 15, 18, 19, and
	 * 16 sits between the ground hit and 8.
	 */
	public static final int ZOMBOSSSTATE_NONE = 0;
	public static final int ZOMBOSSSTATE_INITIALROAR =1;
	public static final int ZOMBOSSSTATE_WALKOUT = 2;
	public static final int ZOMBOSSSTATE_DONE = 3;
	
	public static final int ZOMBOSSSTATE_HITGROUND_A = 4;
	public static final int ZOMBOSSSTATE_PREATTACK = 5;
	public static final int ZOMBOSSSTATE_ATTACK = 6;
	public static final int ZOMBOSSSTATE_RETREAT = 7;
	
	public static final int ZOMBOSSSTATE_PREWHITEOUT = 8;
	public static final int ZOMBOSSSTATE_WHITEOUT =9;
	public static final int ZOMBOSSSTATE_ZOMBIEFRENZY = 10;
	
	public static final int ZOMBOSSSTATE_CHICKENS = 11;

	public static final int ZOMBOSSSTATE_PREDEATH = 12;
	public static final int ZOMBOSSSTATE_DEATH_A = 13;
	public static final int ZOMBOSSSTATE_DEATH_B = 14;
	public static final int ZOMBOSSSTATE_DEATH_C = 15;
	public static final int ZOMBOSSSTATE_DEATH_D = 18;
	public static final int ZOMBOSSSTATE_DEATH_E = 19;
	public static final int ZOMBOSSSTATE_PREPREWHITEOUT = 16;
	public static final int ZOMBOSSSTATE_DEATH_A_0 = 17;
	public static final int ZOMBOSSSTATE_DEATH_A_1 = 20;

	
	int state;
	
	/**
	 * Countdown in seconds; animate lowers it only while it is non-negative, so after expiring it
	 * rests slightly below zero until a state sets it again.
	 */
	float timer;
	
	
	/**
	 * Set when an attack on the house lands; in hardcore mode subAttack refuses to take life below
	 * 2 until this is true.
	 */
	boolean hasAttacked;
		
	
	public int state() { return (state); }
	
	/**
	 * Every value other than 5 becomes 1, so the boss uses only two facings. The walk animation is
	 * swapped only when the facing changes, so repeated calls do not restart it.
	 */
	public void setFacingDirection(int newDirection)
	{
		if (newDirection != 5)
			newDirection = 1;
		
		if (newDirection != facingDirection)
		{
			facingDirection = newDirection;
			character().setBGAniKillFG(aniWalk(facingDirection), true);
		}
	}
	
	/**
	 * Returns true once the boss has arrived; on arrival it pauses the walk animation and
	 * particles and puts the body to sleep. Otherwise it keeps the body awake, steers toward
	 * targetLoc at trueSpeed*speedMultiplier, caps maxLinearSpeed at the same value and plays
	 * footsteps.
	 */
	public boolean animateWalkToTarget(float secondsElapsed)
	{
		boolean done = true;
		
		if (walkPM() != null)
			walkPM().setPosition(character().position());
		
		tempV.setAsSubtractVectorA(targetLoc, character().position());
		
		float minDist = trueSpeed * secondsElapsed;
		
		// Arrival test compares the squared distance with the square of two frames' travel. For
		// example, trueSpeed 120 at 1/60 s gives minDist 2, so the boss stops once it is within 4
		// units (squared distance under 16).
		if (tempV.lengthSquared() < 4*minDist*minDist)
		{
			character().BGAni().paused = true;
			character().physicsBody.goToSleep();
			
			if (walkPM() != null)
				walkPM().setPaused(true);
		}
		else
		{
			done = false;
			
			walkSoundTimer += secondsElapsed;
			
			if (walkSoundTimer > walkPlaySpeed)
			{
				// Subtracting rather than zeroing carries the leftover time over, so the step
				// rhythm does not drift; steps alternate left and right, each with a small camera
				// shake.
				walkSoundTimer -= walkPlaySpeed;
				
				walkSoundLeft = !walkSoundLeft;
				if (walkSoundLeft)
					soundWalkL.play(false);
				else
					soundWalkR.play(false);
				
				gameInstance.camera.shake(stepCamShake);
			}
			
			characterPhysics().wake();
			character().BGAni().paused = false;
			tempV.normalize();
			characterPhysics().velocity.setAsMultiplyVector(tempV, trueSpeed * speedMultiplier);
			characterPhysics().maxLinearSpeed = trueSpeed * speedMultiplier;
			int newDirection = findFacingDirection(tempV);
			setFacingDirection(newDirection);
			
			
			
			if (walkPM() != null)
				walkPM().setPaused(false);
		}
		
		return(done);
	}
	
	/**
	 * Lays the horde out in a square grid centred on the boss. With 40 zombies, sqrt gives 6.32
	 * and ceil gives 7; zombie 10 gets column 3 and row 1, so x = bossX - 280 + 240 plus jitter.
	 * For a non-negative randInt the jitter is (-0.5 + 0..0.99)*80, between -40 and 39.2.
	 */
	public void spawnZombieHoarde()
	{
		float sDim = FloatMath.ceil(FloatMath.sqrtf(zombieHoard.size()));
		float xSpacing = 80;
		float ySpacing = 80;
		int index=0;
		for (Zombie zom : zombieHoard)
		{
			int x_i = (index % (int)sDim);
			int y_i = (index / (int)sDim);
			
			float xOffset = -0.5f + (float)(FloatMath.randInt() % 100)/100;
			xOffset *= xSpacing;
			
			tempV.x = character().position().x - 0.5f*xSpacing*sDim + x_i * xSpacing + xOffset;
			float yOffset = -0.5f + (float)(FloatMath.randInt() % 100)/100;
			yOffset *= ySpacing;
			
			tempV.y = character().position().y - 0.5f*ySpacing*sDim + y_i * ySpacing + yOffset;
			
			zom.spawn(tempV);
			
			index++;
		}
		
		// Restarts the summon particles at the boss each time the horde appears.
		summonPM.setEnabled(true);
		summonPM.reset();
		summonPM.setPosition(character().position());
		
		
	}
	
	float chickenTimer;
	int lastChicken;
	
	/**
	 * Plants flower index on a grid whose rows count from the end of the list. With 20 flowers
	 * sDim is 5, so flower 0 gets row 19/5 = 3 and flower 19 gets row 0. The grid starts 60 units
	 * left of and above the boss, jitter is within about ±10, and the boss moves to draw level 1
	 * while the flower goes to level 2.
	 */
	public boolean subGrowFlower(int index)
	{
		float sDim = FloatMath.ceil(FloatMath.sqrtf(flowers.size()));
		float xSpacing = 40;
		float ySpacing = 40;
		
		character().drawLevel = 1;
		GardenBody flower = flowers.get(index);
			
		int x_i = (index % (int)sDim);
		int y_i = (flowers.size() - (index + 1)) / (int)sDim;
		
		float xOffset = -0.5f + (float)(FloatMath.randInt() % 100)/100;
		xOffset *= 0.5f*xSpacing;
		
		tempV.x = character().position().x - 0.30f*xSpacing*sDim + x_i * xSpacing + xOffset;
		float yOffset = -0.5f + (float)(FloatMath.randInt() % 100)/100;
		yOffset *= 0.5f*ySpacing;
		
		tempV.y = character().position().y - 0.30f*ySpacing*sDim + y_i * ySpacing + yOffset;
		
		flower.plantAt(tempV);
		flower.character().drawLevel = 2;
			
		return(false);
	}
	
	
	/**
	 * Plants one random unplanted flower every 0.3 s and returns true once none are left. It
	 * reuses chickenTimer and lastChicken, so it must not run while the animal releases are using
	 * them.
	 */
	public boolean growFlower(float secondsElapsed)
	{
		boolean done = false;
		
		if (flowerIndices.size() == 0)
			done = true;
		else
		{
		
			chickenTimer -= secondsElapsed;
			if (chickenTimer > 0)
				return(done);
			
			chickenTimer = 0.3f;
			
			int index = FloatMath.randInt() % flowerIndices.size();
			lastChicken = flowerIndices.get(index);
			flowerIndices.remove(index);
			
			subGrowFlower(lastChicken);
		}
		
		return(done);
	}
	
	/**
	 * Pigs alternate between two spawn points, and each later pair shifts 20 units diagonally. Pig
	 * 0 spawns at (0,-300), pig 1 at (-200,300) and pig 2 at (20,-280). Each pig targets zombie
	 * 4-index, so pig 0 chases zombie 4 and pig 4 chases zombie 0.
	 */
	public void releaseThePigs()
	{
		int index = 0;
		for (Animal animal : pigs)
		{
			switch (index % 2)
			{
				case 0:
					tempV.setValueFromX(0, -300);
					break;
				case 1:
					tempV.setValueFromX(-200,300);
					break;
			}
	
			tempV.x += (float)((index/2)*20);
			tempV.y += (float)((index/2)*20);
			
			animal.activate(houseTarget);
			animal.spawn(tempV);
			animal.setTarget(zombieHoard.get(5 -(1+index)));
			
			index++;
		}
	}
	
	/**
	 * Releases cow number lastChicken and returns true once every cow is out. Cow 3 is odd, so it
	 * gets (0,-300) plus (20,20), giving (20,-280). Each cow holds the boss as its target, and the
	 * boss starts being affected by other bodies.
	 */
	public boolean subReleaseTheCow()
	{
		boolean done = true;
		
		if (lastChicken == cows.size())
			return(done);
		
		Animal animal = cows.get(lastChicken);
		
		int index = lastChicken;
		switch (index % 2)
		{
			case 0:
				tempV.setValueFromX(-200,200);
				break;
			case 1:
				tempV.setValueFromX(0, -300);
				break;

		}
		
		tempV.x += (float)((index/2)*20);
		tempV.y += (float)((index/2)*20);
		animal.speed = 170;
		animal.targetHold = true;
		animal.activate(houseTarget);
		animal.spawn(tempV);
		animal.setTarget(this);
		this.character().physicsBody.isAffectedByOtherBodies = true;
		
		lastChicken++;
		done = false;
		
		return(done);
	}
	
	/**
	 * The loop runs once, so this releases one cow per 0.3 s. It needs lastChicken reset to 0
	 * first, which PREATTACK does for wave 2. After all cows are out it returns true only on ticks
	 * where the timer has expired, once every 0.3 s.
	 */
	public boolean releaseTheCows(float secondsElapsed)
	{
		boolean done = false;
		
		chickenTimer -= secondsElapsed;
		if (chickenTimer > 0)
			return(done);
		
		chickenTimer = 0.3f;
		
		for (int i = 0; i < 1; i++)
			if (subReleaseTheCow())
				return(true);
		
		return(done);
	}
	
	
	/**
	 * Rotates through three spawn points by lastChicken%3, but the offset uses lastChicken/2. For
	 * example, chicken 5 gets (-300,0) plus 2*20 on each axis, giving (-260,40). Returns true once
	 * every chicken has been released.
	 */
	public boolean subreleaseTheChicken()
	{
		boolean done = true;
		
		if (lastChicken == chickens.size())
			return(done);
		
		Animal animal = chickens.get(lastChicken);
		
		switch (lastChicken % 3)
		{
			case 0:
				tempV.setValueFromX(-200,200);
				break;
			case 1:
				tempV.setValueFromX(0, -300);
				break;
			case 2:
				tempV.setValueFromX(-300,0);
				break;
		}
		
		tempV.x += (float)((lastChicken/2)*20);
		tempV.y += (float)((lastChicken/2)*20);
		
		animal.targetHold = true;
		
		animal.activate(houseTarget);
		animal.spawn(tempV);
		animal.setTarget(this);
		
		lastChicken++;
		done = false;
		
		return(done);
	}
	
	public boolean releaseTheChicken(float secondsElapsed)
	{
		boolean done = false;

		chickenTimer -= secondsElapsed;
		if (chickenTimer > 0)
			return(done);
		
		chickenTimer = 0.3f;
		
		// Releases up to three chickens per 0.3 s tick. Once all are out, it returns true on each
		// tick where the timer has expired, which paces the death check in CHICKENS.
		for (int i = 0; i < 3; i++)
			if (subreleaseTheChicken())
				return(true);
		
		
		
		return(done);
	}
	
	public void shortcut()
	{
	}
	
	/**
	 * Each animal is hit for damage equal to its own remaining life.
	 */
	public void destroyAnimals(List<Animal> arr)
	{
		for (Animal animal : arr)
			animal.doAttack(animal.life);
	}
	
	/**
	 * True when no horde zombie is alive; an empty horde counts as dead.
	 */
	public boolean hoardeIsDead()
	{
		boolean done = true;
		
		for (Zombie zom : zombieHoard)
			if (!zom.isDead())
				return(false);
		
		return(done);
	}
	
	public boolean chickensAreDead()
	{
		boolean done = true;
		
		for (Animal zom : chickens)
			if (!zom.isDead())
				return(false);
		
		return(done);
	}
		
	public void sendZombieHoard()
	{	
		for (Zombie zombie : zombieHoard)
			zombie.primaryTarget = houseTarget;
		
	}
			
	/**
	 * Shared transition into HITGROUND_A with a 0.3 s delay, playing the attack animation, the
	 * taunt and the roar particles. Callers set wave after this call; that is safe because the
	 * wave is read only when the delay expires.
	 */
	public void killingRoar()
	{
		timer = 0.3f;
		state = ZOMBOSSSTATE_HITGROUND_A;
		character().runFGAni(aniAttack(0));
		soundTaunt.play(false);
		roarPM.setEnabled(true);
		roarPM.reset();
		roarPM.setPosition(character().position());
	}
	
	/**
	 * Leaving the physics area disables the boss as a whole.
	 */
	@Override
	public void onHitPhysicsBoundary()
	{
		this.setEnabled(false);
	}
	
	@Override
	public void animate(float secondsElapsed)
	{	
		super.animate(secondsElapsed);
	
		if (timer >= 0)
			timer -= secondsElapsed;
		
		// Clearing the pending house hit outside ATTACK stops it from firing later. It also makes
		// subAttack play a hit reaction for every hit taken outside an attack.
		if (state != ZOMBOSSSTATE_ATTACK)
			attackOffsetTimer = -1;
		
		// Moving states clear this flag; in every other state the body is put to sleep and
		// emptyOverride is set each frame.
		boolean emptyFreeze = true;
		
		switch (state)
		{
			
			case ZOMBOSSSTATE_NONE: break;
			case ZOMBOSSSTATE_INITIALROAR: 
			{
				// Waits for both the 2 s timer from beginShowdown and the end of the taunt sound.
				if ((timer <= 0) && (!soundTaunt.isPlaying()))
				{
					state = ZOMBOSSSTATE_WALKOUT;
					shortcut();
				}
				break;
			}
			case ZOMBOSSSTATE_WALKOUT: 
			{
				emptyFreeze = false;
				if (animateWalkToTarget(secondsElapsed))
				{
					killingRoar(); //state is now 4
					wave = 0;
				}
				break;
			}
			case ZOMBOSSSTATE_HITGROUND_A: 
			{
				// After 0.3 s the camera shakes and the wave picks an effect: 0 wipes items, 2
				// kills the pigs and 3 kills the cows. Wave 1 diverts to PREPREWHITEOUT, which
				// waits the 2 s set here.
				if (timer <= 0)
				{
					timer = 2.0f;
					state = ZOMBOSSSTATE_PREATTACK;
					gameInstance.camera.shake(camShake);
					
					switch (wave)
					{
						case 0: delegate.destroyAllItems(); break;
						case 1:delegate.geezerKO(); state = ZOMBOSSSTATE_PREPREWHITEOUT; break;
						case 2: destroyAnimals(pigs); break;
						case 3: destroyAnimals(cows); break;
					}
				}
				break;
			}
			case ZOMBOSSSTATE_PREATTACK: 
			{
				if (timer <= 0)
				{	
					// After 2 s the boss heads for the house with life reset to 20. Wave 3
					// retreats instead, and any wave above 4 ends in NONE.
					targetLoc.setValueFromVector(houseTarget.position);
					state = ZOMBOSSSTATE_ATTACK;
					currentLife = 20;
					
					switch (wave)
					{
						case 0: break;
						
						case 1: delegate.releaseGeezer(); break;
						
						case 2: lastChicken = 0; break;
						
						case 3: state = ZOMBOSSSTATE_RETREAT; 
								targetLoc.setValueFromX(-250, -200);
								break;
						
						case 4: delegate.geezerGunSwap();
								break;
						
						default: state = ZOMBOSSSTATE_NONE; break;
					}
				}
				break;
			}
			case ZOMBOSSSTATE_ATTACK: 
			{
				emptyFreeze = false;
				
				// While the attack animation runs the boss stays asleep, and the house is hit 1 s
				// after the swing starts. contactingTarget comes from the collision handler.
				if (character().FGisRunning())
				{
					characterPhysics().goToSleep();
					
					if (attackOffsetTimer > 0)
					{
						attackOffsetTimer -= secondsElapsed;
						if (attackOffsetTimer <= 0)
						{
							delegate.attackHouse();
							hasAttacked = true;
						}
					}
				}
				else if (contactingTarget == true)
				{
					characterPhysics().goToSleep();
					character().runFGAni(aniAttack(facingDirection));
					attackOffsetTimer = 1.0f;
				}
				else
				{
					attackOffsetTimer = -1;
					
					animateWalkToTarget(secondsElapsed);
				}
				
				// In wave 2 the cows come out one by one. After all are out, once the boss is more
				// than 400 units from the house (squared distance above 160000), wave 3 starts
				// with a roar.
				if (wave == 2)
				{
					if (releaseTheCows(secondsElapsed))
						if (character().position().distSquaredTo(houseTarget.position) > 400f*400f)
							{
							wave = 3;
							killingRoar();
							}
				}
				break;
			}	
			case ZOMBOSSSTATE_RETREAT:  
			{
				emptyFreeze = false;
				
				// On arrival at targetLoc, the wave picks the next state. The 1 s timer set after
				// the switch then overrides the timers set before it: wave 1's roar waits 1 s
				// instead of 0.3 s, and wave 0's PREATTACK waits 1 s.
				if (character().FGisRunning())
					characterPhysics().goToSleep();				
				else if (animateWalkToTarget(secondsElapsed))
				{
					switch (wave)
					{
						case 0: state = ZOMBOSSSTATE_PREATTACK; wave = 1; break;
						case 1: killingRoar(); break;
						case 3: lastChicken = 0; state = ZOMBOSSSTATE_CHICKENS; break;	
						case 4: state = ZOMBOSSSTATE_PREDEATH; delegate.geezerSpeakFinishHim(); break;
					}
					
					setFacingDirection(1);
					character().runFGAni(aniAttack(0));
					soundTaunt.play(false);
					timer = 1.0f;
					
				}
				
				break;
			}
			// Holds the walk animation still; after the 1 s taunt the screen flashes and the horde
			// appears.
			case ZOMBOSSSTATE_PREWHITEOUT: 
			{
				character().BGAni().paused = true;
				
				if (timer <= 0)
				{
					delegate.whiteFlashNSwap();
					state = ZOMBOSSSTATE_WHITEOUT;
					spawnZombieHoarde();
				}
				break;
			}
			case ZOMBOSSSTATE_WHITEOUT: 
			{
				// Waits for the delegate's flash to finish, then sends the horde at the house and
				// releases the pigs.
				if (delegate.whiteFlashTimer() <= 0)
				{
					state = ZOMBOSSSTATE_ZOMBIEFRENZY;
					sendZombieHoard();
					releaseThePigs();
				}
				break;
			}
			case ZOMBOSSSTATE_ZOMBIEFRENZY: 
			{
				// When the whole horde is dead the boss roars into wave 2, and the ground hit
				// kills the pigs.
				if (hoardeIsDead())
				{
					killingRoar();
					wave = 2;
				}
				break;
			}
			
			// The boss keeps walking toward the retreat point while chickens are released. The
			// death check runs only on release ticks, and when it passes, wave 4 begins; wave 4
			// has no ground-hit effect and goes on to the gun swap.
			case ZOMBOSSSTATE_CHICKENS: 
			{
				emptyFreeze = false;
				
				if (character().FGisRunning())
					characterPhysics().goToSleep();
				
				else 
					animateWalkToTarget(secondsElapsed);
				
				if (releaseTheChicken(secondsElapsed))
				{
					if (chickensAreDead())
					{
						delegate.despairChild();
						killingRoar();
						wave = 4;
					}
				}
			
				break;
			}
			case ZOMBOSSSTATE_PREDEATH: break;
			// The death chain runs DEATH_A_0 (0.8 s), DEATH_A_1 (5 s), DEATH_A (5 s), B (5 s), C
			// (flowers), D (3 s) and E, which does nothing more.
			case ZOMBOSSSTATE_DEATH_A:
			{
				if (timer <= 0)
				{
					state = ZOMBOSSSTATE_DEATH_B;
					character().setBGAniKillFG(aniDie(0), true);
					character().BGAni().repeat = false;
					
					soundWorms.play(false);
					
					timer = 5.0f;
				}
				
				break;
			}
			case ZOMBOSSSTATE_DEATH_B: 
			{
				if (timer <= 0)
				{
					state = ZOMBOSSSTATE_DEATH_C;
					timer = 1.0f;
					lastChicken = 0;
					delegate.whiteFlashNSwapBack();
				}
				break;
			}
			case ZOMBOSSSTATE_DEATH_C:
			{
				if (timer <= 0)
				{
					// Flowers start only after the 1 s timer from DEATH_B; growFlower then paces
					// itself at 0.3 s.
					if (growFlower(secondsElapsed))
					{
						state = ZOMBOSSSTATE_DEATH_D;
						timer = 3.0f;
					}
				}
				break;
			}
			case ZOMBOSSSTATE_PREPREWHITEOUT:
			{
				if (timer <= 0)
				{
					setFacingDirection(1);
					character().runFGAni(aniAttack(0));
					soundTaunt.play(false);
					timer = 1.0f;
					state = ZOMBOSSSTATE_PREWHITEOUT;
				}
				
				break;
				
			}
			
			case ZOMBOSSSTATE_DEATH_A_0:
			{
				if (timer <= 0)
				{
					state = ZOMBOSSSTATE_DEATH_A_1;
					timer = 5.0f;
					
					gameInstance.camera.shake(camShakeDieA);
					
					FarmkilleData.Singleton().player.speakDuration("they're gonna\nhave to make\nroom in hell", 3);	
				}
				
				break;
			}
			
			case ZOMBOSSSTATE_DEATH_D:
			{
				if (timer <= 0)
				{
					delegate.finalFadeToBlack();
					state = ZOMBOSSSTATE_DEATH_E;
				}
				
				break;
			}
			
			case ZOMBOSSSTATE_DEATH_A_1:
			{
				if (timer <= 0)
				{
					state = ZOMBOSSSTATE_DEATH_A;
					timer = 5.0f;
					
					gameInstance.camera.shake(camShakeDieB);
				}
				
				break;
			}
			
		}
		
		if (emptyFreeze)
		{
			characterPhysics().goToSleep();
			characterPhysics().emptyOverride = true;
		}
		else
			characterPhysics().emptyOverride = false;
	}
	 
	/**
	 * Above zero it counts down to a pending house hit; -1 means no hit is pending.
	 */
	float attackOffsetTimer;
	
	public boolean playerShootEnabled()
	{
		return ((state == ZOMBOSSSTATE_ATTACK) || (state == ZOMBOSSSTATE_PREDEATH) || (state == ZOMBOSSSTATE_ZOMBIEFRENZY));
	}
	
	/**
	 * Plays a random hit reaction unless a house hit is pending. With wave-0 collisions at 1 point
	 * each, life falls from 20 to 1; in hardcore mode the last point is kept until the boss has
	 * hit the house. At zero the boss retreats.
	 */
	public  void subAttack(int attackPower)
	{
		if (attackOffsetTimer <= 0)
		{
			int dir = (FloatMath.randInt() % 3);
			
			character().runFGAni(aniHit(dir));
			characterPhysics().goToSleep();

		}
		
		if ((currentLife < 2) && FarmkilleData.Singleton().player.hardcore() && !hasAttacked)
			return;
				
		if (currentLife <= 0)
			return;
		
		currentLife -= attackPower;
		if (currentLife <= 0)
		{
			targetLoc.setValueFromX(-250,-200);
			state = ZOMBOSSSTATE_RETREAT;	
			
			if (wave == 0)
				FarmkilleData.Singleton().player.speakDuration("It's still alive\nwe're done for", 3);	

			if (wave == 4)
				FarmkilleData.Singleton().player.speakDuration("It's injured", 3);	

		}
	}

	/**
	 * Only ATTACK and RETREAT react to contacts. Touching the house sets contactingTarget. Any
	 * other hit does 1 point in wave 0 and 0 afterwards, so later waves still play the reaction
	 * but take no damage. A body already in activeCollisionsLast is not counted again.
	 */
	@Override
	public boolean onCollisionForContactswithBody(CollidableRigidBody body,
			List<Contact> contacts, CollidableRigidBody otherBody) 
	{
		
		switch (state)
		{
			case ZOMBOSSSTATE_ATTACK: 
			case ZOMBOSSSTATE_RETREAT:  break;
			default: return(true);
		}
	
		if (otherBody == houseTarget)
		{
			contactingTarget = true;
			return(true);
		}
		
		GameBody gBody = (GameBody) otherBody.parent;
		GameBody parentBody = gBody.parent;
		// body type 8 is ignored
		if (parentBody.gameBodyType() == GAMEBODYTYPE_ZOMBIE)
		{			
			return(true);
		}
		
		int attackPower = gBody.attackPower(otherBody);
			
		if (attackPower <= 0)
			return(true);
		
		attackPower = 1;
		if (wave != 0)
			attackPower = 0;
		
		this.activeCollisions.add(otherBody);
		
		if (activeCollisionsLast.contains(otherBody))
			return(true);
		
		subAttack(attackPower);
		FarmkilleData.Singleton().playZombieHitSound(false);	
		
		return(true);
	}
	
	/**
	 * Starts the death chain with die animation 1 played once and a 0.8 s delay.
	 */
	@Override
	public void die()
	{
		state = ZOMBOSSSTATE_DEATH_A_0;
		character().setBGAniKillFG(aniDie(1), true);
		character().BGAni().repeat = false;
		
		timer = 0.8f;
		
		soundDie.play(false);
	}
	
	/**
	 * Hits from the geezer count only in ATTACK, RETREAT and PREDEATH. In hardcore mode a hit
	 * takes ceil(90%) of life, so 20 drops to 2 and the next hit takes 2, leaving 0. Otherwise one
	 * hit empties the boss's life.
	 */
	public void geezerAttack()
	{
		switch (state)
		{
			case ZOMBOSSSTATE_ATTACK: 
			case ZOMBOSSSTATE_RETREAT: 
				delegate.flashRed(0.3f);
				FarmkilleData.Singleton().playZombieHitSound(false);
					
				if (Zombie.hardcoreMode())
				{
					subAttack((int)FloatMath.ceil(currentLife*0.9f));
				}
				else
				{
					subAttack((int)(currentLife));
				}
				break;
			case ZOMBOSSSTATE_PREDEATH: die(); break;
		}
	}

	/**
	 * After the base spawn, the boss leaves the active-zombie list, draws at level 4 and turns on
	 * the spawn override, which android_unload clears.
	 */
	@Override
	public void spawn(Vector2f point)
	{
		super.spawn(point);
		
		Zombie.removeActiveZombie(this);
		
		character().drawLevel = 4;
		
		ZombieSpawn.setZombieBossOverride(true);
	}
	
	/**
	 * A level-3 pass is followed by a level-4 pass over the same children, so level-4 children
	 * such as the summon particles draw straight after level 3.
	 */
	@Override
	public void renderAtLevel(int level)
	{
	
		for (GameBody gBody : children)
			if (gBody.doRender())
				gBody.renderAtLevel(level);
		
		if (level == 3)
			renderAtLevel(4);
	}
	
	/**
	 * Starts wave 0 in INITIALROAR with a 2 s timer, spawns at (-512,-400) and walks in toward
	 * (-250,-200). Other bodies cannot push the boss until a cow is released.
	 */
	public void beginShowdown()
	{
		wave = 0;
		
		state = ZOMBOSSSTATE_INITIALROAR;
		
		timer = 2.0f;
		
		Vector2f loc = new Vector2f();
		loc.setValueFromX(-512, -400);
		
		targetLoc.setValueFromX(-250,-200);
		 
		spawn(loc);
		
		soundTaunt.play(false);
		
		gameInstance.camera.shake(camShake);
		
		this.character().physicsBody.isAffectedByOtherBodies = false;
	}
	
	
	/**
	 * Collision reports are turned on here because the house-contact and damage logic depend on
	 * them.
	 */
	@Override
	public void activate(CollidableRigidBody targetIn)
	{
		houseTarget = targetIn;
		this.subTarget = null;
		characterPhysics().reportCollisions = true;
		beginShowdown();
	}
	
	int wave;
	
	@Override
	public int gameBodyType() { return(GAMEBODYTYPE_ZOMBIEBOSS);}
	
	
	/**
	 * Both damage entry points are empty, so the boss loses life only through subAttack.
	 */
	@Override
	public void doAttackfromBody(float damage, GameBody gBody)
	{
		
	}
	
	//empty
	@Override
	public void doAttack(float damage)
	{
		
	}
	
	/**
	 * Nothing is serialized; only a log line is written.
	 */
	@Override
	public void write(BinaryUtilities bwriter)
	{
		Log.e("Tag", String.format("no use for zomboss"));
	}
	
	/**
	 * Enabling the boss disables every child except its character and walk particles, so minions
	 * and effects stay off until their own spawn or setEnabled call.
	 */
	@Override
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);

		if (value)
			for (GameBody gBody : children)
				if ((gBody != character()) && (gBody != walkPM()))
					gBody.setEnabled(false);
	}

	SoundObject soundWorms;
	
	
	/**
	 * Sets up the camera shakes, then loads each template into a reader once and rewinds it with
	 * resetForReading for every copy built from it. Each minion is added as a child, and its
	 * parent link is then cleared.
	 */
	public ZombieBoss(BinaryUtilities breaderMain, String nameIn, GameInstance gameInstanceIn)
	{
		super(breaderMain, nameIn, gameInstanceIn);
		
		camShake.duration = 2;
		camShake.amplitude.setValueFromX(10.0f, 3.0f);
		camShake.period.setValueFromX(6.0f,6.6f);
				
		camShakeDieA = new CameraShakeInfo();
		camShakeDieA.duration = 0.5f;
		camShakeDieA.amplitude.setValueFromX(6.0f, 3.0f);
		camShakeDieA.period.setValueFromX(12.0f,12.6f);
		
		camShakeDieB = new CameraShakeInfo();
		camShakeDieB.duration = 6;
		camShakeDieB.amplitude.setValueFromX(10.0f, 3.0f);
		camShakeDieB.period.setValueFromX(6.0f,6.6f);
		
		BinaryUtilities breader;
		
		zombieHoard = new ArrayList<Zombie>(ZOMBIECOUNT);
		
		breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("Zombie Pink", breader, "ZombieMon");
		for (int i = 0; i < ZOMBIECOUNT; i++)
		{
			breader.resetForReading();
			Zombie zombie = new Zombie(breader, "noname", gameInstance);
			zombieHoard.add(zombie);
			this.addChild(zombie);
			zombie.parent = null;
			zombie.wanderTime = 0;
		}
		
		pigs = new ArrayList<Animal>(PIGCOUNT);
		breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("PigBull_boss", breader, "Animal");
		for (int i = 0; i < PIGCOUNT; i++)
		{
			breader.resetForReading();
			Animal pig = new Animal(breader, "noname", gameInstance);
			pigs.add(pig);
			this.addChild(pig);
			pig.parent = null;
			pig.attackRadius = FloatMath.MAXFLOAT;
			pig.noBounds = true;
		}
		
		cows = new ArrayList<Animal>(COWCOUNT);
		breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("Cow_boss", breader, "Animal");
		for (int i = 0; i < COWCOUNT; i++)
		{
			breader.resetForReading();
			Animal cow = new Animal(breader, "noname", gameInstance);
			cows.add(cow);
			this.addChild(cow);
			cow.parent = null;
		}
		
		chickens = new ArrayList<Animal>(CHICKENCOUNT);
		breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("ChickenBomb_boss", breader, "Animal");
		for (int i = 0; i < CHICKENCOUNT; i++)
		{
			breader.resetForReading();
			Animal chicken = new Animal(breader, "noname", gameInstance);
			chickens.add(chicken);
			this.addChild(chicken);
			chicken.parent = null;
		}
		
		flowers = new ArrayList<GardenBody>(FLOWERCOUNT);
		
		List<BinaryUtilities> flowerReaders = new ArrayList<BinaryUtilities>();
		
		flowerReaders.add(new BinaryUtilities()); flowerReaders.add(new BinaryUtilities()); 
		flowerReaders.add(new BinaryUtilities()); flowerReaders.add(new BinaryUtilities());
		flowerReaders.add(new BinaryUtilities()); flowerReaders.add(new BinaryUtilities());
	
		ContentManager.Singleton().loadFileintoFileType("flower tulip", flowerReaders.get(0), "Garden");
		ContentManager.Singleton().loadFileintoFileType("DeathBerry", flowerReaders.get(1), "Garden");
		ContentManager.Singleton().loadFileintoFileType("flower cactus", flowerReaders.get(2), "Garden");
		ContentManager.Singleton().loadFileintoFileType("flowerRed", flowerReaders.get(3), "Garden");
		ContentManager.Singleton().loadFileintoFileType("flowerYellow", flowerReaders.get(4), "Garden");
		ContentManager.Singleton().loadFileintoFileType("Mashroom", flowerReaders.get(5), "Garden");

		// The index advances before use, so flowers cycle through readers 1 to 5 and then 0. Of
		// the 20 flowers, readers 1 and 2 build four each and the rest build three.
		int index = 0;
		
		for (int i = 0; i < FLOWERCOUNT; i++)
		{
			index = (index + 1) % flowerReaders.size();
			breader = flowerReaders.get(index);
			breader.resetForReading();
			
			GardenBody gb = new GardenBody(breader, "flower", gameInstance);
			flowers.add(gb);
			this.addChild(gb);	}
			
		flowerIndices = new ArrayList<Integer>(20);
			
		for (int i = 0; i < 20; i++)
			flowerIndices.add(i);	
		
		breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("zomboss_stomp", breader, "ParticleMachine");
		roarPM = new ParticleMachine(breader, "roar", gameInstance);
		this.addChild(roarPM);
		roarPM.drawLevel = 3;
		roarPM.setEnabled(false);
		
		breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("zomboss_summon", breader, "ParticleMachine");
		summonPM = new ParticleMachine(breader, "roar", gameInstance);
		this.addChild(summonPM);
		summonPM.drawLevel = 4;
		summonPM.setEnabled(true);
		
		stepCamShake = new CameraShakeInfo();
		
		stepCamShake.amplitude.x = 3.0f; stepCamShake.amplitude.y = 3.0f;
		stepCamShake.period.x = 10.0f; stepCamShake.period.y = 10.0f;
		stepCamShake.duration = 0.25f;
		
		soundDie = new SoundObject("cleetus_diesb.caf", false);
		
		soundWorms = new SoundObject("the_worms.caf", false);
		
		soundTaunt.switchToFileStreaming(true);
		
	}

	/**
	 * Clears the boss spawn override before the base unload.
	 */
	@Override
	public void android_unload()
	{
		ZombieSpawn.setZombieBossOverride(false);

		super.android_unload();
	}
	
}
