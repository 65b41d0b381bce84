/*
 * Bundles the per-surface game state (physics world, scene and 2D camera), with the camera's view
 * size copied from the GLView's surface size at construction.
 */
package com.GalvaFen.Utilities;

import com.GalvaFen.Utilities.Camera.Camera2D;
import com.GalvaFen.Utilities.Physics.PhysicsWorld;

public class GameInstance {

	public PhysicsWorld physicsWorld ;
	public Camera2D camera;
	public Scene scene;
	public boolean running;
	public GLView view;


	public GameInstance(GLView viewIn){
		view = viewIn;
		physicsWorld = new PhysicsWorld();
		scene = new Scene();
        camera = new Camera2D();
        camera.viewSize.setValueFromX(viewIn.surfaceSize.x, viewIn.surfaceSize.y);
		
	}

}
