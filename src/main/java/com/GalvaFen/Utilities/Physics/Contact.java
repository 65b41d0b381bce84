/*
 * Represents one collision point between two rigid bodies and resolves it. resolveInit picks which
 * bodies may move, swapping them so that a lone movable body is BodyA, and sets canResolve and
 * doubleEnded for resolveVelocity and resolveDepen to read. resolveVelocity applies a normal
 * impulse, plus a tangent impulse when friction is positive. resolveDepen pushes the bodies apart
 * by depth. Lever-arm and scratch vectors are static, so every Contact shares them, and instances
 * are recycled through a static pool.
 */
package com.GalvaFen.Utilities.Physics;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.DrawableVector;

import java.util.ArrayList;
import java.util.List;

public class Contact
{
	/**
	 * When true, resolveInit forces single-ended resolution; releaseContact resets it, and it is
	 * the only field the pool clears.
	 */
	public boolean oneSidedOverride;
	public boolean resolveNegativeSpeed;
	public CollidableRigidBody BodyA;
	public CollidableRigidBody BodyB;
	public boolean doubleEnded;
	public boolean canResolve;
	public Vector2f point = new Vector2f();
	public float elasticity;
	public float friction;
	public float depth;
	public Vector2f normal = new Vector2f();
	public Vector2f relativeVelocity = new Vector2f();
	/**
	 * Static lever arms shared by all contacts; after calculateRelativeVelocity they hold the left
	 * perpendiculars that the impulse methods read.
	 */
	private static Vector2f toPointA = new Vector2f();
	private static Vector2f toPointB = new Vector2f();
	private static Vector2f tempV = new Vector2f();
	private static Vector2f tangent = new Vector2f();
	
	/**
	 * A NaN point becomes BodyA's position, a NaN depth becomes 0 and a NaN normal becomes (0,1).
	 */
	public void sanityCheck()
	{
		if(FloatMath.isnan(point.x) || FloatMath.isnan(point.y))
		{
			Log.e("Tag", String.format("bad contact"));
			point.setValueFromVector(BodyA.position);
		}
		if(FloatMath.isnan(depth))
		{
			depth = 0f;
		}
		if(FloatMath.isnan(normal.x) || FloatMath.isnan(normal.y))
		{
			Log.e("Tag", String.format("bad contact normal"));
			normal.setValueFromX(0f, 1f);
		}
	}
	
	/**
	 * Negating the normal keeps its orientation relative to BodyA and BodyB once the roles are
	 * exchanged.
	 */
	public void swapBodies()
	{
		CollidableRigidBody temp = BodyA;
		BodyA = BodyB;
		BodyB = temp;
		normal.negate();
	}
	/**
	 * j = multVal * (-(1+e)(vrel·n) + extraSpeed) / ((n·n)(invMassA+invMassB) + (rA⊥·n)²
	 * invInertiaA + (rB⊥·n)² invInertiaB), with B's terms only when doubleEnded. Example: unit n,
	 * e=0.5, vrel·n=-2, both inverse masses 1 and no lever term give j_num=3, j_den=2 and j=1.5,
	 * so A gains 1.5 along n and B gets 1.5 against it.
	 */
	public void applyVelChangeAlongNormalMultByIsFrictionExtraSpeed(Vector2f aNorm,float multVal, boolean isFriction, float extraSpeed)
	{
		float j_num = - (1+elasticity) * relativeVelocity.dotProductWithVector(aNorm);
		//$j$ is the impulse scalar
		j_num += extraSpeed;
		// Non-friction impulses skip separating or resting contacts unless resolveNegativeSpeed is
		// set.
		if(!isFriction && j_num < FloatMath.EPSILON && !resolveNegativeSpeed)
		{
			return;
		}
		if(FloatMath.fabsf(j_num) <  FloatMath.EPSILON)
		{
			return;
		}
		// Flipping both the sign and aNorm keeps j positive with the same impulse vector, but it
		// negates the caller's vector in place.
		if(isFriction && j_num < FloatMath.EPSILON)
		{
			j_num *= -1;
			aNorm.negate();
		}
		float j_den = aNorm.dotProductWithVector(aNorm);
		if(doubleEnded)
		{
			j_den *= BodyA.inverseMass + BodyB.inverseMass;
		}
		else
		{
			j_den *= BodyA.inverseMass;
		}
		// toPointA is already the perpendicular lever arm, so this dot product is the 2D cross
		// product r×n used by the rotational term.
		float val = toPointA.dotProductWithVector(aNorm);
		j_den += val * val * BodyA.invInertia;
		if(doubleEnded)
		{
			val = toPointB.dotProductWithVector(aNorm);
			j_den += val * val * BodyB.invInertia;
		}
		float j = multVal * j_num / j_den;
		val = j * BodyA.inverseMass;
		tempV.setAsMultiplyVector(aNorm, val);
		BodyA.velocity.addVector(tempV);
		tempV.setAsMultiplyVector(aNorm, j);
		val = toPointA.dotProductWithVector(tempV) * BodyA.invInertia;
		BodyA.addAngularVelocity(val);
		if(doubleEnded)
		{
			val = -j * BodyB.inverseMass;
			tempV.setAsMultiplyVector(aNorm, val);
			BodyB.velocity.addVector(tempV);
			
			tempV.setAsMultiplyVector(aNorm, j);

			val = -toPointB.dotProductWithVector(tempV) * BodyB.invInertia;
			BodyB.addAngularVelocity(val);
		}
	}
	/**
	 * Computes the same impulse without rotational terms or extraSpeed, so only linear velocities
	 * change; separating contacts are always skipped here.
	 */
	public void applyLinearVelChangeAlongNormalMultByIsFriction(Vector2f aNorm,float multVal, boolean isFriction)
	{
		float j_num = - (1+elasticity) * relativeVelocity.dotProductWithVector(aNorm);
		
		if(!isFriction && j_num < FloatMath.EPSILON)
		{
			return;
		}
		if(isFriction && FloatMath.fabsf(j_num) < FloatMath.EPSILON)
		{
			return;
		}
		if(isFriction && j_num < FloatMath.EPSILON)
		{
			j_num *= -1;
			aNorm.negate();
		}
		float j_den = aNorm.dotProductWithVector(aNorm);
		if(doubleEnded)
		{
			j_den *= BodyA.inverseMass + BodyB.inverseMass;
		}
		else
		{
			j_den *= BodyA.inverseMass;
		}
		float j = multVal * j_num / j_den;
		float val = j * BodyA.inverseMass;
		tempV.setAsMultiplyVector(aNorm, val);
		BodyA.velocity.addVector(tempV);
		if(doubleEnded)
		{
			val = -j * BodyB.inverseMass;
			tempV.setAsMultiplyVector(aNorm, val);
			BodyB.velocity.addVector(tempV);
		}
	}
	/**
	 * Each body's point velocity is v + ω·r⊥, and the result is A minus B; toPointA and toPointB
	 * are left as perpendicular lever arms for the impulse methods.
	 */
	public void calculateRelativeVelocity()
	{
		//calculate relativeVelocity

		toPointA.setAsSubtractVectorA(point, BodyA.position);
		toPointA.setPerpindicularLeftToVector(toPointA);
		toPointB.setAsSubtractVectorA(point, BodyB.position);
		toPointB.setPerpindicularLeftToVector(toPointB);
		//$\Vu=\Vv + \omega \times \VR = \Vv +  \omega\Mperp{R}$
		relativeVelocity.setAsMultiplyVector(toPointA, BodyA.angularVelocity);

		
		relativeVelocity.addVector(BodyA.velocity);

		tempV.setAsMultiplyVector(toPointB, BodyB.angularVelocity);
		tempV.addVector(BodyB.velocity);
		relativeVelocity.setAsSubtractVectorA(relativeVelocity, tempV);
	}
	/**
	 * Sums ½|u|²/invMass per body, where u is the velocity at the point; a term is positive when u
	 * points away from the body's centre and negative otherwise. BodyB counts only when its
	 * inverse mass is positive. The lever arms are left unrotated, so calculateRelativeVelocity
	 * must run again before any impulse.
	 */
	public float calculateRelativeKinecticEnergy()
	{
		float ret = 0;
		
		toPointA.setAsSubtractVectorA(point, BodyA.position);
		toPointA.setPerpindicularLeftToVector(toPointA);
		toPointB.setAsSubtractVectorA(point, BodyB.position);
		toPointB.setPerpindicularLeftToVector(toPointB);
		//$\Vu=\Vv + \omega \times \VR = \Vv +  \omega\Mperp{R}$
		tempV.setAsMultiplyVector(toPointA, BodyA.angularVelocity);
		
		
		tempV.addVector(BodyA.velocity);
		toPointA.setAsSubtractVectorA(point, BodyA.position);
		boolean aDir = (tempV.dotProductWithVector(toPointA) > 0)?(true):(false);

		float sign = (aDir)?(1):(-1);
		sign *= .5f;
		ret += sign * tempV.lengthSquared() / BodyA.inverseMass;

		
		if(BodyB.inverseMass > 0 )
		{

			tempV.setAsMultiplyVector(toPointB, BodyB.angularVelocity);
			tempV.addVector(BodyB.velocity);
			toPointB.setAsSubtractVectorA(point, BodyB.position);
			boolean bDir = (tempV.dotProductWithVector(toPointB) > 0)?(true):(false);
			sign = (bDir)?(1):(-1);
			sign *= .5f;
			ret += sign * tempV.lengthSquared() / BodyB.inverseMass;
		}
		return ret;
	}
	/**
	 * The friction impulse reuses the relativeVelocity computed before the normal impulse and acts
	 * along the normal's left perpendicular.
	 */
	public void resolveVelocity()
	{
		if(canResolve)
		{
			calculateRelativeVelocity();
			applyVelChangeAlongNormalMultByIsFrictionExtraSpeed(normal, 1, false, 0f);

			 if(friction > 0)
			 {
				 tangent.setPerpindicularLeftToVector(normal);
				 applyVelChangeAlongNormalMultByIsFrictionExtraSpeed(tangent, friction, true, 0f);
			 }
		}
	}

	/**
	 * Splits depth by inverse mass: with inverse masses 1 and 3 and depth 0.4, A moves 0.1 along
	 * the normal and B moves 0.3 against it. A single-ended contact moves A by the full depth.
	 */
	public void resolveDepen()
	{
		if(canResolve)
		{
			float div = BodyA.inverseMass;
			if(doubleEnded)
			{
				div += BodyB.inverseMass;	
			}
			float val = depth * BodyA.inverseMass / div;
			BodyA.updateDepenDepthOverrideCurrent(normal, val, !doubleEnded);
			if(doubleEnded)
			{
				val = depth * BodyB.inverseMass / div;
				tempV.setAsNegateVector(normal);
				BodyB.updateDepenDepthOverrideCurrent(tempV, val, false);
			}
		}
	}
	public void resolveDepenWithAngular()
	{
		Log.e("Tag", String.format("not implemented"));
	}
	/**
	 * A body counts as affected when it accepts influence and is not immovable. If only B can
	 * move, swapBodies makes it BodyA, so this call can change BodyA, BodyB and the normal. If
	 * neither can move, canResolve becomes false.
	 */
	public void resolveInit()
	{
		boolean bodyAAffected = BodyA.isAffectedByOtherBodies && !BodyA.immovable();
		boolean bodyBAffected = BodyB.isAffectedByOtherBodies && !BodyB.immovable();
		doubleEnded = true;
		canResolve = true;
		if(bodyAAffected && BodyB.affectsOtherBodies && bodyBAffected && BodyA.affectsOtherBodies)
		{
			doubleEnded = true;
		}
		else if(bodyBAffected && BodyA.affectsOtherBodies)
		{
			doubleEnded = false;
			swapBodies();
		}
		else if(bodyAAffected && BodyB.affectsOtherBodies)
		{
			doubleEnded = false;
		}
		else
		{
			canResolve = false;
		}
		doubleEnded = doubleEnded && !oneSidedOverride;
	}
	public void debugDraw()
	{
		DrawableVector.Singleton().color.setValueFromX(1, 1, 1, 1);
		DrawableVector.Singleton().drawVectorWithPosNormalWidthLength(point, normal, 3f, 30f);
	}
	/**
	 * getContact takes the first pooled contact or allocates one. Reused contacts keep their old
	 * values apart from oneSidedOverride, so callers must set every field.
	 */
	static List<Contact> unusedContacts = new ArrayList<Contact>();
	public static Contact getContact()
	{
		Contact contact;
		if(unusedContacts.size() > 0)
		{
			contact = unusedContacts.get(0);
			unusedContacts.remove(0);
		}
		else
		{
			contact = new Contact();
		}
		return contact;
	}
	public static void releaseContact(Contact contact)
	{
		contact.oneSidedOverride = false;
		unusedContacts.add(contact);
	}
}
