/*
 * Camera2D subclass for the defence game whose animate step defers entirely to the base camera.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Camera.Camera2D;

public class ZombieDefenceCamera extends Camera2D
{
    Vector2f tempV = new Vector2f();
    Vector2f goalPos = new Vector2f();

    @Override
    public void animate(float secondsElapsed)
    {
        super.animate(secondsElapsed);
    }
    
    
}
