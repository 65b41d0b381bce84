package com.GalvaFen.Utilities.Physics;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CollisionDetectionUtilities;
import com.GalvaFen.Utilities.QuadTree;
import com.GalvaFen.Utilities.QuadTreeItemProtocol;

import java.util.ArrayList;
import java.util.List;

//This class is a base RigidBody class that is collidable

public class CollidableRigidBody extends RigidBody implements QuadTreeItemProtocol {

	public boolean affectsOtherBodies; //if this body effects other bodies
	public boolean isAffectedByOtherBodies; //if this body is affected by other bodies
	public boolean emptyOverride; //if you override this the default integration and collision detection is not performed
	public float elasticity;
	public float friction;
	public boolean collisionChecked;
	public boolean canCollideWithChildOfSameParent;
	public boolean alwaysCheckForCollisions;
	public CollisionIsland island;
	private boolean enabled;
	
	public static final Byte IOEND = new Byte((byte)0);
	public static final Byte IOMARK_1 = new Byte((byte)1);
	
	/**
	 * An empty collidableBodyTypes list means any body is accepted. Otherwise the other body must
	 * carry at least one listed type.
	 */
	public boolean collidableTypeCheck(CollidableRigidBody otherBody)
	{
		if (this.collidableBodyTypes.size() == 0)
			return true;
		else
		{
			for (int loop=0; loop < this.collidableBodyTypes.size(); loop++)
			{
				if (otherBody.bodyTypes.contains(collidableBodyTypes.get(loop)))
					return true;
			}	
			
			return false;
		}
	}
	
	/**
	 * The type check must pass in both directions. Bodies under the same top-level parent are
	 * skipped unless either one sets canCollideWithChildOfSameParent. A parent's
	 * canCollideOverride returns true even when the type check failed. The other body's parent is
	 * asked only when this body also has a parent.
	 */
	public boolean canCollideWithBody(CollidableRigidBody otherBody)
	{
		if (otherBody == this)
			return false;
		
		if (canCollideWithChildOfSameParent || otherBody.canCollideWithChildOfSameParent || this.parent == null || otherBody.parent == null || otherBody.parent.topLevelParent() != this.parent.topLevelParent())
		{
			if (this.collidableTypeCheck(otherBody)==true && otherBody.collidableTypeCheck(this)==true)
				return true;
		}
		
		if (parent != null && (parent.canCollideOverride(otherBody) || (otherBody.parent != null && otherBody.parent.canCollideOverride(this))))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * && binds tighter than ||. Without checkingOthers the result is true. With it, the body must
	 * be awake and either have inverseMass above zero or set alwaysCheckForCollisions.
	 * emptyOverride wins over both.
	 */
	public boolean checkForCollisions(boolean checkingOthers)
	{
		if (emptyOverride)
			return false;
		
		if (checkingOthers == false || (inverseMass > 0 || this.alwaysCheckForCollisions) && this.isSleeping == false)
			return true;
		else
			return false;
	}
	
	public void collideWithPrimitiveResults(PhysicsPrimitive otherPrimitive, List<Contact> results)
	{
		// A cheap box test comes before the per-primitive tests.
		if (CollisionDetectionUtilities.Singleton().intersectAABBsMaxAMinAMaxBMinB(AABB_Max, AABB_Min, otherPrimitive.AABB_Max, otherPrimitive.AABB_Min))
		{
			for (PhysicsPrimitive primitive : primitives )
			{
				primitive.collisionCheckResults(otherPrimitive, results);
			}
		}
	}
	
	public void collideWithRigidBodyResults(CollidableRigidBody otherBody, List<Contact> results)
	{
		if (CollisionDetectionUtilities.Singleton().intersectAABBsMaxAMinAMaxBMinB(AABB_Max, AABB_Min, otherBody.AABB_Max, otherBody.AABB_Min))
		{
			for (PhysicsPrimitive primitive : otherBody.primitives)
			{
				this.collideWithPrimitiveResults(primitive, results);
			}
		}
	}
	
	@Override
	public void animate(float secondsElapsed)
	{
		// Disabled bodies and bodies with emptyOverride are not integrated.
		if (this.emptyOverride == false && this.enabled == true)
			super.animate(secondsElapsed);
	}
	
	public QuadTree myQuad;
	
	public void updateQuad(QuadTree quad)
	{
		myQuad = quad;
	}
	
	public Vector2f AABB_Max()
	{
		return AABB_Max;
	}

	public Vector2f AABB_Min()
	{
		return AABB_Min;
	}
	
	/**
	 * Runs after the base data is recomputed, so the quad tree sees the body's current bounds.
	 */
	public void calculateDerivedData()
	{
		super.calculateDerivedData();
		
		if (myQuad != null)
			myQuad.onItemMove(this);
	}
	
	/**
	 * The field order must match read exactly. The marker bytes frame this class's block.
	 */
	public void write(BinaryUtilities bwriter)
	{
		super.write(bwriter);
		
		bwriter.writeByte(IOMARK_1);
		bwriter.writeBool(affectsOtherBodies);
		bwriter.writeBool(isAffectedByOtherBodies);
		bwriter.writeBool(emptyOverride);
		bwriter.writeBool(reportCollisions);
		bwriter.writeBool(alwaysCheckForCollisions);
		bwriter.writeFloat(elasticity);
		bwriter.writeFloat(friction);
		
		bwriter.writeInt(bodyTypes.size());
		for (int loop=0; loop < bodyTypes.size(); loop++)
		{
			bwriter.writeInt(bodyTypes.get(loop));
		}
		
		bwriter.writeInt(collidableBodyTypes.size());
		for (int loop=0; loop < collidableBodyTypes.size(); loop++)
		{
			bwriter.writeInt(collidableBodyTypes.get(loop));
		}
		
		bwriter.writeByte(IOEND);
	}
	

	public void read(BinaryUtilities breader)
	{
		super.read(breader);
		
		// Marker value is read and discarded.
		breader.readByte();
		
		affectsOtherBodies = breader.readBool();
		isAffectedByOtherBodies = breader.readBool();
		emptyOverride = breader.readBool();
		reportCollisions = breader.readBool();
		alwaysCheckForCollisions = breader.readBool();
		elasticity = breader.readFloat();
		friction = breader.readFloat();
		
		int count = breader.readInt();
		// Cleared first, so the BODYTYPE_DEFAULT added by the constructor is replaced by the
		// stored list.
		this.bodyTypes.clear();
		
		for (int loop=0; loop < count; loop++)
		{
			bodyTypes.add(breader.readInt());
		}
		
		count = breader.readInt();
		this.collidableBodyTypes.clear();
		
		for (int loop=0; loop < count; loop++)
		{
			collidableBodyTypes.add(breader.readInt());
		}
		
		breader.readByte();
	}
	
	
	public boolean enabled()
	{
		return enabled;
	}
	/**
	 * The container is told only when the value changes, and it must be non-null at that point.
	 */
	public void setEnabled(boolean value)
	{
		if (enabled != value)
		{
			enabled = value;
			
			if (enabled)
			{
				container.onBodyEnabled(this);
			}
			else 
			{
				container.onBodyDisabled(this);
			}
		}
	}
	  
	public CollidableRigidBody(PhysicsPrimitive primitive, float mass) {
		super(primitive, mass);

		bodyTypes.add(BODYTYPE_DEFAULT); //add the default body type to the list of body types
		this.collidableBodyTypes = new ArrayList<Integer>();  //no specific types required to collide with default
		this.isAffectedByOtherBodies = true; //allow other bodies to effect this body
		this.affectsOtherBodies = true; //allow body to effect other bodies
		// With this default, animate and checkForCollisions do nothing until emptyOverride is
		// cleared.
		this.emptyOverride = true; //skip default integration and collision detection
		this.enabled = true; //default enabled
		joints = new ArrayList<Contact>();
	}

	protected void finalize()  throws Throwable
	{
		android_unload();
		
		super.finalize();
	}
	
	/**
	 * Removes the body from its container and drops joints and primitives. It is also run from
	 * finalize.
	 */
	public void android_unload()
	{
		if (this.container != null)
		{
			container.removeBody(this);
		}
		
		this.joints.clear();
		this.primitives.clear();
	}

	public static final int BODYTYPE_DEFAULT = 0; //Any general body
	public static final int BODYTYPE_ATTACK = 1;
	public static final int BODYTYPE_DAMAGE = 2;
	

	public List<Integer> bodyTypes = new ArrayList<Integer>(); //list of body types this body is classified as
	public List<Integer> collidableBodyTypes; //list of types of bodies that this body can collide with
	public boolean reportCollisions; // set this if you want to check for collisions and have them reported to your collisionControl
	public ContainerWorldProtocol container; //the collision container this body is part of
	List<Contact> joints; //list of joints attached to this body
	public PhysicsParentProtocol parent; //set this if this body is owned by another object
	


}
