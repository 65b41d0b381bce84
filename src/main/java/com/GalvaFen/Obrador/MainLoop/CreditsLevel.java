/*
 * Runs a credits scene on a level layout. When the night begins, placeholder bodies whose names
 * start with known prefixes are disabled and replaced by spawned animals, dancing zombies or a
 * geezer dancer, which are then added to the scene. While the help overlay is hidden, animate
 * steps physics, scene and player in fixed increments and keeps the geezer music looping if a
 * geezer was placed. Touches go only to the help overlay, and render draws the simple level view
 * with the overlay on top. subInitZDLevel creates both creature lists before passing on to the
 * parent's init.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Obrador.Animal;
import com.GalvaFen.Obrador.DayMenu;
import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Obrador.ZombieDefensePlayer;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.SceneObject;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.ArrayList;
import java.util.List;

public class CreditsLevel extends ZombieDefenceLevel
{
	public final static float ANIFPS = 30;
	
	List<Animal> animals;
	List<Zombie> zombies;
	
	boolean isGeezer;
	
	
	@Override
    public void animate( float secondsElapsed )
    {
		// We will take responsibility for the animation ticks....  Dead Dancing yo.
		if( !ObradorHelp.Singleton().visible() )
		{
			// Fixed step of 1/30 s, with leftover time kept in anitimer. If 0.05 s elapsed, one
			// step runs and about 0.0167 s carries over to the next frame.
			final float anistep = 1.0f / ANIFPS; 
			
	    	anitimer += secondsElapsed;
	    	
	    	// Step the simulation in fixed increments
	    	while( anitimer > anistep )
	    	{
	    		anitimer -= anistep;
	    		
	    		gameInstance.physicsWorld.animate( anistep );
	    		gameInstance.scene.animate( anistep );
	    		player.animate( anistep );
	    	}
	    	
	    	// Restarts the looping geezer music whenever it has stopped, but only on a night where
	    	// a geezer was placed.
	    	if( isGeezer && !FarmkilleData.Singleton().levelSound_GeezerMusic().isPlaying() )
	    	{
	    		FarmkilleData.Singleton().levelSound_GeezerMusic().play( true );
	    	}
		}
		else
		{
			// While help is visible the simulation is frozen and only the overlay animates.
			ObradorHelp.Singleton().animate( secondsElapsed );
		}
    }
	
	public CreditsLevel( GameInstance gameinstanceIn, BinaryUtilities breader, ZombieDefensePlayer playerIn, DayMenu dayMenuIn )
	{
		super( gameinstanceIn, breader, playerIn, dayMenuIn );
	}
	
	@Override
    public void render( )
    {
		super.renderSimple();
		ObradorHelp.Singleton().render();
    }
	
	@Override
	public void handleTouches( List<TouchInfo> activeTouches )
	{
		// Only the help overlay consumes touches, and its result is ignored; the level itself
		// never reacts to touches.
		if( ObradorHelp.Singleton().visible() )
		{
			if( ObradorHelp.Singleton().handleTouches(activeTouches) )
			{
			}
		}
	}
	
	public void blowAnimals( )
	{
		for( Animal animal:animals )
		{
			animal.explode();
		}
	}
	
	/**
	 * True when no animal is still enabled, which includes the case of an empty list.
	 */
	public boolean animalsDestroyed( )
	{
		for( Animal animal:animals )
		{
			if( animal.enabled() )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Hides the placeholder and spawns, at its position, a creature loaded from the named "Animal"
	 * content and attached to the house physics body. Hardcore players get the dancing variant.
	 */
	public void animalSwitch( GameBody holder, String aniName )
	{
		holder.setEnabled( false );
		
		boolean dancer = FarmkilleData.Singleton().player.hardcore();
		
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType( aniName, breader, "Animal" );	
		Animal animal;
		if( dancer )
		{
			animal = new AnimalDancer( breader, aniName, gameInstance );
		}
		else
		{
			animal = new Animal( breader, aniName, gameInstance );
		}
		animal.activate( house.physicsBody );
		animal.spawn( holder.position() );
		animals.add( animal );
	}
	
	public void zombieSwitch( GameBody holder, String zName )
	{
		holder.setEnabled( false );
		
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType( zName, breader, "ZombieMon" );	
		ZombieDancer animal;
		animal = new ZombieDancer( breader, zName, gameInstance );
		animal.activate( house.physicsBody );
		animal.spawn( holder.position() );
		// The zombie takes over the placeholder's unique name.
		animal.uniqueName = holder.uniqueName;
		zombies.add( animal );
	}
	
	public void geezerSwitch( GameBody holder )
	{
		holder.setEnabled( false );
		
		GeezerDancer animal;
		animal = new GeezerDancer( gameInstance );
		animal.activate( house.physicsBody );
		animal.spawn( holder.position() );
		zombies.add( animal );
		
		// Read by animate to decide whether to keep the geezer music playing.
		isGeezer = true;
	}
	
	@Override
	public void beginTheNight( )
	{
		// Lists are cleared so that creatures from an earlier night do not pile up.
		animals.clear();
		zombies.clear();
		
		isGeezer = false;
		
		// Find all them thar animals!
		for( SceneObject obj : gameInstance.scene.sceneObjects() )
		{
			// Prefixes are matched case-insensitively and the first match wins. Scene objects that
			// match no prefix are left untouched.
			if( obj.uniqueName().toLowerCase().startsWith( "cow_" ) )
			{
				animalSwitch( (GameBody) obj, "Cow" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "chicken_" ) )
			{
				animalSwitch( (GameBody) obj, "ChickenBomb" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "pig_" ) )
			{
				animalSwitch( (GameBody) obj, "PigBull" );
			}
			// Zombie cameos
			else if( obj.uniqueName().toLowerCase().startsWith( "zom_wormfat_" ) )
			{
				zombieSwitch( (GameBody) obj, "Worm Fat" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "zom_pink_" ) )
			{
				zombieSwitch( (GameBody) obj, "Zombie Pink" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "zom_shovel_" ) )
			{
				zombieSwitch( (GameBody) obj, "Zombie Shovel" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "zom_yellow_" ) )
			{
				zombieSwitch( (GameBody) obj, "Zombie Yellow" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "zom_tract_" ) )
			{
				zombieSwitch( (GameBody) obj, "Ztractor" );
			}
			else if( obj.uniqueName().toLowerCase().startsWith( "geezer_" ) )
			{
				geezerSwitch( (GameBody) obj );
			}
		}
		
		// Place the new babies.
		for( Animal animal:animals )
		{
			gameInstance.scene.addObject( animal );
		}
		
		for( Zombie zombie:zombies )
		{
			gameInstance.scene.addObject( zombie );
		}
	}
	
	@Override
	public void subInitZDLevel( GameInstance gI )
	{
		// Both lists must exist before beginTheNight or the switch methods touch them.
		animals = new ArrayList<Animal>();
		zombies = new ArrayList<Zombie>();
		
		super.subInitZDLevel( gI );
	}	
}
