/*
 * Operations every sound backend provides: playback control, global pause handling, volume and
 * pitch, state queries, reference counting, and per-frame animation driven by SoundController.
 */
package com.GalvaFen.Utilities.Sound;

public interface SoundSource {
    public void pause ();
    public void resume ();
    public void globalResume ();
    public void globalPause ();

    public void setVolume (float value);
    public void setPitch (float value);

    public boolean isPlaying ();
    public boolean isPaused ();
    public boolean isStopped ();

    public void play ( boolean isLooped );
    public void stop ();

    public void incrRef ();
    public void decrRef ();

    public void animate( float secondsElapsed );
}
