/*
 * Wraps one sound file for game code, holding a filename, a streaming flag, its own volume and
 * pitch, and a SoundSource obtained from SoundController. Sounds that play or resume join a static
 * active list. updateAll walks that list each frame and drops sounds whose source has stopped. The
 * static MUTE flag and a persisted music mute gate play. read and write store the filename and
 * streaming flag as a marked record so a sound can be rebuilt on load.
 */
package com.GalvaFen.Utilities.Sound;

import android.content.SharedPreferences;
import android.util.Log;

import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GlobalPrefs;

import java.util.ArrayList;
import java.util.List;

public class SoundObject {

    /**
     * When set, play does nothing and musicMuteCheck stops every sound.
     */
    public static boolean MUTE = false;

    SoundSource source;
    String filename;
    boolean streaming;
    public boolean isMusic;

    private static boolean musicMute = false;
    private static final String MUSICMUTEPREF = "musicmutepref";

    private static List<SoundObject> activeSounds = new ArrayList<SoundObject> ();
    /**
     * Second buffer used by updateAll so the active list can change while it is walked.
     */
    private static List<SoundObject> activeSounds_swap = new ArrayList<SoundObject> ();

    public static void clearActiveSounds ()
    {
        // Copied first because stop removes each sound from activeSounds during the loop.
        List<SoundObject> tempS = new ArrayList<SoundObject>();
        tempS.addAll(activeSounds);
        for (SoundObject sound : tempS ) {
            sound.stop ();
        }
    }

    public static void initialize () {
        SharedPreferences prefs = GlobalPrefs.GetPreferences();
        musicMute = prefs.getBoolean(MUSICMUTEPREF, false);
    }
    public static boolean musicMute () { return musicMute; }
    public static void setMusicMute (boolean value) {
        if (musicMute != value) {
            musicMute = value;
            SharedPreferences prefs = GlobalPrefs.GetPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(MUSICMUTEPREF, musicMute);
            edit.commit();
            // Turning music mute on stops active music sounds; turning it off starts nothing
            // again.
            if (value) {
                List<SoundObject> tempS = new ArrayList<SoundObject>();
                tempS.addAll(activeSounds);
                for ( SoundObject sound : tempS ) {
                    if (sound.isMusic)
                        sound.stop();
                }
            }
        }
    }

    public String filename () { return filename; }

    float pitch;
    public float pitch () { return pitch; }
    public void setPitch (float value) {
        pitch=value;
        if (source != null) source.setPitch(pitch);
    }

    float volume;
    public float volume () { return volume; }
    public void setVolume (float value) {
        volume=value;
        if (source != null) source.setVolume(volume);
    }

    public void setNonActive () {
        if (activeSounds.contains(this)) activeSounds.remove(this);
    }
    public void setActive () {
        if (!activeSounds.contains(this))
            activeSounds.add(this);
    }

    public void freeFromSource () {
        // Stops the source and drops this object's reference to it before forgetting it.
        setNonActive();
        if (source != null) {
            source.stop();
            source.decrRef();
            source = null;
        }
    }

    public void attatchToSource (SoundSource newSource) {
        freeFromSource();
        if (newSource != null) {
            source = newSource;
            source.incrRef();
            // freeFromSource has just removed this object, so this add cannot create a duplicate.
            activeSounds.add (this);
        }
    }

    public boolean isPlaying () {
        return (source == null ? false : source.isPlaying());
    }

    public boolean isValid() { return (source != null); }

    public void play ( boolean looped ) {
        // Stored volume and pitch are reapplied before each play so the source matches this
        // object's settings.
        if (source != null && !MUTE && !(musicMute && isMusic) )  {
            source.setVolume(volume);
            source.setPitch(pitch);
            source.play(looped);
            setActive();
        }
    }

    public void stop () {
        if (source != null) {
            source.stop();
            setNonActive();
        }
    }

    /**
     * Pausing leaves the sound in the active list.
     */
    public void pause () { if (source != null) source.pause (); }

    public void resume ()  {
        if (source != null) {
            source.resume (); setActive ();
        }
    }

    public void musicMuteCheck () { if (MUTE || (musicMute && isMusic)) stop(); }

    public void update () {
        if (source != null && source.isStopped()) {
            setNonActive();
        }
    }

    public static void updateAll () {
        // The current list is copied into the spare and the two are swapped. The copy is then
        // walked so update can remove entries from the live list, and the spare is cleared for the
        // next frame.
        activeSounds_swap.addAll (activeSounds);
        List<SoundObject> temp = activeSounds_swap;
        activeSounds_swap = activeSounds;
        activeSounds = temp;
        for ( SoundObject sound : activeSounds_swap ) sound.update ();
        activeSounds_swap.clear ();
    }

    public static String getLocalSoundFileName ( String filename)
    {
        String ret = ContentManager.Singleton().localFullFilenameForFileFileType(filename, "Sound");
        // Drops the last four characters of the resolved name and appends .mp3, so
        // "Sound/boom.wav" becomes "Sound/boom.mp3". A resolved name shorter than four characters
        // makes substring throw.
        return String.format("%s.mp3",ret.substring(0,ret.length()-4));
    }

    public void switchToFileStreaming (String newFile, boolean streamingIn)
    {
        freeFromSource ();
        filename = newFile;
        // A null filename leaves the object without a source and keeps the old streaming flag.
        if (filename != null) {
            streaming = streamingIn;
            source = SoundController.Singleton().getSourceForFile(getLocalSoundFileName(filename),streaming);
        }
    }

    public boolean streaming() {return streaming; }
    public void switchToFileStreaming(boolean streamingIn) {
        // Reloads only when the streaming mode actually changes.
        if (streamingIn!=streaming) switchToFileStreaming(filename,streamingIn);
    }

    @Override
    protected  void finalize() throws Throwable {
        // Detaching on collection stops the source and releases its reference.
        switchToFileStreaming (null, false);
        super.finalize();
    }

    public void subInit () {
        pitch = 1.0f;
        volume = 1.0f;
    }

    public SoundObject () { subInit (); }

    public SoundObject (String filenameIn, boolean streamingIn)
    {
        subInit ();
        switchToFileStreaming(filenameIn,streamingIn);
    }

    public static final byte IOEND   = 0;
    public static final byte IOMARK_1  = 1;

    public void read (BinaryUtilities breader) {  read (breader,false); }

    public void read (BinaryUtilities breader, boolean streamOverride) {
        String tFilename = null;
        boolean tStream = false;

        // the mark byte is read and ignored
        breader.readByte();

        // Record layout: a mark byte, a has-file flag, then the filename and streaming flag if
        // that flag is set, then IOEND.
        if (breader.readBool()){
            tFilename = breader.readString();
            tStream = breader.readBool();
        }
        Byte endBite = breader.readByte();
        // A wrong end byte is only logged, and the current source is kept.
        if ( endBite != IOEND) {
            Log.e("Tag",String.format("bad sound read"));

        }
        else {
            // streamOverride forces streaming even when the stored flag is false.
            switchToFileStreaming(tFilename, tStream | streamOverride);
        }
    }

    public void write (BinaryUtilities bwriter)
    {
        bwriter.writeByte(IOMARK_1);
        // The filename is written only while a source is attached, so a sound without one is saved
        // as empty and reads back with no file.
        if (source != null)
        {
            bwriter.writeBool (true);
            bwriter.writeString(filename);
            bwriter.writeBool(streaming);
        }
        else bwriter.writeBool (false);
        bwriter.writeByte(IOEND);
    }

}
