package com.GalvaFen.Utilities.Physics.CollisionDetection;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;

/**
 * Small class to handle all small parts of colision detection algorithms.
 *
 */
public class CollisionDetectionUtilities {
	private static CollisionDetectionUtilities instance = null;

	/**
	 * Created lazily; all callers share the scratch vectors below, so results must be read before
	 * the next call.
	 */
	public static CollisionDetectionUtilities Singleton() {
		if (instance == null) {
			instance = new CollisionDetectionUtilities();
		}
		return instance;
	}

	/**
	 * Used to see if two AABBs intersect or not
	 * 
	 * @param maxA
	 *            A max point
	 * @param minA
	 *            A min point
	 * @param maxB
	 *            B max point
	 * @param minB
	 *            B min point
	 * @return True if they intersect
	 */
	public boolean intersectAABBsMaxAMinAMaxBMinB(Vector2f maxA, Vector2f minA,
			Vector2f maxB, Vector2f minB) {
		// Boxes that only touch along an edge or a corner count as intersecting.
		return minA.x <= maxB.x && minA.y <= maxB.y && minB.x <= maxA.x
				&& minB.y <= maxA.y;
	}

	private Vector2f tempV = new Vector2f();

	/**
	 * Find the distance of a point from a line
	 * 
	 * @param point
	 *            The point
	 * @param linePoint
	 *            A single point on the line
	 * @param lineNormal
	 *            The normal of the line
	 * @return The distance between point and line
	 */
	public float pointdistToLineWithPointandNormal(Vector2f point,
			Vector2f linePoint, Vector2f lineNormal) {
		tempV.setAsSubtractVectorA(point, linePoint);
		// The result scales with the length of lineNormal; it is a distance only when that vector
		// has unit length.
		float cross = tempV.dotProductWithVector(lineNormal);
		return FloatMath.fabsf(cross);
	}

	private Vector2f line = new Vector2f();

	/**
	 * Get the squared distance to a line segment from a point.
	 * 
	 * @param point
	 *            The point to calculate the distance from
	 * @param linePointA
	 *            A point on the line segment
	 * @param linePointB
	 *            Another point on the line segment
	 * @return The squared distance to the line (distance could be from an end
	 *         point)
	 */
	public float pointdistSqrdToLineSegmentFromPointAtoPointB(Vector2f point,
			Vector2f linePointA, Vector2f linePointB) {
		line.setAsSubtractVectorA(linePointB, linePointA);
		tempV.setAsSubtractVectorA(point, linePointA);

		float distanceSqrd;
		// c1 / c2 is where the point projects along AB: 0 or less is before A, 1 or more is past
		// B. A(0,0), B(4,0), point (1,3) give c1 4, c2 16, b 0.25, closest (1,0), squared distance
		// 9.
		float c1 = tempV.dotProductWithVector(line);
		float c2 = line.dotProductWithVector(line);

		// A zero-length segment makes c1 0, so it resolves to A and the division below never sees
		// c2 = 0.
		if (c1 <= 0) {
			distanceSqrd = point.distSquaredTo(linePointA);
		} else if (c2 <= c1) {
			distanceSqrd = point.distSquaredTo(linePointB);
		} else {
			float b = c1 / c2;
			tempV.setAsMultiplyVector(line, b);
			tempV.setAsAddVectorA(linePointA, tempV);
			distanceSqrd = point.distSquaredTo(tempV);
		}
		return distanceSqrd;

	}

	/**
	 * Find the closest point on a line segemnt to the point
	 * 
	 * @param point
	 *            The point
	 * @param linePointA
	 *            A point on the line segment
	 * @param linePointB
	 *            Another point on the line segment
	 * @param result
	 *            Closest point on a line segment
	 */
	public void pointclosestPointToLineSegmentFromPointAtoPointBresult(
			Vector2f point, Vector2f linePointA, Vector2f linePointB,
			Vector2f result) {
		line.setAsSubtractVectorA(linePointB, linePointA);
		tempV.setAsSubtractVectorA(point, linePointA);

		float c1 = tempV.dotProductWithVector(line);
		float c2 = line.dotProductWithVector(line);
		// Same clamping as the squared-distance method; a zero-length segment returns A.
		if (c1 <= 0) {
			result.setValueFromVector(linePointA);
		} else if (c2 <= c1) {
			result.setValueFromVector(linePointB);
		} else {
			float b = c1 / c2;
			tempV.setAsMultiplyVector(line, b);
			result.setAsAddVectorA(linePointA, tempV);	
		}
	}

	/**
	 * @param point
	 *            The point to check for
	 * @param start
	 *            One point on the halfspace boundary
	 * @param end
	 *            Another point on the halfspace boundary
	 * @return Whether or not the point is in the left space of the line
	 */
	public boolean pointisInLeftHalfspaceOfLineFromTo(Vector2f point,
			Vector2f start, Vector2f end) {
		line.setAsSubtractVectorA(end, start);
		tempV.setAsSubtractVectorA(point, start);
		// Overwrites the shared line and tempV fields.
		line.setPerpindicularRightToVector(line);
		// Points exactly on the line count as being in the left halfspace.
		return tempV.dotProductWithVector(line) <= 0;
	}

	/**
	 * Tests if a point is in a circle with center and radius radius
	 * 
	 * @param point
	 *            Point to test against circle
	 * @param center
	 *            Center of circle
	 * @param radius
	 *            Radius of circle
	 * @return Whether or not the point is in the circle
	 */
	public boolean pointisInCircleWithCenterRadius(Vector2f point,
			Vector2f center, float radius) {
		// Points on the circle's edge count as inside.
		return center.distSquaredTo(point) <= radius * radius;
	}

	/**
	 * @param point
	 *            Point to check
	 * @param a
	 *            A corner of the triangle
	 * @param b
	 *            B corner of the triangle
	 * @param c
	 *            C corner of the triangle
	 * @return True if the point is in the triangle
	 */
	public boolean pointisInTriangleOfABC(Vector2f point, Vector2f a,
			Vector2f b, Vector2f c) {
		boolean inTri;
		// Chooses the edge order from the corners' winding, so the test works for triangles given
		// in either order.
		if (pointisInLeftHalfspaceOfLineFromTo(c, b, a)) {
			inTri = pointisInLeftHalfspaceOfLineFromTo(point, b, a)
					&& pointisInLeftHalfspaceOfLineFromTo(point, c, b)
					&& pointisInLeftHalfspaceOfLineFromTo(point, a, c);
		} else {
			inTri = pointisInLeftHalfspaceOfLineFromTo(point, a, b)
					&& pointisInLeftHalfspaceOfLineFromTo(point, b, c)
					&& pointisInLeftHalfspaceOfLineFromTo(point, c, a);
		}
		return inTri;
	}

	private Vector2f componentTemp = new Vector2f();

	/**
	 * @param in1
	 *            First vector
	 * @param in2
	 *            Second Vector
	 * @return The magnitude of vector A projected onto vector B
	 */
	public float componentMethodAB(Vector2f in1, Vector2f in2) {
		// Only the direction of in2 matters; its length has no effect on the result.
		componentTemp.setAsNormalizeVector(in2);
		return in1.dotProductWithVector(componentTemp);
	}

	private Vector2f away = new Vector2f();
	private Vector2f awayPos = new Vector2f();

	/**
	 * @param center
	 *            Center of the circle
	 * @param radius
	 *            Radius of the circle
	 * @param a
	 *            A triangle corner
	 * @param b
	 *            B triangle corner
	 * @param c
	 *            C triangle corner
	 * @return True if any part of the circle touches the triangle
	 */
	public boolean circleWithCenterRadiusisInTriangleOfABC(Vector2f center,
			float radius, Vector2f a, Vector2f b, Vector2f c) {
		boolean inTri;

		// rotate so a or c is last (b will be first)
		if (pointisInLeftHalfspaceOfLineFromTo(c, b, a)) {
			// rotates c to the last position
			Vector2f temp = a;
			a = b;
			b = temp;
		}

		if (pointisInLeftHalfspaceOfLineFromTo(center, a, b)) {
			// center of circle is within the theoretical triangle perpindicular
			// to ab

			// in a's rejection
			away.setAsSubtractVectorA(b, a);
			// away is not normalised; the halfspace tests below use only its direction.
			away.setPerpindicularLeftToVector(away);
			awayPos.setAsAddVectorA(a, away);
			if (pointisInLeftHalfspaceOfLineFromTo(center, awayPos, a)) {
				// center of cirlce is within the theoretical triangle along ab
				// (perpindicular)
				// in acb rejection
				awayPos.setAsAddVectorA(b, away);
				if (pointisInLeftHalfspaceOfLineFromTo(center, awayPos, b)) {
					// center of circle is within the theoretical triangle along
					// bc
					awayPos.setAsSubtractVectorA(center, b);
					inTri = componentMethodAB(away, awayPos) > radius;
				} else {
					// center of circle is within the theoretical triangle along
					// ac

					inTri = pointisInCircleWithCenterRadius(b, center, radius);
				}
			} else {
				inTri = pointisInCircleWithCenterRadius(a, center, radius);
			}
		} else if (pointisInLeftHalfspaceOfLineFromTo(center, b, c)) {
			// in b's rejection

			away.setAsSubtractVectorA(c, b);
			away.setPerpindicularLeftToVector(away);
			awayPos.setAsAddVectorA(b, away);
			if (pointisInLeftHalfspaceOfLineFromTo(center, awayPos, b)) {
				// center of cirlce is within the theoretical triangle along bc
				// (perpindicular)
				// in acb rejection
				awayPos.setAsAddVectorA(c, away);
				if (pointisInLeftHalfspaceOfLineFromTo(center, awayPos, c)) {
					// center of circle is within the theoretical triangle along
					// ac
					awayPos.setAsSubtractVectorA(center, c);
					inTri = componentMethodAB(away, awayPos) > radius;
				} else {
					// center of circle is within the theoretical triangle bc
					inTri = pointisInCircleWithCenterRadius(c, center, radius);
				}
			} else {
				inTri = pointisInCircleWithCenterRadius(b, center, radius);
			}
		} else if (pointisInLeftHalfspaceOfLineFromTo(center, c, a)) {
			// in c's rejection
			// center of circle is in the rejection in ab(if it moves through
			// the line)
			away.setAsSubtractVectorA(a, c);
			away.setPerpindicularLeftToVector(away);
			awayPos.setAsAddVectorA(c, away);
			if (pointisInLeftHalfspaceOfLineFromTo(center, awayPos, c)) {
				// center of cirlce is within the theoretical triangle along bc
				// (perpindicular)
				// in acb rejection
				awayPos.setAsAddVectorA(a, away);
				if (pointisInLeftHalfspaceOfLineFromTo(center, awayPos, a)) {
					// center of circle is within the theoretical triangle along
					// ac
					awayPos.setAsSubtractVectorA(center, a);
					inTri = componentMethodAB(away, awayPos) > radius;
				} else {
					// center of circle is within the theorical triangle ac
					inTri = pointisInCircleWithCenterRadius(a, center, radius);
				}
			} else {
				inTri = pointisInCircleWithCenterRadius(c, center, radius);
			}
		} else {
			// inside of triangle abc
			inTri = true;
		}

		return inTri;
	}

	/**
	 * Same as val<A && val>B (or <B && >A)
	 * 
	 * @param val
	 *            Value to test
	 * @param valA
	 *            A Value
	 * @param valB
	 *            B Value
	 * @return Whether or not val was between A and B
	 */
	public boolean valueisBetweenValAandValB(float val, float valA, float valB) {
		// Inclusive, and the order of A and B does not matter: with 1 and 5, 2 passes (3 <= 4 and
		// 1 <= 4) but 6 fails (5 > 4). When A equals B only that value passes.
		return FloatMath.fabsf(valB - val) <= FloatMath.fabsf(valB - valA)
				&& FloatMath.fabsf(valA - val) <= FloatMath.fabsf(valA - valB);

	}

	/**
	 * Intersects two line segments
	 * 
	 * @param linePoint1
	 *            A point on the first line segment
	 * @param linePoint2
	 *            Another point on the first line segment
	 * @param linePoint3
	 *            A point on the second line segment
	 * @param linePoint4
	 *            Another point on the second line segment
	 * @param result
	 *            The intersection point of two line segments, if there is any
	 * @return Whether or not there was an intersction
	 */
	public boolean lineSegmentFromPoint1toPoint2intersectsLineSegmentFromPoint3toPoint4result(
			Vector2f linePoint1, Vector2f linePoint2, Vector2f linePoint3,
			Vector2f linePoint4, Vector2f result) {

		float x1 = linePoint1.x;
		float x2 = linePoint2.x;
		float x3 = linePoint3.x;
		float x4 = linePoint4.x;

		float y1 = linePoint1.y;
		float y2 = linePoint2.y;
		float y3 = linePoint3.y;
		float y4 = linePoint4.y;

		// Cross product of the two directions; near zero means parallel or collinear, and that is
		// reported as no intersection even if collinear segments overlap.
		float den = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

		boolean isIntersection;
		if (FloatMath.fabsf(den) < FloatMath.EPSILON)
			isIntersection = false;
		else {
			float ua;

			// ua is the position along the first segment. (0,0)-(2,2) against (0,2)-(2,0): den -8,
			// ua -4 / -8 = 0.5, giving (1,1).
			ua = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
			ua /= den;
			float x = x1 + ua * (x2 - x1);
			float y = y1 + ua * (y2 - y1);

			// result is written whenever the lines are not parallel, even when the point falls
			// outside either segment.
			result.setValueFromX(x, y);
			isIntersection = valueisBetweenValAandValB(x, x1, x2)
					&& valueisBetweenValAandValB(x, x3, x4)
					&& valueisBetweenValAandValB(y, y1, y2)
					&& valueisBetweenValAandValB(y, y3, y4);
		}

		return isIntersection;

	}

	private Vector2f tempResult = new Vector2f();

	/**
	 * Finds the closest point between two line segments
	 * 
	 * @param linePoint1
	 *            A point on the first line segment
	 * @param linePoint2
	 *            Another point on the first line segment
	 * @param linePoint3
	 *            A point on the second line segment
	 * @param linePoint4
	 *            Another point on the second line segment
	 * @param result
	 *            The closest point
	 */
	public void closestPointOnLineSegmentFromPoint1toPoint2withLineSegmentFromPoint3toPoint4result(
			Vector2f linePoint1, Vector2f linePoint2, Vector2f linePoint3,
			Vector2f linePoint4, Vector2f result) {

		// On an intersection, result already holds the crossing point. Every candidate kept below
		// lies on the second segment.
		if (!lineSegmentFromPoint1toPoint2intersectsLineSegmentFromPoint3toPoint4result(
				linePoint1, linePoint2, linePoint3, linePoint4, result)) {

			// no intersection, test 4 different points against the opposite
			// line segments. figure out the closest

			float d, temp;

			pointclosestPointToLineSegmentFromPointAtoPointBresult(linePoint1,
					linePoint3, linePoint4, result);
			d = result.distSquaredTo(linePoint1);
			pointclosestPointToLineSegmentFromPointAtoPointBresult(linePoint2,
					linePoint3, linePoint4, tempResult);
			temp = tempResult.distSquaredTo(linePoint2);
			// Strict comparison, so on a tie the earlier candidate is kept.
			if (temp < d) {
				d = temp;
				result.setValueFromVector(tempResult);
			}
			pointclosestPointToLineSegmentFromPointAtoPointBresult(linePoint3,
					linePoint1, linePoint2, tempResult);
			temp = tempResult.distSquaredTo(linePoint3);
			if (temp < d) {
				d = temp;
				result.setValueFromVector(linePoint3);
			}
			pointclosestPointToLineSegmentFromPointAtoPointBresult(linePoint4,
					linePoint1, linePoint2, tempResult);
			if (tempResult.distSquaredTo(linePoint4) < d) {
				result.setValueFromVector(linePoint4);
			}

		}

	}

	/**
	 * @param point
	 *            A point
	 * @param max
	 *            Max corner of AABB
	 * @param min
	 *            Min corner of AABB
	 * @return Whether or not point is in the AABB
	 */
	public boolean pointisInAABBMaxMin(Vector2f point, Vector2f max,
			Vector2f min) {
		// Bounds are inclusive; min must not exceed max on either axis or nothing is inside.
		return point.x >= min.x && point.x <= max.x && point.y >= min.y
				&& point.y <= max.y;
	}

}
