/*
 * Flat list of SceneObjects, animated and rendered in insertion order, with each call skipping
 * objects whose doAnimate or doRender returns false.
 */
package com.GalvaFen.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Scene 
{
	List<SceneObject> sceneObjects = new ArrayList<SceneObject>();
	
	public List<SceneObject> sceneObjects()
	{
		return sceneObjects;
	}
	
	public void animate(float secondsElapsed)
	{
		// Callbacks must not add or remove scene objects, since the for-each iterator would then
		// throw ConcurrentModificationException.
		for(SceneObject obj : sceneObjects)
		{
			if(obj.doAnimate())
			{
				obj.animate(secondsElapsed);
			}
		}
	}
	
	public void render()
	{
		for(SceneObject obj : sceneObjects)
		{
			if(obj.doRender())
			{
				obj.render();
			}
		}
	}

    public void renderAtLevel(int level)
    {
        for(SceneObject obj : sceneObjects)
        {
            if(obj.doRender())
            {
                obj.renderAtLevel(level);
            }
        }
    }
	
	/**
	 * Returns the first object with the name, or null.
	 */
	public SceneObject findBody(String uniqueName)
	{
		for(SceneObject obj : sceneObjects)
		{
			if(obj.uniqueName().equals(uniqueName))
			{
				return obj;
			}
		}
		return null;
	}
	
	public void addObject(SceneObject newObj)
	{
		sceneObjects.add(newObj);
	}
	
	public void removeObject(SceneObject remObj)
	{
		if (sceneObjects.contains(remObj)) {
            sceneObjects.remove(remObj);
        }
	}
	
	public void clear(){sceneObjects.clear();}
}
