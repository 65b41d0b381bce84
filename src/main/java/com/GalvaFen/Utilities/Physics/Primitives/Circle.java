/*
 * Circle primitive with no orientation, so only its position and radius matter. The radius is half
 * of scaling.x, and the bounds are a square around the centre. Collision pairs go to
 * CircleCollision according to the other primitive's type, or to CapsuleCollision for capsules.
 */
package com.GalvaFen.Utilities.Physics.Primitives;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CapsuleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CircleCollision;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.Textures.TextureContainer;

import java.util.List;

public class Circle extends PhysicsPrimitive {

    /**
     * Half the diameter given by scaling.x; scaling.y is ignored.
     */
    public float radius;
    // scaling.x is diameter

    public  Circle(Vector2f scale)
    {
        super(scale);

    }
    public  Circle()
    {
        super();

    }

    @Override
    public void calculateAABB()
    {
        // Rotation is not used, so these bounds fit the circle exactly; radius 2 at (3, 4) gives
        // (1, 2) to (5, 6).
        this.AABB_Min.x = (this.position.x - this.radius);
        this.AABB_Min.y = (this.position.y - this.radius);

        this.AABB_Max.x = (this.position.x + this.radius);
        this.AABB_Max.y = (this.position.y + this.radius);
    }

    /**
     * A disc about its centre, m·r²/2: radius 2 and invMass 0.5 give 4 / 1 = 4. An invMass of 0
     * gives infinite inertia.
     */
    public float calculateInertiaForInvMass(float invMass)// assuming rotational axis is anchored at COM
    {
        return (
                (this.radius * this.radius) / (2.f * invMass)
        );
    }

    public void setScaling(Vector2f scale)
    {
        // Only scale.x is read: scale (4, 9) gives radius 2, and getScaling then returns (4, 4).
        this.radius = 0.5f * scale.x;
    }

    public void getScaling(Vector2f result)
    {
        result.setValueFromX((this.radius * 2.f), (this.radius * 2.f));
    }

    public int primitiveType()
    {
        return PRIMITIVE_CIRCLE;
    }

    // no rotation
    // no need to specify AABB in local coordintates

    public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results)
    {

        // Bounds overlap gates every narrow-phase call; primitive types not listed add no
        // contacts.
        if (this.intersectAABBWith(otherPrimitive))
        {
            switch ( otherPrimitive.primitiveType()) {
                case PRIMITIVE_BOX:
                    CircleCollision.Singleton().collideCirclewithBoxresults(
                            this, (Box) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_CIRCLE:
                    CircleCollision.Singleton().collideCirclewithCircleresults(
                            this, (Circle) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_TRIANGLE:
                    CircleCollision.Singleton().collideCirclewithTriangleresults(
                            this, (Triangle) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_LINE:
                    CircleCollision.Singleton().collideCirclewithLineresults(
                            this, (Line) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_INFINITELINE:
                    CircleCollision.Singleton().collideCirclewithInfiniteLineresults(
                            this, (InfiniteLine) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_CAPSULE:
                    // Capsule pairs use the capsule routine with the capsule first, and
                    // swapResults is then applied to the list, as Box does for circles.
                    CapsuleCollision.Singleton().collideCapsulewithCircleresults(
                            (Capsule) otherPrimitive, this, results
                    );
                    swapResults(results);
                    break;
            }
        }
    }

    /**
     * Chooses the circle texture, the same one Capsule uses for its caps.
     */
    public int texturePrim()
    {

        return TextureContainer.TEXTUREPRIM_CIRCLE;
    }
}
