/*
 * Models an isosceles triangle of size width by height, centred on position and rotated by
 * rotation. Its apex sits at local (0, height/2) and its base corners at (plus or minus width/2,
 * -height/2). The bounding box encloses the rotated width-by-height rectangle around it, and
 * getCornerResult gives world corners for the colliders. collisionCheckResults picks a collider by
 * the other primitive's type after the AABB test.
 */
package com.GalvaFen.Utilities.Physics.Primitives;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.CollisionDetection.BoxCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CapsuleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CircleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.TriangleCollision;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.Textures.TextureContainer;

import java.util.List;

public class Triangle extends PhysicsPrimitive {

    public float width;
    public float height;

    @Override
    public void calculateAABB ()
    {
        // Rotation entries 0 and 1 scale the width axis and entries 3 and 4 the height axis;
        // summing absolute contributions gives the half-extents of the rotated rectangle.
        // Unrotated, width 2 and height 4 give xRange 1 and yRange 2.
        float xRange = 0.5f * (FloatMath.fabsf(rotation.getValueAt(0)) * width +
                               FloatMath.fabsf(rotation.getValueAt(3)) * height);
        float yRange = 0.5f * (FloatMath.fabsf(rotation.getValueAt(1)) * width +
                               FloatMath.fabsf(rotation.getValueAt(4)) * height);
        AABB_Min.x = position.x - xRange;
        AABB_Min.y = position.y - yRange;
        AABB_Max.x = position.x + xRange;
        AABB_Max.y = position.y + yRange;
    }
    @Override
    public float calculateInertiaForInvMass(float invMass) { return (height * height) / (18*invMass);  }
    @Override
    public void setScaling(Vector2f scale) {  width=scale.x; height=scale.y; }
    @Override
    public void getScaling(Vector2f result) { result.setValueFromX(width,height); }
    @Override
    public int primitiveType() { return PRIMITIVE_TRIANGLE; }

    public void getCornerResult(int index, Vector2f result)
    {
        // Index 1 is the right base corner and 2 the left one; 0 and any other value give the
        // apex.
        switch (index)
        {
            case 1:
                result.setValueFromX(width * .5f, height * -.5f);
                break;
            case 2:
                result.setValueFromX(width * -.5f, height * -.5f);
                break;
            case 0:
            default:
                result.setValueFromX(0,height * .5f);
                break;
        }
        // Corners are rotated, then translated. Unrotated, with width 2, height 4 and position
        // (10,0), index 1 gives (11,-2).
        rotation.transformVector2(result);
        result.addVector(position);
    }


    @Override
    public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results) {
        if (intersectAABBWith(otherPrimitive))
        {
            // Box, circle and capsule colliders take the other shape first, so their results are
            // swapped. For triangle, line and infinite line the triangle collider takes this
            // triangle first, so those results are left as they are. Other types add no contacts.
            switch (otherPrimitive.primitiveType() ) {
                case PRIMITIVE_BOX:
                    BoxCollision.Singleton().collideBoxwithTriangleresults ((Box)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                case PRIMITIVE_CIRCLE:
                    CircleCollision.Singleton().collideCirclewithTriangleresults((Circle)otherPrimitive,this,results);
                    swapResults(results);
                    break;
                case PRIMITIVE_TRIANGLE:
                    TriangleCollision.Singleton().collideTrianglewithTriangleresults(this,(Triangle)otherPrimitive,results);
                    break;
                case PRIMITIVE_CAPSULE:
                    CapsuleCollision.Singleton().collideCapsulewithTriangleresults ((Capsule)otherPrimitive, this, results);
                    swapResults(results);
                    break;
                case PRIMITIVE_LINE:
                    TriangleCollision.Singleton().collideTrianglewithLineresults(this,(Line)otherPrimitive,results);
                    break;
                case PRIMITIVE_INFINITELINE:
                    TriangleCollision.Singleton().collideTrianglewithInfiniteLineresults(this,(InfiniteLine)otherPrimitive,results);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int texturePrim() { return TextureContainer.TEXTUREPRIM_TRIANGLE; }

    public Triangle(Vector2f scale) { super(scale); }
    public Triangle() {  }

}
