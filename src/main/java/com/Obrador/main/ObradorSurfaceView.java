package com.Obrador.main;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.GalvaFen.OpenGL.GLSurfaceView;
import com.GalvaFen.Utilities.Sound.SoundController;

class ObradorSurfaceView extends GLSurfaceView {
    public ObradorSurfaceView(Context context, Activity ParentActivity) {
        super(context);
        
        // we tell sound controller to init here or else when it's initet on the
        // other thread it dies.
        SoundController.Singleton().context = this.getContext(); // starts the sound controller!!
        
        mRenderer = new ObradorRenderer(ParentActivity);
        setRenderer(mRenderer);
    }

    public boolean onTouchEvent(final MotionEvent event) {
        // here we want to handle the touch event
    		mRenderer.onTouchEvent(event);
        
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    /**
     * This field is public so the activity's setDelegates can reach mainLoop.
     */
    public ObradorRenderer mRenderer;
}
