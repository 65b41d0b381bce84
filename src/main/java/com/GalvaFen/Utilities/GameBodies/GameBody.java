/*
 * Base scene object: holds a name, enabled and visible flags, a draw level, a visible bounding box
 * and a reset snapshot, and passes its collision, attack, boundary and pre-loop physics callbacks
 * up the parent chain until a body with no parent answers with a default. Transform and
 * bounding-box accessors here return null or zero or do nothing, so subclasses such as
 * GameBodyCollection supply the real data. The shared initializer allocates the vectors that
 * storeForReset and camera culling fill in place, so both constructors run it first.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.Camera2D;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.PhysicsParentProtocol;
import com.GalvaFen.Utilities.Physics.Primitives.Box;
import com.GalvaFen.Utilities.SceneObject;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

import java.util.List;

public class GameBody implements PhysicsParentProtocol, SceneObject
{
	/**
	 * Type codes written as the leading int of each body record by GameBodyLoader; gameBodyType
	 * returns one of these, and the -1 default makes the loader's writer log an error.
	 */
	public static final int GAMEBODYTYPE_UNDEFINED = -1;
	public static final int GAMEBODYTYPE_RIGIDBODY = 1;
	public static final int GAMEBODYTYPE_ANIBODY = 2;
	public static final int GAMEBODYTYPE_PARTICLEMACHINE = 3;
	public static final int GAMEBODYTYPE_COMPLEX = 4;
	public static final int GAMEBODYTYPE_PHYS = 5;
	public static final int GAMEBODYTYPE_PROJECTILE = 6;
	public static final int GAMEBODYTYPE_ZOMBIESPAWN = 7;
	public static final int GAMEBODYTYPE_ZOMBIE = 8;
	public static final int GAMEBODYTYPE_GUN = 9;
	public static final int GAMEBODYTYPE_MISSILE = 10;
	public static final int GAMEBODYTYPE_MISSILECOLLECTION = 11;
	public static final int GAMEBODYTYPE_GRENADE = 12;
	public static final int GAMEBODYTYPE_GRENADECOLLECTION = 13;
	public static final int GAMEBODYTYPE_MINE = 14;
	public static final int GAMEBODYTYPE_MINECOLLECTION = 15;
	public static final int GAMEBODYTYPE_TURRET = 16;
	public static final int GAMEBODYTYPE_GARDEN = 17;
	public static final int GAMEBODYTYPE_ANIMAL = 18;
	public static final int GAMEBODYTYPE_FENCE = 19;
	public static final int GAMEBODYTYPE_ZOMBIEBOSS = 20;
	public static final int GAMEBODYTYPE_SKIPPYOBJECT = 21;
	public static final int GAMEBODYTYPE_SKIPPY = 22;
	public static final int GAMEBODYTYPE_DESTRUCTABLEOBJECT = 23;
	public static final int GAMEBODYTYPE_SKIPPYCANNON = 24;
	public static final int GAMEBODYTYPE_SUBLEVEL = 25;
	public static final int GAMEBODYTYPE_JEDISON = 26;
	public static final int GAMEBODYTYPE_DOTKOBJECT = 27;
	public static final int GAMEBODYTYPE_DOTKATTACK = 28;

	public String uniqueName()
	{
		return uniqueName;
	}
	public String uniqueName;

	public String name()
	{
		return name;
	}
	String name;

	public boolean enabled()
	{
		return enabledBKP;
	}
	public void setEnabled(boolean val)
	{
		enabledBKP = val;
	}

	boolean enabledBKP;

	public void android_unload()
	{
	}

	//from physicsParentProtocol
	public GameBody topLevelParent()
	{
		if(parent != null)
		{
			return parent.topLevelParent();
		}
		else
		{
			return this;
		}
	}
	public void renderPhysicsWithColor(Vector4f color)
	{
	}
	/**
	 * Physics answers climb the parent chain until a body with no parent replies: true here, 0
	 * from attackPower and false from canCollideOverride, while onHitPhysicsBoundary and
	 * prePhysicsLoop simply stop at the root.
	 */
	public boolean onCollisionForContactswithBody(CollidableRigidBody myRigidBody, List<Contact> contacts, CollidableRigidBody other)
	{
		if(parent == null)
		{
			return true;
		}
		else
		{
			return parent.onCollisionForContactswithBody(myRigidBody, contacts, other);
		}
	}
	public void onHitPhysicsBoundary()
	{
		if(parent != null)
		{
			parent.onHitPhysicsBoundary();
		}
	}
	public void prePhysicsLoop()
	{
		if(parent != null)
		{
			parent.prePhysicsLoop();
		}
	}
 	public GameBody parent;
	public boolean doAnimate() 
	{
		return enabled();
	}
	public boolean doRender()
	{
		return isVisibleByCamera(gameInstance.camera);
	}
	/**
	 * Shared setup: visible, selectable and enabled all start true, uniqueName starts as "noname",
	 * and the vectors are allocated here so later calls can write into them.
	 */
	public void superSubInitWithNameGameInstance(String name, GameInstance game_instanice)
	{
		gameInstance = game_instanice;

		this.name = name;

	    visibleAABBMax  = new Vector2f();
	    visibleAABBMin = new Vector2f();

		storedPosition = new Vector2f();

		selectable = true;
		visible = true;
		uniqueName = "noname";
		enabledBKP = true;
	}
	public GameBody(String name, GameInstance game_instance)
	{
		superSubInitWithNameGameInstance(name, game_instance);
	}
	/**
	 * read is dispatched virtually, so a subclass override runs here before the subclass
	 * constructor body; GameBodyCollection instead calls the name-only constructor and reads after
	 * its own setup.
	 */
	public GameBody(BinaryUtilities breader, String Name, GameInstance Game_instance)
	{
		superSubInitWithNameGameInstance(Name, Game_instance);
		read(breader);
	}
	//returns attack power if physobject attacks
	//0 otherwise                                                                   
	public int attackPower(CollidableRigidBody object)
	{
		if(parent != null)
		{
			return parent.attackPower(object);
		}
		else
		{
			return 0;
		}
	}
	public boolean canCollideOverride(CollidableRigidBody other)
	{
		if(parent != null)
		{
			return parent.canCollideOverride(other);
		}
		else
		{
			return false;
		}
	}
	//functions to be overridden by inheriting objects
	//called when a time step passes, feel free to put
	//any generic time step dependent functionality here.
	public void animate(float secondsElapsed){}

	//renders the thing
	public void render(){}
	
	/**
	 * Bodies draw in layers: a pass for level L renders only bodies whose drawLevel equals L, so a
	 * body at level 2 is skipped by passes 0 and 1.
	 */
	public void renderAtLevel(int level)
	{
		if(level == drawLevel)
		{
			render();
		}
	}
  	public int drawLevel;
	
	public void  reset()
	{
		this.setRotation(storedRotation());
		this.setPosition(storedPosition());
	}
	/**
	 * The position is copied into the preallocated storedPosition rather than kept by reference,
	 * because GameBodyCollection updates its position vector in place and a kept reference would
	 * follow every later move.
	 */
	public void storeForReset()
	{
		this.storedRotation = this.rotation();
		this.storedPosition.setValueFromVector(this.position());
	}
	//cachable information
	public float rotation()
	{
		return 0.f;
	}
	public Vector2f position()
	{
		return null;
	}
	
	//function to set members including translation
	public void setRotation( float newRotation ){}
	public void setPosition( Vector2f newPosition ){}

	//access scale
	public Vector2f scale()
	{
		return null;
	}

	//function to set scale
	public void setScale( Vector2f newScale ){}
	
	public void setVelocity(Vector2f vel)
	{
	}

	//state saved by storeForReset
	public Vector2f storedPosition()
	{
		return storedPosition;
	}
	public float storedRotation()
	{
		return storedRotation;
	}

	public void superficialSetRotPos(float newRotation, Vector2f newPosition)
	{
		this.setRotation(newRotation);
		this.setPosition(newPosition);
	}
	// Returns the AABB of the body.
	public Vector2f AABBMax()
	{
		return null;
	}
	public Vector2f AABBMin()
	{
		return null;
	}
	public Vector2f visibleAABBMax()
	{
		return visibleAABBMax;
	}
	public Vector2f visibleAABBMin()
	{
		return visibleAABBMin;
	}
	public Vector2f visibleAABBMax;
	public Vector2f visibleAABBMin;
	
	/**
	 * Inclusive overlap test between the visible box and a camera rectangle centered on
	 * camera.position: a camera at (0,0) with viewSize (10,6) spans x -5..5 and y -3..3, so a box
	 * from (4,0) to (8,1) counts as visible. Hidden or disabled bodies never do.
	 */
	public boolean isVisibleByCamera(Camera2D camera)
	{
		if(visible == true && enabled())
		{
			if(	(visibleAABBMax.x >= camera.position.x - camera.viewSize.x * 0.5)	&&
				(visibleAABBMin.x <= camera.position.x + camera.viewSize.x * 0.5)	&&

				(visibleAABBMax.y >= camera.position.y - camera.viewSize.y * 0.5)	&&
				(visibleAABBMin.y <= camera.position.y + camera.viewSize.y * 0.5)	)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Strict comparisons, so a point exactly on an edge is outside; the base box accessors return
	 * null, so this needs a subclass that supplies the box.
	 */
	public boolean pointIsIn( Vector2f point )
	{
		return ( point.x > AABBMin().x && point.x < AABBMax().x &&
				point.y > AABBMin().y && point.y < AABBMax().y );
	}

	/**
	 * tempV first holds the extent used for scaling, then is halved and offset by the minimum to
	 * give the center: min (2,2) and max (6,4) give extent (4,2) and center (4,3). The box is
	 * drawn red at 0.6 alpha.
	 */
	public void renderVisibleAABB()
	{
		Box physBox = new Box();
		Vector2f tempV = new Vector2f();
		Matrix3f tempM = new Matrix3f();

		tempV.setAsSubtractVectorA(visibleAABBMax, visibleAABBMin);
		physBox.setScaling(tempV);

		tempV.multiplyValue(0.5f);
		tempV.addVector(visibleAABBMin);

		tempM.setAsIdentity();
		physBox.updateWorldWithPositionRotation(tempV, tempM);

		SpriteRenderer.tempColor.setValueFromX(1, 0, 0, 0.6f);
		physBox.debugRenderWithColortemp(SpriteRenderer.tempColor, tempV);
	}
	boolean selectable;
	boolean visible;

	//convenience pointer
	public GameInstance gameInstance;

	Vector2f storedPosition;
	float storedRotation;

    public int gameBodyType()
    {
    	return GAMEBODYTYPE_UNDEFINED;
    }

	//io marks
	public static final byte IOMARK_1 = 1;
	public static final byte IOMARK_2 = 2;
	public static final byte IOEND = 0;
	
	/**
	 * Record layout: mark 1, int drawLevel, mark 2, a bool for whether a description follows, the
	 * description if so, then end mark 0.
	 */
	public void write(BinaryUtilities bwriter)
	{
		bwriter.writeByte(GameBody.IOMARK_1);
		bwriter.writeInt(this.drawLevel);

		bwriter.writeByte(GameBody.IOMARK_2);
		if(description == null)
		{
			bwriter.writeBool(false);
		}
		else
		{
			bwriter.writeBool(true);
			bwriter.writeString(description);
		}
		bwriter.writeByte(GameBody.IOEND);
	}
	/**
	 * Accepts shorter records: a stream starting with 0 leaves drawLevel and description
	 * untouched, and 1, int, 0 reads only drawLevel. Any other byte where a mark is expected is
	 * logged, and the bytes already read stay consumed.
	 */
	public void read(BinaryUtilities breader)
	{
		Byte mark = breader.readByte();

		if(mark == GameBody.IOMARK_1)
		{
			drawLevel = breader.readInt();

			mark = breader.readByte();
			if(mark == GameBody.IOMARK_2)
			{
				if(breader.readBool() == true)
				{
					description = breader.readString();
				}
				mark = breader.readByte();
			}
		}

		if( mark != GameBody.IOEND)
		{
			Log.e("Tag", String.format("bad game body read"));
		}
	}

	public String description;
}
