/*
 * Keeps a pool of coin pickups that appear on the playfield, fade out and pay the player when
 * touched. addDropAtAmount takes a drop from the spare list or makes a new one. animate advances
 * drop timers and retires expired drops. render draws each drop with a sprite sheet chosen by its
 * amount. handleTouches pays for touched drops and retires them. A drop is either in the active
 * list or in the spare list, and the swap list is empty between calls. Only the first
 * MAXSIMULDROPS active drops advance, draw or take touches.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.ArrayList;
import java.util.List;

public class MoneyDrops
{
    private static  MoneyDrops singleton = null;
    
    /**
     * With these values a drop starts fading at 3 s, has an alpha of 0 at 4 s, and is retired at 4
     * s.
     */
    public static final float  DROPFADESTART         = 3.0f;
    public static final float  DROPTIME              = 4.0f;
    public static final int    MAXSIMULDROPS         = 30;
    public static final int    MONEYFADETIME         = 2;
    public static final int    MONEYPRETIME          = 2;
    
    /**
     * Built lazily on first use; after releseSingleton the next call builds a new instance and
     * reloads the three sprite sheets.
     */
    static public MoneyDrops Singleton() {
        if( singleton == null )
           singleton = new MoneyDrops();
        return singleton;
    };
    
    static public void releseSingleton() {
        singleton = null;
    }
    
    
    public MoneyDropsDelegate   delegate;
    
    /**
     * Active drops in spawn order; a drop's position in this list decides whether it is among the
     * first MAXSIMULDROPS.
     */
    List<MoneyDrop> drops = new ArrayList<MoneyDrop>();
    /**
     * animate and handleTouches fill this list with the surviving drops and then swap it with
     * drops.
     */
    List<MoneyDrop> drops_swap = new ArrayList<MoneyDrop>();
    /**
     * Retired drops that addDropAtAmount reuses instead of allocating new ones.
     */
    List<MoneyDrop> drops_unused = new ArrayList<MoneyDrop>();
    public float moneyMultiply = 1.0f;
    
    SoundObject pickupSound = new SoundObject("Coins.caf", false); 
                                            
    public void clear() {
        for( MoneyDrop drop : drops )
            drops_unused.add(drop);
        drops.clear();
    }
    
    AniSpriteSheet            aniTexLow   = new AniSpriteSheet();
    AniSpriteSheet            aniTexMid   = new AniSpriteSheet();
    AniSpriteSheet            aniTexHigh  = new AniSpriteSheet();

    /**
     * Amounts 1 to 5 use the low sheet, 6 to 50 the middle sheet, and 51 and up the high sheet;
     * for example, 51 picks aniTexHigh.
     */
    public AniSpriteSheet getAniTexFor(MoneyDrop drop) {
        return drop.amount < 6 ? aniTexLow : (drop.amount < 51 ? aniTexMid : aniTexHigh);
    }
    
    public float getScalingFor(MoneyDrop drop) {
        return drop.amount < 6 ? 0.7f : (drop.amount < 51 ? 0.8f : 1.0f);
    }
    
    public void animate( float secondsElapsed ) {
        int i = -1;
        for(MoneyDrop drop : drops) {
            i++;
            // Drops beyond the limit keep their timer, so they wait in line instead of expiring
            // unseen.
            if( i < MAXSIMULDROPS )
                drop.timer += secondsElapsed;
            
            // Drops at or past DROPTIME go to the spare list; the others keep their order.
            if( drop.timer < DROPTIME )
                drops_swap.add(drop);
            else
                drops_unused.add(drop);
        }
        // Clearing before the swap leaves the old list empty, ready to be the next swap list.
        drops.clear();
        // swap list, faster then iterating through
        List<MoneyDrop> temp = drops_swap;
        drops_swap = drops;
        drops = temp;
    }
    
    public void render() {
        GLSingleton.gl.glPushMatrix();
        
        int i = -1;
        for(MoneyDrop drop:drops) {
            i++;
            if( i >= MAXSIMULDROPS ) break;
            // A negative timer means the drop is still in the start delay set by addDropAtAmount.
            if( drop.timer < 0 ) continue;
            
            // set the scaling based on the amount
            drop.renderScaling = getScalingFor(drop);
            
            // animate and set the animation position
            GLSingleton.gl.glLoadIdentity();
            GLSingleton.gl.glTranslatef(drop.position().x,drop.position().y,0);
            // Both axes are scaled by width, so the coin is drawn square.
            GLSingleton.gl.glScalef(drop.width() * drop.renderScaling, drop.width() * drop.renderScaling,1);
            AniSpriteSheet aniTex = getAniTexFor(drop);
            // Every drop of the same size shares one sheet, so the sheet's timer is set from this
            // drop's timer just before drawing. The clamp holds the last frame once the animation
            // is over.
            aniTex.timer = FloatMath.MIN(drop.timer, aniTex.totalDuration());
            aniTex.animate(0.0);
            
            // set the opacity based on the amount of time and the fadetime
            float alpha =FloatMath.MAX( 0.0f, FloatMath.MIN(1.0f, 1.0f - (drop.timer - DROPFADESTART)/1.0f));
            SpriteRenderer.tempColor.setValueFromX(1, 1, 1, alpha);
            
            // render the texture
            SpriteRenderer.renderSquareMeshWithTextureUVcolor(aniTex.textureID(), aniTex.UVCoords(), SpriteRenderer.tempColor);
        }
        GLSingleton.gl.glPopMatrix();
    }
    
    public boolean noMoney() {
        return drops.size() == 0;
    }
    
    public boolean handleTouches( List<TouchInfo> activeTouches ) {
        // Because multPick is true, every touched drop in range is paid in the same call.
        boolean multPick = true;
        boolean ret = false;
        int i = -1;
        for( MoneyDrop drop: drops ) {
            i++;
            if (i >= MAXSIMULDROPS || (ret && !multPick) || drop.timer < 0) {
                drops_swap.add(drop);
                continue;
            }
            if( drop.handleTouches(activeTouches) ) {
                // add the money to the player
                FarmkilleStats stats = FarmkilleStats.Singleton();
                stats.stats_moneyEarned += drop.amount;
                // Called without a null check, so delegate must be set before any pickup.
                delegate.moneyDropPressed(drop.amount);
                // stow away the used drop for reuse
                drops_unused.add(drop);
                ret = true;
            }
            else
                drops_swap.add(drop);
        }
        drops.clear();
        // swap list, faster then iterating through
        List<MoneyDrop> temp = drops_swap;
        drops_swap = drops;
        drops = temp;
        
        // The sound plays once per call, however many drops were picked up.
        if( ret )
            pickupSound.play(false);
        
        return ret;
    }
    
    public void addDropAtAmount(Vector2f position, float amount) {

        // reuse a used drop ( more than likely )
        MoneyDrop drop;
        if( drops_unused.size() > 0 ) {
            drop = drops_unused.get(0);
            drops_unused.remove(0);
        }
        else
            drop = new MoneyDrop();
        
        
        drop.position().setValueFromVector(position);
        // The amount is rounded up and is never below 1. With moneyMultiply 1.5 and amount 3 it
        // becomes ceil(4.5) = 5, and an amount of 0 still gives 1.
        drop.amount = FloatMath.MAX(1, (int)FloatMath.ceil(moneyMultiply * amount));
        // A negative start hides the drop from render and handleTouches until animate counts it up
        // to zero; the random factor spreads out when drops appear.
        drop.timer = -MONEYPRETIME * FloatMath.randFloat();
        
        drops.add(drop);
    }
    
    /**
     * Each sprite sheet is loaded into its own reader by ContentManager and then parsed by
     * readName.
     */
    public MoneyDrops(){
        BinaryUtilities breader = new BinaryUtilities();
        ContentManager.Singleton().loadFileintoFileType("Coin Bronze", breader, "AniSprite");
        aniTexLow.readName(breader, null);
        
        BinaryUtilities breader1 = new BinaryUtilities();
        ContentManager.Singleton().loadFileintoFileType("Coin Silver", breader1, "AniSprite");
        aniTexMid.readName(breader1, null);
        
        BinaryUtilities breader2 = new BinaryUtilities();
        ContentManager.Singleton().loadFileintoFileType("Dolar Gold", breader2, "AniSprite");
        aniTexHigh.readName(breader2, null);
    } 
    
}
