/*
 * Finds contacts between a capsule, treated as its axis segment plus a radius, and segments,
 * infinite lines, circles, boxes, triangles and other capsules. Box and triangle tests break the
 * shape into edge segments and feed each one to a single segment routine. That routine takes the
 * segment ends from tempV3 and tempV4 and overwrites the other scratch fields. Each test finds
 * nearby points with CollisionDetectionUtilities, compares squared distance with a squared radius,
 * and adds one pooled Contact per hit.
 */
package com.GalvaFen.Utilities.Physics.CollisionDetection;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.Primitives.Box;
import com.GalvaFen.Utilities.Physics.Primitives.Capsule;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Physics.Primitives.InfiniteLine;
import com.GalvaFen.Utilities.Physics.Primitives.Line;
import com.GalvaFen.Utilities.Physics.Primitives.Triangle;

import java.util.List;

public class CapsuleCollision {
  static CapsuleCollision singleton = null;
  
  Vector2f tempV = new Vector2f();
  Vector2f tempV2 = new Vector2f();
  Vector2f tempV3 = new Vector2f();
  Vector2f tempV4 = new Vector2f();
  Vector2f tempV5 = new Vector2f();
  /**
   * Shared scratch result for the closest-point queries; it is later copied into the contact.
   */
  Vector2f closestPoint = new Vector2f();

  public static CapsuleCollision Singleton() {
    if ( singleton == null ) {
      singleton = new CapsuleCollision();
    }
    return singleton;
  }
  protected CapsuleCollision() {
  }
  // -------------------------------------------------------------------------
  // Internal functions, line ends are in temp V3 and V4  
  public void subCollideCapsulewithLineFromTempV3ToTempV4Results(Capsule thisCapsule, List<Contact> results) {
    // Line direction
    tempV5.setAsSubtractVectorA( tempV4, tempV3 );
    // The segment direction is saved in tempV5 before this point because tempV3 is overwritten by
    // the axis query and tempV4 by the normal. tempV and tempV2 now take the capsule's axis ends.
    thisCapsule.getLineEndsAandB(tempV, tempV2);
    // Get closest point on line segments
    CollisionDetectionUtilities.Singleton().closestPointOnLineSegmentFromPoint1toPoint2withLineSegmentFromPoint3toPoint4result(tempV,tempV2, tempV3,tempV4, closestPoint);
    // Start with closest point on capsules line
    CollisionDetectionUtilities.Singleton().pointclosestPointToLineSegmentFromPointAtoPointBresult(closestPoint, tempV,tempV2, tempV3);
    // Run circle radius test
    float distSq = tempV3.distSquaredTo(closestPoint);
    // Squared values are compared so a miss needs no square root.
    float radiusSq = thisCapsule.radius;
    radiusSq *= radiusSq;
    if ( distSq > radiusSq ) {
      return;
    }
    Contact c = Contact.getContact();
    float dist = FloatMath.sqrtf(distSq);
    // Depth is the radius minus the gap. For example, radius 0.5 and distance 0.3 give 0.2.
    c.depth = thisCapsule.radius - dist;
    c.point.setValueFromVector(closestPoint);
    if ( dist > FloatMath.EPSILON ) {
      tempV4.setAsSubtractVectorA(closestPoint,tempV3);
      // Scaling by -1/dist gives a unit vector from the contact point toward the capsule's axis.
      tempV4.multiplyValue( -1.0f / dist );
      c.normal.setValueFromVector(tempV4);
    } else {
      // If the point lies on the axis, there is no direction to use, so the normal falls back to a
      // perpendicular of the segment.
      tempV5.normalize();
      c.normal.setPerpindicularRightToVector(tempV5);
    }
    results.add(c);
    c.sanityCheck();     
  }
  public void subCollideCapsulewithLineFromToResults(Capsule thisCapsule, Vector2f pointA, Vector2f pointB, List<Contact> results) {
    // Copies come first because the core writes the capsule ends into tempV and tempV2, and the
    // box and triangle callers pass exactly those fields.
    tempV3.setValueFromVector(pointA);
    tempV4.setValueFromVector(pointB);
    subCollideCapsulewithLineFromTempV3ToTempV4Results(thisCapsule, results);
  }
  public void collideCapsulewithLineresults(Capsule thisCapsule, Line lineB, List<Contact> results) {
    // The segment ends go straight into the fields the core reads.
    lineB.getEndsAandB(tempV3,tempV4);
    subCollideCapsulewithLineFromTempV3ToTempV4Results(thisCapsule, results);
  }
  public void collideCapsulewithInfiniteLineresults(Capsule thisCapsule, InfiniteLine lineB, List<Contact> results) {
    // Two points on the infinite line are loaded, and the core tests the segment between them.
    lineB.getTwoPointsAandB(tempV3,tempV4);
    subCollideCapsulewithLineFromTempV3ToTempV4Results(thisCapsule, results);
  }

  public void collideCapsulewithCircleresults(Capsule thisCapsule, Circle circleB, List<Contact> results) {
    thisCapsule.getLineEndsAandB(tempV,tempV2);    
    // Finds the point on the capsule's axis nearest the circle centre. They touch when that
    // distance is at most the sum of the radii.
    CollisionDetectionUtilities.Singleton().pointclosestPointToLineSegmentFromPointAtoPointBresult(circleB.position,tempV,tempV2, closestPoint);
    // Run circle radius test
    float distSq = circleB.position.distSquaredTo(closestPoint);
    float radius = circleB.radius + thisCapsule.radius;
    float radiusSq = radius * radius;
    if ( distSq > radiusSq ) {
      return;
    }
    Contact c = Contact.getContact();
    float dist = FloatMath.sqrtf(distSq);
    // For example, capsule radius 1, circle radius 0.5 and distance 1.2 give depth 0.3.
    c.depth = radius - dist;
    if ( dist < 0.01 ) {
      // The circle is in the centre of the capsule line, just go up the normal
      tempV4.setValueFromX(0,1);
    } else {
      // Unit vector from the circle centre toward the nearest axis point.
      tempV4.setAsSubtractVectorA(closestPoint,circleB.position);
      tempV4.multiplyValue( 1.0f / dist );
    }
    c.normal.setValueFromVector(tempV4);
    // Calculate the point on the capsule capped circular convex edges
    tempV4.multiplyValue( -thisCapsule.radius );
    tempV4.addVector(closestPoint);

    c.point.setValueFromVector(tempV4);    
    results.add(c);
    c.sanityCheck();    
  }

  public void collideCapsulewithBoxresults(Capsule thisCapsule, Box boxB, List<Contact> results) {
    // Need to check with all edges of the box
    // Bottom of box edge
    boxB.getCornerXYResult(-1, -1, tempV);
    boxB.getCornerXYResult(1, -1, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
    // Right edge
    boxB.getCornerXYResult(1, -1, tempV);
    boxB.getCornerXYResult(1, 1, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
    // Top edge
    boxB.getCornerXYResult(1, 1, tempV);
    boxB.getCornerXYResult(-1, 1, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
    // Left edge
    boxB.getCornerXYResult(-1, 1, tempV);
    boxB.getCornerXYResult(-1, -1, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
  }
  
  public void collideCapsulewithTriangleresults(Capsule thisCapsule, Triangle triangleB, List<Contact> results) {
    // Need to check with all edges of the triangle
    // Edge
    triangleB.getCornerResult( 1, tempV);
    triangleB.getCornerResult( 0, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
    triangleB.getCornerResult( 2, tempV);
    triangleB.getCornerResult( 1, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
    triangleB.getCornerResult( 0, tempV);
    triangleB.getCornerResult( 2, tempV2);
    subCollideCapsulewithLineFromToResults(thisCapsule,tempV,tempV2, results);    
  }

  public void collideCapsuleAwithCapsuleBresults(Capsule thisCapsuleA, Capsule capsuleB, List<Contact> results) {
    // Get line ends
    thisCapsuleA.getLineEndsAandB(tempV,tempV2);    
    capsuleB.getLineEndsAandB(tempV3,tempV4);    
    CollisionDetectionUtilities.Singleton().closestPointOnLineSegmentFromPoint1toPoint2withLineSegmentFromPoint3toPoint4result(tempV,tempV2, tempV3,tempV4, closestPoint);
    // Capsule B's axis direction, kept before tempV3 is reused, serves as the fallback normal direction
    tempV5.setAsSubtractVectorA( tempV4, tempV3 );
    // Closest point on capsule A's line to that point
    CollisionDetectionUtilities.Singleton().pointclosestPointToLineSegmentFromPointAtoPointBresult(closestPoint, tempV,tempV2, tempV3);
    // Run circle radius test
    float distSq = tempV3.distSquaredTo(closestPoint);
    // Two rounded shapes touch when their axes come within the sum of the radii. For example,
    // radii 0.4 and 0.6 with distance 0.7 give depth 0.3.
    float radius = thisCapsuleA.radius + capsuleB.radius;
    float radiusSq = radius * radius;
    if ( distSq > radiusSq ) {
      return;
    }
    Contact c = Contact.getContact();
    float dist = FloatMath.sqrtf(distSq);
    c.depth = radius - dist;
    c.point.setValueFromVector(closestPoint);
    if ( dist > FloatMath.EPSILON ) {
      // Unit vector from the contact point toward capsule A's axis.
      tempV4.setAsSubtractVectorA(closestPoint,tempV3);
      tempV4.multiplyValue( -1.0f / dist );
      c.normal.setValueFromVector(tempV4);
    } else {
      // Too close to distinguish direction, use a perpendicular of capsule B's axis
      tempV5.normalize();
      c.normal.setPerpindicularRightToVector(tempV5);
    }
    results.add(c);
    c.sanityCheck();    
  }
}
