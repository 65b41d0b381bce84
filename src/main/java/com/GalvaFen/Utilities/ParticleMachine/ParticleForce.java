/*
 * A circular force zone that changes particle velocities. Its centre is the machine position plus
 * the position offset, and only particles within forceRadius are affected. Gravity pulls a
 * particle toward the centre, and dampening scales its velocity down. write and read store the
 * fields in a fixed order between marker bytes.
 */
package com.GalvaFen.Utilities.ParticleMachine;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector3f;
import com.GalvaFen.Utilities.BinaryUtilities;

public class ParticleForce {
    public static final int FORCETYPE_GRAVITY = 0;
    public static final int FORCETYPE_DAMPENING = 1;
    public Vector3f position;                                // offset of the force center from the particle machine position
    public float force;
    public float forceRadius;
    public int forceType;
    private static final byte SERIAL_1 = 1;
    private static final byte SERIAL_DONE = 0;

    /**
     * Scratch vector shared by all forces; after the distance step it holds the vector from the
     * particle to the centre, which the gravity case reuses.
     */
    private static Vector3f tempV = new Vector3f();
    public ParticleForce() {
        force = 100;
        forceRadius = 100;
        position = new Vector3f();
        forceType = FORCETYPE_GRAVITY;
    }

    /**
     * Distances are compared squared, so no square root is needed for particles outside the
     * radius.
     */
    public void updateVelocityforPositionSecondsElapsedPMCenter(Vector3f velocity, Vector3f particlePosition, float secondsElapsed, Vector3f center) {
        float lSqrd;

        tempV.setAsAddVectorA(position, center);
        tempV.subtractVector(particlePosition);
        lSqrd = tempV.lengthSquared();

        if (lSqrd > forceRadius * forceRadius) return;

        switch (forceType) {
            case FORCETYPE_DAMPENING:
            {

                // slow the velocity vector proportionally on each axis
                lSqrd = secondsElapsed * force;
                // Subtracts velocity times force times dt; e.g. force 2 with dt 0.1 removes 20% of
                // the velocity, and a product above 1 reverses it.
                tempV.setAsMultiplyVector(velocity, lSqrd);
                velocity.subtractVector(tempV);

                break;
            }
            case FORCETYPE_GRAVITY:
            {

                // A particle exactly at the centre has no direction, so it is skipped to avoid
                // dividing by zero.
                if (lSqrd == 0) break;
                // Dividing by the length turns the offset into a unit direction scaled by force
                // times dt; e.g. force 100 with dt 0.1 adds 10 toward the centre at any distance
                // inside the radius.
                lSqrd = force * secondsElapsed / FloatMath.sqrtf(lSqrd);
                tempV.multiplyValue(lSqrd);
                velocity.addVector(tempV);
                break;
            }
            default:
            {

                Log.e("Tag", String.format("unknown p force type"));
            }
        }
    }

    public void write(BinaryUtilities bwriter) {
        bwriter.writeByte(SERIAL_1);

        bwriter.writeVector3f(position);
        bwriter.writeFloat(force);
        bwriter.writeFloat(forceRadius);
        bwriter.writeInt(forceType);


        bwriter.writeByte(SERIAL_DONE);
    }

    /**
     * The read order must mirror write; both marker bytes are read and discarded.
     */
    public void read(BinaryUtilities breader) {
        breader.readByte();
        breader.readVector3f(position);
        force = breader.readFloat();
        forceRadius = breader.readFloat();
        forceType = breader.readInt();
        breader.readByte();
    }
}
