/*
 * A placeable mine built as a collection whose child 0 is the projectile body that sits in the
 * world and reports collisions. It also holds an explosion physics body and optional particle and
 * animation children, found through stored child indices. A hit from a zombie's part, or in
 * projTrigger mode from any body with positive attack power, calls explode. explode disables the
 * projectile and enables the explosion body and effects at its position. animate then keeps the
 * explosion live for explosionTime seconds, toggles its emptyOverride on the refresh period, and
 * finally disables it and reports killCount. read and write use a chain of marker bytes, so
 * streams that stop a section early still load with defaults.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Obrador.TargetBodyProtocol;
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

public class  MineBody extends GameBodyCollection implements ItemProtocol, TargetBodyProtocol
{

	SoundObject soundExplosion, soundPlant;
	public SoundObject soundExplosion()
	{
		return soundExplosion;
	}
	public SoundObject soundPlant()
	{
		return soundPlant;
	}
	
	/**
	 * Static scratch vector shared by every mine. Its contents hold only until the next use in the
	 * constructor, readStateInfo or itemTranslatePosition.
	 */
	static Vector2f tempV = new Vector2f();	
	
	float timer;
	float explosionTime;
	public float power;
	/**
	 * Indices into children. Slot 0 is always the projectile, so an index of 0 or below means that
	 * part is absent.
	 */
	int explosionPhysIndex, explosionParticlesIndex, explosionAniBodyIndex;

	int unlockLevel;	
	
	int price;
	/**
	 * Defaults to a tenth of price, truncated; for example, a price of 10 or 15 both give 1.
	 */
	int sellPrice;
	
	public int killCount;
	public KillCountDelegate killDelegate;
	
	boolean projTrigger;
	
	/**
	 * Full toggle cycle for emptyOverride; each toggle waits half of it. A value of zero or below
	 * turns toggling off.
	 */
	public float explosionRefreshInSeconds;
	float explosionRefreshTimer;
	
	CameraShakeInfo camShake;
	
	int maxSimultaneous;
	
	public boolean zombieAggro;	
	
	/**
	 * Section markers for write and read. IOEND closes both the full record and the state record.
	 */
	public static final byte 	IOEND     =0, 
								IOMARK_1=1,IOMARK_2 =2, IOMARK_3 = 3, IOMARK_4 = 4, IOMARK_5 = 5, IOMARK_6 = 6, IOMARK_7 = 7;	
	
	public CameraShakeInfo camShake()
	{
		return camShake;		
	}
	
	public GamePhysicsBody projBody()
	{
		return (GamePhysicsBody)children.get(0);
	}
	
	/**
	 * Replaces slot 0, so children must already hold an element; the first constructor adds proj
	 * just before calling this.
	 */
	public void setProjBody(GamePhysicsBody value)
	{
		children.set(0,value);
		value.parent = this;
		
		value.physicsBody.reportCollisions = true; 
		
		value.setEnabled(false);
	}
	
	public ParticleMachine explosionParticles()
	{
		return explosionParticlesIndex<=0?null:(ParticleMachine)children.get(explosionParticlesIndex);
	}
	
	public void setExplosionParticles(ParticleMachine value)
	{
		value.parent = this;
		
		// Reuses the recorded slot so that setting again does not grow children. The first call
		// appends and keeps the index that addChild returns.
		if(explosionParticlesIndex>0)
			children.set(explosionParticlesIndex,value); 
		else
			explosionParticlesIndex = addChild(value);
		
		value.setEnabled(false);
	}
	
	public AniGameBody explosionAniBody()
	{
		return explosionAniBodyIndex<=0?null:(AniGameBody)children.get(explosionAniBodyIndex);
	}
	
	public void setExplosionAniBody(AniGameBody value)
	{
		value.parent = this;
		
		if(explosionAniBodyIndex>0)
			children.set(explosionAniBodyIndex,value);
		else
			explosionAniBodyIndex = addChild(value);
		
		value.setEnabled(false);
	}
	
	
	public EmptyPhysicsGameBody explosionBody()
	{
		return explosionPhysIndex<=0?null:(EmptyPhysicsGameBody)children.get(explosionPhysIndex);
	}
	
	public void setExplosionBody(EmptyPhysicsGameBody value)
	{
		value.parent = this;
		
		if(explosionPhysIndex>0)
			children.set(explosionPhysIndex,value);
		else
		explosionPhysIndex = addChild(value);
		value.setEnabled(false);
	}
	
	/**
	 * On success, both indices drop to 0 so the getters return null. On failure the indices are
	 * kept and an error is logged.
	 */
	public void clearExtras()
	{
		List<Integer> indices = new ArrayList<Integer>();
		
		indices.add(explosionParticlesIndex);
		indices.add(explosionAniBodyIndex);
		
		if(subClearExtras(indices))
		{
			explosionParticlesIndex = 0;
			explosionAniBodyIndex = 0;
		}
		else
		{
			Log.e("Tag","logic error oish8s");
		}
	}
	
	/**
	 * After the primitive is swapped for the circle built from (50,50), inertia and derived data
	 * are recomputed. The explosion body then neither pushes other bodies nor is pushed by them.
	 */
	public MineBody(GamePhysicsBody proj, String nameIn, GameInstance gI)
	{
		super(nameIn,gI);
		subinit_proj();
		
		children.add(proj);		
		this.setProjBody(proj);
		
		{		
			setExplosionBody(new EmptyPhysicsGameBody("noname",gameInstance));
			
			CollidableRigidBody pBody = explosionBody().physicsBody;
			
			tempV.setValueFromX( 50, 50 );
			Circle newPrim = new Circle(tempV);
						
			pBody.primitives.set(0, newPrim);
			
			pBody.calculateInvInertia();
			pBody.calculateDerivedData();
		
			pBody.emptyOverride = false;
			
			pBody.affectsOtherBodies = false;
			pBody.isAffectedByOtherBodies = false;
			
		}
		
		// Ends with the projectile enabled and all explosion parts disabled, whatever the setters
		// left.
		reset();
	}
	
	/**
	 * subinit_proj runs first so the sounds and camShake exist before read fills them. sellPrice
	 * is then recomputed from the price just read.
	 */
	public MineBody(BinaryUtilities breader, String nameIn, GameInstance gI)
	{
		super(nameIn,gI);
		subinit_proj();
		
		read(breader);	
		
		sellPrice = (int)(price*0.1f);
	}
	

	/**
	 * Re-snapshots through storeForReset so reset restores the planted state, and zeroes killCount
	 * for the new run.
	 */
	public void plantAt(Vector2f positionIn)
	{
		enabledBKP = true;
		
		projBody().setEnabled(true);
		setPosition(positionIn);
		
		
		projBody().setPosition(positionIn);		
		projBody().physicsBody.reportCollisions = true;
		projBody().physicsBody.canCollideWithChildOfSameParent = true;
		
		storeForReset();		
		
		killCount = 0;
	}
	
	/**
	 * isDead is true once the mine or its projectile is disabled, so a second explode does
	 * nothing. The refresh timer starts at half the period, so the first toggle comes after that
	 * half.
	 */
	public void explode()
	{
		if(isDead())
		{
		
		}
		else
		{
			gameInstance.camera.shake(camShake);
			
			projBody().setEnabled(false);		
	
			explosionBody().setPosition(projBody().position());		
			explosionBody().setEnabled(true);
			explosionBody().physicsBody.alwaysCheckForCollisions = true;
		
			if(explosionParticles()!=null)
			{
				explosionParticles().reset();
				explosionParticles().setPosition(projBody().position());

				explosionParticles().setEnabled(true);	
				
				explosionParticles().drawLevel = 3;
			}				
			
			if(explosionAniBody()!=null)
			{
				explosionAniBody().resetBGAni();
				explosionAniBody().disableOnBGFinished = true;
				explosionAniBody().setPosition(projBody().position());

				explosionAniBody().setEnabled(true);	
				
				explosionAniBody().drawLevel = 3;
			}
			
			soundExplosion.play(false);			
			
			timer = 0.f;
			explosionRefreshTimer=0.5f*explosionRefreshInSeconds;
		}
	
	}

	@Override
	public void reset()
	{
		super.reset();
		
		projBody().setEnabled(true);
		explosionBody().setEnabled(false);
		
		if(explosionParticles()!=null)
			explosionParticles().setEnabled(false);
		
		if(explosionAniBody()!=null)
			explosionAniBody().setEnabled(false);
		
		explosionBody().physicsBody.emptyOverride = false;
	}
	
	@Override
	public boolean propagatePosRotChange()
	{
		return false;		
	}
	
	/**
	 * Example: with a period of 0.2 the timer starts at 0.1. Once more than 0.1 s has elapsed, the
	 * override flips and the timer restarts at 0.1.
	 */
	public void updateExplosionRefresh(float secondsElapsed)
	{
		if( explosionRefreshInSeconds<=0.f )
			return;
		
		explosionRefreshTimer-=secondsElapsed;
		
		if(explosionRefreshTimer<0.f)
		{
			explosionBody().physicsBody.emptyOverride = !explosionBody().physicsBody.emptyOverride;
			explosionRefreshTimer=0.5f*explosionRefreshInSeconds;
		}
		
	}
	
	/**
	 * Runs only after the projectile is disabled. Once timer exceeds explosionTime (0.1 by
	 * default), the explosion body is disabled, so the delegate is notified once. Particles are
	 * switched off after they report dead.
	 */
	@Override
	public void animate(float secondsElapsed) 
	{		
		super.animate(secondsElapsed);
		
		if(!projBody().enabled())
		{
			if(explosionBody().enabled())
			{			
				timer+=secondsElapsed;
				
				if(timer>explosionTime)
				{
					explosionBody().setEnabled(false);
					
					if(killDelegate!=null)
						killDelegate.notifyOfKillCount(killCount);
				}
				else
				{
					updateExplosionRefresh(secondsElapsed);
				}
			}		
			else if(explosionParticles()!=null)
			{
				
				if(explosionParticles().enabled() && explosionParticles().isDead())
				{
					explosionParticles().setEnabled(false);
				}
			}
		}
		
	}
	
	@Override
	public int gameBodyType() 
	{
		return GAMEBODYTYPE_MINE;
	}

	/**
	 * price is written as a float; read casts it back to int.
	 */
	@Override
	public void write(BinaryUtilities bwriter)
	{
		super.write(bwriter);
		
		
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(explosionPhysIndex);
		bwriter.writeInt(explosionParticlesIndex);
		bwriter.writeInt(explosionAniBodyIndex);
		bwriter.writeFloat(explosionTime);
		bwriter.writeFloat(power);
		bwriter.writeFloat(price);
		
		soundPlant.write(bwriter);
		soundExplosion.write(bwriter);
		
		bwriter.writeByte(IOMARK_2);
		bwriter.writeBool(projTrigger);		
		
		bwriter.writeByte(IOMARK_3);		
		bwriter.writeInt(unlockLevel);
		
		bwriter.writeByte(IOMARK_4);		
		bwriter.writeBool(zombieAggro);		
		
		
		bwriter.writeByte(IOMARK_5);	
		bwriter.writeInt(maxSimultaneous);
		
		bwriter.writeByte(IOMARK_6);	
		camShake.write(bwriter);
		
		bwriter.writeByte(IOMARK_7);	
		bwriter.writeFloat(explosionRefreshInSeconds);
		
		bwriter.writeByte(IOEND);
	}

	/**
	 * Each optional section is read only if its marker follows. The first missing marker stops the
	 * chain and leaves later fields unchanged. For example, IOMARK_2 followed by IOEND reads only
	 * projTrigger. The opening marker is read without a check.
	 */
	@Override
	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		
		breader.readByte();
		
		explosionPhysIndex = breader.readInt();
		explosionParticlesIndex = breader.readInt();
		explosionAniBodyIndex = breader.readInt();
		
		explosionTime = breader.readFloat();
		power = breader.readFloat();
		price = (int)breader.readFloat();
		
		soundPlant.read(breader);
		soundExplosion.read(breader);
		
		Byte b1 = breader.readByte();
		if(b1 == IOMARK_2 )
		{			
			projTrigger = breader.readBool();
			
			b1 = breader.readByte();

			if(b1 == IOMARK_3 )
			{
				unlockLevel = breader.readInt();
						

				b1 = breader.readByte();
				if(b1 == IOMARK_4 )
				{				
					zombieAggro = breader.readBool();
			
					b1 = breader.readByte();

					if(b1 == IOMARK_5 )
					{
				
						maxSimultaneous = breader.readInt();
						
						b1 = breader.readByte();
						if(b1==IOMARK_6)
						{
							camShake.read(breader);

							b1 = breader.readByte();
							if(b1==IOMARK_7)
							{
								explosionRefreshInSeconds = breader.readFloat();
								b1 = breader.readByte();
							}						
						}
					
					}					
				}				
			}			
		}
		
		if(b1!= IOEND)
			Log.e("Tag",String.format("bad game body read"));
				
		// Runs after the indices are loaded, so it reaches the right explosion children.
		reset();
	}

	
	
	/**
	 * Layout: projectile position, IOMARK_1, sellPrice, IOEND.
	 */
	@Override
	public void writeStateInfo(BinaryUtilities bwriter)
	{
		bwriter.writeVector2f(projBody().position());
		
		bwriter.writeByte(IOMARK_1);
		
		bwriter.writeInt(sellPrice);
		
		bwriter.writeByte(IOEND);
	}
	
	/**
	 * Planting re-snapshots state and zeroes killCount. If IOMARK_1 is missing, that byte is still
	 * consumed and sellPrice stays as it was.
	 */
	@Override
	public void readStateInfo(BinaryUtilities breader)
	{
		breader.readVector2f(tempV);
		
		plantAt(tempV);
		
		Byte b = breader.readByte();
		if(b == IOMARK_1)
		{
			sellPrice = breader.readInt();
			
			b = breader.readByte();			
		}
		
	}
	
	public void subinit_proj()
	{	
		power = 1.f;
		explosionTime = 0.1f;
		
		price = 10;
		
		soundExplosion = new SoundObject();
		soundPlant = new SoundObject();		
		
		maxSimultaneous = 3;
		
		camShake = new CameraShakeInfo();
		camShake.duration = 1.f;
		camShake.amplitude.setValueFromX(10.f,3.f);
		camShake.period.setValueFromX(3.f,3.3f);
		
		sellPrice = (int)(price*0.1f);
	}
	
	@Override
	public int price()
	{
		return price;
	}
	
	@Override
	public int unlockLevel()
	{
		return unlockLevel;
	}
	
	@Override
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);		
	}
	

	/**
	 * True while any part is still in use: the projectile, the explosion body, living particles,
	 * or the animation.
	 */
	public boolean isActive()
	{
		return projBody().enabled() || explosionBody().enabled() || ((explosionParticles()!=null) && explosionParticles().enabled() && !explosionParticles().isDead() ) || ((explosionAniBody()!=null) && explosionAniBody().enabled() );
	}
	

	@Override
	public boolean isDead() 
	{
		return !enabled() || !projBody().enabled();
	}
	
	@Override
	public GamePhysicsBody character() 
	{
		return projBody();
	}
	
	@Override
	public void doAttack(float power) 
	{
		explode();
	}
	
	/**
	 * Always returns true. Outside projTrigger mode, it is the other body's owner's parent whose
	 * type must be zombie.
	 */
	@Override
	public boolean onCollisionForContactswithBody(CollidableRigidBody body, List<Contact> contacts, CollidableRigidBody otherBody)
	{
		GameBody gBody = (GameBody)otherBody.parent; 		
				
		if(projTrigger)
		{
			int attackPower = gBody.attackPower(otherBody);
			
			if(attackPower>0)
				explode();
		}
		else
		{
			if(gBody.parent.gameBodyType() == GAMEBODYTYPE_ZOMBIE )
			{
				explode();
			}
		}
		
		return true;
	}
	
	@Override
	public void onHitPhysicsBoundary()
	{
		
	}
	
	/**
	 * Only the explosion body deals damage, with power truncated; for example, 1.9 gives 1.
	 */
	@Override
	public int attackPower(CollidableRigidBody physBody)
	{
		return (physBody.parent==explosionBody())?(int)power:0;
	}

	/**
	 * Moves the collection and every child by the same vector, then re-snapshots so reset keeps
	 * the new place.
	 */
	@Override
	public void itemTranslatePosition(Vector2f translVector) 
	{
		position.setAsAddVectorA(position(), translVector);
		
		for(GameBody child: children)
		{
			tempV.setAsAddVectorA(child.position(), translVector);
			child.setPosition(tempV);
		}
		
		storeForReset();
	}
	@Override
	public Vector2f itemPosition() {
		return projBody().position();
	}
	
	@Override
	public float radius() 
	{
		return projBody().physicsBody.calculateAABBRadius();
	}
	
	/**
	 * With an unlockLevel of 3, levels 0 to 2 are locked.
	 */
	@Override
	public boolean isLocked(int level) 
	{
		return level < unlockLevel;
	}
	
	@Override
	public int maxSimultaneous() {
		return maxSimultaneous;
	}
	
	@Override
	public int sellPrice() {
		return sellPrice;
	}
	
	@Override
	public void setSellPrice(int value) {
		sellPrice= value;
	}	
}
