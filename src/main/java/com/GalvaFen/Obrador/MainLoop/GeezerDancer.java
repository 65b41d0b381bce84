/*
 * Geezer attacker that drops its target each frame and loops a fixed dance. Whenever its timer
 * runs out, it plays the next choreography move on the character and waits that move's duration.
 * The static table is shared by every instance and built once.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Obrador.GeezerAttackNeuvo;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;

import java.util.ArrayList;
import java.util.List;

public class GeezerDancer extends GeezerAttackNeuvo {

	// pairs of (move, duration in seconds); moves of 8 and up are attacks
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
			danceChor.add(1);
		}
		
	}

	@Override
	public int gameBodyType() {
		return GAMEBODYTYPE_UNDEFINED;
	}
		
	public GeezerDancer(GameInstance gI) {
		super(gI);
		GeezerDancer.initialize();
	}
	
	@Override
	public void animate(float secondsElapsed) {

		aniOverride = true;
		primaryTarget = null;
		
		super.animate(secondsElapsed);
		
		danceTimer -= secondsElapsed;
		if (danceTimer < 0) {
			
			int move = danceChor.get(moveIndex);
			
			AniSpriteSheet ani;
			// Moves of 8 and up pick an attack animation by move % 8. For example, 12 gives
			// aniAttack(4), while 6 gives aniWalk(6).
			if (move >= 8) {
				ani = aniAttack(move % 8);
			} else {
				ani = aniWalk(move);
			}
			character().setBGAniKillFG(ani, true);
			
			// The table's durations are all 1 s, so one full cycle of four moves lasts 4 s.
			danceTimer = danceChor.get(moveIndex + 1);
			moveIndex += 2;
			// moveIndex steps over (move, duration) pairs and wraps to 0 after the last pair.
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
