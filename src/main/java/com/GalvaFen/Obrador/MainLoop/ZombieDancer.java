/*
 * Zombie that drops its target each frame and loops a fixed dance. When its timer expires it
 * unpauses and plays the next move's animation, then waits one over that move's rate. The static
 * table is shared by every instance and built once.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;

import java.util.ArrayList;
import java.util.List;

public class ZombieDancer extends Zombie {
	
	// pairs of (move, moves per second); 8 and up are hits, 16 and up are attacks
	static List<Integer> danceChor = null;
	
	float danceTimer;
	int moveIndex;
	
	public static void initialize() {

		if (danceChor == null) {
			danceChor = new ArrayList<Integer>();
			danceChor.add(2);
			danceChor.add(1);
			danceChor.add(6);
			danceChor.add(1);
			danceChor.add(4);
			danceChor.add(1);
			danceChor.add(12);
			danceChor.add(2);
			danceChor.add(12);
			danceChor.add(2);
		}
		
	}

	
	@Override
	public int gameBodyType() {
		return GAMEBODYTYPE_UNDEFINED;
	}
		
	public ZombieDancer(BinaryUtilities breader, String nameIn, GameInstance gI) {
		super(breader, nameIn, gI);
		ZombieDancer.initialize();
	}
	
	@Override
	public void animate(float secondsElapsed) {

		primaryTarget = null;
		
		super.animate(secondsElapsed);
		
		danceTimer -= secondsElapsed;
		if (danceTimer < 0) {
			
			int move = danceChor.get(moveIndex);
			
			AniSpriteSheet ani;
			// Moves from 8 to 15 play a hit animation by move % 8, once rather than looping. For
			// example, 12 gives aniHit(4), while 2, 4 and 6 walk.
			if (move >= 16) {
				ani = aniAttack(move % 8);
			} else if (move >= 8) {
				ani = aniHit(move % 8);
				ani.repeat = false;
			} else {
				ani = aniWalk(move);
			}
			
			ani.paused = false;
			character().setBGAniKillFG(ani, true);
			
			// The second value of each pair is a rate, so 1 gives 1 s and 2 gives 0.5 s. One cycle
			// of the table lasts 1 + 1 + 1 + 0.5 + 0.5 = 4 s.
			danceTimer = 1.0f / danceChor.get(moveIndex + 1);
			moveIndex += 2;
			// moveIndex steps over the five pairs and wraps to 0 after the last one.
			moveIndex %= danceChor.size();
			
		}
		
	}
	
	@Override
	public void reset() {
		super.reset();
		
		danceTimer = 0;
		moveIndex = 0;
	}
	
}
