/*
 * Capsule primitive: a segment of the given length along the rotation's x axis, with a disc of the
 * given radius at each end. Size converts to and from the scaling vector, and the bounds and
 * inertia treat the shape as its enclosing rectangle. Helpers give the cap centres, segment ends
 * and rectangle corners. Collision pairs go to CapsuleCollision with this capsule first, and the
 * debug drawing shows a middle rectangle plus two circle-textured caps.
 */
package com.GalvaFen.Utilities.Physics.Primitives;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix4f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CapsuleCollision;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Textures.TextureContainer;
import com.GalvaFen.Utilities.Textures.TextureManager;

import java.util.List;

public class Capsule extends PhysicsPrimitive {
    // scaling.x = length + 2.0f * radius
    // scling.y = 2.0f * radius

    public float radius;
    public float length;

    public  Capsule(Vector2f scale)
    {
        super(scale);

    }
    public  Capsule()
    {
        super();

    }

    public void calculateAABB()
    {
        // half extents of the rotated bounding box along each world axis
        float xRange = (0.5f * (
                FloatMath.fabsf(this.rotation.getValueAt(0)) * (this.length + (this.radius * 2.f)) +
                        FloatMath.fabsf(this.rotation.getValueAt(3)) * (this.radius * 2.f)
        ));
        float yRange = (0.5f * (
                FloatMath.fabsf(this.rotation.getValueAt(1)) * (this.length + (this.radius * 2.f)) +
                        FloatMath.fabsf(this.rotation.getValueAt(4)) * (this.radius * 2.f)
        ));

        // Bounds of the enclosing rectangle, length + 2·radius by 2·radius; with no rotation,
        // radius 1 and length 4 at the origin give (-3, -1) to (3, 1).
        this.AABB_Min.x = (this.position.x - xRange);
        this.AABB_Min.y = (this.position.y - yRange);

        this.AABB_Max.x = (this.position.x + xRange);
        this.AABB_Max.y = (this.position.y + yRange);
    }
    public float calculateInertiaForInvMass(float invMass)// assuming rotational axis is anchored at COM
    {
        // Approximated as the solid rectangle enclosing the capsule; radius 1, length 4 and
        // invMass 1 give (4 + 36) / 12 ≈ 3.33.
        float height = this.radius * 2.f;
        float width = this.length + this.radius * 2.f;
        return (
                (height * height + width  * width ) / (12.f * invMass)
        );
    }

    public void setScaling(Vector2f scale)
    {
        // Inverse of getScaling: scale (6, 2) gives radius 1 and length 4, and getScaling returns
        // (6, 2) again.
        this.radius = 0.5f * scale.y;
        this.length = (scale.x - (2.f * this.radius));
    }
    public void getScaling(Vector2f result)
    {
        result.setValueFromX((this.length + this.radius * 2.f), this.radius * 2.f);
    }

    public int primitiveType()
    {
        return PRIMITIVE_CAPSULE;
    }

    public void collisionCheckResults(PhysicsPrimitive otherPrimitive, List<Contact> results)
    {
        // Bounds overlap gates the narrow phase; each pair goes to CapsuleCollision with this
        // capsule first, so no swapResults call follows.
        if (this.intersectAABBWith(otherPrimitive)) {
            switch ( otherPrimitive.primitiveType()) {
                case PRIMITIVE_BOX:
                    CapsuleCollision.Singleton().collideCapsulewithBoxresults(
                            this, (Box) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_CIRCLE:
                    CapsuleCollision.Singleton().collideCapsulewithCircleresults(
                            this, (Circle) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_TRIANGLE:
                    CapsuleCollision.Singleton().collideCapsulewithTriangleresults(
                            this, (Triangle) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_LINE:
                    CapsuleCollision.Singleton().collideCapsulewithLineresults(
                            this, (Line) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_INFINITELINE:
                    CapsuleCollision.Singleton().collideCapsulewithInfiniteLineresults(
                            this, (InfiniteLine) otherPrimitive, results
                    );
                    break;
                case PRIMITIVE_CAPSULE:
                    CapsuleCollision.Singleton().collideCapsuleAwithCapsuleBresults(
                            this, (Capsule) otherPrimitive, results
                    );
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Corners of the enclosing rectangle, not of the rounded outline; x and y choose the sign of
     * each half extent.
     */
    public void getBoxCornerXYResult(int x, int y, Vector2f result)// x and y should only be -1 or 1
    {
        float height = this.radius * 2.f;
        float width = this.length + this.radius * 2.f;
        result.setValueFromX(
                (x * 0.5f * width), (y * 0.5f * height)
        );
        this.rotation.transformVector2(result);
        result.addVector(this.position);
    }

    /**
     * mult 1 or -1 gives a cap centre at ±length/2 along the local x axis; length 4, no rotation,
     * position (1, 1) and mult -1 give (-1, 1).
     */
    public void getCapPositionmult(Vector2f result, float mult)
    {

        result.setValueFromX((0.5f) * mult * this.length, 0.f);
        this.rotation.transformVector2(result);
        result.addVector(this.position);

    }

    /**
     * resultA is the +length/2 end and resultB the -length/2 end; these entries are signed, unlike
     * the absolute values the bounds use.
     */
    public void getLineEndsAandB(Vector2f resultA, Vector2f resultB)
    {
        // the rotation's x axis is the line direction
        float xRange = (0.5f * (this.rotation.getValueAt(0) * this.length));
        float yRange = (0.5f * (this.rotation.getValueAt(1) * this.length));

        resultB.x = (this.position.x - xRange);
        resultB.y = (this.position.y - yRange);
        resultA.x = (this.position.x + xRange);
        resultA.y = (this.position.y + yRange);
    }

    public int texturePrim()
    {

        return TextureContainer.TEXTUREPRIM_CIRCLE;
    }

    public void debugRenderCapWithColor(float mult, Vector4f color)
    {
        // Resets the modelview matrix itself so the scale used for the middle rectangle does not
        // carry over; needs debugRenderMatrix and debugTexture prepared by
        // debugRenderWithColortemp.
        GLSingleton.gl.glLoadIdentity();

        GLSingleton.gl.glTranslatef(this.position.x, this.position.y, 0.f);

        debugRenderMatrix.setFromMatrix3(this.rotation);
        GLSingleton.gl.glMultMatrixf(debugRenderMatrix.data(), 0);

        // Moves along the rotated x axis to the cap centre, then scales the unit square to the cap
        // diameter.
        GLSingleton.gl.glTranslatef((0.5f * mult) * this.length, 0.f, 0.f);
        GLSingleton.gl.glScalef(this.radius * 2.f, this.radius * 2.f, 1.f);

        SpriteRenderer.renderSquareMeshWithTexturecolor(this.debugTexture.texID, color);

    }

    public void debugRenderWithColortemp(Vector4f color, Vector2f tempV)
    {

        // Set up lazily on the first draw; the matrix and the cap texture are then reused.
        if (debugRenderMatrix == null) {
            debugRenderMatrix = new Matrix4f();
            if (this.texturePrim() >= 0) {
                this.debugTexture = TextureManager.Singleton().loadPrimitiveTexture(this.texturePrim());
            }
        }

        // The push and pop bracket all three draws so the caller's matrix is restored.
        GLSingleton.gl.glPushMatrix();

        GLSingleton.gl.glLoadIdentity();

        GLSingleton.gl.glTranslatef(this.position.x, this.position.y, 0.f);

        debugRenderMatrix.setFromMatrix3(this.rotation);
        GLSingleton.gl.glMultMatrixf(debugRenderMatrix.data(), 0);

        GLSingleton.gl.glScalef(this.length, 2.f * this.radius, 1.f);

        // The middle rectangle spans length by 2·radius and is drawn with texture id 0; the caps
        // use the circle texture.
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, color);

        this.debugRenderCapWithColor(1.f, color);
        this.debugRenderCapWithColor(-1.f, color);

        GLSingleton.gl.glPopMatrix();

    }

}
