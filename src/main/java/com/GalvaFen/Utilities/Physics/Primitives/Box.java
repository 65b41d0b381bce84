/*
 * Oriented rectangle primitive whose width and height come from the scaling vector, placed in the
 * world by its rotation and position. The box computes its axis-aligned bounds, its moment of
 * inertia and its world-space corners. It uses the bounds as a cheap reject before point tests,
 * and before handing a collision pair to a detection singleton chosen by the other primitive's
 * type.
 */
package com.GalvaFen.Utilities.Physics.Primitives;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.CollisionDetection.BoxCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CapsuleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CircleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CollisionDetectionUtilities;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;

import java.util.List;

public class Box extends PhysicsPrimitive {

    public float width;// scaling.x
    public float height;// scaling.y

    public  Box()
    {
        super();

    }
    public  Box(Vector2f scale)
    {
        super(scale);

    }

    public void calculateAABB()
    {
        // half extents of the rotated box along each world axis
        float xRange = (0.5f * (
                FloatMath.fabsf(this.rotation.getValueAt(0)) * this.width +
                        FloatMath.fabsf(this.rotation.getValueAt(3)) * this.height
        )
        );

        float yRange = (0.5f * (
                FloatMath.fabsf(this.rotation.getValueAt(1)) * this.width +
                        FloatMath.fabsf(this.rotation.getValueAt(4)) * this.height
        )
        );
        // With no rotation, width 4 and height 2 at (10, 5) give bounds (8, 4) to (12, 6); the
        // absolute rotation entries make the extents grow at any angle instead of cancelling.
        this.AABB_Min.x = (this.position.x - xRange);
        this.AABB_Min.y = (this.position.y - yRange);

        this.AABB_Max.x = (this.position.x + xRange);
        this.AABB_Max.y = (this.position.y + yRange);
    }

    /**
     * A rectangle about its centre, m(w² + h²)/12 with m = 1/invMass; width 2, height 2 and
     * invMass 0.5 give 8 / 6 ≈ 1.33.
     */
    public float calculateInertiaForInvMass(float invMass)// assuming rotational axis is anchored at COM
    {
        return (
                (this.height * this.height + this.width * this.width) / (12.f * invMass)
        );
    }


    /**
     * scale.x becomes the width and scale.y the height, with no halving, unlike Circle and
     * Capsule.
     */
    public void setScaling(Vector2f scale)
    {
        this.width = scale.x;
        this.height = scale.y;
    }
    public void getScaling(Vector2f result)
    {
        result.setValueFromX(this.width, this.height);
    }

    public int primitiveType()
    {
        return PRIMITIVE_BOX;
    }


    /**
     * Builds the local corner (±w/2, ±h/2), rotates it, then adds position; with no rotation,
     * width 4, height 2 at (10, 5), corner (1, -1) gives (12, 4).
     */
    public void getCornerXYResult(int x, int y, Vector2f result)// x and y should only be -1 or 1
    {
        result.setValueFromX(
                (x * 0.5f * this.width), (y * 0.5f * this.height)
        );
        this.rotation.transformVector2(result);
        result.addVector(this.position);
    }

    public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results)
    {
        // The bounds overlap test comes first, so no narrow-phase routine runs for distant pairs;
        // types not listed add nothing.
        if (this.intersectAABBWith(otherPrimitive)) {
            switch (otherPrimitive.primitiveType()) {
                case PRIMITIVE_BOX:
                    BoxCollision.Singleton().collideBoxwithBoxresults(this, (Box) otherPrimitive, results);
                    break;
                case PRIMITIVE_CIRCLE:
                    // Circle and capsule pairs use those shapes' routines, which take this box as
                    // the second shape, and swapResults is then applied to the list.
                    CircleCollision.Singleton().collideCirclewithBoxresults(
                            (Circle) otherPrimitive, this, results
                    );
                    swapResults(results);
                    break;
                case PRIMITIVE_TRIANGLE:
                    BoxCollision.Singleton().collideBoxwithTriangleresults(this, (Triangle) otherPrimitive, results);
                    break;
                case PRIMITIVE_LINE:
                    BoxCollision.Singleton().collideBoxwithLineresults(this, (Line) otherPrimitive, results);
                    break;
                case PRIMITIVE_INFINITELINE:
                    BoxCollision.Singleton().collideBoxwithInfiniteLineresults(
                            this, (InfiniteLine) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_CAPSULE:
                    CapsuleCollision.Singleton().collideCapsulewithBoxresults(
                            (Capsule) otherPrimitive, this, results
                    );
                    swapResults(results);
                    break;
            }
        }
    }

    /**
     * Scratch vectors shared by every Box; each call to pointIsInside overwrites them.
     */
    public static Vector2f tempV = new Vector2f();
    public static Vector2f tempV2 = new Vector2f();
    public boolean pointIsInside(Vector2f point)
    {
        // The bounds test is a quick reject. After it the point must lie in the left half-space of
        // all four edges, walked bottom-left, bottom-right, top-right, top-left, which is
        // counter-clockwise in the box's frame with y up. Failing any edge returns false.
        if (CollisionDetectionUtilities.Singleton().pointisInAABBMaxMin(point, this.AABB_Max, this.AABB_Min)) {
            // bottom left -1 -1
            this.getCornerXYResult(-1, -1, tempV);
            this.getCornerXYResult(1, -1, tempV2); // bottom right
            if (CollisionDetectionUtilities.Singleton().pointisInLeftHalfspaceOfLineFromTo(point, tempV, tempV2)) {
                this.getCornerXYResult(1, -1, tempV);
                this.getCornerXYResult(1, 1, tempV2); // top right
                if (CollisionDetectionUtilities.Singleton().pointisInLeftHalfspaceOfLineFromTo(point, tempV, tempV2)) {
                    this.getCornerXYResult(1, 1, tempV);
                    this.getCornerXYResult(-1, 1, tempV2); // top left
                    if (CollisionDetectionUtilities.Singleton().pointisInLeftHalfspaceOfLineFromTo(
                            point, tempV, tempV2
                    )
                            ) {
                        this.getCornerXYResult(-1, 1, tempV);
                        this.getCornerXYResult(-1, -1, tempV2); // bottom left
                        if (CollisionDetectionUtilities.Singleton().pointisInLeftHalfspaceOfLineFromTo(
                                point, tempV, tempV2
                        )
                                ) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
