/*
 * Wraps a GameBody around one CollidableRigidBody, so that position, rotation, velocity, enabled
 * state and bounds are all read from and written to that physics body. Both constructors build the
 * body in subInit_Physics and register it with the game instance's physics world before anything
 * else touches it. The stream constructor then loads its settings. Serialization adds a mark byte,
 * the physics body's own data and an end byte after the base GameBody data. android_unload takes
 * the body out of the world and drops the reference.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;

public class GamePhysicsBody extends GameBody
{	
	public CollidableRigidBody	physicsBody;
	
	public static final byte		IOEND									= 0;
	public static final byte		IOMARK_1								= 1;	
	
	public CollidableRigidBody physicsBody(){return physicsBody;}

	
	/**
	 * Static scratch vector shared by every instance, so its value only means something right
	 * before the call that reads it.
	 */
	static private Vector2f tempV = new Vector2f();
	public void subInit_Physics()
	{
		tempV.setValueFromX(50f,50f);
		Circle planePrimitiveTest = new Circle(tempV);
		
		physicsBody	= new CollidableRigidBody(planePrimitiveTest,0f);
		physicsBody.gravity.setValueFromX(0f,-100f);
		// This back-link is cleared again in android_unload when the body is released.
		physicsBody.parent= this;
		
		gameInstance.physicsWorld.addBody(physicsBody);
	}
	
	public void reset()
	{
		super.reset();
		
		// Per-run values are cleared first, then initialSleep decides whether the body restarts
		// asleep or awake.
		physicsBody.clearActiveValues();
		if(physicsBody.initialSleep)
			physicsBody.goToSleep();
		else
			physicsBody.wake();
	}
	
	/**
	 * Relies on at least one primitive; subInit_Physics builds the body from a single Circle.
	 */
	public PhysicsPrimitive primZero(){return physicsBody.primitives.get(0);}
	
	
	public void	setEnabled(boolean value){physicsBody.setEnabled(value);}
	public void setVelocity(Vector2f vel){physicsBody.velocity.setValueFromVector(vel);}
	public boolean enabled(){return physicsBody.enabled();}
	public void renderPhysicsWithColor(Vector4f color){physicsBody.debugRenderWithColor(color);}
	public Vector4f color(){return null;}
	
	public GamePhysicsBody(String nameIn, GameInstance gI)
	{
		super(nameIn, gI);
		
		subInit_Physics();
	}
	
	public GamePhysicsBody(BinaryUtilities breader,String nameIn, GameInstance gI)
	{
		super(nameIn, gI);
		
		subInit_Physics();
		
		// read must come after subInit_Physics, because it loads into the existing physicsBody;
		// called first it would dereference a null body.
		read(breader);
	}
	
	public float rotation(){return physicsBody.rotation;}
	public Vector2f position(){return physicsBody.position;}
	
	/**
	 * Rotation and position are written straight into the physics body, so calculateDerivedData is
	 * rerun after each change to keep its derived values in step.
	 */
	public void setRotation(float newRot){physicsBody.rotation = newRot;physicsBody.calculateDerivedData();}
	public void setPosition(Vector2f newPos){physicsBody.position.setValueFromVector(newPos);physicsBody.calculateDerivedData();}
	
	public Vector2f AABBMax(){return physicsBody.AABB_Max();}
	public Vector2f AABBMin(){return physicsBody.AABB_Min();}
	
	public void	animate(float secondsElapsed){}
	public int	gameBodyType(){return GAMEBODYTYPE_UNDEFINED;}
	public void	render(){}

	//---------------------------
	// I/o
	public void write(BinaryUtilities bwriter)
	{
		super.write(bwriter);
		
		bwriter.writeByte(IOMARK_1);
		physicsBody.write(bwriter);
		
		// test end
		bwriter.writeByte(IOEND);
	}
	
	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		
		// The leading mark byte is consumed but not compared; only the trailing byte is checked
		// against IOEND.
		Byte b1 = breader.readByte();
		
		physicsBody.read(breader);
		
		// Test end
		b1 = breader.readByte();
		if(b1!=IOEND)
			Log.e("Tag", String.format("bad game body read"));
	}
	
	@Override
	protected void finalize() throws Throwable {
		android_unload();
		
		super.finalize();
	}
	
	@Override
	public void android_unload() {
		super.android_unload();
		
		// The null check turns a second call, such as an explicit unload followed by finalize,
		// into a no-op for the physics part.
		if(physicsBody != null)
		{
			physicsBody.android_unload();
			gameInstance.physicsWorld.removeBody(physicsBody);
			physicsBody.parent = null;
			physicsBody = null;
		}
		
	}
}
