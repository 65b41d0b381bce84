/*
 * An animal that takes over its own animation and loops through a shared list of (move, seconds)
 * pairs, picking an attack, hit or walk sprite sheet from each move code. The list is built once
 * by initialize, and reset starts the loop again from the first pair.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Obrador.Animal;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;

import java.util.ArrayList;
import java.util.List;

public class AnimalDancer extends Animal
{
	/**
	 * Flat list of pairs: an even index holds a move code and the next index holds how many
	 * seconds to keep it. It is shared by every dancer and filled only once.
	 */
	static List<Integer> danceChor = null;
	float danceTimer;
	int moveIndex;
	
	public AnimalDancer( BinaryUtilities breader, String nameIn, GameInstance gI )
	{
		super( breader, nameIn, gI );
		
		initialize();
	}
	
	public static void initialize( )
	{
		if( danceChor == null )
		{
			danceChor = new ArrayList<Integer>();
			danceChor.add( 2 );
			danceChor.add( 1 );
			
			danceChor.add( 6 );
			danceChor.add( 1 );
			
			danceChor.add( 4 );
			danceChor.add( 1 );
			
			danceChor.add( 4 );
			danceChor.add( 1 );
		}
	}
	
	@Override
	public int gameBodyType( )
	{
		return GAMEBODYTYPE_UNDEFINED;
	}
	
	@Override
    public void animate( float secondsElapsed )
    {
    	aniOverride = true;
    	
    	super.animate( secondsElapsed );
    	
    	danceTimer -= secondsElapsed;
    	if( danceTimer < 0 )
    	{
        	// Codes 16 and up use attack sheet code%8, codes 8 to 15 use hit sheet code%8, and
        	// lower codes use walk sheet code. For example, 6 picks walk sheet 6.
        	int move = (int) danceChor.get( moveIndex );
        	AniSpriteSheet ani;
    		if( move >= 16 )
    		{
    			ani = aniAttack( move % 8 );
    		}
    		else if( move >= 8 )
    		{
    			ani = aniHit( move % 8 );
    		}
    		else
    		{
    			ani = aniWalk( move );
    		}
    		
    		character().setBGAniKillFG( ani, true );
    		
    		danceTimer = (float) (int) danceChor.get( moveIndex+1 );
    		
    		moveIndex += 2;
    		// The wrap keeps the index even and inside the list. After the fourth pair the index
    		// is 8, and it goes back to 0.
    		moveIndex %= danceChor.size();
    	}
    }
	
	@Override
    public void reset( )
	{
		super.reset();
		
    	danceTimer = 0;
    	moveIndex = 0;
	}
}
