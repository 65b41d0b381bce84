/*
 * A single fading splatter that fills a point sprite with its position, its size and a brightness
 * equal to the fraction of its time still left.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Sprites.PointSprite;
import com.GalvaFen.Utilities.Sprites.PointSpriteSetter;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

public class Splatter implements PointSpriteSetter
{
	public static final int HALFWIDTH = 60;
	public Vector2f position(){return position;}
	
	public float
	time,timer;
	Vector2f
	position = new Vector2f();
	int spriteIndex;
	
	@Override
	public void setPointSprite( PointSprite result )
	{
		result.x = position.x;
		result.y = position.y;
		
		result.size = scale() * SpriteRenderer.GlobalPointSpriteMult();
		
		result.r = alpha();
		result.g = alpha();
		result.b = alpha();
		result.a = alpha();
	}
	public float scale(){return 2 * HALFWIDTH;}
	// fades out as the remaining time runs down
	public float alpha()
	{
		// With time 30 and timer 15 this gives 0.5, which setPointSprite uses for all four colour
		// channels.
		return timer / time;
	}
}
