/*
 * A boss zombie that walks in a straight line from one of three fixed start points toward a
 * matching target, then disables itself. beginWander picks the route, sets targetLoc and spawns
 * the boss, and spawn then removes it from Zombie's active-zombie list. Each animate frame steers
 * velocity at targetLoc at constant speed and plays alternating left and right step sounds with a
 * camera shake. It disables itself on reaching the target or on hitting the physics boundary, and
 * its attack and damage hooks have empty bodies.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.CameraShakeInfo;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.RigidBody;

import java.util.List;

public class ZombieBossWander extends Zombie
{
    /**
     * Scratch vector reused every frame, first for the offset to targetLoc and then for its
     * normalized direction.
     */
    Vector2f tempV = new Vector2f();
    /**
     * Walk destination set by beginWander; animate disables the boss once it gets close to it.
     */
    Vector2f targetLoc = new Vector2f();
    
    /**
     * Shake applied on each footstep; its values are filled in by the constructor.
     */
    CameraShakeInfo stepCamShake = new CameraShakeInfo();
    
    @Override
    public void animate(float secondsElapsed)
    {
      super.animate(secondsElapsed);
      // walkPM() may return null, so each use of it is guarded.
      if (walkPM() != null)
          walkPM().setPosition(this.character().position());
      
      tempV.setAsSubtractVectorA(this.targetLoc, this.character().position());
       
        // The arrival radius is twice this frame's travel, compared squared to avoid a square
        // root: trueSpeed 50, multiplier 1 and 1/60 s give 2*50/60, about 1.67 units.
        float minDist = 2.0f*trueSpeed*speedMultiplier*secondsElapsed;
        if (tempV.lengthSquared() < minDist*minDist)
            this.setEnabled(false);
        else
        {
            // Subtracting walkPlaySpeed instead of zeroing keeps leftover time, so steps stay
            // evenly spaced, and each step flips between the left and right sounds.
            walkSoundTimer += secondsElapsed;
            if (walkSoundTimer > walkPlaySpeed)
            {
                walkSoundTimer -= walkPlaySpeed;
                walkSoundLeft = !walkSoundLeft;
                if (walkSoundLeft)
                    soundWalkL.play(false);
                else
                    soundWalkR.play(false);
                gameInstance.camera.shake(stepCamShake);
            }
            // The body is woken and the background animation unpaused before velocity is set, in
            // case either was stopped.
            characterPhysics().wake();
            character().BGAni().paused = false;
            // Direction times speed gives constant-speed motion, and maxLinearSpeed is set to the
            // same value.
            tempV.normalize();

            characterPhysics().velocity.setAsMultiplyVector(tempV, trueSpeed*speedMultiplier);
            
            characterPhysics().maxLinearSpeed = trueSpeed*speedMultiplier;
            
            // The walk animation is replaced only when the facing changes, so it is not restarted
            // every frame.
            int newDirection = findFacingDirection(tempV);
            if (newDirection != facingDirection)
            {
                facingDirection = newDirection;
                character().setBGAniKillFG(this.aniWalk(facingDirection),true);
            }
            
            if (walkPM() != null)
                walkPM().setPaused(false);
        }
    }
    
    /**
     * Returns true for every contact without looking at the bodies or contacts.
     */
    public boolean onCollisionForContactswithBody(RigidBody body, List<Contact> aryContact, RigidBody rigidBodyBOut) 
    {
        return true;    
    }
            
    @Override
    public void spawn(Vector2f pnt)
    {
        super.spawn(pnt);
        // Removed from Zombie's active list straight after the base spawn.
        Zombie.removeActiveZombie(this);
    }
    
    @Override
    public void  doAttack(float dmg) 
    {
        
    }
           
    /**
     * Leaving the physics area ends the wander the same way reaching the target does.
     */
    @Override
    public void onHitPhysicsBoundary()
    {
        this.setEnabled(false);
    }
    
    public void beginWander()
    {
        
        
        Vector2f loc = new Vector2f();
        
        // The remainder selects one of three routes; any value other than 0 or 1, including a
        // negative remainder, takes the default route.
        int ranIn = FloatMath.randInt()%3;
        switch (ranIn)
        {
            case 0:
                loc.setValueFromX(0.0f, -400.0f);
                targetLoc.setValueFromX(500.0f, -400.0f);
                break;
            case 1:
                loc.setValueFromX(400.0f, 400.0f);
                targetLoc.setValueFromX(500.0f, 0.0f);
                break;
            default:
                loc.setValueFromX(-500.0f, 0.0f);
                targetLoc.setValueFromX(0.0f, 400.0f);
                break;
        }
        
        // targetLoc is already set at this point, so the first animate after spawning steers
        // toward it.
        spawn(loc);
    }
    
    /**
     * Loads the Boss_Walk asset as ZombieMon data into a reader and constructs the boss from it.
     */
    public static ZombieBossWander createZombieBoss(GameInstance gameInstance)
    {
        BinaryUtilities breader = new BinaryUtilities();
        ContentManager.Singleton().loadFileintoFileType("Boss_Walk", breader,"ZombieMon");
        ZombieBossWander ret = new ZombieBossWander(breader,"The Boss",gameInstance);
        return ret;
    }
    
    @Override
    public  void doAttackfromBody(float dmg, GameBody shotBody) 
    {
        
    }
    
    
    @Override
    public int gameBodyType() {
      return GAMEBODYTYPE_UNDEFINED;
    } 

    @Override
    public void write(BinaryUtilities bwriter) {
      Log.e("Tag", String.format("no use for zomboss"));
    }
    
    public ZombieBossWander(BinaryUtilities breader,String nameIn,GameInstance gameInstance)
    {
        super(breader,nameIn, gameInstance);
        
        // Each step shakes the camera by 3 units on both axes with period 10, for a quarter
        // second.
        stepCamShake.amplitude.x = 3.0f;
        stepCamShake.amplitude.y = 3.0f;
        stepCamShake.period.x = 10.0f;
        stepCamShake.period.y = 10.0f;
        stepCamShake.duration = 0.25f;
    }
}
