/*
 * Plays one asset file through an Android MediaPlayer that is prepared synchronously at
 * construction, behind the shared SoundSource interface. The paused flag tells a paused player
 * from a stopped one, because MediaPlayer.isPlaying is false in both states. globalPause marks
 * sources that the controller-wide pause interrupted, so globalResume restarts only those. play,
 * resume and stop report to the SoundController singleton, and animate reports a stop once
 * playback ends on its own. If loading fails the player stays null and most methods then do
 * nothing.
 */
package com.GalvaFen.Utilities.Sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Utilities;

public class SoundSourceStreaming implements SoundSource, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	MediaPlayer mPlayer;
	boolean paused = false;
    boolean globalPause;

	public SoundSourceStreaming(Context context, String soundFile)
    {
		try
	    {
	        mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
	        mPlayer.setOnCompletionListener(this);

	        // The descriptor only needs to stay open until setDataSource has taken its file
	        // descriptor, offset and length, so it is closed right after.
	        AssetFileDescriptor afd = GLSingleton.assets.openFd(soundFile);
	        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        afd.close();

	        // prepare() blocks until the player is ready, so the onPrepared callback is never
	        // needed.
	        mPlayer.prepare();
	    }
	    catch (Exception e)
        {
	    	// On any failure the half-built player is released and the field is left null, which
	    	// every other method checks before using it.
	    	if (mPlayer != null) mPlayer.release();
	    	mPlayer = null;
	        Log.e("Tag", String.format("Error loading sound %s", soundFile));
	    }
	}
	
	public void incrRef()
    {

	}
	
	public void decrRef()
    {

	}
	
	public void pause()
    {
        if (mPlayer != null && mPlayer.isPlaying())
		{
			mPlayer.pause();
			paused = true;
		}
	}
	
	public void resume()
    {
		// Resuming is refused while the controller's global pause is set, and only a player paused
		// through pause() is restarted.
		if (mPlayer != null && !SoundController.GlobalPause)
		{
            globalPause = false;
			if (paused)
			{
                try
	            {
				    mPlayer.start();
                }
                catch (Exception ex)
                {
                    Utilities.LogException(ex);
                }
	            paused = false;
	            SoundController.Singleton().sourceIsPlaying(this);
			}
		}
	}

    public void globalPause()
    {
        // Only a source that is actually playing is marked, so a later globalResume restarts just
        // the sources this global pause interrupted.
        if (isPlaying())
        {
            globalPause = true;
            pause();
        }
    }
    public void globalResume()
    {
        if (globalPause)
            resume();
    }

	public boolean isPlaying()
    {
        return mPlayer == null ? false : mPlayer.isPlaying();
	}

	public boolean isStopped()
    {
        // A paused player also reports isPlaying false, so the paused flag is what keeps it from
        // counting as stopped.
        return mPlayer == null || (!paused && !mPlayer.isPlaying());
	}
	
	public boolean isPaused()
    {
        return paused;
	}

	public void setVolume(float value)
    {
		if (mPlayer != null) mPlayer.setVolume(value, value);
	}

    @Override
	public void setPitch(float value)
    {
		
	}

    @Override
	public void play(boolean isLooped)
    {
		if (mPlayer != null && !SoundController.GlobalPause)
		{
            globalPause = false;
			paused = false;
			try
			{
				// Calling stop and then prepare puts the player back in the prepared state, so
				// start replays the track from the beginning.
				mPlayer.stop();
                mPlayer.prepare();
				mPlayer.setLooping(isLooped);
				mPlayer.start();
			}
			catch (Exception ex)
			{
                Utilities.LogException(ex);
			}
			
			SoundController.Singleton().sourceIsPlaying(this);
		}
	}
	
	public void stop()
    {
		if (mPlayer != null)
		{
            globalPause = false;
			try
			{
				if (paused || mPlayer.isPlaying()) mPlayer.stop();
			}
			catch (Exception ex)
			{
                Utilities.LogException(ex);
			}
			paused = false;
			
			SoundController.Singleton().sourceStoppedPlaying(this);
		}
	}
	
	public void animate(float secondsElapsed)
    {
		// Polled every frame: once a non-looping track finishes by itself, the controller is told
		// on each call that the source has stopped.
		if (mPlayer != null && isStopped())
		{
			SoundController.Singleton().sourceStoppedPlaying(this);
		}
	}
	
	protected void finalize() throws Throwable
    {
		if (mPlayer != null)
		{
			stop();
                mPlayer.release();
                mPlayer = null;
			super.finalize();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
    {

	}

    public void onPrepared(MediaPlayer mp)
    {

    }
}
