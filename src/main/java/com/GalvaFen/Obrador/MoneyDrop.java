/*
 * Holds a dropped money amount at a world position and fills a point sprite for it, fading the
 * sprite out as its timer nears zero. It also reports whether any active touch lands inside a
 * square hit area around it.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Sprites.PointSprite;
import com.GalvaFen.Utilities.Sprites.PointSpriteSetter;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.List;

public class MoneyDrop implements PointSpriteSetter {

	public static final int HALFWIDTH = 30;
	/**
	 * The touch square is half 50 units wide, larger than the 30-unit half width that is drawn.
	 */
	public static final int TOUCHHALFWIDTH = 50;
	public float timer;
	public float fadeTime;
	public float amount;
	Vector2f position = new Vector2f();
	public float renderScaling = 1.0f;
	
	
	public Vector2f position(){
		return position;
	}
	
	public float width(){
		return HALFWIDTH * 2;
	}
	
	public void setPointSprite(PointSprite result){
		result.x = this.position.x;
		result.y = this.position.y;
		// The sprite is 60 units times the global point-sprite multiplier.
		result.size = 2 * HALFWIDTH * SpriteRenderer.GlobalPointSpriteMult();
		float alpha = 1.0f;
		// Alpha ramps linearly from 0 at timer 0 up to 1 at fadeTime. For example, timer 0.5 with
		// fadeTime 2 gives 0.25, applied to all four channels.
		if (timer < fadeTime){
			alpha = timer/fadeTime;
		}
		result.r = alpha;
		result.g = alpha;
		result.b = alpha;
		result.a = alpha;
	}
	
	public boolean handleTouches(List<TouchInfo> activeTouches){
		boolean ret = false;
		for(TouchInfo info: activeTouches){
			// The bounds are strict, so a touch exactly 50 units away on an axis misses. The loop
			// returns true on the first touch that hits.
			if (info.worldLocation.x > position.x - TOUCHHALFWIDTH &&
				info.worldLocation.x < position.x + TOUCHHALFWIDTH &&
				info.worldLocation.y > position.y - TOUCHHALFWIDTH &&
				info.worldLocation.y < position.y + TOUCHHALFWIDTH){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
}
