/*
 * Slack distance joint that acts only when the attachment points are farther apart than length,
 * pulling them together and never pushing.
 */
package com.GalvaFen.Utilities.Physics.Joints;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;

public class Joint_Rope extends ConstrainedJoint
{

    public float length;// maximum distance between the 2 points
    @Override
    public void resolveInit()
    {
        if (!this.broken) {
            this.updateGlobalPoints();
            this.normal.setAsSubtractVectorA(BodyB_globalConnectionPoint, BodyA_globalConnectionPoint);
            float dist = this.normal.length();
            // Same zero-distance fallback as the rod, which avoids a divide by zero.
            if (dist < FloatMath.EPSILON) {
                this.normal.setValueFromX(0.f, 1.f);
            } else {
                this.normal.multiplyValue(1.f / dist);
            }
            this.point.setValueFromVector(this.BodyA_globalConnectionPoint);

            this.depth = dist - this.length;
            // With length 10, distance 13 gives depth 3 along the A-to-B normal and the joint
            // resolves; distance 9 gives depth -1 and canResolve is false. A depth of exactly 0
            // also counts as slack.
            if (this.depth <= 0.f) {
                // the depth shows that there is xcess room, so there is no contact point
                // also, force is only exerted at extension
                this.canResolve = false;

            } else if (this.breakingDistance > 0.f) {
                if (this.depth > this.breakingDistance) {
                    // extension has broken
                    this.broken = true;
                } else {
                    super.resolveInit();

                    this.canResolve = true;
                }
            } else {
                super.resolveInit();

                this.canResolve = true;
            }
        }
    }
    @Override
    public void resolveVelocity()
    {
        if (!this.broken) {
            super.resolveVelocity();
            // Runs even while the rope is slack, since only broken is tested here.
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
        return JOINTTYPE_ROPE;
    }

    public Joint_Rope(CollidableRigidBody bodyAIn, CollidableRigidBody bodyBIn)
    {
        super(bodyAIn, bodyBIn);
        this.length = 10.f;
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    // serialization

    public void read(BinaryUtilities breader)
    {
        // Reads length after every base field, mirroring write().
        super.read(breader);
        this.length = breader.readFloat();
    }

    public void write(BinaryUtilities bwriter)
    {
        super.write(bwriter);
        bwriter.writeFloat(this.length);
    }
}
