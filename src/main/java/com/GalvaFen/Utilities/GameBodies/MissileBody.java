/*
 * Drives one reusable missile through a flight phase, a short explosion phase and an optional
 * explosion-effect tail, all held as children of this collection. fireFromPositionDirection or
 * fireAt enables the flight body. animate counts elapsed time and calls explode after maxAge, or a
 * collision calls it earlier. explode swaps the flight body for the explosion body at the same
 * spot, and animate later turns the explosion off and reports stats and kills. isActive tells the
 * owning pool whether any phase is still running, and read/write persist settings as tagged
 * sections ended by IOEND.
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

public class MissileBody extends GameBodyCollection {

	
	@Override
	public int gameBodyType(){return GAMEBODYTYPE_MISSILE;}

	
	/**
	 * Scratch vectors shared by every missile instance. fireAt fills tempV and passes it into
	 * fireFromPositionDirection, which writes tempV2, so the two must stay distinct or the
	 * direction would be overwritten mid-call.
	 */
	private static Vector2f tempV = new Vector2f();
	private static Vector2f tempV2 = new Vector2f();

	public SoundObject soundExplosion()
	{
		return soundExplosion;
	}
	public SoundObject soundFire(){return soundFire;}
	public SoundObject soundFlying(){return soundFlying;}
	public SoundObject reloadSound(){return reloadSound;}	

	/**
	 * Child 0 always holds the flight body, so the optional parts sit at higher indices and their
	 * index fields treat 0 or less as absent.
	 */
	public GamePhysicsBody projBody()
	{
		return (GamePhysicsBody)children.get(0);
	}
	/**
	 * Replaces slot 0, so the list must already hold an element there. Collision reporting lets
	 * onCollisionForContactswithBody trigger explode, and the body stays disabled until a shot
	 * enables it.
	 */
	public void setProjBody(GamePhysicsBody bin_val)
	{
		children.set(0, bin_val);
		bin_val.parent = this;
		bin_val.physicsBody.reportCollisions = true;
		bin_val.setEnabled(false);
	}

	
	public ParticleMachine projParticles()
	{
		if(particlesIndex <= 0)
			return null;
		return (ParticleMachine)children.get(particlesIndex);
	}
	
	/**
	 * Reuses the stored slot when one exists; otherwise it appends the child and records the last
	 * index, e.g. 2 children before gives index 2.
	 */
	public void setProjParticles(ParticleMachine bin_val)
	{
		bin_val.parent = this;
		if(particlesIndex > 0)
		{
			children.set(particlesIndex, bin_val);
		}
		else
		{
			children.add(bin_val);
			particlesIndex = (children.size()-1);
		}
		bin_val.setEnabled(false);
	}

	public CameraShakeInfo camShake(){return camShake;}

	
	/**
	 * Asks subClearExtras to drop the three optional children. Only on success are the indices
	 * zeroed, so the getters return null; on failure the indices are kept and an error is logged.
	 */
	public void clearExtras()
	{
		boolean transresult;
		{
			ArrayList<Integer> removeinds = new ArrayList<Integer>();
			removeinds.add(explosionParticlesIndex);
			removeinds.add(explosionAniBodyIndex);
			removeinds.add(particlesIndex);
			transresult = subClearExtras(removeinds);
		}
		if(transresult)
		{
			explosionParticlesIndex = 0;
			explosionAniBodyIndex = 0;
			particlesIndex = 0;
		}
		else
		{
			Log.e("Tag", "logic error oish8s");
		}
	}	
	
	/**
	 * True while the flight body, the explosion body, still-living explosion particles or the
	 * explosion animation is enabled. A pool reuses this missile only when all are off.
	 */
	public boolean isActive()
	{
		return projBody().enabled() || 
				explosionBody().enabled() || 
				(explosionParticles() != null && explosionParticles().enabled() && !explosionParticles().isDead()) || 
				(explosionAniBody() != null && explosionAniBody().enabled());
	}
	
	int explosionParticlesIndex;
	public ParticleMachine explosionParticles()
	{
		if(explosionParticlesIndex <= 0)
			return null;
		return (ParticleMachine)children.get(explosionParticlesIndex);
	}
	public void setExplosionParticles(ParticleMachine bin_val)
	{
		bin_val.parent = this;
		if(explosionParticlesIndex > 0)
		{
			children.set(explosionParticlesIndex, bin_val);
		}
		else
		{
			explosionParticlesIndex = addChild(bin_val);
		}
		bin_val.setEnabled(false);
	}
	int explosionAniBodyIndex;
	public AniGameBody explosionAniBody()
	{
		if(explosionAniBodyIndex <= 0)
			return null;
		return (AniGameBody)children.get(explosionAniBodyIndex);
	}
	public void setExplosionAniBody(AniGameBody bin_val)
	{
		bin_val.parent = this;
		if(explosionAniBodyIndex > 0)
		{
			children.set(explosionAniBodyIndex, bin_val);
		}
		else
		{
			explosionAniBodyIndex = addChild(bin_val);
		}
		bin_val.setEnabled(false);
	}
	
	/**
	 * Seconds the explosion body stays enabled, measured by timer after explode resets it to 0.
	 */
	float explosionTime;
	
	int explosionPhysIndex;
	public EmptyPhysicsGameBody explosionBody()
	{
		if(explosionPhysIndex <= 0)
			return null;
		return (EmptyPhysicsGameBody)children.get(explosionPhysIndex);
	}
	public void setExplosionBody(EmptyPhysicsGameBody value_in)
	{
		value_in.parent = this;
		if(explosionPhysIndex > 0)
		{
			children.set(explosionPhysIndex, value_in);
		}
		else
		{
			explosionPhysIndex = addChild(value_in);
		}
		value_in.setEnabled(false);
	}	
	
	int particlesIndex;
	SoundObject soundExplosion;
	SoundObject soundFire;
	SoundObject soundFlying;
	SoundObject reloadSound;
	
	float speed;
	/**
	 * Elapsed seconds of the current phase: flight time until explode, then explosion time.
	 */
	float timer;
	boolean endIfOffScreen;//wont do anything currently
	float maxAge;
	/**
	 * When positive, forces an earlier explosion; e.g. 2 with maxAge 30 explodes after 2 seconds
	 * of flight.
	 */
	float debugExplosionTime;
	
	public float power;

	public int killCount;
	public int hitCount;
	/**
	 * Distance along the firing direction from the launch point to the spawn point, set by the
	 * pool before each shot.
	 */
	float bulletOffset;
	
	KillCountDelegate killDelegate;
	
	@Override
	public boolean propagatePosRotChange()
	{
		return false;
	}
	
	/**
	 * Runs one phase per frame, checked in order: flight, then explosion, then clean-up of
	 * finished explosion particles.
	 */
	@Override
	public void animate(float secondsElapsed)
	{
		super.animate(secondsElapsed);
		if(projBody().enabled())
		{
			timer = timer + secondsElapsed;
			if (timer > maxAge || (debugExplosionTime > 0 && timer > debugExplosionTime))
			{
				explode();
			}
		}
		else if(explosionBody().enabled())
		{
			timer = timer + secondsElapsed;
			// With the default explosionTime of 0.1, this fires on the first frame where the
			// explosion has lasted more than 0.1 seconds.
			if(timer > explosionTime)
			{
				explosionBody().setEnabled(false);
				// hitCount is zeroed at each shot, so 0 here means this shot hit nothing.
				if(hitCount == 0)FarmkilleStats.Singleton().stats_missedShots++;
				if(killDelegate != null)
				{
					killDelegate.notifyOfKillCount(killCount);
				}
			}
		}
		else if(explosionParticles() != null && explosionParticles().enabled() && explosionParticles().isDead())
		{
			explosionParticles().setEnabled(false);
		}
	}	
	
	/**
	 * The flight body is disabled first but its position is still read afterwards, so the
	 * explosion appears where the missile stopped. Resetting timer starts the explosion phase
	 * count.
	 */
	public void explode()
	{
		
		gameInstance.camera.shake(camShake);

		projBody().setEnabled(false);
		if(projParticles() != null)
			projParticles().setEnabled(false);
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
		timer = 0;
	}
	
	/**
	 * Sets up and launches one flight: resets timing and counters, places and orients the body,
	 * and starts the sounds.
	 */
	public void fireFromPositionDirection(Vector2f positionIn, Vector2f direction)
	{
		enabledBKP = true;
		projBody().setEnabled(true);
		if(projParticles() != null)
		{
			projParticles().reset();
			projParticles().setEnabled(true);
		}
		timer = 0;
		// convert the direction's angle into the body's rotation convention
		float newrotation = (2*FloatMath.M_PI-(direction.rotation()-FloatMath.M_PI_2));
		projBody().setRotation(newrotation);

		// Spawn point = position + direction × bulletOffset; e.g. (10,5) with direction (1,0) and
		// offset 2 gives (12,5).
		tempV2.setAsMultiplyVector(direction, bulletOffset);
		tempV2.addVector(positionIn);
		projBody().setPosition(tempV2);
		// With a unit direction and the default speed 50, velocity is 50 units per second along
		// it.
		projBody().physicsBody.velocity.setAsMultiplyVector(direction, speed);
		projBody().physicsBody.wake();
		projBody().physicsBody.reportCollisions = true;
		projBody().drawLevel = 1;
		soundFire.play(false);
		soundFlying.play(true);
		killCount = 0;
		hitCount = 0;
		FarmkilleStats.Singleton().stats_firedShots++;
	}
	/**
	 * Aims from the missile's own position, so callers must place the missile first; target (10,0)
	 * from (0,0) gives direction (1,0).
	 */
	public void fireAt(Vector2f target)
	{
		tempV.setAsSubtractVectorA(target, position());
		tempV.normalize();
		fireFromPositionDirection(position(), tempV);
	}
	@Override
	public boolean onCollisionForContactswithBody(CollidableRigidBody body, List<Contact> contacts, CollidableRigidBody otherBody)
	{
		if(otherBody.affectsOtherBodies)
		{
			explode();
		}
		return true;
	}
	@Override
	public void setEnabled(boolean newVal){
		super.setEnabled(newVal);
		if(!newVal)
		{
			soundFlying.stop();
		}
	}
	/**
	 * Disables every phase so the missile counts as inactive; the optional parts are null-checked
	 * because they may be absent.
	 */
	@Override
	public void reset()
	{
		super.reset();
		
		projBody().setEnabled(false);
		if(projParticles()!= null)
			projParticles().setEnabled(false);
		if(explosionBody() != null)
			explosionBody().setEnabled(false);
		if(explosionParticles() != null)
			explosionParticles().setEnabled(false);
		if(explosionAniBody() != null)
			explosionAniBody().setEnabled(false);
		soundFlying.stop();
	}

	/**
	 * Leaving the physics bounds disables the missile without exploding, so no kill report is
	 * sent.
	 */
	@Override public void onHitPhysicsBoundary()
	{
		setEnabled(false);
	}
	/**
	 * Only the explosion body deals damage. The cast truncates, so a power of 1.9 gives 1.
	 */
	@Override public int attackPower(CollidableRigidBody physBody)
	{
		if(physBody.parent == explosionBody())
			return (int) power;
		return 0;
	}

	int maxClips;
	float reloadTime;
	int ammoSize;
	int ammoPrice;
	int containerPrice;
	int maxUpgrades;
	int upgradePrice;
	int unlockLevel;
	CameraShakeInfo camShake;
	
	/**
	 * Defaults applied before any read, so sections missing from a stream keep these values. The
	 * sound objects must exist here because read calls their own read.
	 */
	public void subinit_proj()
	{
		speed = 50.0f;//units per second
		endIfOffScreen = true;
		maxAge = 30.0f;
		power = 1.0f;
		explosionTime = 0.1f;
		soundExplosion = new SoundObject();
		soundFire = new SoundObject();
		soundFlying = new SoundObject();
		reloadSound = new SoundObject();
		
		ammoSize = 1;
		ammoPrice = 10;
		containerPrice = 100;
		maxClips = 10;
		upgradePrice = 100;
		maxUpgrades = 2;
		camShake = new CameraShakeInfo();
		camShake.duration = 1.0f;
		camShake.amplitude.setValueFromX(10.0f,3.0f);
		camShake.period.setValueFromX(3.0f, 3.3f);
	}
	/**
	 * Defaults must run before read, which overwrites them and calls reset.
	 */
	public MissileBody(BinaryUtilities breader, String nameIn, GameInstance gameInstanceIn)
	{
		super(nameIn, gameInstanceIn);
		subinit_proj();
		read(breader);
	}
	/**
	 * Adds proj first so slot 0 exists for setProjBody, then builds a new explosion body from a
	 * circle made with (50,50).
	 */
	public MissileBody(GamePhysicsBody proj, String nameIn, GameInstance gameInstanceIn)
	{
		super(nameIn, gameInstanceIn);
		subinit_proj();
		children.add(proj);
		this.setProjBody(proj);
		this.setExplosionBody(new EmptyPhysicsGameBody("noname", gameInstance));
		CollidableRigidBody pBody = explosionBody().physicsBody;
		tempV.setValueFromX(50.0f,50.0f);
		Circle newPrim = new Circle(tempV);
		pBody.primitives.set(0, newPrim);
		pBody.calculateInvInertia();
		pBody.calculateDerivedData();
		pBody.emptyOverride = false;
		// With both flags off, the explosion neither pushes nor is pushed, and it cannot trigger
		// another missile's explode.
		pBody.affectsOtherBodies = false;
		pBody.isAffectedByOtherBodies = false;
		// Leaves every part disabled until the first shot.
		reset();
	}

	/**
	 * Reads tagged sections until IOEND. A tag with no matching case reads nothing more, and the
	 * loop takes the next byte as a tag. The child indices read here must match the child order
	 * loaded by super.read.
	 */
	@Override
	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		
		// tagged sections follow until IOEND
		byte in_byte = breader.readByte();
		while(!(in_byte == IOEND))
		{
			switch(in_byte)
			{
				case IOMARK_1: {
					this.particlesIndex = breader.readInt();
					this.explosionPhysIndex = breader.readInt();
					this.explosionParticlesIndex = breader.readInt();
					this.explosionAniBodyIndex = breader.readInt();
					this.explosionTime = breader.readFloat();
					this.speed = breader.readFloat();
					this.endIfOffScreen = breader.readBool();
					this.maxAge = breader.readFloat();
					this.power = breader.readFloat();
					soundFire.read(breader); soundFlying.read(breader); soundExplosion.read(breader);
				} break;
				case IOMARK_2: {//weapon details
					this.ammoSize = breader.readInt();
					this.ammoPrice = breader.readInt();
					this.containerPrice = breader.readInt();
				}break;
				case IOMARK_3:{//weapon details
					this.maxClips = breader.readInt();
					this.reloadTime = breader.readFloat();
					reloadSound.read(breader);
				}break;
				case IOMARK_4:{//weapon details
					this.upgradePrice = breader.readInt();
					this.maxUpgrades = breader.readInt();
				}break;
				case IOMARK_5:{//weapon details
					this.unlockLevel = breader.readInt();
				}break;
				case IOMARK_6:{
					camShake.read(breader);
				}
			}
			
			in_byte = breader.readByte();
		}
		// Disables all loaded parts, including ones whose setters were not called.
		reset();
	}
	
	public static final byte IOEND = 0;
	public static final byte IOMARK_1 = 1;
	public static final byte IOMARK_2 = 2;
	public static final byte IOMARK_3 = 3;
	public static final byte IOMARK_4 = 4;
	public static final byte IOMARK_5 = 5;
	public static final byte IOMARK_6 = 6;
	/**
	 * Writes all six sections in the order read expects, ending with IOEND.
	 */
	@Override
	public void write(BinaryUtilities bwriter)
	{
		super.write(bwriter);
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(particlesIndex);
		bwriter.writeInt(explosionPhysIndex);
		bwriter.writeInt(explosionParticlesIndex);
		bwriter.writeInt(explosionAniBodyIndex);
		bwriter.writeFloat(explosionTime);
		bwriter.writeFloat(speed);
		bwriter.writeBool(endIfOffScreen);
		bwriter.writeFloat(maxAge);
		bwriter.writeFloat(power);
		soundFire.write(bwriter); soundFlying.write(bwriter); soundExplosion.write(bwriter);

		bwriter.writeByte(IOMARK_2);
		bwriter.writeInt(ammoSize);
		bwriter.writeInt(ammoPrice);
		bwriter.writeInt(containerPrice);
		
		bwriter.writeByte(IOMARK_3);
		bwriter.writeInt(maxClips);
		bwriter.writeFloat(reloadTime);
		reloadSound.write(bwriter);
		
		bwriter.writeByte(IOMARK_4);
		bwriter.writeInt(upgradePrice);
		bwriter.writeInt(maxUpgrades);
		
		bwriter.writeByte(IOMARK_5);
		bwriter.writeInt(unlockLevel);
		
		bwriter.writeByte(IOMARK_6);
		camShake.write(bwriter);

		bwriter.writeByte(IOEND);
	}
}
