package com.GalvaFen.Utilities;

public interface SceneObject 
{
	abstract public void animate(float secondsElapsed);///animate by time passed
	abstract public void render(); ///renders to current GL matrix
	abstract public String uniqueName(); ///unique String used to find the object in the Scene
	abstract public boolean doRender();
	abstract public boolean doAnimate();
    abstract public void renderAtLevel(int renderLevel);

}
