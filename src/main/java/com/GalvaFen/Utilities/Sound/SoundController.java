/*
 * Coordinates sound playback through a lazily created singleton. It keeps the list of sources
 * currently playing, broadcasts global pause, resume and volume to them, and hands out sources per
 * file. Sources report themselves through sourceIsPlaying and sourceStoppedPlaying. Stops are
 * queued and removed in Update, after SoundObject.updateAll and before each remaining source is
 * animated. context must be set before a streaming source is requested.
 */
package com.GalvaFen.Utilities.Sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundController {

    private static SoundController singleton = null;

    /**
     * Read by sources so that play and resume do nothing while everything is paused.
     */
    public static boolean GlobalPause = false;

    private List<SoundSource> sources_playing = new ArrayList<SoundSource>();
    private List<SoundSource> sources_toStop = new ArrayList<SoundSource>();
    private Map<String,SoundSource> FileMap = new HashMap<String,SoundSource>();

    public SoundPool sPool = null;
    public Context context = null;

    public static SoundController Singleton() {
        if (singleton == null) {
            singleton = new SoundController();
            // The music mute preference is loaded once, when the controller is first created.
            SoundObject.initialize();
        }
        return singleton;
    }

    public void sourceIsPlaying (SoundSource source) {
        if (!sources_playing.contains(source))  sources_playing.add(source);
    }

    public void globalPause ()
    {
        GlobalPause = true;
        for (int i = 0; i < sources_playing.size(); i++) {
            SoundSource source = sources_playing.get(i);
            source.globalPause ();
        }
    }

    public void globalResume ()
    {
        GlobalPause = false;
        for (int i = 0; i < sources_playing.size(); i++) {
            SoundSource source = sources_playing.get(i);
            source.globalResume ();
        }
    }

    public void setGlobalVolume (float value)
    {
        // Only sources in the playing list get the new volume; the value is not stored for sources
        // started later.
        for (int i = 0; i < sources_playing.size(); i++) {
            SoundSource source = sources_playing.get(i);
            source.setVolume(value);
        }
    }

    /**
     * A source is queued only if it is in the playing list and not already queued, so repeated
     * stop reports add nothing.
     */
    public void sourceStoppedPlaying (SoundSource source) { if (!sources_toStop.contains(source) && sources_playing.contains(source))  sources_toStop.add(source);  }

    public void Update( float secondsElapsed ) {
        SoundObject.updateAll();
        int i;
        // Removal is deferred because animate can call sourceStoppedPlaying while the loop below
        // walks sources_playing.
        for (i = 0; i < sources_toStop.size(); i++) {
            sources_playing.remove (sources_toStop.get(i));
        }
        sources_toStop.clear();
        for (i = 0; i < sources_playing.size(); i++) {
            SoundSource source = sources_playing.get(i);
            source.animate(secondsElapsed);
        }
    }

    public SoundSource getSourceForFile(String filename, boolean streaming)
    {
        SoundSource source;
        if (streaming) {
            // Streaming sources are cached per file name, so every request for that file returns
            // the same shared object.
            if (!FileMap.containsKey(filename)) {
                FileMap.put(filename,new SoundSourceStreaming(context,filename));
            }
            source = FileMap.get(filename);
        }
        else {
            // Effects share one pool, made on first use, with up to 10 simultaneous streams on the
            // music stream. Each request still builds a new SoundSourceEffect.
            if (sPool == null) sPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            source = new SoundSourceEffect(sPool,filename);
        }

        return source;
    }

    @Override
    protected  void finalize() throws Throwable {
        if (sPool != null) {
            sPool.release();
        }
        super.finalize();
    }

}
