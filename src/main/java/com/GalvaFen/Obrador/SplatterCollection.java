/*
 * Keeps a shared pool of blood splatters that fade over SPLATTERTIME seconds. addSplatterAt takes
 * a recycled splatter if there is one, otherwise the oldest live one once the live list is past
 * MAXSPLATTERS, otherwise a new one. animate counts the timers down and recycles the splatters
 * that expire. render draws each splatter with one of nine cells of a bloodstain sheet, and clear
 * returns every live splatter to the unused pool.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Textures.TextureInfo;

import java.util.ArrayList;
import java.util.List;

public class SplatterCollection
{
	private static SplatterCollection singleton = null;
	public final static boolean USEPOINTSPRITES = false;
	public static SplatterCollection Singleton()
	{
		if ( singleton == null )
			singleton = new SplatterCollection();
		
		return singleton;
	}
	public static void releseSingleton()
	{
		singleton = null;
	}
	
	public static final int MAXSPLATTERS = 50;
	public static final int SPLATTERTIME = 30;
	
	TextureInfo texInfo;
	
	List<Splatter>
	drops = new ArrayList<Splatter>();
	List<Splatter>
	drops_swap = new ArrayList<Splatter>();
	List<Splatter>
	drops_unused = new ArrayList<Splatter>();
	
	public void clear()
	{
		for ( Splatter drop : drops )
			drops_unused.add(drop);
		
		drops.clear();
	}
	
	public void animate(float secondsElapsed)
	{
		// live splatters move to the swap list, expired ones are recycled
		for ( Splatter drop : drops )
		{
			drop.timer = drop.timer - secondsElapsed;
			if ( drop.timer > 0 )
				drops_swap.add(drop);
			else
				drops_unused.add(drop);
		}
		
		// The old list is cleared before the swap so that it becomes the empty swap list for the
		// next frame.
		drops.clear();
		List<Splatter> temp = drops_swap;
		drops_swap = drops;
		drops = temp;
	}
	
	List<TextureInfo> spriteInfos = new ArrayList<TextureInfo>();
	public void render()
	{
		for ( Splatter splat : drops )
		{
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(splat.position().x, splat.position().y, 0);
			GLSingleton.gl.glScalef(splat.scale() * .5f, splat.scale() * .5f, 1);
					
			SpriteRenderer.tempColor.setValueFromX(1, 1, 1, splat.alpha());
			
			spriteInfos.get(splat.spriteIndex).drawToSquareWithColor( SpriteRenderer.tempColor );
		}
	}
	
	public void addSplatterAt( Vector2f position )
	{
		Splatter drop;
		if ( drops_unused.size() > 0 )
		{
			drop = drops_unused.get(0);
			drops_unused.remove(0);
		}
		else
		{
			// The test is greater-than, so the live list can grow to 51 entries; after that each
			// new splatter reuses the oldest one at index 0, which keeps the count at 51.
			if ( drops.size() > MAXSPLATTERS )
			{
				drop = drops.get(0);
				drops.remove(0);
			}
			else
				drop = new Splatter();
			
		}
		drop.position().setValueFromVector(position);
		drop.timer = SPLATTERTIME ;
		drop.time = SPLATTERTIME;
		drop.spriteIndex = FloatMath.randInt() % 9;
		drops.add( drop );
	}
	public SplatterCollection()
	{
		final int x_total = 3;
		final int y_total = 3;
		
		for ( int i = 0 ; i < x_total * y_total;++i )
		{
			spriteInfos.add( new TextureInfo("bloodstains.png",true));
		}
		
		// each entry shows one cell of the 3x3 bloodstain sheet
		for (int x = 0 ; x < x_total ; ++x )
		for (int y = 0 ; y < y_total ; ++y )
		{
			TextureInfo tex = spriteInfos.get( y * x_total + x );
			// Entry y*3+x takes its horizontal range from y and its vertical range from x; for
			// entry 7 (x 1, y 2) the rectangle runs from (2/3, 1/3) to (1, 2/3).
			tex.setUVFromULBR( y / (float) x_total , x / (float) y_total , (y + 1 ) / (float) x_total, (x + 1) / (float) y_total);
		}
	}
}
