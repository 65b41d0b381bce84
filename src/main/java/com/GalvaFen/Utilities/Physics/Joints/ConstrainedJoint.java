/*
 * Base for distance joints between two rigid bodies, built on Contact so the contact solver can
 * resolve them. Each joint keeps an attachment point per body in that body's own frame and
 * refreshes world copies through updateGlobalPoints, from which subclasses derive normal, point
 * and depth. A joint is marked broken by a speed threshold here or a distance threshold in
 * subclasses. Saving writes an int type tag from jointType() and then the fields. Loading reads
 * the tag to build a Joint_Rod or Joint_Rope and then reads the fields in the same order.
 */
package com.GalvaFen.Utilities.Physics.Joints;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;

public class ConstrainedJoint extends Contact 
{

    /**
     * Type tags written by writeJointbwriter and matched in readJointBodyABodyB; a subclass must
     * return one of these from jointType() to be read back.
     */
    public static final int JOINTTYPE_ROD = 1;
    public static final int JOINTTYPE_ROPE = 2;

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    // serialization

    private static final Byte IOMARK_END = 0;
    /**
     * Leading marker written by write(); read() consumes it without checking its value, as it does
     * the trailing IOMARK_END.
     */
    private static final Byte IOMARK_1 = 1;

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    public Vector2f BodyA_globalConnectionPoint;
    public Vector2f BodyB_globalConnectionPoint;
    /**
     * Attachment points in each body's own frame; only these are serialized, and the global points
     * are recomputed from them.
     */
    public Vector2f BodyA_localConnectionPoint;
    public Vector2f BodyB_localConnectionPoint;
    public float maxAngle;
    public float breakingSpeed;// 0 means never break, otherwise break at relativeSpeed = this value
    public float breakingDistance;// same as breakingSpeed

    /**
     * Once set, the rod and rope skip every resolve step for this joint.
     */
    public boolean broken;
    public boolean extraDepen;

    @Override
    public void swapBodies()
    {
        // Contact swaps the bodies, and the connection points are swapped too so each stays paired
        // with its own body.
        super.swapBodies();
        Vector2f tmp = this.BodyA_globalConnectionPoint;
        this.BodyA_globalConnectionPoint = this.BodyB_globalConnectionPoint;
        this.BodyB_globalConnectionPoint = tmp;

        tmp = this.BodyA_localConnectionPoint;
        this.BodyA_localConnectionPoint = this.BodyB_localConnectionPoint;
        this.BodyB_localConnectionPoint = tmp;
    }

    public void breakCheckSpeed() {
        if (breakingSpeed > 0.f) {
            // Takes the absolute relative speed along the normal, so moving apart and moving
            // together both count; breakingSpeed 5 and a normal speed of -6 break the joint.
            if (FloatMath.fabsf(this.relativeVelocity.dotProductWithVector(this.normal)) > breakingSpeed) {
                broken = true;
            }
        }
    }

    public void updateGlobalPoints() {
        // Writes into the existing global vectors, so subInitWithBodyABodyB must have allocated
        // them; each subclass calls this first in resolveInit.
        this.BodyA.localPointToWorldResult(this.BodyA_localConnectionPoint,this.BodyA_globalConnectionPoint);
        this.BodyB.localPointToWorldResult(this.BodyB_localConnectionPoint,this.BodyB_globalConnectionPoint);
    }

    // pushes body A out along the joint normal by the current depth
    public void doExtraDepen()
    {
        if (this.extraDepen) {
            float val = this.depth;
            this.BodyA.updateDepenDepthOverrideCurrent(this.normal, val, true);
        }
    }

    Vector2f tempV;
    /**
     * Sets both bodies and allocates the four connection-point vectors once; later updates write
     * into these objects rather than replacing them.
     */
    public void subInitWithBodyABodyB(CollidableRigidBody bodyAIn, CollidableRigidBody bodyBIn)
    {
        this.BodyA = bodyAIn;
        this.BodyB = bodyBIn;
        this.BodyA_localConnectionPoint = new Vector2f();
        this.BodyB_localConnectionPoint = new Vector2f();
        this.BodyA_globalConnectionPoint = new Vector2f();
        this.BodyB_globalConnectionPoint = new Vector2f();
        this.tempV = new Vector2f();
        this.resolveNegativeSpeed = true;
    }
    public  ConstrainedJoint(CollidableRigidBody bodyAIn, CollidableRigidBody bodyBIn)
    {
        this.subInitWithBodyABodyB(bodyAIn, bodyBIn);
    }

    /**
     * The base value -1 is not recognised by readJointBodyABodyB, so a joint saved with it reads
     * back as null.
     */
    public int jointType()//MUST be overriden in subclasses
    {
        return -1;
    }
    public void read(BinaryUtilities breader)
    {
        // leading marker byte, read and discarded
        breader.readByte();
        // Field order must stay identical to write(); subclasses read their own fields after the
        // trailing marker.
        breader.readVector2f(this.BodyA_localConnectionPoint);
        breader.readVector2f(this.BodyB_localConnectionPoint);
        this.maxAngle = breader.readFloat();
        this.breakingSpeed = breader.readFloat();
        this.breakingDistance = breader.readFloat();
        this.oneSidedOverride = breader.readBool();
        this.friction = breader.readFloat();
        this.elasticity = breader.readFloat();

        // trailing marker byte, read and discarded
        breader.readByte();

    }
    
    public void write(BinaryUtilities bwriter)
    {
        bwriter.writeByte(IOMARK_1);

        bwriter.writeVector2f(this.BodyA_localConnectionPoint);
        bwriter.writeVector2f(this.BodyB_localConnectionPoint);
        bwriter.writeFloat(this.maxAngle);
        bwriter.writeFloat(this.breakingSpeed);
        bwriter.writeFloat(this.breakingDistance);
        bwriter.writeBool(this.oneSidedOverride);
        bwriter.writeFloat(this.friction);
        bwriter.writeFloat(this.elasticity);
        bwriter.writeByte(IOMARK_END);
    }
    
    public static void writeJointbwriter(ConstrainedJoint joint, BinaryUtilities bwriter)
    {
        // The tag goes first so the reader can choose the subclass before any fields are read.
        bwriter.writeInt(joint.jointType());
        joint.write(bwriter);
    }
    
    public static ConstrainedJoint readJointBodyABodyB(BinaryUtilities breader, CollidableRigidBody bodyAIn, CollidableRigidBody bodyBIn)
    {
        int typo = breader.readInt();
        ConstrainedJoint ret;
        // An unknown tag returns null after only the int has been consumed.
        switch (typo) {
            case Joint_Rod.JOINTTYPE_ROD:
                ret = new Joint_Rod(bodyAIn, bodyBIn);
                break;
            case Joint_Rope.JOINTTYPE_ROPE:
                ret = new Joint_Rope(bodyAIn, bodyBIn);
                break;
            default:
                return null;
        }
        
        // Calls the subclass read(), which reads the base fields and then its length.
        ret.read(breader);

        return ret;
    }


    @Override
    public void debugDraw() {

    }
    public void debugDraw(Vector4f color)
    {
    }


}
