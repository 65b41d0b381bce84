/*
 * Finds contacts between a box and another box, a line segment, an infinite line or a triangle,
 * and appends pooled Contact objects to the caller's list. Most tests move one shape's corner into
 * the other shape's local frame and measure how deep it lies along that shape's axes. Edge tests
 * then intersect edge segments pairwise through CollisionDetectionUtilities. Data passes between
 * methods through scratch vectors on one shared instance: the field vertex feeds every vertex
 * test, tempV and tempV2 carry the probing segment, and tempV3 and tempV4 carry the box edge. One
 * collide call must therefore finish before another starts on the same instance.
 */
package com.GalvaFen.Utilities.Physics.CollisionDetection;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.Physics.Primitives.Box;
import com.GalvaFen.Utilities.Physics.Primitives.InfiniteLine;
import com.GalvaFen.Utilities.Physics.Primitives.Line;
import com.GalvaFen.Utilities.Physics.Primitives.Triangle;

import java.util.ArrayList;
import java.util.List;

public class BoxCollision {
  private static BoxCollision singleton = null;
  /**
   * These scratch vectors are reused on every call to avoid allocation. Several methods read
   * values that an earlier step left here, so each field's role depends on call order.
   */
  Vector2f tempV = new Vector2f();
  Vector2f tempV2 = new Vector2f();
  Vector2f tempV3 = new Vector2f();
  Vector2f tempV4 = new Vector2f();
  Vector2f tempV5 = new Vector2f();
  /**
   * Input point for the vertex tests. A caller writes a corner here before calling a
   * subCollide...withVertex method.
   */
  Vector2f   vertex  = new Vector2f();
  List<Contact> tempContacts = new ArrayList<Contact>();
  Matrix3f tempM = new Matrix3f();
 
  /**
   * Creates the instance on the first call. Later calls return the same object, so every caller
   * shares its scratch fields.
   */
  public static BoxCollision Singleton() {
    if ( singleton == null ) {
      singleton = new BoxCollision();
    }
    return singleton;
  }
  protected BoxCollision() {
  }
  // -------------------------------------------------------
  // Collision Utility Functions
  public void subCollideBoxwithVertexResultsReverseNormal(Box thisBox, List<Contact> results, boolean revNorm) {
    // Inefficient
    tempV.setAsSubtractVectorA(vertex,thisBox.position);
    // Moves the vertex into the box's local frame: first offset it from the centre, then undo the
    // rotation. The box then becomes axis aligned and centred at the origin.
    tempM.setAsInverse(thisBox.rotation);
    tempM.transformVector2(tempV); // Reverse box rotation from vertex
    
    // The scaling is used as the full width and height, so half of each is the extent from the
    // centre.
    thisBox.getScaling(tempV2); // Box scaling
    
    // Difference from box, horizontal axis
    float depth = tempV2.x*0.5f-FloatMath.fabsf(tempV.x);
    if ( depth < 0 ) {
      // Vertex is right or left so no collision
      return;
    }                                      
    float minDepth = depth;
    // depth is reused as a sign, so the provisional normal is the unit x axis pointing toward the
    // side the vertex is on.
    depth = 1;
    if ( tempV.x < 0 ) {
      depth = -depth;
    }                                      
    tempV3.setValueFromX(depth,0);        
    
    // Same test along y. Height 2 and local y 0.2 give 0.8, which is larger than 0.5, so the x
    // normal is kept.
    depth = tempV2.y*0.5f-FloatMath.fabsf(tempV.y); 
    if ( depth < 0 ) {
      // Vertex is above or below so no collision
      return;
    }
    
    // The y axis replaces x only when it is strictly shallower, so a tie keeps the x normal.
    if ( depth < minDepth ) {
      minDepth = depth;
      depth = 1;
      if ( tempV.y < 0 ) {
        depth = -depth;
      }                                      
      tempV3.setValueFromX(0,depth);               
    }
    
    // Contact must be inside box
    {
      Contact c = Contact.getContact();
      c.point.setValueFromVector( vertex );
      // Rotates the local normal back to world space in place, which leaves tempV3 changed.
      thisBox.rotation.transformVector2(tempV3);
      c.normal.setValueFromVector(tempV3);
      c.depth = minDepth;
      
      // With revNorm the vertex belongs to the other shape, so the normal is flipped to keep one
      // orientation for the pair.
      if (revNorm) {
        c.normal.negate();
      }      
      results.add(c);
      c.sanityCheck();     
    }
  }

  public void subCollideTrianglewithVertexResultsReverseNormal(Triangle thisTriangle, List<Contact> results, boolean revNorm) {
    // Inefficient
    tempV.setAsSubtractVectorA(vertex,thisTriangle.position);
    // Same local-frame transform as the box test, this time undoing the triangle's rotation.
    tempM.setAsInverse(thisTriangle.rotation);
    tempM.transformVector2(tempV); // Reverse triangle rotation from vertex
    
    thisTriangle.getScaling(tempV2); // Triangle scaling
    
    //Difference from top
    float depth = (tempV2.y*0.5f - tempV.y)/(2f*tempV2.y/tempV2.x);
    depth -= FloatMath.fabsf(tempV.x);        
    if ( depth < 0 ) {
      // Vertex is right or left so no collision
      return;
    }                                      
    float minDepth = depth;
    // Builds the nearer side's direction (±w/2, h) and turns it a quarter turn. The vertex's side
    // picks the left or right perpendicular, and the result is normalized.
    depth = -1;
    if ( tempV.x < 0 ) {
      depth = -depth;
      tempV3.setValueFromX(depth*0.5f*tempV2.x,tempV2.y);
      tempV3.setPerpindicularLeftToVector(tempV3);
    } else {
      tempV3.setValueFromX(depth*0.5f*tempV2.x,tempV2.y);
      tempV3.setPerpindicularRightToVector(tempV3);
    }
    tempV3.normalize();
    
    // Vertical extent is checked against both halves, so points above the apex height or below the
    // base are rejected.
    depth = tempV2.y*0.5f-FloatMath.fabsf(tempV.y); 
    if ( depth < 0 ) {
      // Vertex is above or below so no collision
      return;
    }
    
    // The base is the only horizontal face, so the vertical depth replaces the side depth only for
    // points below the centre. The normal is then the negative local y axis.
    if ( depth < minDepth && tempV.y < 0 ) {
      minDepth = depth;
      depth = -1;
      tempV3.setValueFromX(0,depth);
    }
    
    // Contact must be inside triangle
    {
      Contact c = Contact.getContact();
      c.point.setValueFromVector( vertex );
      thisTriangle.rotation.transformVector2(tempV3);
      c.normal.setValueFromVector(tempV3);
      c.depth = minDepth;
      
      if (revNorm) {
        c.normal.negate();
      }      
      results.add(c);
      c.sanityCheck();     
    }
  }

  public void subCollideTrianglewithVertexResultsReverseNormal(Triangle thisTriangle, Vector2f vert, List<Contact> results, boolean revNorm) {
    // Copies the given point into vertex, the field the vertex test reads.
    vertex.setValueFromVector(vert);
    subCollideTrianglewithVertexResultsReverseNormal(thisTriangle,results,revNorm);
  }

  public void subCollideLinewithVertexResultsReverseNormal(Line thisLine, List<Contact> results, boolean revNorm) {
    // Inefficient
    tempV.setAsSubtractVectorA(vertex,thisLine.position);
    tempM.setAsInverse(thisLine.rotation);
    tempM.transformVector2(tempV); // Reverse line rotation from vertex
    
    thisLine.getScaling(tempV2); // Line scaling
    
    // Depth below the line
    float depth = -tempV.y; 
    if ( depth < 0 ) {
      return;
    } 
    
    // Not interested in end divides
    if ( FloatMath.fabsf(tempV.x) > tempV2.x*0.5f ) {
      return;
    }
    
    // The normal is always the local up axis rotated to world space, however deep the vertex lies.
    tempV3.setValueFromX(0,1);
    
    {
      Contact c = Contact.getContact();
      c.point.setValueFromVector( vertex );
      thisLine.rotation.transformVector2(tempV3);
      c.normal.setValueFromVector(tempV3);
      c.depth = depth;
      
      if (revNorm) {
        c.normal.negate();
      }      
      results.add(c);
      c.sanityCheck();     
    }
  }
  public void subCollideInfiniteLinewithVertexResultsReverseNormal(InfiniteLine thisLine, List<Contact> results, boolean revNorm) {
    // Inefficient
    tempV.setAsSubtractVectorA(vertex,thisLine.position);
    tempM.setAsInverse(thisLine.rotation);
    tempM.transformVector2(tempV); // Reverse line rotation from vertex
    
    thisLine.getScaling(tempV2); // Line scaling
    
    // Depth below the line
    float depth = -tempV.y; 
    if ( depth < 0 ) {
      return;
    } 
    
    tempV3.setValueFromX(0,1);
    
    {
      Contact c = Contact.getContact();
      c.point.setValueFromVector( vertex );
      thisLine.rotation.transformVector2(tempV3);
      c.normal.setValueFromVector(tempV3);
      c.depth = depth;
      
      if (revNorm) {
        c.normal.negate();
      }      
      results.add(c);
      c.sanityCheck();     
    }
  }

  public void subCollideLinewithVertexResultsReverseNormal(Line thisLine, Vector2f vert, List<Contact> results, boolean revNorm) {
    vertex.setValueFromVector(vert);
    subCollideLinewithVertexResultsReverseNormal(thisLine,results,revNorm);
  }

  public void subCollideInfiniteLinewithVertexResultsReverseNormal(InfiniteLine thisLine, Vector2f vert, List<Contact> results, boolean revNorm) {
    vertex.setValueFromVector(vert);
    subCollideInfiniteLinewithVertexResultsReverseNormal(thisLine,results,revNorm);
  }


  public void subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(List<Contact> results) {
    // Intersects segment tempV–tempV2 with tempV3–tempV4; a hit writes the crossing into tempV5.
    // The crossing is copied to the contact before tempV5 is reused to build the normal, a
    // perpendicular of the first segment's direction. Depth is 0 because a crossing gives no
    // penetration measure.
    if ( CollisionDetectionUtilities.Singleton().lineSegmentFromPoint1toPoint2intersectsLineSegmentFromPoint3toPoint4result(tempV,tempV2, tempV3,tempV4, tempV5) ) {
      Contact c = Contact.getContact();
      c.point.setValueFromVector(tempV5);
      tempV5.setAsSubtractVectorA(tempV,tempV2);
      tempV5.normalize();
      tempV5.setPerpindicularLeftToVector(tempV5);
      c.normal.setValueFromVector(tempV5);
      c.depth = 0;
      results.add(c);
      c.sanityCheck();     
    }    
  }
  public void subCollideBoxwithLineFromTempVToTempV2Results(Box thisBox, List<Contact> results) {
    // Need to check with all edges of the box
    // Bottom of box edge
    thisBox.getCornerXYResult(-1, -1, tempV3);
    thisBox.getCornerXYResult(1, -1, tempV4);
    subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);    
    // Right edge
    thisBox.getCornerXYResult(1, -1, tempV3);
    thisBox.getCornerXYResult(1, 1, tempV4);
    subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);
    // Top edge
    thisBox.getCornerXYResult(1, 1, tempV3);
    thisBox.getCornerXYResult(-1, 1, tempV4);
    subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);    
    // Left edge
    thisBox.getCornerXYResult(-1, 1, tempV3);
    thisBox.getCornerXYResult(-1, -1, tempV4);
    subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);    
  }    

  // -------------------------------------------------------
  // Collision Functions
  public void edgeCollideBoxwithLineresults(Box thisBox, Line lineB, List<Contact> results) {
    // Need to check with all edges of the box
    lineB.getEndsAandB(tempV,tempV2); // temp, temp2 = line B
    // The line's ends are already in tempV and tempV2, where the edge test reads the probing
    // segment.
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);
  }
  public void edgeCollideBoxwithBoxresults(Box thisBox, Box boxB, List<Contact> results) {
    // Need to check with all edges of the box and edges of the other
    // Bottom of boxB edge
    boxB.getCornerXYResult(-1, -1, tempV);
    boxB.getCornerXYResult(1, -1, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);
    // Right edge
    boxB.getCornerXYResult(1, -1, tempV);
    boxB.getCornerXYResult(1, 1, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);
    // Top edge
    boxB.getCornerXYResult(1, 1, tempV);
    boxB.getCornerXYResult(-1, 1, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);    
    // Left edge
    boxB.getCornerXYResult(-1, 1, tempV);
    boxB.getCornerXYResult(-1, -1, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);    
  }
  public void edgeCollideBoxwithTriangleresults(Box thisBox, Triangle triangleB, List<Contact> results) {
    // Need to check with all edges of the box and edges of the triangle
    // Edge
    triangleB.getCornerResult( 1, tempV);
    triangleB.getCornerResult( 0, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);    
    triangleB.getCornerResult( 2, tempV);
    triangleB.getCornerResult( 1, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);    
    triangleB.getCornerResult( 0, tempV);
    triangleB.getCornerResult( 2, tempV2);
    subCollideBoxwithLineFromTempVToTempV2Results(thisBox,results);    
  }

  public void subCollideBoxwithBoxresultsReverseNormal(Box thisBox, Box boxB, List<Contact> results, boolean revNorm) {
    // Collide Vertexes
    thisBox.getCornerXYResult( -1, -1, vertex);
    subCollideBoxwithVertexResultsReverseNormal(boxB,results,revNorm);
    thisBox.getCornerXYResult( 1, -1, vertex);
    subCollideBoxwithVertexResultsReverseNormal(boxB,results,revNorm);
    thisBox.getCornerXYResult( 1, 1, vertex);
    subCollideBoxwithVertexResultsReverseNormal(boxB,results,revNorm);
    thisBox.getCornerXYResult( -1, 1, vertex);
    subCollideBoxwithVertexResultsReverseNormal(boxB,results,revNorm);
  }

  public void collideBoxwithBoxresults(Box thisBox, Box boxB, List<Contact> results) {
    // Collide Vertexes this and other
    subCollideBoxwithBoxresultsReverseNormal(thisBox,boxB,results,false);
    subCollideBoxwithBoxresultsReverseNormal(boxB,thisBox,results,true);
    
    // If results were found then return
    if ( PhysicsPrimitive.QUICKTEST && results.size() > 0 ) {
      return;
    }
    
    // Still looking for more contacts then check edges
    edgeCollideBoxwithBoxresults(thisBox,boxB,results);
  }

  public void collideBoxwithLineresults(Box thisBox, Line lineB, List<Contact> results) {
    // Collide Vertexes
    thisBox.getCornerXYResult( -1, -1, vertex);
    subCollideLinewithVertexResultsReverseNormal(lineB,results,false);
    thisBox.getCornerXYResult( 1, -1, vertex);
    subCollideLinewithVertexResultsReverseNormal(lineB,results,false);
    thisBox.getCornerXYResult( 1, 1, vertex);
    subCollideLinewithVertexResultsReverseNormal(lineB,results,false);
    thisBox.getCornerXYResult( -1, 1, vertex);
    subCollideLinewithVertexResultsReverseNormal(lineB,results,false);
  }

  public void collideBoxwithInfiniteLineresults(Box thisBox, InfiniteLine lineB, List<Contact> results) {
    // Collide Vertexes
    thisBox.getCornerXYResult( -1, -1, vertex);
    subCollideInfiniteLinewithVertexResultsReverseNormal(lineB,results,false);
    thisBox.getCornerXYResult( 1, -1, vertex);
    subCollideInfiniteLinewithVertexResultsReverseNormal(lineB,results,false);
    thisBox.getCornerXYResult( 1, 1, vertex);
    subCollideInfiniteLinewithVertexResultsReverseNormal(lineB,results,false);
    thisBox.getCornerXYResult( -1, 1, vertex);
    subCollideInfiniteLinewithVertexResultsReverseNormal(lineB,results,false);
  }

  public void collideBoxwithTriangleresults(Box thisBox, Triangle triangleB, List<Contact> results) {
    // Collide Vertexes this and other
    boolean revNorm = false;  
    // Box corners are tested against the triangle first, then triangle corners against the box
    // with normals flipped.
    thisBox.getCornerXYResult( -1, -1, vertex);
    subCollideTrianglewithVertexResultsReverseNormal(triangleB,results,revNorm);
    thisBox.getCornerXYResult( 1, -1, vertex);
    subCollideTrianglewithVertexResultsReverseNormal(triangleB,results,revNorm);
    thisBox.getCornerXYResult( 1, 1, vertex);
    subCollideTrianglewithVertexResultsReverseNormal(triangleB,results,revNorm);
    thisBox.getCornerXYResult( -1, 1, vertex);
    subCollideTrianglewithVertexResultsReverseNormal(triangleB,results,revNorm);
    revNorm = true;    
    triangleB.getCornerResult( 0, vertex);
    subCollideBoxwithVertexResultsReverseNormal(thisBox,results,revNorm);
    triangleB.getCornerResult( 1, vertex);
    subCollideBoxwithVertexResultsReverseNormal(thisBox,results,revNorm);
    triangleB.getCornerResult( 2, vertex);
    subCollideBoxwithVertexResultsReverseNormal(thisBox,results,revNorm);
    // If results were found then return
    if ( results.size() > 0 ) {
      return;
    }
    
    // Still looking for more contacts then check edges
    edgeCollideBoxwithTriangleresults(thisBox,triangleB,results);
  }
}
