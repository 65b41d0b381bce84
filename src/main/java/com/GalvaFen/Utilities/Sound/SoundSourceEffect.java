/*
 * Plays one short sound through a SoundPool shared by all effects. The pool's sound ID for each
 * file is cached in the static streamMap, so a file is loaded once. streamID names the instance
 * currently playing, and the playing, paused and globalPause flags track that instance. Play,
 * resume and stop report to SoundController, and animate unregisters the effect a few seconds
 * after play. If loading fails, sPool is left null and every pool-using method does nothing.
 */
package com.GalvaFen.Utilities.Sound;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

public class SoundSourceEffect implements SoundSource{

    int    soundID;
    int    streamID;
    SoundPool    sPool;
    boolean playing = false;
    boolean paused = false;
    /**
     * True only when this effect was paused by globalPause, so globalResume does not restart
     * sounds paused individually.
     */
    boolean globalPause;

    public void pause () {
        if (sPool != null) {
            if (playing && !paused) {
                try{
                    sPool.pause(streamID);
                    paused = true;
                }
                catch (Exception ex) { Utilities.LogException(ex); }
            }
        }
    }

    /**
     * Reference counting does nothing here, since the controller builds a separate effect for each
     * request.
     */
    public void incrRef () {
    }
    public void decrRef () {
    }

    public void resume () {
        if (sPool != null) {
            // Nothing resumes while the controller's global pause is on.
            if (!SoundController.GlobalPause) {
                globalPause = false;
                if (paused && playing) {
                    paused = false;
                    try {
                        sPool.resume(streamID);
                        SoundController.Singleton().sourceIsPlaying (this);
                    } catch (Exception ex) {
                        Utilities.LogException(ex);
                    }
                }
            }
        }
    }

    @Override
    public void globalPause ()
    {
        // Only a sound that is actually playing is marked, so one already paused stays paused
        // after globalResume.
        if (isPlaying()) {
            globalPause = true;
            pause ();
        }
    }

    @Override
    public void globalResume () {
        if (globalPause) resume ();
    }

    public boolean isPlaying () { return playing && !paused; }
    public boolean isStopped () { return !playing; }

    public boolean isPaused () { return (paused && playing); }

    public void setVolume (float value) {
        // Stored so the next play starts at this volume; the pool call affects only the current
        // stream.
        volume = value;
        if (sPool != null) {
            sPool.setVolume(streamID,value,value);
        }
    }

    @Override
    public void setPitch (float value) {
        pitch = value;
        if (sPool != null) {
            sPool.setRate(streamID, value);
        }
    }

    public void play (boolean isLooped) {
        // Stops any previous stream first, so one effect plays at most one stream at a time.
        stop();
        if (sPool!= null) {
            if (!SoundController.GlobalPause) {
                globalPause = false;
                int loop = 0;
                // SoundPool loops forever on -1 and plays once on 0; priority 5 is passed for the
                // stream.
                if (isLooped) loop = -1;
                try {
                    streamID = sPool.play(soundID, volume, volume, 5, loop, pitch);
                    SoundController.Singleton().sourceIsPlaying (this);
                    playing = true;
                    paused = false;
                    // Restarted on each play; animate counts it down.
                    bsTimer = 3;
                } catch (Exception ex) {
                    Utilities.LogException(ex);
                }
            }
        }
    }

    public void stop () {
        if (sPool != null) {
            globalPause = false;
            if (playing) {
                try {
                    sPool.stop(streamID);
                    playing = false;
                    paused = false;
                    streamID = 0;
                }
                catch (Exception ex) { Utilities.LogException(ex);         }
                // Reported even if the pool call threw, so the controller still drops the source.
                SoundController.Singleton().sourceStoppedPlaying(this);
            }
        }
    }

    // seconds after play until the source is dropped from the controller's playing list
    private float bsTimer;

    public void animate(float secondsElapsed) {
        if (sPool != null && !paused && playing) {
            if (bsTimer > 0) {
                bsTimer-=secondsElapsed;
                // At zero the source leaves the controller's playing list, but its own playing
                // flag stays set, so isStopped still reports false.
                if (bsTimer<=0) {
                    SoundController.Singleton().sourceStoppedPlaying (this);
                }
            }
        }
    }

    static Map<String,Integer> streamMap = new HashMap<String,Integer>();

    public SoundSourceEffect(SoundPool sPoolIn, String soundFile){
        try {
            sPool = sPoolIn;
            // Each file is loaded into the pool once; later effects for it reuse the cached sound
            // ID.
            if (!streamMap.containsKey(soundFile)) {
                AssetFileDescriptor afd = GLSingleton.assets.openFd(soundFile);
                try {
                    streamMap.put(soundFile, sPool.load(afd, 5));
                } finally {
                    // The descriptor is closed whether or not the load succeeds.
                    afd.close();
                }
            }
            soundID = streamMap.get(soundFile);
        }catch(Exception ex){
            // A failed open or load leaves sPool null, which turns every later pool call into a
            // no-op.
            sPool = null;
            Log.e("Tag",String.format("Error loading sound %s",soundFile));
        }
    }

    private float volume = 1;
    private float pitch = 1;

    @Override
    protected  void finalize() throws Throwable {
        if (sPool != null) {
            stop();
            super.finalize();
        }
    }

}
