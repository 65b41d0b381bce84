package com.Obrador.main;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.GalvaFen.OpenGL.GLSurfaceView;
import com.GalvaFen.Utilities.Sound.SoundController;

class HelloOpenGLES10SurfaceView extends GLSurfaceView {
    public HelloOpenGLES10SurfaceView(Context context, Activity ParentActivity) {
        super(context);
        
        // we tell sound controller to init here or else when it's initet on the
        // other thread it dies.
        SoundController.Singleton().context = this.getContext(); // starts the sound controller!!
        
        // This view drives a PhysicsTesterRenderer instead of ObradorRenderer.
        mRenderer = new PhysicsTesterRenderer(ParentActivity);
        setRenderer(mRenderer);
    }

    public boolean onTouchEvent(final MotionEvent event) {
        // here we want to handle the touch event
    		mRenderer.onTouchEvent(event);
        
        // Every touch event is consumed, so this view receives the whole gesture.
        return true;
    }

    private PhysicsTesterRenderer mRenderer;
}
