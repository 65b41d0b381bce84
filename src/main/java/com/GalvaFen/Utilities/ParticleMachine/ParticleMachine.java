/*
 * A physics body that owns a list of emitters, animates them each frame, and renders them. It also
 * writes them after the base body data. The machine becomes dead after an animate in which every
 * emitter reports dead. Pausing is passed down to each emitter, and reset, refresh and unload are
 * passed down the same way. Emitters loaded from a stream are linked to this body's physicsBody,
 * which their particles use for position and rotation.
 */
package com.GalvaFen.Utilities.ParticleMachine;

import android.util.Log;

import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameInstance;

import java.util.ArrayList;
import java.util.List;

public class ParticleMachine extends GamePhysicsBody {

    private static final byte SERIAL_1 = 1;

    private static final byte SERIAL_DONE = 0;

    /**
     * The no-name constructor starts this list with one default emitter; the reading constructor
     * fills it from the stream.
     */
    List<ParticleMachineEmitter> particleEmitters;
    boolean paused;
    boolean isDead;
    /**
     * Index of the only emitter to render; -1 renders all of them.
     */
    int selectedEmitter = -1;

    public List<ParticleMachineEmitter> particleEmitters() { return particleEmitters; }

    @Override
    public int gameBodyType() {
        return GAMEBODYTYPE_PARTICLEMACHINE;
    }

    public boolean isDead() {
        // A disabled body counts as dead even while its emitters still have particles.
        return isDead || !enabled();
    }

    public boolean paused() { return paused;}

    public void setPaused(boolean value) {
        paused = value;
        // Paused emitters stop spawning but keep animating their existing particles.
        for(ParticleMachineEmitter e : particleEmitters) e.paused = value;
    }


    public void updateAABB() {
        visibleAABBMax.setValueFromVector(AABBMax());
        visibleAABBMin.setValueFromVector(AABBMin());
    }
    @Override
    public void animate(float secondsElapsed) {
        // The flag starts true and is ANDed with each emitter's flag, so it stays true only when
        // all emitters are dead; with an empty list the machine dies on its first animate.
        if(!isDead) {
            isDead = true;
            for (ParticleMachineEmitter emitter : particleEmitters) {
                emitter.animate(secondsElapsed);
                isDead = isDead && emitter.isDead;
            }
            updateAABB();
        }
    }
    /**
     * A running machine always reports true; a paused one reports true only while some emitter
     * still holds particles.
     */
    public boolean hasActiveParticles() {
        if(isDead) return false;
        if(paused) {
            for(ParticleMachineEmitter e : particleEmitters) {
                if(e.hasActiveParticles()) return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void render() {
        if(!isDead) {
            GLSingleton.gl.glPushMatrix();
            // Particle positions already include the body position, so no body transform is
            // applied.
            GLSingleton.gl.glLoadIdentity();

            // render everything new in window space regardless of where element is in the window

            if(selectedEmitter >= 0) {
                particleEmitters.get(selectedEmitter).render();
            }
            else {
                for(ParticleMachineEmitter emitter : particleEmitters) emitter.render();
            }
            isDead = false;
            GLSingleton.gl.glPopMatrix();
        }

    }

    @Override
    public void reset() {
        super.reset();
        resetEmitters();
    }


    public void resetEmitters() {
        // Unlike refreshEmitters, this returns every live particle to the shared pool.
        for(ParticleMachineEmitter p : particleEmitters) p.reset();
        paused = false;
        isDead = false;
    }

    public void refreshEmitters() {
        // restart emission without releasing the existing particles
        for(ParticleMachineEmitter p : particleEmitters) p.softReset();
        paused = false;
        isDead = false;
    }

    public ParticleMachine(String nameIn, GameInstance gI) {
        super(nameIn, gI);
        particleEmitters = new ArrayList<>(2);
        particleEmitters.add(new ParticleMachineEmitter());
    }
    /**
     * The list must exist before read, which clears it and then fills it.
     */
    public ParticleMachine(BinaryUtilities breader, String nameIn, GameInstance gI) {
        super(nameIn, gI);
        particleEmitters = new ArrayList<>(2);
        read(breader);
    }
    @Override
    protected void finalize() throws Throwable {
        android_unload();
        super.finalize();
    }
    @Override
    public void write(BinaryUtilities bwriter) {
        super.write(bwriter);

        bwriter.writeByte(SERIAL_1);
        // The count comes before the emitters so read knows how many to build.
        bwriter.writeInt(particleEmitters.size());
        for(ParticleMachineEmitter e : particleEmitters) e.write(bwriter);

        bwriter.writeByte(SERIAL_DONE);
    }
    @Override
    public void read(BinaryUtilities breader) {
        Byte testByte;
        super.read(breader);
        // The leading marker byte is read and discarded.
        breader.readByte();
        int elementCount = breader.readInt();
        particleEmitters.clear();
        for(int i=0; i < elementCount; i++) {
            ParticleMachineEmitter pe = new ParticleMachineEmitter(breader);
            // Particles read parentPhysics for their spawn offset, rotation and force centre.
            pe.parentPhysics = this.physicsBody;
            particleEmitters.add(pe);
        }

        // read the end serial value and compared with one from file
        testByte = breader.readByte();
        if (testByte != SERIAL_DONE) Log.e("Tag", String.format("bad pm read"));

    }

    @Override
    public void android_unload() {
        super.android_unload();
        // Each emitter releases its texture before the list is emptied.
        for(ParticleMachineEmitter e : particleEmitters) e.android_unload();
        particleEmitters.clear();
    }


}
