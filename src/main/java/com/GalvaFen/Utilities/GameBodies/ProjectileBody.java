/*
 * Moves one fired bullet in a straight line until it ages out, leaves the screen, hits the physics
 * boundary or uses up its penetration. Collisions are counted once per distinct body through
 * hitBodies, which every enable, disable and reset clears. end reports a missed shot when hitCount
 * is still 0, passes killCount to the delegate and disables the bullet. read/write persist speed,
 * power, age limit and an optional penetration section.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;

import java.util.ArrayList;
import java.util.List;

public class ProjectileBody extends GameBodyCollection {

	
	@Override
	public int gameBodyType(){return GAMEBODYTYPE_PROJECTILE;}
	
	public GamePhysicsBody projBody()
	{
		// Child 0 always holds the flight body; particles use a stored index where 0 or less means
		// none.
		return (GamePhysicsBody)children.get(0);
	}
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
	
	public void setProjParticles(ParticleMachine bin_val)
	{
		bin_val.parent = this;
		if(particlesIndex > 0)
		{
			children.set(particlesIndex, bin_val);
		}
		else
		{
			particlesIndex = addChild(bin_val);
		}
	}

	
	int particlesIndex;
	float speed;
	float timer;
	boolean endIfOffScreen;
	float maxAge;
	int currentPen;
	public int penetration;
	public float power;
	/**
	 * Bodies already counted during this shot, so contacts repeated over several frames with the
	 * same body use only one penetration.
	 */
	List<CollidableRigidBody> hitBodies;
	
	public int killCount;
	public int hitCount;
	
	KillCountDelegate killDelegate;
	
	/**
	 * Clears hits, enables the body and particles, orients and places the body at the exact
	 * position, sets velocity to direction × speed and restores the full penetration.
	 */
	public void fireFromPositionDirection(Vector2f positionIn, Vector2f direction)
	{
		hitBodies.clear();
		enabledBKP = true;
		projBody().setEnabled(true);
		if(projParticles() != null)
			projParticles().setEnabled(true);
		timer = 0;
		// convert the direction's angle into the body's rotation convention
		float newrotation = (2*FloatMath.M_PI-(direction.rotation()-FloatMath.M_PI_2));
		projBody().setRotation(newrotation);
		projBody().setPosition(positionIn);
		projBody().physicsBody.velocity.setAsMultiplyVector(direction, speed);
		projBody().physicsBody.wake();
		projBody().physicsBody.reportCollisions = true;
		projBody().drawLevel = 1;
		currentPen = penetration;
		killCount = 0;
		hitCount = 0;
		FarmkilleStats.Singleton().stats_firedShots++;
	}	

	/**
	 * Shared exit for age, off-screen, boundary and spent penetration.
	 */
	public void end()
	{
		hitBodies.clear();
		if(hitCount == 0)FarmkilleStats.Singleton().stats_missedShots++;
		if(killDelegate != null)
		{
			killDelegate.notifyOfKillCount(killCount);
		}
		setEnabled(false);
	}
	@Override public void reset()
	{
		super.reset();
		setEnabled(false);
		hitBodies.clear();
	}
	
	@Override
	public void animate(float secondsElapsed)
	{
		super.animate(secondsElapsed);
		if(projBody().enabled())
		{
			timer += secondsElapsed;
			if(timer > maxAge)
			{
				end();
				// Returning here keeps the off-screen check from calling end a second time in the
				// same frame.
				return;
			}
		
			if(endIfOffScreen)
			{
				// Uses the body's bounding box, so the bullet ends once that box is judged off
				// screen.
				if(!gameInstance.camera.isOnScreenAABBMaxAABBMin(projBody().AABBMax(),projBody().AABBMin()))
					end();
			}			
		}
	}	
	
	@Override
	public boolean onCollisionForContactswithBody(CollidableRigidBody body, List<Contact> contacts, CollidableRigidBody otherBody)
	{
		if(otherBody.affectsOtherBodies)
		{
			if(!hitBodies.contains(otherBody))
			{
				hitBodies.add(otherBody);
				// Example: with penetration 2, the first new body leaves 1 and the second leaves 0
				// and ends the shot. With penetration 0 or less, hits never end it.
				if(penetration > 0)
				{	
					currentPen--;
					if(currentPen<=0)
					{	
						end();
					}
				}
			}
		}
		return true;
	}
	@Override
	public void setEnabled(boolean newVal){
		super.setEnabled(newVal);
		hitBodies.clear();
	}

	@Override
	public int attackPower(CollidableRigidBody physBody)
	{
		// Every part deals the truncated power, e.g. 1.9 gives 1.
		return (int) power;
	}
	@Override
	public void onHitPhysicsBoundary()
	{
		end();
	}

	
	public void subinit_proj()
	{
		speed = 50.0f;//units per second
		endIfOffScreen = true;
		maxAge = 30.0f;
		penetration = 1;
		power = 1.0f;
		// Defaults read overwrites; streams without the penetration section keep 1.
		hitBodies = new ArrayList<CollidableRigidBody>(10);
	}
	public ProjectileBody(BinaryUtilities breader, String nameIn, GameInstance gameInstanceIn)
	{
		super(nameIn, gameInstanceIn);
		subinit_proj();
		read(breader);
	}
	public ProjectileBody(GamePhysicsBody proj, String nameIn, GameInstance gameInstanceIn)
	{
		super(nameIn, gameInstanceIn);
		subinit_proj();
		// The add creates slot 0 so setProjBody can replace it.
		children.add(proj);
		this.setProjBody(proj);
	}	
	public static final byte IOEND = 0;
	public static final byte IOMARK_1 = 1;
	public static final byte IOMARK_2 = 2;
	@Override
	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		// Reapplies the parent link, collision reporting and disabled state to the loaded child 0.
		setProjBody(projBody());
		// Skips the section tag without checking it.
		breader.readByte();
		
		particlesIndex = breader.readInt();
		speed = breader.readFloat();
		endIfOffScreen = breader.readBool();
		maxAge = breader.readFloat();
		power = breader.readFloat();
		// the penetration section is optional
		Byte in_byte = breader.readByte();
		if(in_byte == IOMARK_2)
		{
			penetration = breader.readInt();
			in_byte = breader.readByte();
		}
		if(!(in_byte == IOEND))
		{
			Log.e("Tag", String.format("bad game body read"));
		}
	}
	
	public void write(BinaryUtilities bwriter)
	{
		super.write(bwriter);
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(particlesIndex);
		bwriter.writeFloat(speed);
		bwriter.writeBool(endIfOffScreen);
		bwriter.writeFloat(maxAge);
		bwriter.writeFloat(power);
		
		bwriter.writeByte(IOMARK_2);
		bwriter.writeInt(penetration);
		
		bwriter.writeByte(IOEND);
	}
	
	
}
