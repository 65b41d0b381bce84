/*
 * Runs a helper character in the boss fight: it walks to a point, then spins a laser one full turn
 * around itself, and calls the boss's geezerAttack when the sweep crosses the boss's direction.
 * animate is the per-frame driver. In RUN0 and RUN it steers the body toward target; in ATTACK it
 * turns the laser from the attack animation's progress; in OUT it runs a charge-then-fire shot
 * aimed from outside through gunOverrideFromToBegin. spawn or spawnAtPoint must run after
 * construction to reset position, life, speed and state, and knockout moves the character into
 * OUT. lastRot and timer carry the laser's angle and countdown from frame to frame.
 */
package com.GalvaFen.Obrador.Zomboss;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GeezerAttackNeuvo;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Obrador.ZombieSpawn;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.AniGameBody;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.RigidBody;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;
import com.GalvaFen.Utilities.Utilities;

import java.util.List;

public class ZomBossGeezer extends Zombie
{
    /**
     * Values for state, the per-frame mode that animate switches on; RUN falls through into the
     * RUN0 code and starts the attack right away, while RUN0 waits to reach target first.
     */
    public static final int GEEZERSTATE_RUN0 = 0;
    public static final int GEEZERSTATE_RUN =1;
    public static final int GEEZERSTATE_ATTACK = 2;
    public static final int GEEZERSTATE_OUT =3;
    
	/**
	 * Compared against zomBoss.state in animate to decide whether the house-hit particles stay
	 * paused.
	 */
	public static final int ZOMBOSSSTATE_NONE	=0 ;
	public static final int ZOMBOSSSTATE_INITIALROAR	=1 ;
	public static final int ZOMBOSSSTATE_WALKOUT	=2 ;
	public static final int ZOMBOSSSTATE_DONE	=3 ;
	public static final int ZOMBOSSSTATE_HITGROUND_A	=4;
	public static final int ZOMBOSSSTATE_PREATTACK	=5 ;
	public static final int ZOMBOSSSTATE_ATTACK	=6 ;
	public static final int ZOMBOSSSTATE_RETREAT	=7 ;
	public static final int ZOMBOSSSTATE_PREWHITEOUT	=8 ;
	public static final int ZOMBOSSSTATE_WHITEOUT	=9 ;
	public static final int ZOMBOSSSTATE_ZOMBIEFRENZY	=10 ;
	public static final int ZOMBOSSSTATE_CHICKENS	=11 ;
	public static final int ZOMBOSSSTATE_PREDEATH	=12 ;
	
	
	/**
	 * Set as speedMult on the attack animation, whose progress drives the laser sweep.
	 */
	public static final float attackSpeedMult = 2.f;
	
    
     /**
      * Shared scratch values for all instances; each method overwrites them, so they must not hold
      * a value across calls.
      */
     static Vector2f tempV= new Vector2f();
    static Vector2f tempV2= new Vector2f();
   static Matrix3f tempM=new Matrix3f();
   
    /**
     * Start angle of the attack sweep, about 2.042 rad; beginAttack resets lastRot to it so the
     * first frame's arc starts here.
     */
    public static final float ROTOFFSET = 1.3f*FloatMath.M_PI_2;
     
    /**
     * lastRot is the laser angle from the previous frame, so each frame's hit test covers the arc
     * swept since then; timer is the OUT-state countdown in seconds.
     */
    float lastRot,timer;
    int myWave;
    int state;
    ZombieBoss zomBoss;
    
    /**
     * Origin of an externally aimed shot, set in gunOverrideFromToBegin and used as the hit-test
     * centre in OUT.
     */
    Vector2f posOverride;
    
    Vector2f target;
	
	/**
	 * Child index returned by addChild in the constructor; laserBody() casts that child back to a
	 * physics body.
	 */
	int laserIndex;
	public GamePhysicsBody laserBody() { return (GamePhysicsBody)childAtIndex(laserIndex); }
	
	ParticleMachine hitPMGeezer;
	ParticleMachine hitPMHouse;
	ParticleMachine chargePM;
	ParticleMachine sparksPM;
	
	AniSpriteSheet fallDownAni;
	
	SoundObject soundCharge;
	SoundObject soundBlast;
	SoundObject soundWave;
  
	@Override
	public int gameBodyType() {
		return GAMEBODYTYPE_UNDEFINED; 
	}
  
    public void spawnAtPoint(Vector2f point)
    {
        // Clears the override that knockout sets, so the body is driven by physics again.
        characterPhysics().emptyOverride = false;
        characterPhysics().reportCollisions = true;
        characterPhysics().clearActiveValues();
        characterPhysics().wake();
        
        character().drawLevel = 3;
        
        character().setPosition(point);
        this.setEnabled(true);
        
        
        // initial facing direction and walk animation
			{
				Vector2f v = tempV;
				v.setValueFromX(0.f, 1.f);
				if (v.lengthSquared() > 1.f)
				{
					v.normalize();
				}
				facingDirection = findFacingDirection(v);
				character().setBGAniKillFG(aniWalk(facingDirection), true);
			} 
        
        // Restores full health, because a body may be spawned again after a fight.
        currentLife = life;
        
        activeCollisions.clear();
        activeCollisionsLast.clear();
       
	   if (moneyAniBody() != null) moneyAniBody().setEnabled(false);

       if (walkPM() != null) {
	        walkPM().setEnabled(true);
	        walkPM().setPaused(true);
	   }
        isDead = false;
		
		// Speed is randomized per spawn and also capped as the body's maximum linear speed.
		trueSpeed = speed + speedOffset * FloatMath.randFloat();
		characterPhysics().maxLinearSpeed = trueSpeed;
        
        // Records the wave active at spawn time.
        myWave = ZombieSpawn.currentWave();
        
        state = GEEZERSTATE_RUN0;
        
        // From the spawn point (0,-300) this first target lies 200 units away; RUN0 starts the
        // attack once the body is within 10 units of it.
        target.setValueFromX(0.f,-100.f);

	   
	   
	   // Music override stays on until setEnabled changes the enabled state or knockout runs, and
	   // both of those switch it off.
	   GeezerAttackNeuvo.MusicOverride = true;
	   FarmkilleData.Singleton().levelSound_GeezerMusic().play(true);

    }
    
    public void spawn(ZombieBoss zomBossIn)
    {
        zomBoss = zomBossIn;
        
        Vector2f v = tempV;
        v.setValueFromX(0.f,-300.f);
        spawnAtPoint(v);
        
    }

    public void setRandomTarget()
    {
    	int max=1000;
		// Distance ranges from 100 up to just under 200 units.
		float dist = (100.f + 100.f * ((float)(FloatMath.randInt() % max) /(float) max));
		// Angle ranges from pi/8 up to just under pi/2 and is negated half the time, so the new
		// point turns 22.5 to 90 degrees off the line toward the origin.
		float rot = 0.5f*FloatMath.M_PI_4 + 1.5f*FloatMath.M_PI_4*((float)(FloatMath.randInt() % max) /(float) max);
		if (FloatMath.randInt() % 2 == 0) rot = -rot;
		
		Vector2f v;
		v = tempV;
		v.setValueFromX(0.f, 0.f);
		// Direction from the body to the origin (0,0); after rotation and scaling it becomes the
		// offset to the new target.
		v.setAsSubtractVectorA(v,character().position());
		v.normalize();
		tempM.setAsRotationZ(rot);
		tempM.transformVector2(v);
		v.multiplyValue(dist);
		
		target.setAsAddVectorA(character().position(), v);
	}
	
	public boolean attackCheck(Vector2f pos)
	{
		// Open box test: true only when |x| < 300 and |y| < 200.
		float xMax =300.f;
		float yMax =200.f;
		return (pos.x > -xMax && pos.x < xMax 
		&&
		pos.y > -yMax && pos.y < yMax );
	}

    public void beginAttack(boolean runIfNone)
    {
        // Resets the sweep so the first hit arc after a restart begins at ROTOFFSET and not at the
        // angle where the last loop ended.
        lastRot = ROTOFFSET;
		characterPhysics().goToSleep();
		if (walkPM() != null) walkPM().setPaused(true);
		state = GEEZERSTATE_ATTACK;
		 
		
		// Turning the animation's repeat flag off lets animate see when it has finished and
		// restart the attack, which makes the spin loop.
		AniSpriteSheet aniA = aniAttack(0);
		 
		aniA.speedMult = attackSpeedMult;
		
		
		if (aniA.isValid())
		{
			aniA.repeat = false;
			aniA.begin();
			character().runFGAni(aniA);
			
			
			
			
			characterPhysics().goToSleep();
			if (subTarget != null)
			{
				subTarget.doAttack(attack);
				
			}
			if (walkPM() != null) walkPM().setPaused(true);
		}
		
		// The laser is switched on even when the attack animation is invalid.
		laserBody().setEnabled(true);
    }
   
    public void killZombie(ZombieBoss zombie)
    {
    	zombie.geezerAttack();
    }
	
    public void killCheckFromToPoshitOnly(float start, float end, Vector2f pos, boolean hitOnly)
	{
		// Both ends are brought into [0, 2pi) so they can be compared with the boss's angle.
		float f = Utilities.NormalizeAngleZeroto2PI(start);
		float f1 = Utilities.NormalizeAngleZeroto2PI(end);
	
		ZombieBoss zombie = zomBoss;
	
		tempV.setAsSubtractVectorA(zombie.character().position(), pos);
	
		// Uses the same angle convention as the laser rotation in gunOverrideFromToBegin, so the
		// boss's bearing from pos is comparable with laser angles.
		float rotA = FloatMath.M_PI_2 + FloatMath.M_PI*2.f - tempV.rotation();
		float rot = Utilities.NormalizeAngleZeroto2PI(rotA);
		
	
		boolean kill = false;
	
		// the swept arc may wrap around zero
		if (f1 > f)
		{
			if (f <= rot && rot <= f1)
			{
				kill = true;
			}
		} else if (f1 < f)
		{
			if (rot <= f1 || rot >= f)
			{
				kill = true;
			}
		}
		if (kill)
		{
			// Restarts the hit effect only when it is idle or finished, so repeated hits on later
			// frames do not restart it.
			if (hitPMGeezer.enabled() == false || hitPMGeezer.isDead())
			{
				hitPMGeezer.reset();
				hitPMGeezer.setPosition(zombie.character().position());
				hitPMGeezer.setEnabled(true);
			}
			// hitOnly just unpauses the house particles; otherwise the boss is told to take the
			// hit.
			if (hitOnly)
			{
				hitPMHouse.setPaused(false);
			} else
			{
				killZombie(zombie);
			}
		}
	
	}


	@Override
    public void setEnabled(boolean value)
    {
		// Acts only when the state changes, so the constructor's setEnabled(false) has no effect
		// if the character starts out disabled.
		if (character().enabled() != value)
		{
			super.setEnabled(value);
			hitPMHouse.setPaused(true);
			hitPMGeezer.setEnabled(false);
			chargePM.setEnabled(false);
			sparksPM.setEnabled(false);
            
			soundWave.stop();
			
			laserBody().setEnabled(false);


			///music override
			GeezerAttackNeuvo.MusicOverride = false;
			FarmkilleData.Singleton().levelSound_GeezerMusic().stop();

		}
    }
	
	@Override
    public void animate(float secondsElapsed)
    {
		
        super.animate(secondsElapsed);

		

		// House-hit particles follow the boss and stay paused except while the boss attacks,
		// retreats or is about to die.
		hitPMHouse.setPosition(zomBoss.character().position());
		switch (zomBoss.state)
		{
			case ZOMBOSSSTATE_ATTACK:
			case ZOMBOSSSTATE_RETREAT:
			case ZOMBOSSSTATE_PREDEATH:
			break;
			default:
			hitPMHouse.setPaused(true);
			break;
		}

		switch (state)
        {
			case GEEZERSTATE_RUN:
			
			case GEEZERSTATE_RUN0:
			{
                
				characterPhysics().wake();
				character().BGAni().paused = false;
             
				tempV.setAsSubtractVectorA(target, character().position());
                tempV.normalize();
				// Velocity is set each frame to the unit direction toward target times trueSpeed,
				// so the body turns to face the target at once.
				characterPhysics().velocity.setAsMultiplyVector(tempV,trueSpeed);
				
				int newDirection = findFacingDirection( tempV);  
                
                // The walk animation is replaced only when the facing direction changes, so it
                // isn't restarted every frame.
                if (newDirection != facingDirection)
                {
                    facingDirection = newDirection;
                    character().setBGAniKillFG( aniWalk(facingDirection),true);               
                }
                
                if (walkPM() != null)
                {
                    walkPM().setPaused(false);
                }
				
				tempV.setAsSubtractVectorA(target, character().position());
				
				
				// lengthSquared < 100 means within 10 units of target; in that case a fresh target
				// is picked before the attack begins.
				if (tempV.lengthSquared() < 100.f || state == GEEZERSTATE_RUN )
				{
					if (tempV.lengthSquared() < 100.f)
					{
						setRandomTarget();
					}
					

					
					beginAttack(true);
					
					soundWave.play(true);
				} 
            }
			break;
			case GEEZERSTATE_ATTACK:
			{
				// The attack animation does not repeat, so when it ends a new attack cycle begins
				// here.
				if (!character().FGisRunning())
				{
					beginAttack(true);
				} else
				{
					AniSpriteSheet a = character().FGAni();
					
					// anip runs from 0 to 1 over the animation; at 0.5, rot is about 2.042 - 3.142
					// = -1.100, which is 5.183 after normalizing.
					float anip = a.timer/a.totalDuration();
					
					
					// sweep the laser one full turn over the attack animation
					float rot =  ROTOFFSET - anip * 2.f * FloatMath.M_PI;
					// The laser body sits 280 units out along the rotated axis, plus a 10-unit
					// sideways offset, from the character.
					tempV.setValueFromX(10.f, 280.f);
					tempM.setAsRotationZ(rot);
					tempM.transformVector2(tempV);
					tempV.addVector(character().position());
					
					laserBody().setPosition(tempV);
					laserBody().setRotation(rot);
					
					// The newer, smaller angle is passed as start so the arc covers what was swept
					// since the last frame.
					killCheckFromToPoshitOnly(rot, lastRot,character().position(), false);
					
					lastRot = rot;
				}
			
			}
			break;
			case GEEZERSTATE_OUT:
			
				// The countdown stops once it goes below zero, so timer < 0 marks an expired
				// phase.
				if (timer >= 0.f) timer -= secondsElapsed;
			
				if (chargePM.enabled())
				{
					// When the 1.5 s charge expires the laser fires, and the timer restarts for
					// 1.5 s of firing.
					if (timer < 0.f)
					{
						sparksPM.setEnabled(true);
						sparksPM.reset();
						sparksPM.setPosition(chargePM.position());
						chargePM.setEnabled(false);
						laserBody().setEnabled(true);
						timer = 1.5f;
					   
						soundBlast.play(false);
						soundWave.play(true);
						soundCharge.stop();

					}
				} else if (laserBody().enabled())
				{
					// The fixed shot covers pi/8 either side of its aim.
					float buff = 0.5f*FloatMath.M_PI_4;
					// While firing time remains this only shows the house hit; on the frame it
					// expires it calls the boss's geezerAttack once, before the laser is switched
					// off below.
					killCheckFromToPoshitOnly(lastRot-buff, lastRot+buff, posOverride, (timer >= 0.f ? true : false));
					if (timer < 0.f)
					{
						laserBody().setEnabled(false);
						soundWave.stop();
					}
				}
			
			break;
				
        }

    }
	
	
    public void gunOverrideFromToBegin(
			Vector2f pos,
			Vector2f dest,
			boolean beegun)
	{
		// With beegun false this does something only if a shot is already charging or firing, so
		// such calls just re-aim it.
		if (
		(beegun || chargePM.enabled() || laserBody().enabled())
	)
	{
		if (!enabled())
		{
			// setEnabled(true) switches off the laser and charge particles, so the charge check
			// below then starts a new shot.
			this.setEnabled(true);
			this.knockout();
		}
	
		posOverride.setValueFromVector(pos);
	
		tempV.setAsSubtractVectorA(dest, pos);
	
		// Same angle convention as the hit test in killCheckFromToPoshitOnly.
		float rot =  FloatMath.M_PI_2 + FloatMath.M_PI*2.f - tempV.rotation();
		tempV.setValueFromX(10.f, 280.f);
		tempM.setAsRotationZ(rot);
		tempM.transformVector2(tempV);
	
		tempV.addVector(pos);
	
		laserBody().setPosition(tempV);
		laserBody().setRotation(rot);
	
		// Charge particles sit 50 units from pos along the aim.
		tempV.setValueFromX(0.f, 50.f);
		tempM.setAsRotationZ(rot);
		tempM.transformVector2(tempV);
		tempV.addVector(pos);
		chargePM.setPosition(tempV);
	
		lastRot = rot;
	
		// A new charge starts only when none is running, so repeated calls during a shot keep its
		// timer.
		if (!chargePM.enabled() && !laserBody().enabled())
		{
			timer = 1.5f;
			chargePM.storeForReset();
			chargePM.reset();
			chargePM.setEnabled(true);
		   
			soundCharge.play(false);
		}
	}
	}
	
    public void endGunOverride()
	{
		// Outside the OUT state nothing is stopped, because the attack laser belongs to the ATTACK
		// cycle.
		if (state == GEEZERSTATE_OUT)
		{
			laserBody().setEnabled( false);
			chargePM.setEnabled(false);
			soundBlast.stop();
			soundWave.stop();
			soundCharge.stop();
		}
	}

	public void knockout()
	{
		state = GEEZERSTATE_OUT;

		

		laserBody().setEnabled(false);

		// The fall animation replaces the walk animation and stops any running attack animation.
		character().setBGAniKillFG(fallDownAni, true);

		// play the fall animation once
		fallDownAni.repeat = false;

		characterPhysics().goToSleep();
		// spawnAtPoint clears this flag again.
		characterPhysics().emptyOverride = true;

		soundWave.stop();

		GeezerAttackNeuvo.MusicOverride = false;
		FarmkilleData.Singleton().levelSound_GeezerMusic().stop();

		
	}
	
	public boolean onCollisionForContactswithBody(RigidBody body,
			List<Contact> contacts, CollidableRigidBody otherBody)
	{
		// Always reports the collision as handled.
		return true;
	}
	
	public ZomBossGeezer(GameInstance gI)
	{
		super("game geezer",gI);
		
		 BinaryUtilities breader = new BinaryUtilities();
		 // Base zombie data comes from the "Geezer" file and must load before anything else here.
		 ContentManager.Singleton().loadFileintoFileType("Geezer", breader,"ZombieMon"); 

		ZombieHackB(breader);
		
		// Both vectors are allocated once here and later only overwritten.
		posOverride = new Vector2f();
		target = new Vector2f();
		
		
		 BinaryUtilities breader1 = new BinaryUtilities();
		 ContentManager.Singleton().loadFileintoFileType("GeezersLaser", breader1,"AniGameBody"); 

		AniGameBody laser = new AniGameBody(breader1,"GeezersLaser",gameInstance);
		laserIndex = addChild(laser);

		laser.physicsBody().reportCollisions = true;
		
		
		 BinaryUtilities breader2 = new BinaryUtilities();
		 ContentManager.Singleton().loadFileintoFileType("zomboss_laserHit", breader2,"ParticleMachine"); 

		hitPMGeezer = new ParticleMachine(breader2,"laser_death",gameInstance);
		this.addChild(hitPMGeezer);
		// Particle effects draw at level 4, above the character's level 3 set in spawnAtPoint.
		hitPMGeezer.drawLevel = 4;
		
		
		 BinaryUtilities breader3 = new BinaryUtilities();
		 ContentManager.Singleton().loadFileintoFileType("zomboss_houselaser", breader3,"ParticleMachine"); 


		hitPMHouse = new ParticleMachine(breader3,"laser_death",gameInstance);
		this.addChild(hitPMHouse);
		hitPMHouse.drawLevel = 4;
		
		
		 BinaryUtilities breader4 = new BinaryUtilities();
		 ContentManager.Singleton().loadFileintoFileType("laser_ powerup", breader4,"ParticleMachine"); 
		

		chargePM = new ParticleMachine(breader4,"laser_death",gameInstance);
		this.addChild(chargePM);
		chargePM.drawLevel = 4;
		
		
		 BinaryUtilities breader5 = new BinaryUtilities();
		 ContentManager.Singleton().loadFileintoFileType("sparks", breader5,"ParticleMachine"); 
		


		sparksPM = new ParticleMachine(breader5,"laser_death",gameInstance);
		this.addChild(sparksPM);
		sparksPM.drawLevel = 4;
		
		
		
		 BinaryUtilities tempReader = new BinaryUtilities();
		 ContentManager.Singleton().loadFileintoFileType("GeezerFall_SW", tempReader,"AniSprite"); 
		
		 fallDownAni = new AniSpriteSheet();
		 fallDownAni.readName(tempReader,null);
		 
		 soundCharge = new SoundObject("laser\\charge_up.caf",false);
		 soundBlast = new SoundObject("laser\\blast.caf",false);
		 soundWave = new SoundObject("laser\\wave.caf",false);

		 // Must run last, because setEnabled touches the particle machines, sounds and laser
		 // created above.
		 this.setEnabled(false);
		
	}
	
	
	@Override
	public void android_unload()
	{
		// Sounds and the shared music are stopped before the base class unloads.
		FarmkilleData.Singleton().levelSound_GeezerMusic().stop();
		
		soundWave.stop();
		soundCharge.stop();

		soundBlast.stop();
		
		super.android_unload();
	}



};
