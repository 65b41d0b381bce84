/*
 * Models a line without ends for collision. Its bounding box is stretched to a huge extent along
 * the direction read from the first two rotation entries. Collision checks run the AABB test
 * first, then hand the work to the box, circle or triangle collider. It has no mass spread or
 * scale of its own, so inertia is zero and scaling is fixed. getTwoPointsAandB turns the line into
 * two far-apart points for code that needs a segment.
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

public class InfiniteLine extends PhysicsPrimitive {

    @Override
    public void calculateAABB ()
    {
// TODO find a way of handling this.
        float length = .1f * FloatMath.MAXFLOAT ;
        // Half-extent on x is the absolute rotation entry 0 times the huge length, halved; fabsf
        // keeps AABB_Min below AABB_Max whatever the sign of the direction.
        float xRange = 0.5f * (FloatMath.fabsf(rotation.getValueAt(0)) * length);
        float yRange = 0.5f * (FloatMath.fabsf(rotation.getValueAt(1)) * length);
        AABB_Min.x = position.x - xRange;
        AABB_Min.y = position.y - yRange;
        AABB_Max.x = position.x + xRange;
        AABB_Max.y = position.y + yRange;
    }

    @Override
    public float calculateInertiaForInvMass(float invMass) { return 0;  }
    @Override
    public void setScaling(Vector2f scale) {  }
    @Override
    public void getScaling(Vector2f result) { result.setValueFromX(1, 1);  }

    @Override
    public void getDebugDrawScaling(Vector2f result) {  result.setValueFromX(1000,3);   }

    public void getTwoPointsAandB(Vector2f resultA, Vector2f resultB)
    {
        // the "infinite" line is approximated by two points far apart along its direction
        float xRange = 0.5f * (rotation.getValueAt(0) * 1000000f);
        float yRange = 0.5f * (rotation.getValueAt(1) * 1000000f);
        // For rotation entries (1,0) and position (0,0) this gives B = (-500000,0) and A =
        // (500000,0): A lies along the direction, B against it.
        resultB.x = position.x - xRange;
        resultB.y = position.y - yRange;
        resultA.x = position.x + xRange;
        resultA.y = position.y + yRange;
    }

    @Override
    public int primitiveType() {
        return PRIMITIVE_INFINITELINE;
    }

    @Override
    public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results) {
        // A shape test runs only when the bounding boxes overlap; otherwise results is left
        // untouched.
        if (intersectAABBWith(otherPrimitive))
        {
            // Only box, circle and triangle are handled; any other type, including another line,
            // adds no contacts. Each collider takes the other shape first, so swapResults follows
            // every call.
            switch (otherPrimitive.primitiveType() ) {
                case PRIMITIVE_BOX:
                    BoxCollision.Singleton().collideBoxwithInfiniteLineresults ((Box)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                case PRIMITIVE_CIRCLE:
                    CircleCollision.Singleton().collideCirclewithInfiniteLineresults((Circle)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                case PRIMITIVE_TRIANGLE:
                    TriangleCollision.Singleton().collideTrianglewithInfiniteLineresults((Triangle)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                default: break;
            }
        }
    }

    @Override
    public void debugRenderWithColortemp(Vector4f color, Vector2f tempV)
    {
        super.debugRenderWithColortemp(color,tempV);
        // Builds the local (0,1) axis in tempV, rotates it, and draws it from position with width
        // 1 and length 10; tempV is overwritten.
        tempV.setValueFromX(0,1);
        rotation.transformVector2(tempV);
        DrawableVector.Singleton().drawVectorWithPosNormalWidthLength(position,tempV, 1, 10);
    }

}
