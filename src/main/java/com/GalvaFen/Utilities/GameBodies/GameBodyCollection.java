package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;

public class GameBodyCollection extends GameBody
{
	static Vector2f tempV = new Vector2f ();
	static Vector2f diff = new Vector2f ();
	static Matrix3f tempM = new Matrix3f();

	/*
	 * Accessors
	 */
	public java.util.List<GameBody> children()
	{ 
		return children; 
	}
	public java.util.List<GameBody> children;
	
	/*
	 * children management
	 */
	
	public int addChild(GameBody child)
	{
		children.add(child);
		child.parent = this;
		return children.size() - 1;
	}
	
	//children convenience functions
	public int addChild_AniBody(String name)
	{
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType(name, breader, "AniGameBody");
		
		return addChild(new AniGameBody(breader, name, this.gameInstance));
	}
	public int addChild_RigidBody(String name)
	{
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType(name, breader, "RigidGameBody");
		
		return addChild(new RigidGameBody(breader, name, this.gameInstance));
	}

	public void removeChildAt(int index)
	{
		children.remove(index);
	}
	public GameBody childAtIndex(int index)
	{
		return children.get(index);
	}
	
	public void android_unload()
	{
		//call all children's unload
		super.android_unload();
		
		for(GameBody body : children)
		{
			body.android_unload();
		}
		
	    children.clear();
	}
	
	/*
	 * Volumetrics
	 */
	public void updateAABB()
	{
	    this.AABBMax.setValueFromX(-FloatMath.MAXFLOAT, -FloatMath.MAXFLOAT);
	    this.AABBMin.setValueFromX(FloatMath.MAXFLOAT, FloatMath.MAXFLOAT);
	    
		for(GameBody body : children)
		{
		    this.AABBMax.maxWithVector(body.AABBMax());
		    this.AABBMin.minWithVector(body.AABBMin());
		}

	    visibleAABBMax.setValueFromX(-FloatMath.MAXFLOAT, -FloatMath.MAXFLOAT);
	    visibleAABBMin.setValueFromX(FloatMath.MAXFLOAT, FloatMath.MAXFLOAT);
	    
		for(GameBody body : children)
		{
			visibleAABBMax.maxWithVector(body.visibleAABBMax());
			visibleAABBMin.minWithVector(body.visibleAABBMin());
		}
	}
	public void renderPhysicsWithColor(Vector4f color)
	{
		for(GameBody body : children)
		{
			body.renderPhysicsWithColor(color);
		}
	}

	public void animate(float timeSinceLastFrame)
	{
		//animate all children that want it
		for(GameBody body : children)
		{
			if(body.doAnimate() == true)
			{
				body.animate(timeSinceLastFrame);
			}
		}
		
		//update our AABB ^_^
		updateAABB();
	}

	//reset command
	public void reset()
	{
		super.reset();
		
		//call all children's reset
		for(GameBody body : children)
		{
			body.reset();
		}
	}

	public void storeForReset()
	{
		super.storeForReset();
		
		//call all children's storeForReset
		for(GameBody body : children)
		{
			body.storeForReset();
		}
	}
	public void setVelocity(Vector2f vel)
	{
		//call all children's setvelocity
		for(GameBody body : children)
		{
			body.setVelocity(vel);
		}
	}
	//renders children
	public void  render()
	{
		GLSingleton.gl.glPushMatrix();
		GLSingleton.gl.glLoadIdentity();

		for(GameBody body : children)
		{
			if(body.doRender() == true)
			{
				body.render();
			}
		}
		GLSingleton.gl.glPopMatrix();
	}
	public void  renderAtLevel(int level)
	{
		for(GameBody body : children)
		{
			if(body.doRender() == true)
			{
				body.renderAtLevel(level);
			}
		}
	}

	//propagate Position and Rotation change
	public boolean propagatePosRotChange()
	{
		return true;
	}
	//functionality for get/set rotation/position
	public float rotation()
	{
		return this.rotation;
	}
	public Vector2f position()
	{
		return this.position;
	}
	
	//This finds the diff in position and rotation and applies it 
	//to all subObjects
 	float rotation;
	Vector2f position;
	
	public void superficialSetRotPos(float newRotation, Vector2f newPosition)
	{
		this.rotation = newRotation;
		this.position.setValueFromVector(newPosition);
	}

	public void setRotation( float newRotation )
	{
		float diff = newRotation - this.rotation;
		this.rotation = newRotation;

		if(propagatePosRotChange() == true)
		{
			tempM.setAsRotationZ(diff);

			for(GameBody body : children)
			{
				tempV.setAsSubtractVectorA(body.position(), this.position);
				tempM.transformVector2(tempV);
				tempV.addVector(this.position);

				body.setPosition(tempV);
				body.setRotation(body.rotation()+diff);
			}
		}
	}
	public void setPosition( Vector2f newPosition )
	{
		diff.setAsSubtractVectorA(newPosition, this.position);
		this.position.setValueFromVector( newPosition );

		if(propagatePosRotChange() == true)
		{
			for(GameBody body : children)
			{
				tempV.setAsAddVectorA(body.position(), diff);
				body.setPosition(tempV);
			}
		}
	}
	//enable or disable the whole mit-mat.
	//enable if any enabled
	public boolean enabled()
	{
		for(GameBody body : children)
		{
			if(body.enabled()==true)
			{
				return true;
			}
		}
		//we have no child which is enabled.
		return false;
	}

	//set all enabled state to this value
	public void setEnabled(boolean value)
	{
		for(GameBody body : children)
		{
			body.setEnabled(value);
		}
	}

  	/*
	 * Accessors
	 */
	public Vector2f AABBMax(){ return AABBMax; }
	Vector2f AABBMax;
	public Vector2f AABBMin(){ return AABBMin; }
	Vector2f AABBMin;
	
	// PointIsIn check for picker
	public boolean pointIsIn( Vector2f point )
	{
		if(super.pointIsIn(point) == true)
		{
			for(GameBody body : children)
			{
				if(body.pointIsIn(point) == true)
				{
					return true;
				}
			}
		}

		return false;
	}

	/* 
	 * I/O
	 */
	//io marks
	public static final byte IOMARK_1 = 1;
	public static final byte IOEND = 0;

	public void read(BinaryUtilities breader)
	{
		super.read(breader);

		//skip the collection io mark
		breader.readByte();

		//now load subbodies
		this.children.clear();
		int numBodies = breader.readInt();

		for(int i = 0; i < numBodies; ++i)
		{
			GameBody body = GameBodyLoader.loadBodyGameInstanceBlockBody(breader, this.gameInstance, this);
			if(body != null)
			{
				this.children.add(body);
				body.parent = this;
			}

			//read in rotation and position
			float rot = breader.readFloat();
			breader.readVector2f(tempV);

			if(FloatMath.isnan(tempV.x) )
				tempV.x = 0;
			if(FloatMath.isnan(tempV.y))
				tempV.y = 0;

			if(body != null)
				body.setPosition(tempV);

			if(FloatMath.isnan(rot) )
				rot = 0;

			if(body != null)
				body.setRotation(rot);
		}

		//Set reset state
		this.storeForReset();

		//get next iomark ^_^
		Byte mark = breader.readByte();

		if( mark != GameBodyCollection.IOEND)
		{
			Log.e("Tag", String.format("bad game body read"));
		}
	}
	public void write(BinaryUtilities bwriter)
	{
		super.write(bwriter);

		bwriter.writeByte(GameBodyCollection.IOMARK_1);

		bwriter.writeInt(this.children.size());

		for(GameBody child : children)
		{
			GameBodyLoader.writeBodytoWriter(child, bwriter);

			bwriter.writeFloat(child.rotation());
			bwriter.writeVector2f(child.position());
		}

		bwriter.writeByte(GameBodyCollection.IOEND);
	}

	//drops the trailing children when every positive index given names one of them
	public boolean subClearExtras(java.util.List<Integer> extras)
	{
		java.util.List<Integer> toRemove = new java.util.ArrayList<Integer>();
		for ( Integer x : extras )
		{
			if(x>0)
			{
				toRemove.add(x);
			}
		}

		if(toRemove.size() == 0)
		{
			return true;
		}

		//check that all children are in extras by their index parameter
		for(int i = 0; i < toRemove.size(); ++i)
		{
			int index = children.size() - 1 - i;

			boolean found = false;
			//check it
			for ( Integer x : toRemove )
			{
				if(x == index)
				{
					found = true;
					break;
				}
			}

			//we can't do this operation, if a child is not in the pretty list
			if(found == false)
				return false;
		}
		//we can rebuild the body!
		java.util.List<GameBody> newchildren = children;
		children = new java.util.ArrayList<GameBody>();

		for(int i = 0; i<newchildren.size() - toRemove.size(); ++i)
		{
			children.add(newchildren.get(i));
		}

		return true;
	}

	public void subInitCollection()
	{
		// Initialise the body.
		children = new java.util.ArrayList<GameBody>();
		position = new Vector2f();

		// Initialise the AABB.
		AABBMax = new Vector2f();
		AABBMin = new Vector2f();
	}
	public GameBodyCollection(String name, GameInstance game_instanice)
	{
		super(name, game_instanice);
		subInitCollection();
	}
	public GameBodyCollection(BinaryUtilities breader, String name, GameInstance game_instanice)
	{
		super(name, game_instanice);
		subInitCollection();
		read(breader);
	}
}
