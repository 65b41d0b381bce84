/*
 * Simulates one 2D rigid body built from a list of physics primitives, tracking position,
 * rotation, linear and angular velocity, mass and inertia, damping, speed caps, sleep state and a
 * bounding box. Callers accumulate forces with addForce or change velocity at once with the
 * impulse methods, then call animate once per step, which integrates motion, resets the
 * accumulators and rebuilds world data through calculateDerivedData. Collision response adds to
 * the depenetration vector through updateDepenDepthOverrideCurrent, and applyDepen later moves the
 * body by it. Tuning values and primitives can be saved and restored with write and read.
 */
package com.GalvaFen.Utilities.Physics;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class RigidBody
{

	/**
	 * Scratch objects shared by every RigidBody instance; each method overwrites them, so no value
	 * held here survives from one call to the next.
	 */
	private static Vector2f tempV = new Vector2f();
	private static Matrix3f tempM = new Matrix3f();
	private static Vector2f toPointA = new Vector2f();
	
	//dynamic properties
	public Vector2f position;	
	public Vector2f velocity;
	public float rotation;
	public float angularVelocity;
	
	/**
	 * Force summed by addForce since the last animate; animate turns it into acceleration and then
	 * clears it.
	 */
	Vector2f forceAccum;
	float torqueAccum;
	/**
	 * Reset to gravity at the end of each animate, so the next step's acceleration is gravity plus
	 * forceAccum times inverseMass.
	 */
	Vector2f acceleration;
	float angularAcceleration;
	
	public Matrix3f rotationMatrix;
	
	/**
	 * Zero marks an immovable body: animate returns at once and impulses change no velocity.
	 */
	public float inverseMass;
	float invInertia;
	
	public float linearDampening;
	public float angularDampening;
	
	public float maxLinearSpeed;
	public float maxAngularSpeed;
	
	public Vector2f gravity;
	
	public boolean lockTranlation;
	public boolean lockRotation;
	
	public List<PhysicsPrimitive> primitives;
	
	public Vector2f AABB_Max;
	public Vector2f AABB_Min;
	
	//simulation properties
	public float sleepThreshold;
	/**
	 * Length of low-motion time that must pass before the body sleeps; sleepTimer counts down from
	 * it.
	 */
	public float sleepTime;
	float motion;
	public boolean isSleeping;
	/**
	 * Push-out vector collected from contacts; applyDepen adds it to position and animate clears
	 * it.
	 */
	Vector2f depenetration;
	float sleepTimer;
	
	/**
	 * Only saved and loaded by write and read; nothing else in this class reads it.
	 */
	public boolean initialSleep;
	

	    
	//mass functions
	public void setMass(float val)
	{
	    // A mass of zero or less makes the body immovable and leaves invInertia as it was; a
	    // positive mass also recomputes invInertia from the first primitive.
	    if (val <= 0) inverseMass = 0.0f;
	    else 
	    {
	    	inverseMass = 1.0f/val;
	    	calculateInvInertia();
	    }
	}
	    
	public boolean immovable()
	{
	    return (inverseMass <= 0.0f);
	}
	    
	//angular velocity
	public void addAngularVelocity(float val)
	{
		angularVelocity += val;
	}
	//velocity	    
	public void getVelocityAtPoint(Vector2f result, Vector2f point)
	{
		// Point velocity is velocity plus angularVelocity times the left perpendicular of the
		// offset from the centre, which is the 2D form of v + w x r.
		result.setAsSubtractVectorA(point, position);	    	
		result.setPerpindicularLeftToVector(result);
		result.multiplyValue(angularVelocity);
		result.addVector(velocity);
	}
	    
	/**
	 * Impulse size is j = magnitude / (inverseMass + (r⊥·n)² invInertia). For example, inverseMass
	 * 0.5, invInertia 2, r⊥·n 1 and magnitude 3 give j_den 2.5 and j 1.2, so velocity gains n
	 * times 0.6 and angularVelocity gains 1.2 times 2 = 2.4. The body is woken first.
	 */
	public void addImpulseinDirectionAtPoint(float magnitude, Vector2f impulseDir, Vector2f point)
	{
		isSleeping = false;
		
	   // Apply impulse to yield a new velocity
		float j_num = magnitude;
		float j_den = 1.0f;
		j_den *= inverseMass;
		
		
		toPointA.setAsSubtractVectorA(point, position);
		toPointA.setPerpindicularLeftToVector(toPointA);
		float val = toPointA.dotProductWithVector(impulseDir);
		j_den += val*val*invInertia;
	
		float j = j_num/j_den;
    
		val = j*inverseMass;
		tempV.setAsMultiplyVector(impulseDir, val);
		velocity.addVector(tempV);
		
		tempV.setAsMultiplyVector(impulseDir, j);
		val = toPointA.dotProductWithVector(tempV)*invInertia;
		addAngularVelocity(val);
	}
	    
	/**
	 * Uses the same denominator as addImpulseinDirectionAtPoint, including the linear inverseMass
	 * term, but only changes angularVelocity; velocity is left untouched.
	 */
	public void addAngularImpulseinDirectionAtPoint(float magnitude, Vector2f impulseDir, Vector2f point)
	{
		isSleeping = false;

	    float j_num = magnitude;
		float j_den = 1.0f;
	
		j_den *= inverseMass;
		
		
		toPointA.setAsSubtractVectorA(point, position);
		toPointA.setPerpindicularLeftToVector(toPointA);
		float val = toPointA.dotProductWithVector(impulseDir);
		j_den += val*val*invInertia;
	
		float j = j_num/j_den;
		tempV.setAsMultiplyVector(impulseDir, j);
		val = toPointA.dotProductWithVector(tempV)*invInertia;
		addAngularVelocity(val);
	}
	
	
	//misc functions
	public void clearActiveValues()
	{
  	  // Zeroes velocities, accelerations and accumulators but leaves position and rotation, so the
  	  // body stays where it is.
  	  velocity.setValueFromX(0, 0);
  	  acceleration.setValueFromX(0, 0);
  	  angularVelocity = 0.0f;
  	  angularAcceleration = 0.0f;
  	  forceAccum.setValueFromX(0, 0);
  	  torqueAccum = 0.0f;
	}
	    
	public void stopMotion()
	{
	    clearActiveValues();
	}
	    
	public void goToSleep()
	{
	    clearActiveValues();
	    isSleeping = true;
	}
	    
	public void wake()
	{
		isSleeping = false;
	    // Resetting the timer makes the body stay awake for at least a full sleepTime of low
	    // motion before it can sleep again.
	    sleepTimer = sleepTime;
	}
	    
	//updates and initiation
	public void generateAABB()//not radius right now
	{//TODO: move to primitives
  	  // Bounds start inverted at plus and minus 1e9 so the first primitive sets them; with no
  	  // primitives Max stays at -1e9 and Min at 1e9.
  	  float sz = 1000000000;
	    AABB_Max.setValueFromX(-sz, -sz);
	    AABB_Min.setValueFromX(sz, sz);
	    for (PhysicsPrimitive prim : primitives)
	    {
	        AABB_Max.maxWithVector(prim.AABB_Max);
	        AABB_Min.minWithVector(prim.AABB_Min);
	    }
	}
	
	
	/**
	 * Inertia comes from the first primitive only; with any other count an error is logged and the
	 * first one is still used, so an empty list throws on get(0).
	 */
	public void calculateInvInertia()
	{
	    //todo check for multiple primitives
	    if (primitives.size() != 1)
	        Log.e("Tag", String.format("not implemented"));
	    invInertia = 1.0f/primitives.get(0).calculateInertiaForInvMass(inverseMass);
	}
	    
	public void calculateDerivedData()
	{
	    // The angle is wrapped before the matrix is built, and primitives and bounds are then
	    // refreshed from the new pose, so this must run after position or rotation change.
	    rotation = Utilities.NormalizeAnglePItoPI(rotation);
		rotationMatrix.setAsRotationZ(rotation);
		
	    for (PhysicsPrimitive prim : primitives)
	        prim.updateWorldWithPositionRotation(position, rotationMatrix);
	    generateAABB();
	}
	    
	public void addForce(Vector2f value)
	{
		forceAccum.addVector(value);
	}
	    
	  /**
	   * Position moves by the old velocity before acceleration is added, so a new force first
	   * shows in position on the next step. Immovable or sleeping bodies return at once and keep
	   * their accumulated force.
	   */
	  public void animate(float secondsElapsed)
	    {
	        if (inverseMass <= 0.0f || isSleeping) return;

	        // Update the linear position.
	        //linear motion
	        if (lockTranlation)
	        {
	            velocity.setValueFromX(0, 0);
	            acceleration.setValueFromX(0, 0);
	        }
	        else
	        {
		        tempV.setAsMultiplyVector(velocity, secondsElapsed);
		  	      position.addVector(tempV);
  	      
		        //update acceleration from force
		        tempV.setAsMultiplyVector(forceAccum, inverseMass);
		        acceleration.addVector(tempV);
		        //update velocity from acceleration
		        tempV.setAsMultiplyVector(acceleration, secondsElapsed);
		        velocity.addVector(tempV);
  	      
		        if (maxLinearSpeed > 0.0f)
		        {
		        	float lSqr = velocity.lengthSquared();
		        	if (lSqr > maxLinearSpeed*maxLinearSpeed)
			        {
				        velocity.normalize();
				        velocity.multiplyValue(maxLinearSpeed);
			        }
		        }
	        }
	        
	        
	        // Update angular position
	        if (lockRotation)
	        {
	        	angularVelocity = 0.0f;
		        angularAcceleration = 0.0f;
	        }
	        else
	        {
		        // Rotation is decreased by angularVelocity times time, so a positive angular
		        // velocity turns the stored angle in the negative direction.
		        rotation -= angularVelocity * secondsElapsed;
		        if (FloatMath.fabsf(torqueAccum) >= FloatMath.EPSILON) angularAcceleration += torqueAccum*invInertia;
		        angularVelocity += angularAcceleration * secondsElapsed;
	
		        // Clamps the magnitude to maxAngularSpeed while keeping the sign of
		        // angularVelocity.
		        if (maxAngularSpeed > 0.0f && FloatMath.fabsf(angularVelocity) > maxAngularSpeed) angularVelocity = maxAngularSpeed * angularVelocity / FloatMath.fabsf(angularVelocity);
	        }
	        
	        //dampening scales velocity by 1 - dampening * secondsElapsed
	        //clamp to zero if above 1
	        if (linearDampening > 0.0f)
	        {
		        // For example, linearDampening 2 with a 0.1 s step scales velocity by 0.8; with a
		        // 0.6 s step the factor would be -0.2 and is clamped to 0, stopping the body.
		        float val = FloatMath.MAX(0.0f, 1.0f - linearDampening * secondsElapsed);
		        velocity.multiplyValue(val);
	        }
	        
	        if (angularDampening > 0.0f)
	        {
		        float val = FloatMath.MAX(0.0f, 1.0f - angularDampening * secondsElapsed);
		        angularVelocity *= val;
	        }

	        depenetration.setValueFromX(0, 0);
	        forceAccum.setValueFromX(0, 0);
	        torqueAccum = 0.0f;
	        	        	        
	        acceleration.setValueFromVector(gravity);
	        angularAcceleration = 0.0f;
	        
	        
	        //check for sleep
	        if (sleepThreshold > 0.0f)
	        {
				// Motion adds linear speed and absolute angular speed; each step below
				// sleepThreshold takes time off sleepTimer, and any step at or above it refills
				// the timer.
				motion = velocity.length() + FloatMath.fabsf(angularVelocity);
				if (motion < sleepThreshold)
				{
				    sleepTimer -= secondsElapsed;
				    if (sleepTimer < 0.0f) goToSleep();
				}
				else sleepTimer = sleepTime;
	        }
	
	        calculateDerivedData();
	    }

	  public void applyDepen()
	  {
	    position.addVector(depenetration);
	    depenetration.setValueFromX(0, 0);
	  }
	  
	  /**
	   * Adds only what the existing push already lacks along newDepenNormal. With depenetration
	   * (0,0.3), normal (0,1) and depth 0.5, dot is 0.3 and 0.2 is added; with dot -0.2 the gap is
	   * 0.7, capped to 0.5 unless override is set.
	   */
	  public void updateDepenDepthOverrideCurrent(Vector2f newDepenNormal, float depth, boolean override)
	  {
		  float dot = depenetration.dotProductWithVector(newDepenNormal);
		  if (dot >= depth) return;
		  
		  float val = FloatMath.MIN(depth-dot, depth);
		  if (override) val = depth - dot;
		  
		  tempV.setAsMultiplyVector(newDepenNormal, val);
		  depenetration.addVector(tempV);
	  }
	    
	  public void updateAngularDepenOverrideCurrent(float rotation, boolean override)
	  {
		Log.e("Tag", String.format("not implemented"));
   
	  }
	    
	 // @brief Transforms the given world-space point into the coordinate system used by this object.
	  public void worldPointToLocalResult(Vector2f point, Vector2f result)//local = world translate then reverse rotate
	  {
	    // Translate world space to object's space.
	    result.setAsSubtractVectorA(point, position);
	    /* Rotate world space through the inverse rotation to get into orientation space. */
	    tempM.setAsInverse(rotationMatrix);
	    // Undoes the translation first and the rotation second, the reverse order of
	    // localPointToWorldResult.
	    tempM.transformVector2(result);
	  }

	    
	  public void localPointToWorldResult(Vector2f point, Vector2f result)//translate rotated point vector
	  {
	    // Rotate object's space point through to world space
	    result.setValueFromVector(point);
	    rotationMatrix.transformVector2(result);
	    // Translate to world space.
	    result.addVector(position);
	  }
	    
	  /**
	   * Allocates every vector and matrix field and sets default mass 1 and sleepTime 1;
	   * primitives start empty, so inertia cannot be computed yet.
	   */
	  public void subInit()
	  {
		  inverseMass = 1;
		  position = new Vector2f();
		  velocity = new Vector2f();
		  forceAccum = new Vector2f();
		  acceleration = new Vector2f();
		  depenetration = new Vector2f();		
		  rotationMatrix = new Matrix3f();
		  gravity = new Vector2f();
		  AABB_Max = new Vector2f();
		  AABB_Min = new Vector2f();
	
		  isSleeping = false;
		  sleepTime = 1.0f;
		  
		  primitives = new ArrayList<PhysicsPrimitive>();

	  }
	   
	  public void debugRenderWithColor(Vector4f color)
	  {
	      for (PhysicsPrimitive prim : primitives)
	          prim.debugRenderWithColortemp(color, tempV);
	  }
	  
	  /**
	   * Takes the larger squared distance from position to either box corner and square-roots it
	   * once.
	   */
	  public float calculateAABBRadius()
	  {
  	    float dist = FloatMath.MAX(position.distSquaredTo(AABB_Max), position.distSquaredTo(AABB_Min));
  	    
  	    return FloatMath.sqrtf(dist);
	  }
	    
	  public static byte IOEND = 0;//end of rigidbody
	  
	  public static byte IOMARK_1 = 1;
	  
	  public static byte IOMARK_2 = 2;
	  
	  /**
	   * Layout is marker 1, mass, inertia and tuning floats, lock flags, gravity, primitive count
	   * and primitives, then marker 2 with initialSleep and the end byte. Position, velocity and
	   * rotation are not written.
	   */
	  public void write(BinaryUtilities bwriter)
	  {
	      bwriter.writeByte(IOMARK_1);
	      bwriter.writeFloat(inverseMass);
	      bwriter.writeFloat(invInertia);
	      
	      bwriter.writeFloat(sleepTime);
	      bwriter.writeFloat(sleepThreshold);
	      bwriter.writeFloat(angularDampening);
	      bwriter.writeFloat(linearDampening);
	      
	      bwriter.writeFloat(maxLinearSpeed);
	      bwriter.writeFloat(maxAngularSpeed);
	      
	      bwriter.writeBool(lockTranlation);
	      bwriter.writeBool(lockRotation);
	      bwriter.writeVector2f(gravity);
	      
	      bwriter.writeInt(primitives.size());
	      
	      for (PhysicsPrimitive prim : primitives)
	      {
	          prim.write(bwriter);
	      }
	        
	      bwriter.writeByte(IOMARK_2);
	      bwriter.writeBool(initialSleep);
	      bwriter.writeByte(IOEND);
	  }

	  /**
	   * The first marker is read but not checked. The block after IOMARK_2 is optional, so streams
	   * that go straight to IOEND still load; any other final byte is logged as an error.
	   */
	  public void read(BinaryUtilities breader)
	  {
	      Byte tput = breader.readByte();
	      inverseMass = breader.readFloat();
	      invInertia = breader.readFloat();
	      sleepTime = breader.readFloat();
	      sleepThreshold = breader.readFloat();
	      angularDampening = breader.readFloat();
	      linearDampening = breader.readFloat();
	      
	      maxLinearSpeed = breader.readFloat();
	      maxAngularSpeed = breader.readFloat();
	      
	      lockTranlation = breader.readBool();
	      lockRotation = breader.readBool();
	      breader.readVector2f(gravity);
	      
	      int i;
	      int primsIn = breader.readInt();
	      
	      primitives.clear();
	      for (i = 0; i < primsIn; i++)
	      {
  	       PhysicsPrimitive prim = PhysicsPrimitive.staticread(breader);
  	       primitives.add(prim);
	      }
	        
	      tput = breader.readByte();
	      
	      if (tput == IOMARK_2)
	      {
	          initialSleep = breader.readBool();
	          tput = breader.readByte();
	      }
	      if (tput != IOEND)
	    	  Log.e("Tag", String.format("bad rigid body read"));
	      // Rebuilds primitive world data and bounds from the loaded primitives and the current
	      // pose.
	      calculateDerivedData();
	  }
	  
	/**
	 * Leaves primitives empty, which suits building a body through read.
	 */
	protected RigidBody()
	{
		subInit();
	}
	    
	public RigidBody(PhysicsPrimitive primitive, float mass)
	{
	    subInit();
	    primitives.add(primitive);
	         
	    // Overrides the default mass from subInit: zero or negative mass makes the body immovable,
	    // and inertia is then computed from the one added primitive.
	    inverseMass = 0;
	    if (mass > 0) inverseMass = 1.0f/mass;
	    calculateInvInertia();
	    calculateDerivedData();
	    
	}

	 
	}
