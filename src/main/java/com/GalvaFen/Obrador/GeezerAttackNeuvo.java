/*
 * Drives a boss zombie that on spawn stuns every active zombie and the spawner, starts its own
 * music, then loops between running toward random targets and a laser sweep. animate runs the
 * state machine: in the run states it steers toward target, and arriving within 10 units picks a
 * new target and calls beginAttack, which starts the attack whenever a living zombie stands in a
 * fixed world box. During the attack a one-shot animation's timer turns the laser child through a
 * full circle, and killCheckFromTo kills each zombie whose bearing falls in the arc swept since
 * the previous frame. Kills borrow a particle machine from a fixed pool, and the static
 * MusicOverride flag is raised by spawn and cleared by setEnabled, animate and android_unload.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.AniGameBody;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.RigidBody;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;
import com.GalvaFen.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class GeezerAttackNeuvo extends Zombie {

    /**
     * RUN0 is the state set by spawn; it differs from RUN only in that RUN re-runs beginAttack
     * every frame, while RUN0 does so only on reaching its target.
     */
    public static final int GEEZERSTATE_RUN = 1;
    public static final int GEEZERSTATE_ATTACK = 2;
    public static final int GEEZERSTATE_RUN0 = 0;
    /**
     * Size of the death effect pool; getPM returns null once all of them are busy, so at most this
     * many effects play at once.
     */
    public static final int DEATHPMCOUNT = 10;

    public static boolean MusicOverride = false;

    /**
     * The laser is the child added in the constructor, found again by its stored index.
     */
    public GamePhysicsBody laserBody() {
        return (GamePhysicsBody)childAtIndex(laserIndex);
    }

    @Override
    public int gameBodyType() {
        return GAMEBODYTYPE_UNDEFINED;
    }

    @Override
    public void spawn(Vector2f point) {
        characterPhysics().emptyOverride = false;
        characterPhysics().reportCollisions = true;
        characterPhysics().clearActiveValues();
        characterPhysics().wake();

        character().drawLevel = 3;

        character().setPosition(point);
        setEnabled(true);

        // When the no-argument spawn is used, point is tempV itself, so it must be consumed by
        // setPosition before tempV is overwritten here; this vector has length 1, so the normalize
        // branch does not run.
        tempV.setValueFromX(0.0f,1.0f);

        if(tempV.lengthSquared() > 1.0f)
        {
            tempV.normalize();
        }

        facingDirection = findFacingDirection(tempV);

        character().setBGAniKillFG(aniWalk(facingDirection),true);

        currentLife = life;
        activeCollisions.clear();
        activeCollisionsLast.clear();

        if(moneyAniBody() != null)
        {
            moneyAniBody().setEnabled(false);
        }

        if(walkPM() != null)
        {
            walkPM().setEnabled(true);
            walkPM().setPaused(true);
        }

        isDead = false;

        // Adds speedOffset scaled by a random factor, so separate spawns move at different speeds;
        // the same value caps the physics speed.
        trueSpeed = speed + speedOffset * FloatMath.randFloat();

        characterPhysics().maxLinearSpeed = trueSpeed;

        // Remembered so animate can disable the boss once the spawner's wave number changes.
        myWave = ZombieSpawn.currentWave();

        state = GEEZERSTATE_RUN0;

        target.setValueFromX(0.0f,-100.0f);

        // Stuns every active zombie with 5.0 and the spawner with 3.0.
        for(Zombie zIt : Zombie.activeZombies())
        {
            zIt.stun(5.0f);
        }
        ZombieSpawn.stunAll(3.0f);

        // Must come after setEnabled(true) above, since setEnabled clears this flag and stops the
        // music on any state change.
        MusicOverride = true;
        FarmkilleData.Singleton().levelSound_GeezerMusic.play(true);
    }

    /**
     * Starts at (0,-300), 200 units from the initial target (0,-100) that RUN0 walks to.
     */
    public void spawn()
    {
        tempV.setValueFromX(0.0f,-300.0f);
        spawn(tempV);
    }

    /**
     * Points from the boss toward the world origin, turns that direction by a random angle of
     * either sign and steps out a random distance. Example: if both randInt calls give a remainder
     * of 500, dist = 150 and rot = 0.5·π/4 + 1.5·π/4·0.5 = 0.875·π/4; from (0,-300) the unit
     * direction (0,1) is rotated by ±rot and scaled to 150.
     */
    public void setRandomTarget()
    {
        int max = 1000;
        float dist = 100.0f + (float)(FloatMath.randInt() % max)/(float)max * 100.0f;
        float rot = 0.5f * FloatMath.M_PI_4 + 1.5f * FloatMath.M_PI_4 * ((float)(FloatMath.randInt() % max)/(float)max);
        if(FloatMath.randInt()%2 == 0)
            rot = -rot;

        tempV.setValueFromX(0.0f,0.0f);
        tempV.setAsSubtractVectorA(tempV, character().position());
        tempV.normalize();
        tempM.setAsRotationZ(rot);
        tempM.transformVector2(tempV);
        tempV.multiplyValue(dist);
        target.setAsAddVectorA(character().position(),tempV);
    }

    /**
     * The box is centred on the world origin with half sizes 300 by 200 and strict bounds, so the
     * position is tested in world coordinates, not relative to the boss.
     */
    public boolean attackCheck(Vector2f pos)
    {
        float xMax = 300.0f;
        float yMax = 200.0f;
        return pos.x > -xMax && pos.x < xMax && pos.y > -yMax && pos.y < yMax;
    }

    /**
     * With runIfNone false the attack always starts; with true it runs instead when no living
     * zombie is inside attackCheck's box.
     */
    public void beginAttack(boolean runIfNone)
    {
        boolean run = true;

        for(Zombie zIt : Zombie.activeZombies())
        {
            if(zIt.isDead() == false && attackCheck(zIt.character().position()) == true)
            {
                run = false;
                break;
            }
        }

        if(runIfNone == true && run == true)
        {
            // A new target is picked only on entering RUN, so the per-frame calls made while
            // running do not keep retargeting.
            if(state != GEEZERSTATE_RUN)
            {
                state = GEEZERSTATE_RUN;
                setRandomTarget();

                laserBody().setEnabled(false);
            }

            soundWave.stop();
        }
        else
        {
            soundWave.play(true);
            // At timer 0 the sweep angle in animate equals ROTOFFSET, so resetting lastRot makes
            // the first swept arc start there.
            lastRot = ROTOFFSET;

            characterPhysics().goToSleep();
            if(walkPM() != null)
            {
                walkPM().setPaused(true);
            }
            state = GEEZERSTATE_ATTACK;
            // Non-repeating, so FGisRunning turns false after one pass and animate then calls
            // beginAttack again.
            AniSpriteSheet ani = aniAttack(0);
            if(ani.isValid())
            {
                ani.repeat = false;
                ani.begin();
                character().runFGAni(ani);
                characterPhysics().goToSleep();
                if(subTarget != null)
                    subTarget.doAttack(attack);

                if(walkPM() != null)
                {
                    walkPM().setPaused(true);
                }
            }

            laserBody().setEnabled(true);

            float rot = lastRot;

            // The laser sits at offset (10,280) from the boss, rotated by the sweep angle; animate
            // uses the same formula each frame.
            tempV.setValueFromX(10.0f,280.0f);
            tempM.setAsRotationZ(rot);
            tempM.transformVector2(tempV);
            tempV.addVector(character().position());

            laserBody().setPosition(tempV);
            laserBody().setRotation(rot);
        }
    }

    /**
     * Returns the first pooled machine that is dead or disabled, or null when every one is in use.
     */
    public ParticleMachine getPM()
    {
        ParticleMachine ret = null;

        for(ParticleMachine pmIt : pmCache)
        {
            if(pmIt.isDead() == true || pmIt.enabled() == false)
            {
                ret = pmIt;
                break;
            }
        }

        return ret;
    }

    public void killZombie(Zombie zombie)
    {
        zombie.instaKill();
        ParticleMachine pm = getPM();
        if(pm != null)
        {
            pm.reset();
            pm.setPosition(zombie.character().position());
            pm.setEnabled(true);
        }
    }

    /**
     * animate passes the new angle as start and the previous one as end; since the angle falls
     * over time, the arc from start up to end is the part swept this frame.
     */
    public void killCheckFromTo(float start, float end)
    {
        start = Utilities.NormalizeAngleZeroto2PI(start);
        end = Utilities.NormalizeAngleZeroto2PI(end);

        for(int i=0;i<Zombie.activeZombies.size();i++)
        {
            Zombie zIt = Zombie.activeZombies.get(i);
            if(zIt.isDead() == false)
            {
                tempV.setAsSubtractVectorA(zIt.character().position(), character().position());

                // Maps the direction from boss to zombie into the sweep's angle measure by
                // negating tempV.rotation() and adding π/2; the 2π term vanishes once normalised.
                float rotA = FloatMath.M_PI_2 + 2.0f * FloatMath.M_PI - tempV.rotation();

                float rot = Utilities.NormalizeAngleZeroto2PI(rotA);

                boolean kill = false;

                // The swept arc may wrap around zero
                if(end > start)
                {
                    if(start <= rot && rot <= end)
                        kill = true;
                }
                else if(end < start)
                {
                    if(rot <= end || rot >= start)
                        kill = true;

                }

                if(kill == true)
                {
                    killZombie(zIt);
                    // Stepping i back checks slot i again, which covers the list shrinking when a
                    // kill removes the zombie.
                    i--;
                }
            }
        }
    }

    /**
     * The early return makes the cleanup below run only on a real change; both enabling and
     * disabling free the pool, hide the laser and stop both sounds.
     */
    @Override
    public void setEnabled(boolean value) {
        if(character().enabled() == value)
        {
            return;
        }
        super.setEnabled(value);

        for(ParticleMachine pmIt : pmCache)
        {
            pmIt.setEnabled(false);
        }
        laserBody().setEnabled(false);
        soundWave.stop();

        MusicOverride = false;
        FarmkilleData.Singleton().levelSound_GeezerMusic.stop();
    }

    @Override
    public void animate(float secondsElapsed) {
        super.animate(secondsElapsed);

        if(aniOverride == false)
        {
            // A change of wave or a finished wave ends the boss.
            if(myWave != ZombieSpawn.currentWave() || ZombieSpawn.waveDone() == true)
            {
                setEnabled(false);

                soundWave.stop();
                MusicOverride = false;
                FarmkilleData.Singleton().levelSound_GeezerMusic.stop();
            }
            else
            {
                switch (state) {
                    case GEEZERSTATE_RUN:
                    case GEEZERSTATE_RUN0: {
                        characterPhysics().wake();
                        character().BGAni().paused = false;
                        tempV.setAsSubtractVectorA(target, character().position());
                        tempV.normalize();
                        characterPhysics().velocity.setAsMultiplyVector(tempV, trueSpeed);

                        int newDirection = findFacingDirection(tempV);
                        if (newDirection != facingDirection) {
                            facingDirection = newDirection;
                            character().setBGAniKillFG(aniWalk(facingDirection), true);
                        }

                        if (walkPM() != null) {
                            walkPM().setPaused(false);
                        }

                        tempV.setAsSubtractVectorA(target, character().position());

                        // lengthSquared below 100 means within 10 units of target.
                        if (tempV.lengthSquared() < 100.0f || state == GEEZERSTATE_RUN) {
                            if (tempV.lengthSquared() < 100.0f)
                                setRandomTarget();

                            beginAttack(true);
                        }

                        break;
                    }
                    case GEEZERSTATE_ATTACK: {
                        if (!character().FGisRunning()) {
                            beginAttack(true);

                        } else {
                            AniSpriteSheet ani = character().FGAni();

                            // As the timer runs from 0 to totalDuration, rot falls from ROTOFFSET
                            // to ROTOFFSET - 2π, one full turn; halfway through, rot = ROTOFFSET -
                            // π.
                            float rot = ROTOFFSET - 2.0f * FloatMath.M_PI * ani.timer / ani.totalDuration();

                            tempV.setValueFromX(10.0f, 280.0f);
                            tempM.setAsRotationZ(rot);
                            tempM.transformVector2(tempV);
                            tempV.addVector(character().position());

                            laserBody().setPosition(tempV);
                            laserBody().setRotation(rot);

                            killCheckFromTo(rot, lastRot);

                            lastRot = rot;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Kills the zombie whose child body was touched, found through the other body's owner and that
     * owner's parent; returns true for every contact.
     */
    public boolean onCollisionForContactswithBody(RigidBody body, List<Contact> contacts, CollidableRigidBody otherBody) {
        GameBody gBody = (GameBody)(otherBody.parent);
        if(gBody.parent != null && gBody.parent.gameBodyType() == GAMEBODYTYPE_ZOMBIE)
        {
            Zombie z = (Zombie)gBody.parent;

            {
                killZombie(z);
            }
        }
        return true;
    }


    /**
     * Scratch values shared by every instance; each method sets them before reading, so nothing is
     * carried between calls.
     */
    private static Vector2f tempV = new Vector2f();
    private static Matrix3f tempM = new Matrix3f();

    /**
     * Starting sweep angle, 1.3 · π/2.
     */
    public static final float ROTOFFSET = 1.3f * FloatMath.M_PI_2;

    int state;
    /**
     * When true, animate skips the wave check and the state machine.
     */
    protected boolean aniOverride;
    Vector2f target;
    int laserIndex;
    float lastRot;
    int myWave;
    List<ParticleMachine> pmCache;
    SoundObject soundWave;

    /**
     * Loads the boss data, adds the laser child and ten death particle machines as children,
     * creates the wave sound and leaves the boss disabled until spawn.
     */
    public GeezerAttackNeuvo(GameInstance gI) {
        super("game geezer", gI);

        BinaryUtilities breader = new BinaryUtilities();
        ContentManager.Singleton().loadFileintoFileType("Geezer",breader,"ZombieMon");

        ZombieHackB(breader);

        target = new Vector2f();

        BinaryUtilities breader1 = new BinaryUtilities();
        ContentManager.Singleton().loadFileintoFileType("GeezersLaser",breader1,"AniGameBody");

        AniGameBody laser = new AniGameBody(breader1, "GeezersLaser", gameInstance);

        laserIndex = addChild(laser);

        laser.physicsBody().reportCollisions = true;

        pmCache = new ArrayList<>();

        for(int i=0;i<GeezerAttackNeuvo.DEATHPMCOUNT;i++)
        {
            BinaryUtilities breader2 = new BinaryUtilities();
            ContentManager.Singleton().loadFileintoFileType("laser_death",breader2,"ParticleMachine");

            ParticleMachine pm = new ParticleMachine(breader2,"laser_death",gameInstance);
            pmCache.add(pm);
            addChild(pm);
            pm.drawLevel = 3;
        }

        soundWave = new SoundObject("laser\\wave.caf",false);

        setEnabled(false);
    }

    /**
     * Clears the shared music flag and stops the boss music before the base unload.
     */
    @Override
    public void android_unload() {
        GeezerAttackNeuvo.MusicOverride = false;
        FarmkilleData.Singleton().levelSound_GeezerMusic.stop();

        super.android_unload();
    }
}
