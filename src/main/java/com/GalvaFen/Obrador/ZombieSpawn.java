/*
 * A zombie spawn point that owns a pool of Zombie children and releases them over time during its
 * assigned wave. Static state covers every registered spawn and the current wave. animateStatic
 * recomputes whether the current wave, and all spawns, are finished, and incrCurrentWave advances
 * the wave. activate fills the pool, hands each zombie the target and registers the spawn; animate
 * then respawns a reusable zombie every addRate seconds after startTime until total have been
 * released. Serialization stores only child 0 plus the spawn parameters, and read rebuilds the
 * pool as maxSimultaneous copies of that child.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyCollection;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;

import java.util.ArrayList;
import java.util.List;

public class ZombieSpawn extends GameBodyCollection
{
  /**
   * Markers framing the serialized spawn block: IOMARK_2 and IOMARK_3 introduce the optional
   * startTime and wave fields, and IOEND closes the block.
   */
  public static final byte IOEND = 0;
  public static final byte IOMARK_1 = 1;
  public static final byte IOMARK_2 = 2;
  public static final byte IOMARK_3 = 3;
  
    /**
     * A single scratch vector shared by every instance, used for the jittered spawn position.
     */
    private static Vector2f tempV = new Vector2f();

    /**
     * Spawns consulted by the static wave logic; registerSpawn skips duplicates, so each spawn
     * appears at most once.
     */
    private static List<ZombieSpawn>       allSpawns = new ArrayList<ZombieSpawn>();
    //static overridable current wave number.
    private static int                     waveOverride = -1;
    /**
     * While true, allSpawnsDead() and waveDone() both return false whatever the spawns' state.
     */
    private static boolean                 zombieBossOverride = false;

    public static void setZombieBossOverride(boolean value)
    {
        zombieBossOverride = value;
    }

    public static void registerSpawn(ZombieSpawn spawn)
    {
        if (allSpawns.contains(spawn) != true)
        {
            allSpawns.add(spawn);
        }
    }

    public static void releaseSpawn(ZombieSpawn spawn)
    {
        if (allSpawns.contains(spawn) == true)
        {
            allSpawns.remove(spawn);
        }
    }

    public static void flushSpawns()
    {
        allSpawns.clear();
    }

    private static int currentWave = 0;
    private static boolean allSpawnsDead = false;
    private static boolean waveDone = false;
    private static int finalWave = 0;

    public static void setWaveOverride(int value)
    {
        waveOverride = value;
    }

    public static int waveOverride()
    {
        return waveOverride;
    }

    public static int currentWave()
    {
        return currentWave;
    }

    public static boolean allSpawnsDead()
    {
        return allSpawnsDead && !zombieBossOverride;
    }

    public static void incrCurrentWave()
    {
        currentWave++;
        waveDone = false;
    }

    /**
     * Starts one below the override, so the first incrCurrentWave lands on it: an override of 3
     * gives 2, then 3; with no override (-1), MAX(-1,-2) gives -1, then 0.
     */
    public static void resetStatic()
    {
        currentWave = FloatMath.MAX(-1,waveOverride-1);
        waveDone = true;
    }

    public static int finalWave()
    {
        return finalWave;
    }

    public static boolean waveDone()
    {
        return waveDone && !zombieBossOverride;
    }

    public static void stunAll(float durartion)
    {
        for (ZombieSpawn spawn : allSpawns)
        {
            if (spawn.wave == currentWave)
            {
                spawn.stun(durartion);
            }
        }
    }

    /**
     * Must run before waveDone or allSpawnsDead is read. finalWave becomes the highest wave among
     * registered spawns, and waveDone stays true only if no spawn of the current wave is alive.
     * With no spawns registered, both flags end true and finalWave is 0.
     */
    public static void animateStatic(float secondsElapsed)
    {
        waveDone = true;
        finalWave = 0;
        for (ZombieSpawn spawn : allSpawns)
        {
            finalWave = FloatMath.MAX(finalWave, spawn.wave);
            if (spawn.wave == currentWave && !spawn.isDead())
            {
                waveDone = false;
            }
        }
        allSpawnsDead = true;
        for (ZombieSpawn spawn : allSpawns)
        {
            if (!spawn.isDead())
            {
                allSpawnsDead = false;
                break;
            }
        }
    }

    /**
     * Zombies released since activate; target being null stops animate from releasing any.
     */
    int spawncount;
    CollidableRigidBody target;

    /**
     * timer accumulates active, unstunned time; startTime delays the first release.
     */
    float timer;
    public float startTime;
    float stunTimer;

    /**
     * Pool size, seconds between releases, number to release, and the wave this spawn belongs to.
     */
    public int maxSimultaneous;
    public float addRate;
    public int total;
    public int wave;

    /**
     * Picks the first child that can respawn and places it near the spawn; for non-negative
     * randInt the offset is within about 5 units on each axis. Returns false when no child is
     * free, so nothing is counted.
     */
    public boolean spawnZombie()
    {
        Zombie chosen = null;
        for (GameBody zombie : children)
        {
            if (((Zombie)zombie).canRespawn())
            {
                chosen = (Zombie)zombie;
                break;
            }
        }
        if (chosen == null){
          return false;
        } else {
            tempV.setValueFromVector(position());
            tempV.x += (0.5 - (FloatMath.randInt() % 1000) / 1000.0) * 10.0;
            tempV.y += (0.5 - (FloatMath.randInt() % 1000) / 1000.0) * 10.0;
            chosen.spawn(tempV);
            return true;
        }
    }

    public void stun(float durartion)
    {
        stunTimer = durartion;
    }

    @Override
    public void animate(float secondsElapsed)
    {
        super.animate(secondsElapsed);
        if (target != null)
        {
            // Releases only while this spawn's wave is current and fewer than total have gone out.
            if (spawncount < total && currentWave == wave)
            {
                // A stun also freezes timer, so the schedule resumes where it left off.
                if (stunTimer > 0)
                {
                    stunTimer -= secondsElapsed;
                }
                else
                {

                    timer += secondsElapsed;

                    // Release happens once timer passes startTime + addRate, and subtracting
                    // addRate keeps the remainder. Example: startTime 2, addRate 0.5, timer
                    // starting at 0.5 gives a first release after about 2 s, timer drops to about
                    // 2.0, and the next comes 0.5 s later. A failed spawnZombie leaves timer
                    // unchanged, so it retries next frame.
                    if (timer < startTime)
                    {
                    }
                    else if (timer > startTime + addRate)
                    {
                        if (spawnZombie())
                        {
                            spawncount++;
                            timer -= addRate;
                        }
                    }
                }
            }
        }
    }

    public boolean isDead()
    {

        // A spawn whose wave has not begun always returns false here.
        boolean ret = false;
        // Dead once its wave has begun, all of total has been released and every child can respawn;
        // spawns of later waves are never dead.
        if (currentWave >= this.wave && spawncount >= total)
        {
            ret = true;
            //test all children?
            for (GameBody zombie : children)
            {
                if (!((Zombie)zombie).canRespawn())
                {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Assumes every zombie matches child 0: total 5 with reward 10 gives 50.
     */
    public int getTotalReward()
    {
        int ret;

        ret = total*((Zombie)childAtIndex(0)).reward;

        return ret;
    }

    public float getTotalDuration()
    {
        float ret = 0f;
        Log.e("Tag", String.format("not implemented"));
        return ret;
    }
    
    /**
     * Grows or shrinks the pool to maxSimultaneous, capped at total, cloning child 0 by reloading
     * its ZombieMon file by name; needs at least one child. On a load error it returns early,
     * before the children are disabled.
     */
    public void fillOutZombies()
    {        
        maxSimultaneous = FloatMath.MIN(maxSimultaneous, total);

        if (children.size() < maxSimultaneous)
        {
            BinaryUtilities breader = new BinaryUtilities();
            String zName = childAtIndex(0).name();
            String error = ContentManager.Singleton().loadFileintoFileType(zName, breader,"ZombieMon");
            if (error != null){
              return;
            }
                      
            for (int i = children.size(); i < maxSimultaneous; i++)
            {
                // The same reader is rewound for each clone, so every new zombie parses identical
                // data.
                breader.resetForReading();
                Zombie newChild = new Zombie(breader,zName, gameInstance);
                addChild(newChild);
            }
        }
        else if (children.size() > maxSimultaneous)
        {
            // Trims from the end and unloads each removed child, so child 0 is kept while
            // maxSimultaneous is at least 1.
            while (children.size() > maxSimultaneous)
            {
                int index = children.size() - 1;
                children.get(index).android_unload();
                removeChildAt(index);
            }
        }

        //disable all children.
        for (GameBody child : children)
        {
            child.setEnabled(false);
        }
    }

    public void activate(CollidableRigidBody targetIn)
    {
        target = targetIn;

        // With timer starting at addRate, the first release comes just after startTime seconds of
        // active time.
        timer = addRate;
        spawncount = 0;

        fillOutZombies();

        for (GameBody child : children)
        {
            ((Zombie)child).activate(targetIn);
            child.parent = null;
        }

        registerSpawn(this);

        // Spawns of waves before the override count as fully released, so isDead can report them
        // finished without spawning anything.
        if(wave < waveOverride){
            spawncount = total;
        }

        stunTimer = 0;
    }

    /**
     * With an override set, spawns of other waves hide their children; otherwise child 0 is
     * rendered.
     */
    public void drawZombieZero()
    {
        if (waveOverride >= 0 && wave != waveOverride)
        {
            for (GameBody child : children)
            {
                child.setEnabled(false);
            }
        }
        else
        {
            Zombie chosen = (Zombie)childAtIndex(0);
            chosen.character().render();
        }
    }
    
    
    /**
     * Moves child 0 to the spawn position and enables it when no override is set or this spawn
     * belongs to the override wave.
     */
    public void animateZombieZero(float secondsElapsed)
    {
        if (waveOverride < 0 || wave == waveOverride)
        {
            Zombie chosen = (Zombie)childAtIndex(0);
            chosen.character().setPosition(this.position());
            chosen.setEnabled(true);
            chosen.debugPrepCharacterForLevel();
        }
    }

    /**
     * Clears the target so animate stops releasing, disables every child, optionally respawns
     * child 0 at the spawn, and unregisters.
     */
    public void deactivate(boolean showZombieZero)
    {
        target = null;
        for (GameBody child : children)
        {
            ((Zombie)child).deactivate();
            child.setEnabled(false);
        }

        if (showZombieZero)
        {
            Zombie chosen = (Zombie)childAtIndex(0);
            chosen.setEnabled(true);
            chosen.spawn(position());
        }

        releaseSpawn(this);
    }

    @Override
    public void reset(){
      super.reset();
      target = null;
      for(int i=0; i < children.size(); i++){
        children.get(i).setEnabled(false);
      }
    }
    
    /**
     * Always reports enabled, and setEnabled forwards only false, so enabling through it has no
     * effect.
     */
    @Override
    public boolean enabled(){
      return true;
    }
    
    @Override
    public void setEnabled(boolean value)
    {
        if (value == false)
            super.setEnabled(value);
    }
    
    @Override
    public int gameBodyType() {
        return GAMEBODYTYPE_ZOMBIESPAWN;
    } 
            
    /**
     * Defaults that read may overwrite; every constructor path registers the spawn.
     */
    public void subInitZSpawn(){
      
      maxSimultaneous = 3;
      total = 5;
      addRate = 0.5f;

      registerSpawn(this);
    }
   
    /**
     * The given zombie becomes child 0, the template for fillOutZombies, and starts disabled.
     */
    public ZombieSpawn(String nameIn,GameInstance gameInstance,Zombie character )
    {
        super(nameIn,gameInstance);
        subInitZSpawn();
        addChild(character);
        character.setEnabled(false);
    }
        
    public ZombieSpawn(BinaryUtilities breader,String nameIn,GameInstance gameInstance)
    {
        super(nameIn,gameInstance);
        subInitZSpawn();
        read(breader);
    }

    /**
     * After the base data: a skipped byte, then maxSimultaneous, addRate, total, then startTime
     * only after IOMARK_2 and wave only after IOMARK_3. Data that stops early keeps the defaults,
     * and fillOutZombies then resizes the pool.
     */
    @Override
    public void read(BinaryUtilities breader){
      super.read(breader);

      
      // Skips the IOMARK_1 byte that write emits.
      breader.readByte();
      
      //read spawn info.

      maxSimultaneous = breader.readInt();
      addRate = breader.readFloat();
      total = breader.readInt();
      Byte marker = breader.readByte();
      
      if(marker == IOMARK_2){
        startTime = breader.readFloat();
        marker = breader.readByte();
        if(marker == IOMARK_3){
          wave = breader.readInt();
          marker = breader.readByte();
        }
      }
      
      if(marker != IOEND)
      {
        Log.e("Tag",String.format("bad game body read"));
      }
      fillOutZombies();
    }
        
    @Override
    public void write(BinaryUtilities bwriter)
    {     
    
      // Children are swapped for a one-element list so the base writes only child 0, then the full
      // list is restored.
      List<GameBody> temp = this.children;
      children = new ArrayList<GameBody>();
      children.add(temp.get(0));
      super.write(bwriter);
      children = temp;
      
      //write spawn info.
      bwriter.writeByte(IOMARK_1);
      // Field order must match read exactly, including all three markers.
      bwriter.writeInt(maxSimultaneous);
      bwriter.writeFloat(addRate);
      bwriter.writeInt(total);        
      bwriter.writeByte(IOMARK_2);
      bwriter.writeFloat(startTime);
      bwriter.writeByte(IOMARK_3);
      bwriter.writeInt(wave);
      bwriter.writeByte(IOEND);
    }
}
