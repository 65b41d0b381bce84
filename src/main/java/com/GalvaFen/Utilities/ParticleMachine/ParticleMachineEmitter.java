/*
 * Emitters spawn particles from a static pool shared by all emitters. Each animate first waits out
 * startTimeOffset, then advances every live particle, returns dead ones to the pool, and spawns
 * new ones every addRateInSeconds, within the limits of maxSimultaneousParticles and
 * totalParticles. Particles read their settings back from the emitter, and parentPhysics must be
 * set before spawning. render hands the particles to ParticleRenderer, either as point sprites or
 * one at a time. onUpdate clamps capacity and loads the texture after settings change, and
 * read/write keep a fixed field order with markers 2 and 3 in front of later fields.
 */
package com.GalvaFen.Utilities.ParticleMachine;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector3f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Textures.TextureInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticleMachineEmitter {
    /**
     * This flag is applied only in read, so emitters built with the no-argument constructor keep
     * useSprites true from subInit.
     */
    static boolean POINTSPRITEDISABLE = true;
    private static final byte SERIAL_1 = 1;
    private static final byte SERIAL_2 = 2;
    private static final byte SERIAL_3 = 3;
    private static final byte SERIAL_DONE = 0;
    Vector3f origin;                                        // offset of the emission point from the particle machine position
    Vector3f initialVelocity;                               // initial velocity vector with respect to u
    Vector3f initialVelocityOffset;                         // offset that a particle may start from
    Vector3f acceleration;                                  // constant acceleration vector with respect to u
    Vector3f accelerationOffset;                            // offset that a particle may start from
    Vector3f colorInitial, colorFinal;                      // particle particle color start & end
    float colorTimeChange, colorTimeChangeStart;            // time when color should start to change from colorInitial color
    /**
     * startTimer accumulates elapsed time until it reaches startTimeOffset; until then animate
     * does nothing else.
     */
    float startTimer, startTimeOffset;
    float width, widthOffset;                               // passed on to each particle, particle should start with this width
    float sizePerSecond, sizePerSecondOffset;               // passed on to each particle, size per 1 sec of life
    float aspectRatio, aspectRatioPerSecond, aspectRatioPerSecondOffset;

    float alphaInitial;
    float minAlpha;
    float alphaPerSecond;
	float alphaPerSecondStart;

    float rotationInitial, rotationPerSecond, rotationPerSecondOffset;

    /**
     * totalParticles of 0 means no lifetime limit on emissions.
     */
    int maxSimultaneousParticles, totalParticles;
    float maxAgeInSeconds, maxAgeInSecondsOffset;           // time (in seconds) made alive
    float addRateInSeconds, addRateInSecondsOffset;         // seconds to wait before adding a particle (0 adds on every cycle)
    /**
     * Elapsed seconds not yet spent on spawns; each spawn consumes addRateInSeconds.
     */
    float addTimer;

    CollidableRigidBody parentPhysics;
    List<ParticleForce> forces;

    boolean isDead;
    boolean paused;
    int particleCount;                                    // number of particles emitted so far (only counted when totalParticles > 0)
    List<Particle> particles;
    /**
     * Survivors are collected here during animate and the lists are then swapped, so the iterated
     * list is never modified.
     */
    List<Particle> particles_swap;

    boolean useSprites;
    TextureInfo textureName;

    public void onUpdate() {

        // Caps capacity at the number that can be alive at once, with a floor of 1; e.g. a 3 s
        // lifetime at 0.5 s per spawn gives 6, so the default 33 becomes 6. A rate of 0 makes the
        // quotient infinite and leaves the value unchanged.
        maxSimultaneousParticles = (int) FloatMath.MIN(maxSimultaneousParticles, Math.max(1.0f, maxAgeInSeconds / addRateInSeconds));
        // Passes the clamped capacity to the shared renderer.
        ParticleRenderer.Singleton().psCapcityCheck(maxSimultaneousParticles);
        if (textureName != null) {
            textureName.loadTextureWithOptionalData(null);
        }
    }

    /**
     * Static pool shared by every emitter. It is never trimmed and is guarded by the class lock.
     */
    private static List<Particle> _particleCache = null;
    /**
     * The pool is created lazily. The class lock is re-entrant, so the nested calls below can take
     * it again.
     */
    public List<Particle> ParticleCache() {
        synchronized (ParticleMachineEmitter.class) {
            if(_particleCache == null) _particleCache = new ArrayList<>();
            return  _particleCache;
        }
    }
    public void releaseParticle(Particle particle) {
        synchronized (ParticleMachineEmitter.class) {
            ParticleCache().add(particle);
        }
    }
    /**
     * The particle comes from the front of the pool or is newly allocated; either way it holds
     * stale state until resetWithPM runs.
     */
    public Particle getParticle() {
        Particle particle;
        synchronized (ParticleMachineEmitter.class) {
            if(ParticleCache().size() > 0) {
                particle = ParticleCache().get(0);
                ParticleCache().remove(0);
            }
            else {
                particle = new Particle();
            }
        }
        return particle;
    }

    public boolean isDead() {
        return isDead;
    }

    public boolean hasActiveParticles() {
        return particles.size() > 0;
    }

    public void animate(float secondsElapsed) {
        Particle P;
        Particle newP;
        if(!isDead) {
            // While delayed, existing particles are not animated either, so they stay frozen.
            if (startTimer < startTimeOffset) {
                startTimer += secondsElapsed;
                return;
            }
            for (Iterator<Particle> iterator = particles.iterator(); iterator.hasNext(); ) {
                P = iterator.next();
                P.animate(secondsElapsed);
                if (P.isDead()) {
                    // Dead particles go back to the pool for reuse by any emitter.
                    releaseParticle(P);
                } else {
                    particles_swap.add(P);
                }

            }
            List<Particle> temp = particles_swap;
            particles_swap = particles;
            particles = temp;
            // After the swap, the old list is emptied so it can collect next frame's survivors.
            particles_swap.clear();

            if (!paused) {
                addTimer += secondsElapsed;
                // Several particles can spawn in one frame; e.g. rate 0.5 with 1.2 s accumulated
                // spawns two (1.2 to 0.7 to 0.2). An exact match does not spawn.
                while (addTimer > addRateInSeconds) {
                    // Once the total is reached, spawning stops and the emitter dies when its last
                    // particle has died.
                    if ((totalParticles > 0) && particleCount >= totalParticles) {
                        addTimer = 0;
                        if (particles.size() == 0) {
                            isDead = true;
                        }
                        return;
                    }
                    if (particles.size() >= maxSimultaneousParticles) {
                        // At capacity, the timer is held at exactly one interval, so the backlog
                        // is discarded and only one particle spawns once room frees.
                        addTimer = addRateInSeconds;
                        return;
                    }
                    addTimer -= addRateInSeconds;
                    newP = getParticle();
                    newP.resetWithPM(this);
                    particles.add(newP);
                    if (totalParticles > 0) particleCount++;
                }

            }
        }

    }
    public void render() {
        if(!isDead) {

            Particle P;
            // Without a texture, ID 0 and null UVs are passed to the renderer.
            int textureID = 0;
            float[] uvCoords = null;
            if(textureName != null) {
                textureID = textureName.glID();
                uvCoords = textureName.uvCoordinates();

            }
            if(useSprites) {
                ParticleRenderer.Singleton().renderParticlesAsPointSpritesWithTextureUV(particles, textureID, uvCoords);
            }
            else {
                for (Iterator<Particle> iterator = particles.iterator(); iterator.hasNext(); ) {
                    P = iterator.next();
                    ParticleRenderer.Singleton().renderParticleWithTextureUV(P, textureID, uvCoords);
                }

            }
        }
    }

    /**
     * Returns live particles to the pool and restarts the start delay, the spawn timer and the
     * emission count.
     */
    public void reset() {
        addTimer = 0;
        particleCount = 0;
        Particle p;
        for (Iterator<Particle> iterator = particles.iterator(); iterator.hasNext(); ) {
            p = iterator.next();
            releaseParticle(p);
        }
        particles.clear();
        isDead = false;
        paused = false;
        startTimer = 0;
    }

    /**
     * Restarts emission like reset but keeps the current particles alive.
     */
    public void softReset() {
        addTimer = 0;
        particleCount = 0;
        isDead = false;
        paused = false;
        startTimer = 0;
    }
    /**
     * Defaults: upward speed 100 with ±50 sideways jitter, downward acceleration 100, a
     * red-to-white blend, a 3 s lifetime, and one spawn every 0.5 s.
     */
    public void subInit() {
        forces = new ArrayList<>();
        origin = new Vector3f();
        initialVelocity = new Vector3f();
        initialVelocityOffset = new Vector3f();
        acceleration = new Vector3f();
        accelerationOffset = new Vector3f();

        colorInitial = new Vector3f();
        colorFinal = new Vector3f();
        totalParticles = 0;
        maxSimultaneousParticles = 33;
        origin.setValueFromX(0,0,0);
        initialVelocity.setValueFromX(0,100,0);
        initialVelocityOffset.setValueFromX(50,0,0);

        acceleration.setValueFromX(0,-100,0);
        accelerationOffset.setValueFromX(0,0,0);

        alphaInitial = 1;
        width = 20;
        aspectRatio = 1.0f;

        maxAgeInSeconds = 3.0f;
        addRateInSeconds = 0.5f;
        // The colour blend spans the whole default lifetime.
        colorTimeChange = maxAgeInSeconds;

        colorInitial.setValueFromX(1,0,0);
        colorFinal.setValueFromX(1,1,1);

        useSprites = true;
        particles = new ArrayList<>(maxSimultaneousParticles);
        particles_swap = new ArrayList<>(maxSimultaneousParticles);
    }
    public ParticleMachineEmitter() {
        subInit();
        onUpdate();
    }
    /**
     * subInit must run first so the vectors and force list exist for read to fill; read already
     * calls onUpdate, so it runs twice here.
     */
    public ParticleMachineEmitter(BinaryUtilities breader) {
        subInit();
        read(breader);
        onUpdate();
    }
    @Override
    protected void finalize() throws Throwable {
        android_unload();
        super.finalize();
    }

    /**
     * This field order must match read exactly.
     */
    public void write(BinaryUtilities bwriter) {
        bwriter.writeByte(SERIAL_1);

        bwriter.writeInt(totalParticles);
        bwriter.writeInt(maxSimultaneousParticles);


        bwriter.writeFloat(alphaInitial);
        bwriter.writeFloat(alphaPerSecond);
        bwriter.writeFloat(minAlpha);


        bwriter.writeVector3f(origin);
        bwriter.writeVector3f(initialVelocity);
        bwriter.writeVector3f(initialVelocityOffset);
        bwriter.writeVector3f(acceleration);
        bwriter.writeVector3f(accelerationOffset);

        bwriter.writeFloat(width);
        bwriter.writeFloat(widthOffset);

        bwriter.writeFloat(aspectRatio);
        bwriter.writeFloat(sizePerSecond);
        bwriter.writeFloat(sizePerSecondOffset);
        bwriter.writeFloat(aspectRatioPerSecond);
        bwriter.writeFloat(aspectRatioPerSecondOffset);

        bwriter.writeFloat(rotationInitial);
        bwriter.writeFloat(rotationPerSecond);
        bwriter.writeFloat(rotationPerSecondOffset);



        bwriter.writeFloat(maxAgeInSeconds);
        bwriter.writeFloat(maxAgeInSecondsOffset);

        bwriter.writeFloat(addRateInSeconds);
        bwriter.writeFloat(addRateInSecondsOffset);

        bwriter.writeBool(useSprites);

        bwriter.writeFloat(colorTimeChangeStart);
        bwriter.writeFloat(colorTimeChange);


        bwriter.writeVector3f(colorInitial);
        bwriter.writeVector3f(colorFinal);

        // The force count precedes the forces so read knows how many to build.
        bwriter.writeInt(forces.size());
        for(ParticleForce e : forces) e.write(bwriter);

        // A presence flag tells read whether texture data follows.
        if(textureName == null) {
            bwriter.writeBool(false);
        }
        else {
            bwriter.writeBool(true);
            textureName.write(bwriter);
        }
        // Each later field is preceded by its version marker, then the stream ends with the
        // terminator.
        bwriter.writeByte(SERIAL_2);
        bwriter.writeFloat(startTimeOffset);
        bwriter.writeByte(SERIAL_3);
        bwriter.writeFloat(alphaPerSecondStart);

        bwriter.writeByte(SERIAL_DONE);
    }

    public void read(BinaryUtilities breader) {
        Byte testByte;

        // The leading marker byte is read and discarded.
        breader.readByte();

        totalParticles = breader.readInt();
        maxSimultaneousParticles = breader.readInt();


        alphaInitial = breader.readFloat();
        alphaPerSecond = breader.readFloat();
        minAlpha = breader.readFloat();



        breader.readVector3f(origin);
        breader.readVector3f(initialVelocity);
        breader.readVector3f(initialVelocityOffset);
        breader.readVector3f(acceleration);
        breader.readVector3f(accelerationOffset);

        width = breader.readFloat();
        widthOffset = breader.readFloat();

        aspectRatio = breader.readFloat();
        sizePerSecond = breader.readFloat();
        sizePerSecondOffset = breader.readFloat();
        aspectRatioPerSecond = breader.readFloat();
        aspectRatioPerSecondOffset = breader.readFloat();

        rotationInitial = breader.readFloat();
        rotationPerSecond = breader.readFloat();
        rotationPerSecondOffset = breader.readFloat();



        maxAgeInSeconds = breader.readFloat();
        maxAgeInSecondsOffset = breader.readFloat();

        addRateInSeconds = breader.readFloat();
        addRateInSecondsOffset = breader.readFloat();

        // While POINTSPRITEDISABLE is true, the stored sprite flag is ignored and particles render
        // one at a time.
        useSprites = breader.readBool() && !POINTSPRITEDISABLE;

        colorTimeChangeStart = breader.readFloat();
        colorTimeChange = breader.readFloat();

        breader.readVector3f(colorInitial);
        breader.readVector3f(colorFinal);

        int forceCount = breader.readInt();

        forces.clear();
        for(int i = 0; i < forceCount; i++) {
            ParticleForce pf = new ParticleForce();
            pf.read(breader);
            forces.add(pf);
        }
        // Cleared first, so a stream without a texture leaves no earlier one in place.
        textureName = null;

        if(breader.readBool()) {
            textureName = new TextureInfo(breader, true);
        }
        // In streams without later fields this byte is the terminator, and startTimeOffset and
        // alphaPerSecondStart keep their current values (zero in a new emitter).
        testByte = breader.readByte();

        // optional fields added in later serial versions
        if (testByte == SERIAL_2) {
            startTimeOffset = breader.readFloat();


            testByte = breader.readByte();
            if (testByte == SERIAL_3) {
                alphaPerSecondStart = breader.readFloat();
                // Only a version-3 stream has a separate terminator here; with version 2 alone,
                // the byte read above was the terminator.
                breader.readByte();
            }
        }
        // Re-clamps capacity and loads any texture that was just read.
        onUpdate();
    }

    /**
     * This does anything only when a texture is set: it releases the texture's load and resets,
     * returning particles to the pool.
     */
    public void android_unload() {
        if(textureName != null) {
            textureName.setTextureNameLoad(null, false);
            textureName = null;
            reset();
        }
    }

}
