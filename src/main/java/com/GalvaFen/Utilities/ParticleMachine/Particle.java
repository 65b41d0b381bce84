/*
 * A single particle that an emitter sets up with resetWithPM, advances with animate once per
 * frame, and draws either through setGLInfo's fixed-function transforms or by filling a
 * PointSprite. Most of its per-frame changes (lifetime, colour blend, fading, growth, forces) read
 * the emitter's settings through parentPM, so resetWithPM must run before the first animate.
 * Instances are pooled by the emitter, and their vectors are reused across resets. Positions are
 * absolute: they already include the owning body's position.
 */
package com.GalvaFen.Utilities.ParticleMachine;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector3f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sprites.PointSprite;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

@SuppressWarnings("WeakerAccess")
public class Particle {
    /**
     * Radians per second; setGLInfo converts rotation from radians to degrees.
     */
    float rotationPerSecond;
    Vector3f velocity;
    float alpha;
    float rotation;
    Vector3f color;
    boolean isDead;
    float width;
    float aspectRatio;
    float age;
    Vector3f acceleration;
	ParticleMachineEmitter parentPM;
    /**
     * Scratch vector shared by every particle, refilled before each force call in animate.
     */
    private static Vector3f tempV = new Vector3f();

    Vector3f position;
    public boolean isDead() {
        return isDead;
    }

    public boolean isVisible() {
        // Alpha at or below zero draws nothing, so such a particle counts as invisible even while
        // it is still alive.
        return !isDead && (alpha > 0);
    }

	public void setGLInfo() {
        GLSingleton.gl.glTranslatef(position.x, position.y, 0);
		// glRotatef expects degrees, so radians are scaled by 180/PI; the sign is negated.
		GLSingleton.gl.glRotatef(-rotation * 180f / FloatMath.M_PI, 0, 0, 1.0f);
		GLSingleton.gl.glScalef(width, width * aspectRatio, 1.0f);
		// Colour is premultiplied by alpha, e.g. alpha 0.5 with red (1,0,0) gives (0.5, 0, 0,
		// 0.5).
		GLSingleton.gl.glColor4f(alpha * color.r(), alpha * color.g(), alpha * color.b(), alpha);
    }

	public void animate(float secondsElapsed) {
		if(!isDead) {
            age += secondsElapsed;
            // Age is clamped to the lifetime, but the particle still moves and updates this frame
            // before it is dropped.
            if(age >= parentPM.maxAgeInSeconds) {
                isDead = true;
                age = parentPM.maxAgeInSeconds;
            }
			// Blend factor between initial and final colour, clamped to 0..1; e.g. start 1, change
			// 2, age 2 gives 0.5, halfway.
			float mval = FloatMath.MAX(0.0f, FloatMath.MIN(1.0f, (age - parentPM.colorTimeChangeStart) / parentPM.colorTimeChange));
			for (int i = 0; i < 3; i++) {
				// Position uses the velocity from before this frame's acceleration is applied.
				position.setObjectAtIndex(i, position.objectAtIndex(i) + velocity.objectAtIndex(i) * secondsElapsed);
				velocity.setObjectAtIndex(i, velocity.objectAtIndex(i) + acceleration.objectAtIndex(i) * secondsElapsed);
				color.setObjectAtIndex(i, (1.0f - mval) * parentPM.colorInitial.objectAtIndex(i) + parentPM.colorFinal.objectAtIndex(i) * mval);
			}
            // Fading begins only after alphaPerSecondStart and never goes below minAlpha.
            if(age > parentPM.alphaPerSecondStart)      alpha = FloatMath.MAX(parentPM.minAlpha, alpha + parentPM.alphaPerSecond * secondsElapsed);
			// This early death can only happen when fading out and minAlpha is at most zero.
			if (alpha <= 0 && parentPM.alphaPerSecond < 0) isDead = true;
            aspectRatio += parentPM.aspectRatioPerSecond * secondsElapsed;
            width += parentPM.sizePerSecond * secondsElapsed;
            rotation += rotationPerSecond * secondsElapsed;
            for (ParticleForce force : parentPM.forces) {
                // The force centre is the owning body's x,y with z at 0; each force adds its own
                // offset.
                tempV.setValueFromX(parentPM.parentPhysics.position.x, parentPM.parentPhysics.position.y, 0);
                force.updateVelocityforPositionSecondsElapsedPMCenter(velocity, position, secondsElapsed, tempV);
            }
        }
	}
    /**
     * Fills a caller-owned sprite; size is scaled by the global point-sprite multiplier and colour
     * is premultiplied as in setGLInfo.
     */
    public void generatePointSprite(PointSprite result) {
        result.x = position.x;
        result.y = position.y;
        result.size = width * SpriteRenderer.GlobalPointSpriteMult();
        result.r = alpha * color.r();
        result.g = alpha * color.g();
        result.b = alpha * color.b();
        result.a = alpha;
    }
	public void resetWithPM(ParticleMachineEmitter parent) {
		isDead = false;
		parentPM = parent;

        position.setValueFromVector(parent.origin);
        velocity.setValueFromVector(parent.initialVelocity);
        acceleration.setValueFromVector(parent.acceleration);
		for(int i = 0; i < 3; i++){
			// Per-axis jitter in [-offset, offset]; with the defaults (0,100,0) and offset
			// (50,0,0), x falls in -50..50 and y stays 100.
			velocity.setObjectAtIndex(i, velocity.objectAtIndex(i) + FloatMath.RANDOMFLOATNEGONETOONE() * parentPM.initialVelocityOffset.objectAtIndex(i));
			acceleration.setObjectAtIndex(i, acceleration.objectAtIndex(i) + FloatMath.RANDOMFLOATNEGONETOONE() * parentPM.accelerationOffset.objectAtIndex(i));
		}
		position.x += parentPM.parentPhysics.position.x;
        position.y += parentPM.parentPhysics.position.y;
        // Only velocity is rotated into the body's frame; acceleration stays in world axes.
        parentPM.parentPhysics.rotationMatrix.transformVector3(velocity);

		alpha = parent.alphaInitial;
		width = parent.width + FloatMath.RANDOMFLOATNEGONETOONE() * parentPM.widthOffset;
		aspectRatio = parent.aspectRatio;
		rotation = parent.rotationInitial + parentPM.parentPhysics.rotation;
        // This offset only ever adds 0..1 times its value, unlike the symmetric width jitter.
        rotationPerSecond = parent.rotationPerSecond + FloatMath.RANDOMFLOATZEROTOONE() * parent.rotationPerSecondOffset;
        age = 0;
        color.setValueFromVector(parent.colorInitial);
	}

	/**
	 * Vectors are allocated once and overwritten by each resetWithPM, so pooled particles allocate
	 * nothing on reuse.
	 */
	public Particle() {
        position = new Vector3f();
        velocity = new Vector3f();
        acceleration = new Vector3f();
		color = new Vector3f();
	}
}
