/*
 * Finds contacts between two triangles, and between a triangle and a segment or an infinite line,
 * appending them to the caller's list. Corner tests pass one corner at a time through tempV to
 * BoxCollision. Edge tests cross pairs of segments using the intersection routine in
 * CollisionDetectionUtilities. The edge helpers share state through fields: tempV and tempV2 hold
 * the outer segment, tempV3 and tempV4 hold the triangle edge, and tempV5 holds the crossing.
 * Callers must fill these fields before calling down.
 */
package com.GalvaFen.Utilities.Physics.CollisionDetection;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.Physics.Primitives.InfiniteLine;
import com.GalvaFen.Utilities.Physics.Primitives.Line;
import com.GalvaFen.Utilities.Physics.Primitives.Triangle;

import java.util.List;

/**
 * Implements methods for triangles by using code from BoxCollision
 *
 */
public class TriangleCollision {
	/* Singleton */
	static TriangleCollision singleton = null;

	public static TriangleCollision Singleton() {
		if (singleton == null)
			singleton = new TriangleCollision();
		return singleton;
	}

	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	Vector2f tempV3 = new Vector2f();
	Vector2f tempV4 = new Vector2f();
	Vector2f tempV5 = new Vector2f();

	/* Tests the edge between tempV and tempV2 with the edge between tempV3 and tempV4 */
	public void subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(
			List<Contact> results) {
		boolean result;
		// Writes the crossing into tempV5. Segments closer to parallel than EPSILON never report a
		// crossing.
		result = CollisionDetectionUtilities
				.Singleton()
				.lineSegmentFromPoint1toPoint2intersectsLineSegmentFromPoint3toPoint4result(
						tempV, tempV2, tempV3, tempV4, tempV5);
		if (result) {
			Contact c = Contact.getContact();
			// A crossing point carries no penetration, so depth stays 0.
			c.depth = 0;
			c.point.setValueFromVector(tempV5);
			// tempV5 is reused only after its crossing was copied above. The normal is the left
			// perpendicular of the unit direction from tempV2 to tempV, so it follows the outer
			// segment, not the triangle edge.
			tempV5.setAsSubtractVectorA(tempV, tempV2);
			tempV5.normalize();
			tempV5.setPerpindicularLeftToVector(tempV5);
			c.normal.setValueFromVector(tempV5);
			results.add(c);
			c.sanityCheck();
		}
	}

	/* Check a triangle against a line being tempV -> tempV2 */
	public void subCollideTrianglewithLineFromTempVToTempV2Results(
			Triangle triangle, List<Contact> results) {
		// Edges are taken as 1→0, 2→1 and 0→2. Each edge crossed by tempV-tempV2 adds its own
		// contact, so one segment can add up to three.
		triangle.getCornerResult(1, tempV3);
		triangle.getCornerResult(0, tempV4);
		subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);

		triangle.getCornerResult(2, tempV3);
		triangle.getCornerResult(1, tempV4);
		subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);

		triangle.getCornerResult(0, tempV3);
		triangle.getCornerResult(2, tempV4);
		subCollideLineFromTempVToTempV2WithLineFromTempV3ToTempV4Results(results);

	}

	/* Check a line against a triangle */
	public void edgeCollideTrianglewithLineresults(Triangle triangle,
			Line line, List<Contact> results) {
		line.getEndsAandB(tempV, tempV2);
		subCollideTrianglewithLineFromTempVToTempV2Results(triangle, results);
	}

	/* Check two triangles against one another for intersections in edges */
	public void edgeCollideTrianglewithTriangleresults(Triangle triangleA,
			Triangle triangleB, List<Contact> results) {
		// Each edge of triangleB, in the same 1→0, 2→1, 0→2 order, is crossed against all three
		// edges of triangleA, for nine tests in all. The normals come from triangleB's edges.
		triangleB.getCornerResult(1, tempV);
		triangleB.getCornerResult(0, tempV2);
		subCollideTrianglewithLineFromTempVToTempV2Results(triangleA, results);

		triangleB.getCornerResult(2, tempV);
		triangleB.getCornerResult(1, tempV2);
		subCollideTrianglewithLineFromTempVToTempV2Results(triangleA, results);

		triangleB.getCornerResult(0, tempV);
		triangleB.getCornerResult(2, tempV2);
		subCollideTrianglewithLineFromTempVToTempV2Results(triangleA, results);
	}

	/* Check two triangles against one another */
	public void subCollideTrianglewithTriangleresultsReverseNormal(
			Triangle triangleA, Triangle triangleB, List<Contact> results,
			boolean revNorm) {
		triangleA.getCornerResult(0, tempV);
		// Each corner of triangleA is checked against triangleB, with revNorm passed through
		// unchanged.
		BoxCollision.Singleton().subCollideTrianglewithVertexResultsReverseNormal(
				triangleB, tempV, results, revNorm);

		triangleA.getCornerResult(1, tempV);
		BoxCollision.Singleton().subCollideTrianglewithVertexResultsReverseNormal(
				triangleB, tempV, results, revNorm);

		triangleA.getCornerResult(2, tempV);
		BoxCollision.Singleton().subCollideTrianglewithVertexResultsReverseNormal(
				triangleB, tempV, results, revNorm);
	}

	/* Check two triangles against one another */
	public void collideTrianglewithTriangleresults(Triangle triangleA,
			Triangle triangleB, List<Contact> results) {
		subCollideTrianglewithTriangleresultsReverseNormal(triangleA,
				triangleB, results, false);
		// Swaps the roles so triangleB's corners are checked against triangleA, this time with
		// revNorm set to true.
		subCollideTrianglewithTriangleresultsReverseNormal(triangleB,
				triangleA, results, true);
		// With QUICKTEST set, the edge pass runs only if the list is still empty. The size count
		// includes contacts the caller added before this call as well as those from both corner
		// passes.
		if (!PhysicsPrimitive.QUICKTEST || results.size() <= 0)
			edgeCollideTrianglewithTriangleresults(triangleA, triangleB,
					results);
	}

	/* Check a triangle against a line segment */
	public void collideTrianglewithLineresults(Triangle triangle, Line line,
			List<Contact> results) {
		// Only the three corners are checked against the segment, with revNorm false, and no
		// edge-crossing pass follows.
		triangle.getCornerResult(0, tempV);
		BoxCollision.Singleton().subCollideLinewithVertexResultsReverseNormal(
				line, tempV, results, false);
		triangle.getCornerResult(1, tempV);
		BoxCollision.Singleton().subCollideLinewithVertexResultsReverseNormal(
				line, tempV, results, false);
		triangle.getCornerResult(2, tempV);
		BoxCollision.Singleton().subCollideLinewithVertexResultsReverseNormal(
				line, tempV, results, false);
	}

	/* Check a triangle against an infinite line */
	public void collideTrianglewithInfiniteLineresults(Triangle triangle,
			InfiniteLine line, List<Contact> results) {
		// Same three corner checks, against the infinite line.
		triangle.getCornerResult(0, tempV);
		BoxCollision.Singleton().subCollideInfiniteLinewithVertexResultsReverseNormal(
				line, tempV, results, false);
		triangle.getCornerResult(1, tempV);
		BoxCollision.Singleton().subCollideInfiniteLinewithVertexResultsReverseNormal(
				line, tempV, results, false);
		triangle.getCornerResult(2, tempV);
		BoxCollision.Singleton().subCollideInfiniteLinewithVertexResultsReverseNormal(
				line, tempV, results, false);
	}

}
