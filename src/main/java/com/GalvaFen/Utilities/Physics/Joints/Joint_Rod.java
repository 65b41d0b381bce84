/*
 * Rigid distance joint that holds two attachment points at a fixed length, pushing when they are
 * too close and pulling when they are too far apart.
 */
package com.GalvaFen.Utilities.Physics.Joints;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;

public class Joint_Rod extends ConstrainedJoint
{

    /**
     * Set to 10 by the constructor; serialized after the base joint fields.
     */
    float length;// constant distance between 2 points
    @Override
    public void resolveInit()
    {
        if (!this.broken) {
            this.updateGlobalPoints();

            this.normal.setAsSubtractVectorA(BodyB_globalConnectionPoint, BodyA_globalConnectionPoint);
            float dist = this.normal.length();
            // Coincident points give no direction, so a fixed upward normal avoids dividing by
            // zero.
            if (dist < FloatMath.EPSILON) {
                this.normal.setValueFromX(0.f, 1.f);
            } else {
                this.normal.multiplyValue(1.f / dist);
            }
            this.point.setValueFromVector(this.BodyA_globalConnectionPoint);
            this.depth = dist - this.length;
            // A compressed rod flips the normal so depth is never negative: with length 10,
            // distance 7 gives depth 3 with the normal from B to A, and distance 12 gives depth 2
            // from A to B.
            if (this.depth < 0.f) {
                this.depth = -this.depth;
                this.normal.negate();
            }
            else if (this.breakingDistance > 0.f) {
                if (this.depth > this.breakingDistance) {
                    this.broken = true;
                    return;
                }
            }

            super.resolveInit();

            this.canResolve = true;
        }
    }
    @Override
    public void resolveVelocity()
    {
        if (!this.broken) {
            super.resolveVelocity();
            this.breakCheckSpeed();
        }
    }

    @Override
    public void resolveDepen()
    {
        if (!this.broken) {
            super.resolveDepen();
        }
    }

    @Override
    public int jointType() {
        return JOINTTYPE_ROD;
    }

    public Joint_Rod(CollidableRigidBody bodyAIn, CollidableRigidBody bodyBIn) {
        super(bodyAIn, bodyBIn);
        this.length = 10.f;
    }
    public void read(BinaryUtilities breader)
    {
        super.read(breader);
        this.length = breader.readFloat();
    }

    public void write(BinaryUtilities bwriter)
    {
        super.write(bwriter);
        bwriter.writeFloat(this.length);
    }
}
