/*
 * Runs one thrown grenade built from child bodies in the inherited children list. The projectile
 * sits at index 0, followed by an explosion physics body and optional projectile particles,
 * explosion particles and an explosion animation, each found through a stored index where 0 or
 * less means absent. A throw goes fireAt, then fireFromPositionDirectionDurationSpeed, which
 * launches the projectile. animate swells and shrinks it over the flight and calls explode when
 * the duration runs out, switching to the explosion body, effects and sounds. The explosion body
 * stays enabled for explosionTime, and attackPower gives damage only to it. Settings are stored as
 * mark-tagged sections read until an end byte.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.CameraShakeInfo;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Sound.SoundObject;

import java.util.ArrayList;
import java.util.List;

public class GrenadeBody extends GameBodyCollection
{
	//---------------------------
	// Init
	int					particlesIndex;
	int					explosionParticlesIndex;
	int					explosionAniBodyIndex;
	int					explosionPhysIndex;	
	/**
	 * Seconds the explosion body stays enabled after explode; animate compares timer against it.
	 */
	float				explosionTime;	
	/**
	 * Flight time in seconds: fireAt derives the speed from it and passes it on as the flight
	 * duration.
	 */
	float				airTime;
	/**
	 * Peak extra scale reached at mid-flight; with 1 the projectile grows to twice initialSize and
	 * then shrinks back.
	 */
	float 				growFactor;
	/**
	 * Projectile scale captured by setProjBody; animate multiplies this fixed value each frame so
	 * the scaling never compounds.
	 */
	Vector2f			initialSize;
	public float		freezeTime;
	
	public float		power;
	
	public GamePhysicsBody projBody()
	{
		return (GamePhysicsBody)children.get(0);
	}
	
	/**
	 * Uses set(0), so the list must already hold an element at index 0; read calls this again to
	 * refresh initialSize after loading.
	 */
	public void setProjBody(GamePhysicsBody value)
	{
		children.set(0, value);
		
		value.parent = this;
		value.setEnabled(false);
		initialSize.setValueFromVector(projBody().scale());
	}
	
	public ParticleMachine projParticles()
	{
		if(particlesIndex <=0)
			return null;
			
		return (ParticleMachine)children.get(particlesIndex);
	}
	
	public void setProjParticles(ParticleMachine value)
	{
		value.parent = this;
		
		// With no slot yet, the particles are appended and their position is remembered; later
		// calls replace that slot in place.
		if(particlesIndex > 0)
			children.set(particlesIndex, value);
		else
		{
			children.add(value);
			particlesIndex = children.size()-1;
		}
		
		value.setEnabled(false);
	}
	
	CameraShakeInfo camShake;
	public CameraShakeInfo camShake(){return camShake;}
	
	/**
	 * The grenade is busy while its projectile or explosion body is enabled, while its explosion
	 * particles are enabled and not yet dead, or while its explosion animation is enabled;
	 * GrenadeCollection.getGrenade only hands out grenades for which this is false.
	 */
	public boolean isActive()
	{
		return projBody().enabled() || explosionBody().enabled() || (explosionParticles() != null && explosionParticles().enabled()  && explosionParticles().isDead() == false) || (explosionAniBody() != null && explosionAniBody().enabled());
	}
	
	/**
	 * Asks the collection to drop the three optional children; only on success are their indices
	 * zeroed, so the accessors then return null.
	 */
	public void clearExtras()
	{
		List<Integer> inactive = new ArrayList<Integer>();
		
		inactive.add(explosionParticlesIndex);
		inactive.add(explosionAniBodyIndex);
		inactive.add(particlesIndex);
		
		if(subClearExtras(inactive))
		{
			explosionParticlesIndex = 0;
			explosionAniBodyIndex = 0;
			particlesIndex = 0;
		}else
			Log.e("Tag", "logic error oish8s");
	}
	
	public ParticleMachine explosionParticles()
	{
		if(explosionParticlesIndex <=0)
			return null;
			
		return (ParticleMachine)children.get(explosionParticlesIndex);
	}
	
	public void setExplosionParticles(ParticleMachine value)
	{
		value.parent = this;
		
		if(explosionParticlesIndex > 0)
			children.set(explosionParticlesIndex, value);
		else
		{
			explosionParticlesIndex = addChild(value);
		}
		
		value.setEnabled(false);
	}
	
	public AniGameBody explosionAniBody()
	{
		if(explosionAniBodyIndex <=0)
			return null;
			
		return (AniGameBody)children.get(explosionAniBodyIndex);
	}
	
	public void setExplosionAniBody(AniGameBody value)
	{
		value.parent = this;
		
		if(explosionAniBodyIndex > 0)
			children.set(explosionAniBodyIndex, value);
		else
		{
			explosionAniBodyIndex = addChild(value);
		}
		
		value.setEnabled(false);
	}
	
	public EmptyPhysicsGameBody explosionBody()
	{
		if(explosionPhysIndex <=0)
			return null;
			
		return (EmptyPhysicsGameBody)children.get(explosionPhysIndex);
	}
	
	public void setExplosionBody(EmptyPhysicsGameBody value)
	{
		value.parent = this;
		
		if(explosionPhysIndex > 0)
			children.set(explosionPhysIndex, value);
		else
		{
			explosionPhysIndex = addChild(value);
		}
		
		value.setEnabled(false);
	}
	
	//---------------------------
	// State
	float				timer;
	/**
	 * Flight length in seconds, set on each throw; timer counts up against it in flight and
	 * restarts at 0 in explode to time the explosion.
	 */
	float				duration;
	
	//---------------------------
	// Weapon attribs
	float				bulletOffset	= 0;
	boolean				endIfOffScreen;
	/**
	 * killCount and hitCount are zeroed on every throw; a hitCount still 0 when the explosion
	 * window ends counts as a missed shot.
	 */
	public int          killCount;
	public int          hitCount;
	/**
	 * Set by GrenadeCollection; when non-null it is told the killCount once the explosion window
	 * ends.
	 */
	KillCountDelegate   killDelegate;
	
	int    				ammoSize;
	public int			ammoPrice;
	public int			containerPrice;
	int    				maxClips;
	int    				upgradePrice;
	int    				maxUpgrades;
	int    				unlockLevel;
	float  				reloadTime;
	
	
	//---------------------------
	// Sound
	SoundObject			soundExplosion;	
	SoundObject			soundFire;
	SoundObject			soundFlying;
	SoundObject			reloadSound;	
	
	public SoundObject soundExplosion(){return soundExplosion;}
	public SoundObject soundFire(){return soundFire;}
	public SoundObject soundFlying(){return soundFlying;}	
	public SoundObject reloadSound(){return reloadSound;}
	
	//---------------------------
	// IO
	public static final byte		IOEND										= 0;
	public static final byte		IOMARK_1									= 1;	
	public static final byte		IOMARK_2									= 2;
	public static final byte		IOMARK_3									= 3;
	public static final byte		IOMARK_4									= 4;
	public static final byte		IOMARK_5									= 5;
	public static final byte		IOMARK_6									= 6;
	public static final byte		IOMARK_7									= 7;	
		

	//---------------------------
	// Init funcs
	private static Vector2f tempV	= new Vector2f();
	/**
	 * Static scratch vectors shared by all grenades; each use fills them immediately before
	 * reading.
	 */
	private static Vector2f tempV2  = new Vector2f();	
	
	/**
	 * Defaults set before read, so sections missing from the stream keep these values; it also
	 * creates the sound and shake objects that read fills in, so it must run first.
	 */
	public void subinit_proj()
	{
		airTime			= 1f;
		endIfOffScreen	= true;
		growFactor = 1f;
		power = 1f;
		
		explosionTime = 0.1f;

		soundExplosion = new SoundObject();
		soundFire = new SoundObject();
		soundFlying = new SoundObject();
		reloadSound = new SoundObject();
		
		initialSize = new Vector2f();
		
		camShake = new CameraShakeInfo();
		camShake.duration = 1f;
		camShake.amplitude.setValueFromX(10f, 3f);
		camShake.period.setValueFromX(3f, 3.3f);
		
		
		ammoSize = 1;
		ammoPrice = 10;
		maxClips = 10;
		upgradePrice = 100;
		maxUpgrades = 2;
	}
	
	public void fireFromPositionDirectionDurationSpeed(Vector2f positionIn,Vector2f direction, float durationIn, float speed)
	{
		enabledBKP = true;
		timer	= 0f;
		duration = durationIn;

		projBody().setEnabled(true);
		if(projParticles() != null)
		{
			projParticles().reset();
			projParticles().setEnabled(true);	
		}
		
		// rot = 2π − (angle − π/2); for example, a direction whose rotation() is π/2 gives 2π, and
		// one of π gives 3π/2.
		float rot    = (2.f*FloatMath.M_PI) - (direction.rotation() - FloatMath.M_PI_2);
		projBody().setRotation(rot);
		
		// The start point is moved bulletOffset along the direction; offset 20 with direction
		// (1,0) from (100,50) starts at (120,50).
		tempV2.setAsMultiplyVector(direction, bulletOffset);
		tempV2.addVector(positionIn);;
		
		projBody().setPosition(tempV2);
		projBody().physicsBody.velocity.setAsMultiplyVector(direction, speed);
		projBody().physicsBody.wake();
		projBody().physicsBody.reportCollisions = true;
		
		projBody().drawLevel = 3;
		soundFire.play(false);
		soundFlying.play(true);
        
        killCount = 0;
        hitCount = 0;
        FarmkilleStats.Singleton().stats_firedShots++;
	}
	
	public void fireAt(Vector2f target)
	{
		tempV.setAsSubtractVectorA(target,this.position()); 				// vector to taget
		float dist			= tempV.length();								// distance to target
		// Nothing is fired when the target lies no farther away than the offset, which also avoids
		// dividing by a zero distance below.
		if((dist-bulletOffset) < FloatMath.EPSILON)							// check to dont fire at target
			return;
		
		tempV.multiplyValue((1f/dist));										// normalize it
		
		dist					-= 	bulletOffset;								// remove offset
		// The speed covers the remaining distance in airTime seconds: a target 260 away with
		// offset 20 and airTime 1 gives speed 240.
		float speed				=	dist/airTime;								// get airTime target
		
		this.fireFromPositionDirectionDurationSpeed(position(), tempV, airTime, speed);
	}
	
	public void explode()
	{
		gameInstance.camera.shake(camShake);
		
		projBody().setEnabled(false);
		
		if(projParticles() != null)
			projParticles().setEnabled(false);
		
		// The explosion and its effects are placed at the projectile's last position, which is why
		// explodeAt moves the projectile first.
		explosionBody().setPosition(projBody().position());
		explosionBody().setEnabled(true);
		explosionBody().physicsBody.alwaysCheckForCollisions = true;
		
		if(explosionParticles() != null)
		{	
			explosionParticles().reset();
			explosionParticles().setPosition(projBody().position());
			explosionParticles().setEnabled(true);
			explosionParticles().drawLevel = 3;
		}
		
		if(explosionAniBody() != null)
		{
			explosionAniBody().resetBGAni();
			explosionAniBody().disableOnBGFinished = true;
			
			explosionAniBody().setPosition(projBody().position());
			explosionAniBody().setEnabled(true);
			explosionAniBody().drawLevel = 3;
		}
		soundFlying.stop();
		soundExplosion.play(false);
		// Restarting timer makes animate measure explosionTime from this moment.
		timer	= 0f;
	}
	
	public void explodeAt(Vector2f pos)
	{
		projBody().setPosition(pos);
		explode();
	}
	
	/**
	 * Switches every part off and stops the flying loop; both constructors and read end with it,
	 * so a new grenade starts inactive.
	 */
	@Override
	public void reset()
	{
		super.reset();
		
		projBody().setEnabled(false);
		
		if(projParticles() != null)
			projParticles().setEnabled(false);
		
		explosionBody().setEnabled(false);
		
		if(explosionParticles() != null)
			explosionParticles().setEnabled(false);
		
		if(explosionAniBody() != null)
			explosionAniBody().setEnabled(false);
		
		soundFlying.stop();	
	}
	
	@Override
	public boolean propagatePosRotChange()
	{
		return false;// Have to propagate from projectile
	}
	
	public void	 animate(float secondsElapsed)
	{
		super.animate(secondsElapsed);							// animate children (particles)
		
		if(projBody().enabled() == true)
		{	
			timer+=secondsElapsed;
			// A triangle over the flight, 0 at launch and at duration and 1 at half; with duration
			// 2 and timer 0.5 it is 1 − 2·|1 − 0.5|/2 = 0.5, so growFactor 1 gives scale ×1.5.
			float sizeMult = 1f-(2f*(FloatMath.fabsf((0.5f*duration)-timer)/duration));
			sizeMult = 1f+(growFactor*sizeMult);
			
			// Past the duration the scale snaps back to 1 and the grenade explodes; explode resets
			// timer, so the next frame takes the explosion branch.
			if(timer>duration)
			{	
				sizeMult = 1f;
				explode();
			}
			
			tempV.setAsMultiplyVector(initialSize, sizeMult);
			projBody().setScale(tempV);
		}else if(explosionBody().enabled())
		{
			timer+=secondsElapsed;
			// After the window the explosion body turns off, stats are updated and the delegate
			// gets the kill count, each only once, because the branch is not entered again.
			if(timer > explosionTime)		// on end of explosion
			{
				explosionBody().setEnabled(false);
				
				if(hitCount==0)
				{
                    FarmkilleStats.Singleton().stats_missedShots++;
				}
				
				if(killDelegate!=null)
				{
					killDelegate.notifyOfKillCount(killCount);
				}
			}
		}else if(explosionParticles() != null && explosionParticles().enabled()  && explosionParticles().isDead())
		{
			explosionParticles().setEnabled(false);
		}
	}
	
	@Override
	public boolean onCollisionForContactswithBody(CollidableRigidBody body,List<Contact> contacts,CollidableRigidBody otherBody)
	{
		return true;
	}
	
	@Override
	public void setEnabled(boolean value)
	{
		// Disabling also stops the looping flying sound started when the grenade was fired.
		super.setEnabled(value);
		if(!value)
			soundFlying.stop();
	}

	public void onHitPhysicsBoundary()
	{
		setEnabled(false);
	}
	
	@Override
	public int attackPower(CollidableRigidBody physBody)
	{
		if(physBody.parent == explosionBody())
			return (int)this.power;
		
		return 0;
	}
	
	public int gameBodyType(){return GAMEBODYTYPE_GRENADE;}
	
	// Init
	public GrenadeBody(BinaryUtilities breader,String nameIn, GameInstance gI)
	{		
		super(nameIn, gI);
		
		subinit_proj();
		
		read(breader);
	}
	
	public GrenadeBody(GamePhysicsBody proj, String nameIn, GameInstance gI)
	{		
		super(nameIn, gI);
		
		subinit_proj();
		
		// The projectile is added first because setProjBody replaces index 0, which must already
		// exist.
		children.add(proj);
		setProjBody(proj);
		
		// add explosion body
		setExplosionBody(new EmptyPhysicsGameBody("noname", gameInstance));
		CollidableRigidBody pBody = explosionBody().physicsBody;
		
		tempV.setValueFromX(50f,50f);
		Circle newPrim = new Circle(tempV);
		// The explosion body's first primitive is replaced by a Circle built from (50,50), and
		// inertia and derived data are recomputed for the new shape.
		pBody.primitives.set(0, newPrim);
		pBody.calculateInvInertia();
		pBody.calculateDerivedData();
		
		// These flags keep the explosion body from affecting or being affected by other bodies.
		pBody.emptyOverride = false;
		pBody.affectsOtherBodies = false;
		pBody.isAffectedByOtherBodies = false;
		
		reset();
	}
	
	//---------------------------
	// I/o
	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		
		Byte markCheck		= breader.readByte();
		// Each mark is followed by its section's data in the order write produces; sections may
		// come in any order, and ones that are absent keep the subinit_proj defaults.
		while(markCheck != IOEND)
		{
			switch(markCheck)
			{
				case IOMARK_1:	
					particlesIndex				= breader.readInt();
					explosionPhysIndex			= breader.readInt();
					explosionParticlesIndex     = breader.readInt();
					explosionAniBodyIndex       = breader.readInt();					
					explosionTime				= breader.readFloat();
					airTime						= breader.readFloat();
					endIfOffScreen				= breader.readBool();
					growFactor					= breader.readFloat();
					power						= breader.readFloat();
					
					// Sound
					soundFire.read(breader);
					soundFlying.read(breader);
					soundExplosion.read(breader);
					break;
				case IOMARK_2:
					ammoSize	= breader.readInt();
					ammoPrice	= breader.readInt();
					
					containerPrice = breader.readInt();
					break;
				case IOMARK_3:
					maxClips	  = breader.readInt();
					reloadTime    = breader.readFloat();
					
					reloadSound.read(breader);
					break;
				case IOMARK_4:
					upgradePrice	= breader.readInt();
					maxUpgrades		= breader.readInt();
					break;
				case IOMARK_5:
					unlockLevel = breader.readInt();
					break;
				case IOMARK_6:
					camShake.read(breader);
					break;
				case IOMARK_7:
					freezeTime = breader.readFloat();
					break;
				default:
					break;
			}
			
			markCheck	= breader.readByte();
		}
		setProjBody(projBody()); // need to re-populate the initial scale variable
		
		reset();
	}
	
	public void write(BinaryUtilities bwriter)
	{	
		super.write(bwriter);
		
		// set pysics info
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(particlesIndex);

		bwriter.writeInt(explosionPhysIndex);
		bwriter.writeInt(explosionParticlesIndex);
		bwriter.writeInt(explosionAniBodyIndex);
		
		bwriter.writeFloat(explosionTime);
		bwriter.writeFloat(airTime);
		bwriter.writeBool(endIfOffScreen);

		bwriter.writeFloat(growFactor);
		bwriter.writeFloat(power);

		// sounds
		soundFire.write(bwriter);
		soundFlying.write(bwriter);
		soundExplosion.write(bwriter);
		
		// info - ammount we start with
		bwriter.writeByte(IOMARK_2);
		bwriter.writeInt(ammoSize);
		bwriter.writeInt(ammoPrice);
		bwriter.writeInt(containerPrice);
		
		// From the 'clip' part of grenades
		bwriter.writeByte(IOMARK_3);
		bwriter.writeInt(maxClips);
		bwriter.writeFloat(reloadTime);
		
		reloadSound.write(bwriter);
	
		// upgrades
		bwriter.writeByte(IOMARK_4);
		bwriter.writeInt(upgradePrice);
		bwriter.writeInt(maxUpgrades);
		
		// Unlock
		bwriter.writeByte(IOMARK_5);
		bwriter.writeInt(unlockLevel);
		
		// cam shake
		bwriter.writeByte(IOMARK_6);
		camShake.write(bwriter);
		
		bwriter.writeByte(IOMARK_7);
		bwriter.writeFloat(freezeTime);
		
		// end marker
		bwriter.writeByte(IOEND);
	}
}
