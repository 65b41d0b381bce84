/*
 * Runs a gun turret that picks enemies through a delegate, turns toward them at a capped rate and
 * fires, and can self-destruct once when out of ammo. Children are found by index: slot 1 is the
 * gun, and stored indexes locate the base, explosion sensor and particles, with 0 meaning absent.
 * animate works as a per-frame state machine: explosion running or finished, out-of-ammo shutdown,
 * red blinking before a self-destruct, or tracking and target search. read and write use a chain
 * of block markers so shorter streams still load. writeStateInfo and readStateInfo carry the
 * planted position, the disable flag and the sell price.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Obrador.EnemyProtocol;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.CameraShakeInfo;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Utilities;

public class Turret extends GunBody implements ItemProtocol {

    /**
     * Red part and full blink cycle in seconds; animate uses the same values as literals.
     */
    public static final float EXPLMODEREDTIME = 0.6f;
    public static final float EXPLMODETOTALTIME = 1.5f;

    //Game stuff.
    float timer;
    /**
     * Counts down through the blink cycle and wraps by 1.5 seconds.
     */
    float explModeTimer;
    EnemyProtocol targetEnemy;

    public int maxSimultaneous;
    public boolean disableOnNoAmmo;

    public float rotSpeed;
    public float range;

    /**
     * Child index of the base; values of 0 or less mean no base.
     */
    int turretBaseIndex;

    int sellPrice;

    CameraShakeInfo camShakeExplode;

    public float explosionTime;
    public float explosionPower;

    SoundObject explosionSound;

    @Override
    public int price() {return price;}

    public SoundObject explosionSound() {return explosionSound;}

    /**
     * Assumes slot 1 holds a GamePhysicsBody; a different child type fails the cast.
     */
    public GamePhysicsBody turretGun() { return(GamePhysicsBody) childAtIndex(1);}

    public void setTurretGun(GamePhysicsBody value) {

        value.parent = this;

        // Replaces slot 1 in place, so that slot must already exist.
        children.set(1, value);
    }

    public GamePhysicsBody turretBase() {

        if( turretBaseIndex > 0)
            return (GamePhysicsBody) childAtIndex(turretBaseIndex);

        return null;
    }

    int explosionPhysIndex;
    public EmptyPhysicsGameBody explosionBody() {
        if(explosionPhysIndex > 0)
            return (EmptyPhysicsGameBody)children.get(explosionPhysIndex);
        return null;
    }

    public void setTurretBase(GamePhysicsBody value) {

        value.parent = this;

        // Reuses the remembered slot if there is one; otherwise appends and stores the index
        // addChild returns.
        if( turretBaseIndex > 0 )
            children.set(turretBaseIndex, value);
        else
            turretBaseIndex = addChild(value);
    }

    int explosionParticlesIndex;
    public ParticleMachine explosionParticles() {
        if(explosionParticlesIndex > 0)
            return (ParticleMachine)children.get(explosionParticlesIndex);
        return null;
    }

    public void setExplosionParticles(ParticleMachine value) {

        value.parent = this;

        if(explosionParticlesIndex > 0)
            children.set(explosionParticlesIndex, value);
        else
            explosionParticlesIndex = addChild(value);

        // Particles start off; only explode switches them on.
        value.setEnabled(false);
    }

    public int maxSimultaneous() {return maxSimultaneous;}

    public CameraShakeInfo camShakeExplode() { return camShakeExplode;}

    public void subAnimateForTarget(float secondsElapsed, Vector2f targetPosition) {

        if(rotateEnabled) {

            // Vector from the gun to the target, whose angle gives the aim.
            tempV.setAsSubtractVectorA(targetPosition, this.turretGun().position());

            //Directly at them.
            float goalRot = 2.0f * FloatMath.M_PI - tempV.rotation();

            //difference should go  in the -PI to +PI range.
            //We want to get how many + or number of rads we have to go.
            float diff = goalRot - this.turretGun().rotation();

            // Wraps the difference so the gun turns the short way: goal 0.1 and current 6.2 give
            // diff -6.1, which becomes about +0.18 after adding 2 pi.
            diff = Utilities.NormalizeAnglePItoPI(diff);

            // Largest turn this frame: rotSpeed 1 rad/s over 0.016 s allows 0.016 rad.
            float step = rotSpeed * secondsElapsed;

            // If the remaining angle fits in one step, snap straight to the goal so the gun does
            // not overshoot.
            float newrot = goalRot;

            //Turn by at most one step per frame.
            if (FloatMath.fabsf(diff) > step)
                newrot = this.turretGun().rotation() + step * diff / FloatMath.fabsf(diff);

            this.turretGun().setRotation(newrot);

            // Builds the point one unit ahead of the barrel, so shots follow where the gun faces,
            // not the target itself.
            tempV.setValueFromX(1.f, 0.f);
            this.turretGun().physicsBody.rotationMatrix.transformVector2(tempV);
            tempV.addVector(turretGun().position());

            if (firing == false)
                beginFiringAt(tempV);
            else
                updateTarget(tempV);

        } else {
            // Without turning, fire straight at the target position.
            if( firing == false)
                beginFiringAt(targetPosition);
            else
                updateTarget( targetPosition );
        }

    }

    //RESTRICTION: CAN ONLY DO EXPLOSION ONCE.
    public void explode() {

        // The gun is enabled only before the first explosion, because this disables it, so later
        // calls do nothing.
        if (turretGun().enabled()) {

            gameInstance.camera.shake(camShakeExplode);
            turretGun().setEnabled(false);

            explosionBody().setPosition(turretGun().position());
            explosionBody().setEnabled(true);
            // Makes the sensor test for hits even though it is not a normal physics participant.
            explosionBody().physicsBody.alwaysCheckForCollisions = true;

            if (explosionParticles() != null) {
                explosionParticles().reset();
                explosionParticles().setPosition(turretGun().position());
                explosionParticles().setEnabled(true);
                explosionParticles().drawLevel = 3;
            }

            explosionSound.play(false);

            // animate counts this up to explosionTime to end the blast.
            timer = 0.f;

        }
    }

    public int attackPower(CollidableRigidBody physBody) {

        // Only hits from the explosion sensor deal damage, with explosionPower truncated: 10.9
        // gives 10.
        if(physBody.parent == explosionBody())
            return (int)explosionPower;

        return 0;
    }

    @Override
    public void animate(float secondsElapsed) {

        super.animate(secondsElapsed);

        // A disabled gun means the turret has exploded: wait for the blast to end, then for the
        // particles, then switch everything off.
        if( turretGun().enabled() == false )
        { if(explosionBody().enabled()) {

            timer += secondsElapsed;

            // The hit area lives explosionTime seconds, 0.1 by default.
            if (timer > explosionTime)
                explosionBody().setEnabled(false);

        } else if((explosionParticles() == null || explosionParticles().enabled() == false || explosionParticles().isDead())) {

            //Done. Restricted to ONE explosion for now.
            setEnabled(false);

        }

        } else if( currentClipAmmo <= 0 && disableOnNoAmmo && delegate.turretExplodeEnabled() == false)
        {
            //Out of ammo: switch off once the last projectiles are gone.
            if(liveProjectiles() == false)
                setEnabled(false);

        } else
        {

            if( currentClipAmmo <= 0 && disableOnNoAmmo && delegate.turretExplodeEnabled())
            {
                //Blink red while waiting to self-destruct.
                explModeTimer -= secondsElapsed;

                // Wraps the countdown: timer 0.2 minus 0.3 is -0.1, plus 1.5 is 1.4, so red; each
                // cycle shows 0.9 s red and 0.6 s white.
                if( explModeTimer < 0.f)
                    explModeTimer += 1.5f;

                if(explModeTimer > 0.6f)
                    turretGun().color().setValueFromX(1.f, 0.f, 0.f, 1.f);
                else
                    turretGun().color().setValueFromX(1.f, 1.f, 1.f, 1.f);

            } else {
                // Restores the normal tint whenever the turret is not about to self-destruct.
                turretGun().color().setValueFromX(1.f, 1.f, 1.f, 1.f);
            }

            // Effective reach for dropping a target; replaced by the blast radius once ammo is
            // gone.
            float temp = range;
            float distSqrd;

            if(targetEnemy != null){

                distSqrd = turretGun().position().distSquaredTo(targetEnemy.character().position());

                //Without ammo the explosion radius is the range.
                if(currentClipAmmo <= 0 )
                {
                    // Half the sensor's x scaling is taken as the radius: a 50 scaling gives 25.
                    this.explosionBody().primZero().getScaling(tempV);
                    temp = 0.5f*tempV.x;
                }

                // Compares squared distances to avoid a square root: range 300 means a limit of
                // 90000.
                if (targetEnemy.isDead() || distSqrd > temp*temp) {
                    targetEnemy = null;
                    endFiring();
                } else {
                    if( currentClipAmmo <= 0  && disableOnNoAmmo && delegate.turretExplodeEnabled()){

                        // Waits until its own shots are gone so the explosion happens only once
                        // they have finished.
                        if(liveProjectiles() == false)
                            explode();
                    } else {
                        subAnimateForTarget(secondsElapsed, targetEnemy.character().position());
                    }
                }

            } else if(debugOverrideTarget != null) {
                // A debug target position used when no enemy is held.
                subAnimateForTarget(secondsElapsed, debugOverrideTarget);
            } else  {

                // Stops firing while idle, then asks the delegate; a null answer is simply retried
                // next frame.
                if(firing)
                    endFiring();

                //Alright, we need to find targets...
                targetEnemy = delegate.turretFindBestTarget(this);

            }
        }
    }

    @Override
    public void setEnabled(boolean value) {

        // Applies to every child, but particles are forced off afterward so that only explode
        // shows them.
        for(GameBody body : children)
            body.setEnabled( value );

        if(explosionParticles() != null)
            explosionParticles().setEnabled(false);
    }

    @Override
    public boolean enabled() {

        // True while any child is active, so the turret counts as enabled until its explosion has
        // finished.
        for(GameBody body : children) {
            if(body.enabled())
                return true;
        }

        return false;
    }

    public boolean liveProjectiles() {

        // Any enabled projectile in the cache counts as still in flight.
        for ( ProjectileBody proj : projectileCache)
        {
            if(proj.enabled())
                return true;
        }

        return false;
    }

    public void reset() {

        super.reset();

        targetEnemy = null;

        // Guards allow reset before the explosion children exist.
        if(explosionParticles() != null)
            explosionParticles().setEnabled(false);

        if(explosionBody() != null)
            explosionBody().setEnabled( false);
    }

    public void plantAt(Vector2f positionIn) {

        // Order matters: enable, reset to switch the explosion parts off again, move the turret,
        // gun and base, then storeForReset records this placement.
        setEnabled( true);

        reset();

        setPosition(positionIn);
        turretGun().setPosition(positionIn);

        if(turretBase() !=null )
            turretBase().setPosition(positionIn);

        storeForReset();
    }

    /**
     * Scratch vector shared by every Turret; its value is not kept between calls.
     */
    private static Vector2f tempV = new Vector2f();

    Vector2f debugOverrideTarget;

    public boolean rotateEnabled;

    public TurretDelegate delegate;

    public void subinit_turret() {

        //Game stuff.
        rotSpeed = 1.f;

        range = 300.f;

        rotateEnabled = true;
        maxSimultaneous = 1;

        camShakeExplode = new CameraShakeInfo();
        camShakeExplode.duration = 1.f;

        camShakeExplode.amplitude.setValueFromX(10.f, 3.f);
        camShakeExplode.period.setValueFromX(3.f, 3.3f );

        // Sell price is 10% of price, so 250 gives 25; the reading constructor recomputes it after
        // price has been loaded.
        sellPrice = (int)(0.1f*(float)price);

        explosionTime = 0.1f;
        explosionPower = 10.f;

        explosionSound = new SoundObject();
    }

    @Override
    public int gameBodyType() { return GAMEBODYTYPE_TURRET;}

    public static final byte IOEND = 0x0;
    public static final byte IOMARK_1 = 0x1;
    public static final byte IOMARK_2 = 0x2;
    public static final byte IOMARK_3 = 0x3;
    public static final byte IOMARK_4 = 0x4;
    public static final byte IOMARK_5 = 0x5;
    public static final byte IOMARK_6 = 0x6;

    public void creatExplosionPhysBody() {

        // Adds an empty physics child and swaps its first primitive for a circle scaled 50x50,
        // then recomputes inertia and derived data for the new shape.
        explosionPhysIndex = addChild( new EmptyPhysicsGameBody("noname",gameInstance));

        CollidableRigidBody pBody = explosionBody().physicsBody();      //Empty physics body.


        tempV.setValueFromX(50.f,50.f);

        Circle newPrim = new Circle(tempV);

        pBody.primitives.set(0,newPrim);

        pBody.calculateInvInertia();
        pBody.calculateDerivedData();

        // The flags below make it a sensor: it collides, but pushes nothing and is not pushed.
        pBody.emptyOverride = false;
        pBody.affectsOtherBodies = false;           //Explosive, but not physics-y for others..
        pBody.isAffectedByOtherBodies = false;

        // Leaves the new sensor disabled until explode.
        reset();
    }

    public Turret(BinaryUtilities breader, String nameIn, GameInstance gI) {

        super(nameIn, gI);

        subinit_turret();

        read(breader);

        sellPrice = (int)(0.1f*(float)price);

        // Creates the sensor only when the stream had no IOMARK_4 block, so the index stayed 0.
        if(explosionPhysIndex == 0)
            creatExplosionPhysBody();

    }

    public Turret(RigidGameBody proj, GamePhysicsBody tBody, String nameIn, GameInstance gI) {


        super(proj, nameIn, gI);

        subinit_turret();

        addChild(tBody);

        if(explosionPhysIndex == 0)
            creatExplosionPhysBody();

    }

    //PERSISTENCE

    @Override
    public void read(BinaryUtilities breader) {

        super.read(breader);

        // The first marker is read but not checked.
        Byte blockMark = breader.readByte();

        turretBaseIndex = breader.readInt();

        rotSpeed = breader.readFloat();
        rotateEnabled = breader.readBool();

        range = breader.readFloat();
        blockMark = breader.readByte();

        // Each later block is read only if its marker is present; shorter streams keep
        // subinit_turret defaults, and the last byte read must be IOEND.
        if(blockMark == IOMARK_2) {

            explosionParticlesIndex = breader.readInt();
            blockMark = breader.readByte();

            if(blockMark == IOMARK_3) {

                this.maxSimultaneous = breader.readInt();
                blockMark = breader.readByte();

                if(blockMark == IOMARK_4) {

                    this.explosionPhysIndex = breader.readInt();
                    blockMark = breader.readByte();

                    if( blockMark == IOMARK_5) {

                        this.explosionTime = breader.readFloat();
                        this.explosionPower = breader.readFloat();

                        blockMark = breader.readByte();

                        if(blockMark == IOMARK_6) {

                            this.explosionSound.read(breader);

                            blockMark = breader.readByte();
                        }
                    }
                }
            }
        }

        if(blockMark != IOEND)
            Log.e("Tag", String.format("bad turret read"));

        // Ensures loaded explosion parts start switched off.
        reset();
    }

    @Override
    public void write(BinaryUtilities bwriter) {

        super.write(bwriter);

        // Always writes every block, so new streams carry the full marker chain.
        bwriter.writeByte(IOMARK_1);

        bwriter.writeInt(turretBaseIndex);

        bwriter.writeFloat(rotSpeed);
        bwriter.writeBool(rotateEnabled);

        bwriter.writeFloat(range);

        bwriter.writeByte(IOMARK_2);

        bwriter.writeInt(explosionParticlesIndex);

        bwriter.writeByte(IOMARK_3);

        bwriter.writeInt(maxSimultaneous);

        bwriter.writeByte(IOMARK_4);

        bwriter.writeInt(explosionPhysIndex);

        bwriter.writeByte(IOMARK_5);

        bwriter.writeFloat(explosionTime);
        bwriter.writeFloat(explosionPower);

        bwriter.writeByte(IOMARK_6);

        explosionSound.write(bwriter);

        bwriter.writeByte(IOEND);

    }

    public void writeStateInfo(BinaryUtilities bwriter) {

        super.writeStateInfo(bwriter);

        // The gun position goes first, ahead of the markers, because readStateInfo passes it to
        // plantAt.
        bwriter.writeVector2f(turretGun().position());

        bwriter.writeByte(IOMARK_1);
        bwriter.writeBool(disableOnNoAmmo);

        bwriter.writeByte(IOMARK_2);
        bwriter.writeInt(sellPrice);

        bwriter.writeByte(IOEND);

    }

    public void readStateInfo(BinaryUtilities breader) {

        super.readStateInfo(breader);

        breader.readVector2f(tempV);

        //Turret always on.
        plantAt(tempV);

        Byte blockMark = breader.readByte();

        if(blockMark == IOMARK_1) {
            disableOnNoAmmo = breader.readBool();

            blockMark = breader.readByte();

            if( blockMark == IOMARK_2) {
                sellPrice = breader.readInt();

                blockMark = breader.readByte();
            }
        }

        // Ends with disableOnNoAmmo true whatever the stream held.
        disableOnNoAmmo = true;

    }

    //ITEM ITERFACE FORWARDERS

    public Vector2f itemPosition() {return turretGun().position();}

    @Override
    public void itemTranslatePosition(Vector2f translVector) {

        //Every GameBody.
        position.setAsAddVectorA(position(), translVector);

        for( GameBody child : children) {
            tempV.setAsAddVectorA(child.position(), translVector);
            child.setPosition(tempV);
        }

        storeForReset();
    }

    /**
     * Item radius comes from the gun's physics bounding box, not the turret as a whole.
     */
    @Override
    public float radius() {return turretGun().physicsBody.calculateAABBRadius();}

    public boolean isLocked(int playerInstance) {return super.isLocked(playerInstance);}

    public int sellPrice() {return sellPrice;}

    public void setSellPrice(int value) {sellPrice = value;}

}
