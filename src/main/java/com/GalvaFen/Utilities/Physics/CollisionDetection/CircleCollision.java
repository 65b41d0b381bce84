/*
 * Builds contacts between a circle and another circle, a segment, an infinite line, a box or a
 * triangle, appending each to the caller's list. Circles are compared centre to centre. Every
 * other shape is split into segments: the ends are written into the scratch fields tempV and
 * tempV2, then one segment routine handles them. Singleton() returns one lazily created shared
 * instance, so every call reuses and overwrites these scratch vectors.
 */
package com.GalvaFen.Utilities.Physics.CollisionDetection;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.Primitives.Box;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Physics.Primitives.InfiniteLine;
import com.GalvaFen.Utilities.Physics.Primitives.Line;
import com.GalvaFen.Utilities.Physics.Primitives.Triangle;

import java.util.List;

/**
 * Class to handle collision between circles and other shapes
 *
 */

public class CircleCollision {
	
	static CircleCollision singleton=null;
	public static CircleCollision Singleton(){
		if(singleton==null)
			singleton=new CircleCollision();
		return singleton;
	}
	
	/* Protected Constructor */
	protected CircleCollision(){}

	
	Vector2f tempV=new Vector2f();
	public void subCollideCirclewithCircleAtPositionwithRadiusresults(Circle circle, Vector2f pos, float radius, List<Contact> results){
		tempV.setAsSubtractVectorA(pos, circle.position);
		float distSqrd = tempV.lengthSquared();
		float radSum=circle.radius + radius;
		// Touching circles count with depth 0. Centres closer than EPSILON give no contact, which
		// also keeps dist from being zero in the division below.
		if(!(distSqrd > radSum * radSum || distSqrd<FloatMath.EPSILON)){
			Contact c = Contact.getContact();
			float dist=FloatMath.sqrtf(distSqrd);
			c.depth=radSum - dist;
			tempV.multiplyValue(-1/dist);
			c.normal.setValueFromVector(tempV);
			// Flipping the unit normal back and scaling it by half the distance places the contact
			// at the midpoint of the centres. For example, centres (0,0) and (1.5,0) with radii 1
			// and 1 give depth 0.5, normal (-1,0) and point (0.75,0).
			tempV.multiplyValue(-.5f * dist);
			c.point.setAsAddVectorA(circle.position, tempV);
			results.add(c);
			c.sanityCheck();
		}
	}
	
	public void collideCirclewithCircleresults(Circle circleA, Circle circleB, List<Contact> results){
		subCollideCirclewithCircleAtPositionwithRadiusresults(circleA, circleB.position, circleB.radius, results);
	}

	Vector2f tempV2=new Vector2f();
	Vector2f tempV3=new Vector2f();
	Vector2f tempV4=new Vector2f();
	/**
	 * Callers must first put the segment ends in tempV and tempV2. The nearest point on the
	 * segment to the centre lands in tempV3.
	 */
	public void subCollideCirclewithLineFromTempVToTempV2Results(Circle circle,List<Contact> results){
		CollisionDetectionUtilities.Singleton().pointclosestPointToLineSegmentFromPointAtoPointBresult(circle.position, tempV, tempV2, tempV3);
		float distSqrd=tempV3.distSquaredTo(circle.position);
		float rad=circle.radius;
		if(!(distSqrd>rad*rad)){
			Contact c=Contact.getContact();
			float dist=FloatMath.sqrtf(distSqrd);
			c.depth=rad-dist;
			c.point.setValueFromVector(tempV3);
			// With the centre lying on the segment there is no direction to use, so a fixed normal
			// of (0,1) replaces the division by zero.
			if(FloatMath.fabs(dist)<FloatMath.EPSILON){
				c.normal.setValueFromX(0, 1);
			}else
			{
				// The normal points from the nearest point toward the centre. For example, centre
				// (0,2), radius 3 and segment (-5,0)-(5,0) give point (0,0), depth 1 and normal
				// (0,1).
				tempV4.setAsSubtractVectorA(tempV3, circle.position);
				tempV4.multiplyValue(-1/dist);
				c.normal.setValueFromVector(tempV4);
			}
			results.add(c);
			c.sanityCheck();
		}
	}
	
	public void collideCirclewithLineresults(Circle circle,Line line,List<Contact> results){
		line.getEndsAandB(tempV, tempV2);
		subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
	}
	
	public void collideCirclewithInfiniteLineresults(Circle circle,InfiniteLine line,List<Contact> results){
		// The two points go through the same clamped segment routine used for a Line.
		line.getTwoPointsAandB(tempV, tempV2);
		subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
	}
	
	/**
	 * Walks the corners (-1,-1), (1,-1), (1,1), (-1,1) around the box, so each of the four edges
	 * within reach adds its own contact.
	 */
	public void collideCirclewithBoxresults(Circle circle, Box box, List<Contact> results){
		 box.getCornerXYResult(-1, -1, tempV);
		 box.getCornerXYResult(1, -1, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
		 box.getCornerXYResult(1, -1, tempV);
		 box.getCornerXYResult(1, 1, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
		 box.getCornerXYResult(1, 1, tempV);
		 box.getCornerXYResult(-1, 1, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
		 box.getCornerXYResult(-1, 1, tempV);
		 box.getCornerXYResult(-1, -1, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
	}

	
	
	public void collideCirclewithTriangleresults(Circle circle, Triangle triangle, List<Contact> results){
		 triangle.getCornerResult(0, tempV);
		 triangle.getCornerResult(1, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
		 triangle.getCornerResult(1, tempV);
		 triangle.getCornerResult(2, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
		 triangle.getCornerResult(2, tempV);
		 triangle.getCornerResult(0, tempV2);
		 subCollideCirclewithLineFromTempVToTempV2Results(circle, results);
	}

}
