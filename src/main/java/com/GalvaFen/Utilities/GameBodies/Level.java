/*
 * Holds the bodies of one level and keeps them mirrored in the shared GameInstance's scene, while
 * physics bounds and the running flag live on that GameInstance. Every constructor runs
 * subInitLevel first, which sets default world bounds and an empty body list; the reading
 * constructors then replace bounds and bodies from a binary stream. addBody, read and
 * storeForReset snapshot body state so that reset can restore it and rebuild the scene. animate
 * steps physics by the raw elapsed time but steps scene animation in fixed ticks of 1/ANIFPS
 * seconds.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.TimeProbe;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.ArrayList;
import java.util.List;

public class Level {
	
	protected GameInstance gameInstance;
	
	protected List<GameBody> levelObjects; //probably shouldnt do this.. instead could get from scene layers
	
	/**
	 * Time carried between animate calls that has not yet been used up by fixed scene animation
	 * ticks.
	 */
	protected float anitimer;
	Matrix3f tempM;	
	
	public static final float ANIFPS = 30.f;
	
	public void setRunning(boolean value)
	{
		gameInstance.running = value;
	}
	
	public boolean running()
	{
		return gameInstance.running;
	}
	
	public static final boolean FPSTEST = false;
	static int TP_ani = -1, TP_render = -1, TP_fps = -1; 
	
	static int lastLog = 0;
	
	/**
	 * Logs only on every tenth call; lastLog is static, so the count is shared across all Level
	 * instances.
	 */
	public void printProbeInfo()
	{
		++lastLog;
		
		if(lastLog>=10)
		{
			lastLog=0;
			
			Log.d("probe", String.format("ani time : %.4f",TimeProbe.Singleton().getVal(TP_ani)));		
			Log.d("probe", String.format("render time : %.4f",TimeProbe.Singleton().getVal(TP_render)));		
			Log.d("probe", String.format("fps : %d",TimeProbe.Singleton().getFPS(TP_fps)));		
		}
	}
	
	/**
	 * Stream markers: write opens with IO_1 and closes with IO_NONE, and read checks only the
	 * closing one.
	 */
	public static final byte IO_NONE 				= 0; 			
	public static final byte IO_1 				= 1; 			
	public static final byte IO_2 				= 2; 			  				
	
	
	public List<GameBody> levelObjects()
	{
		return levelObjects;
	}
	
	
	
	/**
	 * Snapshots the body before listing it, so a later reset returns it to its state at the moment
	 * it was added.
	 */
	public void addBody(GameBody newBody)
	{		
		newBody.storeForReset();
		
		levelObjects.add(newBody);		

		gameInstance.scene.addObject(newBody);	
	}
	
	/**
	 * Clears the whole scene and then re-adds only the listed bodies, so scene objects not in
	 * levelObjects are dropped.
	 */
	public void loadIntoScene()
	{
		gameInstance.scene.clear();
		
		for(GameBody body: levelObjects)
		{
			gameInstance.scene.addObject(body);
		}
		
	}
	
	public void removeBody(GameBody remBody)
	{
		levelObjects.remove(remBody);
		
		gameInstance.scene.removeObject(remBody);
	}
	
	public void reset()
	{
		for(GameBody body:levelObjects)
		{
			body.reset();
		}	
		
		loadIntoScene();
	}
	
	/**
	 * Tries prefix1, prefix2 and so on, returning the first name no body uses. For example, with
	 * prefix "box" and bodies box1 and box2 it returns box3. Each try scans every body.
	 */
	public String generateUniqueName(String prefix)
	{
		String retName = "noname";
				
		boolean found = true;
		int count = 0;
		while(found)
		{
			++count;
						
			retName = String.format("%s%d",prefix,count);
						
			found = false;
			
			for(GameBody body:levelObjects)
			{		
				if(retName.equals(body.uniqueName))
				{					
					found = true;
					break;
				}  
			}			
		}
		
		return retName;
	}
	
	
	public void storeForReset()
	{
		for(GameBody body:levelObjects)
		{
			body.storeForReset();
		}		
	}
	
	Vector2f tempV, tempV2;
	
	boolean loadIntoScene;
	
	/**
	 * Sets loadIntoScene to true by default. Only the three-argument constructor overrides it,
	 * after this call and before read. The default world spans x from -10000 to 10000 and y from 0
	 * to 10000.
	 */
	public void subInitLevel(GameInstance gI)
	{
		loadIntoScene = true;
		
		tempV = new Vector2f();
		tempV2 = new Vector2f();
		tempM = new Matrix3f();
		
		gameInstance = gI;		
		
		levelObjects = new ArrayList<GameBody>();
		
		gameInstance.physicsWorld.worldMax().setValueFromX(10000,10000);
		gameInstance.physicsWorld.worldMin().setValueFromX(-10000,0);
	}
	
	public Level(GameInstance gameinstanceIn)
	{		
		subInitLevel(gameinstanceIn);	
	}
	
	public Level(GameInstance gameinstanceIn, BinaryUtilities breader)
	{
		subInitLevel(gameinstanceIn);
		
		read(breader);
	}
	
	public Level(GameInstance gameinstanceIn, BinaryUtilities breader, boolean LIS)
	{
		subInitLevel(gameinstanceIn);
		// Must be set before read, because read decides from this flag whether to fill the scene.
		loadIntoScene = LIS;
		read(breader);
	}
	
	
	/**
	 * Physics advances only while running, but scene animation always advances in whole 1/30 s
	 * ticks. For example, an anitimer of 0.01 plus 0.05 elapsed gives 0.06. One tick of about
	 * 0.0333 runs and about 0.0267 carries over.
	 */
	public void animate(float secondsElapsed)
	{
		if(running())
		{
			gameInstance.physicsWorld.animate(secondsElapsed);
		}
				
		float anistep = 1.f/ANIFPS;
		
		anitimer += secondsElapsed;
		while(anitimer>anistep)
		{
			anitimer -= anistep;
			
			gameInstance.scene.animate(anistep);		
		
		}
	}
	
	public void render()
	{	
		gameInstance.scene.render();	
	}
	
	public void handleTouches(List<TouchInfo> activeTouches)
	{
		
	}
	
	
	/**
	 * Layout: IO_1, world max, world min, body count, then for each body the loader's record,
	 * rotation, position and selectable flag, then IO_NONE.
	 */
	public void write(BinaryUtilities bwriter)
	{
		bwriter.writeByte(IO_1);
			
		{
			bwriter.writeVector2f(gameInstance.physicsWorld.worldMax());
			bwriter.writeVector2f(gameInstance.physicsWorld.worldMin());
		}
		
		{
			bwriter.writeInt(levelObjects.size());
			
			for(GameBody body: levelObjects)
			{
				GameBodyLoader.writeBodytoWriter(body,bwriter);

				bwriter.writeFloat(body.rotation());
				
				bwriter.writeVector2f(body.position());
				
				bwriter.writeBool(body.selectable);
			}
			
		}
		
		bwriter.writeByte(IO_NONE);
	}
	
	public void read(BinaryUtilities breader)
	{				
		breader.readByte();
		
		breader.readVector2f(this.gameInstance.physicsWorld.worldMax());
		breader.readVector2f(this.gameInstance.physicsWorld.worldMin());
		
		levelObjects.clear();
		{
			int count = breader.readInt();
			
			for(int i=0; i< count; ++i)
			{
				// For a null body, rotation, position and flag are still consumed so the next
				// record stays aligned; the body is simply not added.
				GameBody body = GameBodyLoader.loadBodyGameInstance(breader,gameInstance);
				
				if(body != null)
					levelObjects.add(body);				

				float rot = breader.readFloat();
				
				if(body != null)
					body.setRotation(rot);
				
				breader.readVector2f(tempV);
				if(body != null)
					body.setPosition(tempV);
				
				boolean selectable = breader.readBool();
				if(body != null)
					body.selectable = selectable;
			}
			
		}
		
		// Snapshot is taken after placement is applied, so reset returns bodies to their loaded
		// rotation and position.
		storeForReset();
		
		if(loadIntoScene)
			loadIntoScene();
		
		// A trailing byte other than IO_NONE means the stream drifted. It is only logged, and
		// the loaded bodies stay.
		Byte b1 = breader.readByte();
		if(b1!= IO_NONE)
			Log.e("Tag",String.format("bad level read"));
				
	}
	
	
	
	/**
	 * Fits world bounds to the union of all body AABBs. An empty list falls back to a -100..100
	 * square, since the FLT_MAX seeds would otherwise leave min above max.
	 */
	public void generatePhysWorldBoundaries()
	{
		Vector2f maxV = new Vector2f(-FloatMath.FLT_MAX, -FloatMath.FLT_MAX);
		Vector2f minV = new Vector2f(FloatMath.FLT_MAX, FloatMath.FLT_MAX);
		
		for(GameBody body:levelObjects)
		{
			maxV.x = FloatMath.MAX(maxV.x,body.AABBMax().x);
			maxV.y = FloatMath.MAX(maxV.y,body.AABBMax().y);
			minV.x = FloatMath.MIN(minV.x,body.AABBMin().x);
			minV.y = FloatMath.MIN(minV.y,body.AABBMin().y);
		}
		
		if(levelObjects.size()==0)
		{
			maxV.setValueFromX(100,100);
			minV.setValueFromX(-100,-100);
		}
		
		gameInstance.physicsWorld.worldMax().setValueFromVector(maxV);
		gameInstance.physicsWorld.worldMin().setValueFromVector(minV);		
	}
	
	
	/**
	 * Each body leaves the scene before its own unload runs; world bounds are left as they are.
	 */
	public void android_unload()
	{
		for(GameBody gBody : levelObjects)
		{
			gameInstance.scene.removeObject(gBody);
			gBody.android_unload();
		}
		
		levelObjects.clear();
	}
}
