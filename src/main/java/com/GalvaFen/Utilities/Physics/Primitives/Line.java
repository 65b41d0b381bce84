/*
 * Models a finite segment centred on position, with its direction taken from the first two
 * rotation entries. The bounding box, end points and debug drawing all derive from that direction
 * and the length field. Collision checks run an AABB test before dispatching to the box, circle or
 * triangle collider. Scaling sets only the length.
 */
package com.GalvaFen.Utilities.Physics.Primitives;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.DrawableVector;
import com.GalvaFen.Utilities.Physics.CollisionDetection.BoxCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CircleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.TriangleCollision;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;

import java.util.List;

public class Line extends PhysicsPrimitive {
    /**
     * Full length of the segment; half of it lies on each side of position.
     */
    public float length;

    public Line(Vector2f scale) { super(scale); }
    public Line() {  }

    @Override
    public void calculateAABB ()
    {
        // Example: rotation entries 0.6 and 0.8 with length 10 give xRange 3 and yRange 4, so the
        // box spans position plus or minus (3,4); fabsf keeps both ranges non-negative.
        float xRange = 0.5f * (FloatMath.fabsf(rotation.getValueAt(0)) * length);
        float yRange = 0.5f * (FloatMath.fabsf(rotation.getValueAt(1)) * length);
        AABB_Min.x = position.x - xRange;
        AABB_Min.y = position.y - yRange;
        AABB_Max.x = position.x + xRange;
        AABB_Max.y = position.y + yRange;
    }

    @Override
    public float calculateInertiaForInvMass(float invMass) { return (length * length) / (12 * invMass);  }

    @Override
    public void setScaling(Vector2f scale) { length =scale.x; }
    @Override
    public void getScaling(Vector2f result) { result.setValueFromX(length,length); }


    @Override
    public void getDebugDrawScaling(Vector2f result) { result.setValueFromX(length,2);   }

    public void getEndsAandB(Vector2f resultA, Vector2f resultB)
    {
        float xRange = 0.5f * (rotation.getValueAt(0) * length);
        float yRange = 0.5f * (rotation.getValueAt(1) * length);
        // resultB is position minus half the direction times length, and resultA is position plus
        // it. With length 10 and entries (1,0) at the origin, B is (-5,0) and A is (5,0).
        resultB.x = position.x - xRange;
        resultB.y = position.y - yRange;
        resultA.x = position.x + xRange;
        resultA.y = position.y + yRange;
    }

    @Override
    public int primitiveType() {
        return PRIMITIVE_LINE;
    }

    @Override
    public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results) {
        if (intersectAABBWith(otherPrimitive))
        {
            // Only box, circle and triangle produce contacts. swapResults follows each call
            // because the collider receives the other shape first.
            switch (otherPrimitive.primitiveType() ) {
                case PRIMITIVE_BOX:
                    BoxCollision.Singleton().collideBoxwithLineresults ((Box)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                case PRIMITIVE_CIRCLE:
                    CircleCollision.Singleton().collideCirclewithLineresults((Circle)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                case PRIMITIVE_TRIANGLE:
                    TriangleCollision.Singleton().collideTrianglewithLineresults((Triangle)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                default: break;
            }
        }
    }

    /**
     * Draws the base debug shape. When dir is true it also draws the rotated local (0,1) axis from
     * position, with width 1 and length 10; tempV is overwritten.
     */
    public void debugRenderWithColortempDir(Vector4f color, Vector2f tempV, boolean dir) {
        super.debugRenderWithColortemp(color,tempV);
        if (dir) {
            tempV.setValueFromX(0, 1);
            rotation.transformVector2(tempV);
            DrawableVector.Singleton().drawVectorWithPosNormalWidthLength(position, tempV, 1, 10);
        }
    }

    @Override
    public void debugRenderWithColortemp(Vector4f color, Vector2f tempV)
    {
        // The default debug render always includes the direction marker.
        debugRenderWithColortempDir(color,tempV, true);
    }

}
