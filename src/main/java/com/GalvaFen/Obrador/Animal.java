/*
 * Drives a placeable creature that wanders around a house, charges and attacks zombies, and
 * explodes when killed. It is a body collection whose child 0 is the animated character; the other
 * children (explosion physics body, explosion particles, walk particles) are optional and found
 * through stored indices. Each physics step, prePhysicsLoop swaps the collision lists and clears
 * per-frame flags, and the collision callback records contacts and sets contactingTarget. animate
 * then reads those flags to choose between idling, moving, attacking and the staged death
 * sequence. Definitions load and save through read/write as a tagged binary block, and live state
 * through readStateInfo/writeStateInfo.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.CameraShakeInfo;
import com.GalvaFen.Utilities.GameBodies.AniGameBody;
import com.GalvaFen.Utilities.GameBodies.EmptyPhysicsGameBody;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyCollection;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;

import java.util.ArrayList;
import java.util.List;

public class Animal extends GameBodyCollection implements  ItemProtocol, TargetBodyProtocol
{
    /**
     * Section markers for the binary streams: IOEND closes a stream, and each later mark
     * introduces an optional group, so shorter streams still load.
     */
    public static final byte IOEND = 0;
    public static final byte IOMARK_1 = 1;
    public static final byte IOMARK_10 = 10;
    public static final byte IOMARK_11 = 11;
    public static final byte IOMARK_2 = 2;
    public static final byte IOMARK_3 = 3;
    public static final byte IOMARK_4 = 4;
    public static final byte IOMARK_5 = 5;
    public static final byte IOMARK_6 = 6;
    public static final byte IOMARK_7 = 7;
    public static final byte IOMARK_8 = 8;
    public static final byte IOMARK_9 = 9;
	
    /**
     * Scratch vectors shared by every Animal; tempV also carries the goal offset into
     * subAnimateMoveInTempVDirWithThreshold, so nothing may overwrite it between being set and
     * that call.
     */
    private static Vector2f tempV = new Vector2f(),
    tempV2 = new Vector2f();
    /**
     * When set, movement skips the house and area checks, a target out of bounds is kept, and
     * chasing starts without waiting for the charge sound.
     */
    public boolean targetHold;
    /**
     * Makes pointIsInHouse and pointIsOutside both report false, so every point counts as valid.
     */
    public boolean noBounds;
	private static Matrix3f tempM = new Matrix3f();
    
    /**
     * age counts incrAge calls; reaching maxAge marks the animal dead, and a maxAge of 0 disables
     * aging.
     */
    int age;
    int maxAge;
    /**
     * Physics bodies touched in this step and in the previous one; prePhysicsLoop swaps them so a
     * zombie is damaged only on the first step of a contact.
     */
    List<CollidableRigidBody> activeCollisions;
    List<CollidableRigidBody> activeCollisionsLast;
    
    /*
     It can get a damage per second per collision.
     */
    float damagePerSecondTimer;
    int damagePerSecond;
    
	/**
	 * Optional children are looked up by index, and 0 means absent because index 0 holds the
	 * character.
	 */
	public ParticleMachine explosionParticles(){
		return (ParticleMachine)(explodePMIndex > 0 ? children.get(explodePMIndex) : null);
	}
	/**
	 * Replaces the child at the stored index or appends it and keeps the new index; the particles
	 * start disabled.
	 */
	public void setExplosionParticles(ParticleMachine value){
		value.parent = this;
		if(explodePMIndex > 0){
			children.set(explodePMIndex, value);
		}else{
			explodePMIndex = addChild(value);
		}
		value.setEnabled(false);
	}
	public ParticleMachine walkPM(){
		return (ParticleMachine)(walkPMIndex > 0 ? children.get(walkPMIndex) : null);
	}
	public void setWalkPM(ParticleMachine value){
		value.parent = this;
		if(walkPMIndex > 0){
			children.set(walkPMIndex, value);
		}else{
			walkPMIndex = addChild(value);
		}
		value.setEnabled(false);
	}
    public SoundObject explosionSound(){
    	return explosionSound;
    }
    public SoundObject chargeSound(){
    	return chargeSound;
    }
    public SoundObject attackingSound(){
    	return attackingSound;
    }
    public SoundObject attackedSound(){
    	return attackedSound;
    }
    public CameraShakeInfo camShake(){
    	return camShake;
    }
	public EmptyPhysicsGameBody explosionBody(){
		return (EmptyPhysicsGameBody)(explodePhysIndex > 0 ? children.get(explodePhysIndex) : null);
	}
	public void setExplosionBody(EmptyPhysicsGameBody value){
		value.parent = this;
		if(explodePhysIndex > 0){
			children.set(explodePhysIndex, value);
		}else{
			explodePhysIndex = addChild(value);
		}
		value.setEnabled(false);
	}
    /**
     * Each animation list holds 8 sheets, one per direction index from findFacingDirection.
     */
    public AniSpriteSheet aniDie(int direction){
    	return aniDie.get(direction);
    }
    public AniSpriteSheet aniWalk(int direction){
    	return aniWalk.get(direction);
    }
    public AniSpriteSheet aniAttack(int direction){
    	return aniAttack.get(direction);
    }
    public AniSpriteSheet aniHit(int direction){
    	return aniHit.get(direction);
    }
	@Override
	public AniGameBody character(){
		// The constructor adds the character before any other child, so it sits at index 0.
		return (AniGameBody)children.get(0);
	}
	public CollidableRigidBody characterPhysics(){
		return character().physicsBody;
	}
    /**
     * Maps a direction vector to one of 8 indices. The angle is made non-negative, bucketed into
     * 45-degree sectors centred on multiples of pi/4, and the bucket is remapped by (9 - result) %
     * 8. Example: angle 0 gives bucket 7 and index 2; pi/2 gives bucket 1 and index 0; pi gives
     * bucket 3 and index 6.
     */
    public int findFacingDirection(Vector2f dir){
        float rot = dir.rotation();
        
        while(rot < 0){
            rot += FloatMath.M_PI*2;
        }
        float M_PI_8 = FloatMath.M_PI / 8;
        int result = 0;
        // Angles near 2pi fall into the final else, so both ends of the circle give bucket 7.
        if(rot < M_PI_8 + FloatMath.M_PI_4 * 0){
            result = 7;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 1){
            result = 0;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 2){
            result = 1;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 3){
            result = 2;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 4){
            result = 3;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 5){
            result = 4;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 6){
            result = 5;
        }else if(rot < M_PI_8 + FloatMath.M_PI_4 * 7){
            result = 6;
        }else{
            result = 7;
        }
    	return (8-result+1)%8;
    }
    /**
     * When set, animate neither moves nor attacks.
     */
    protected boolean aniOverride;
    /**
     * Extra scale earned by kills; the applied factor is 1 + currentScaling.
     */
    float currentScaling;
    Vector2f initialBodyScale;
    Vector2f initialPhysScale;
    
    /**
     * Multiplies the sizes captured in setCharacter, so value 1 restores the original size; e.g.
     * initial scale (2, 2) with value 1.5 gives (3, 3).
     */
    public void updateScaling(float value){
    	tempV.setAsMultiplyVector(initialBodyScale, value);
    	character().scale().setValueFromVector(tempV);
    	tempV.setAsMultiplyVector(initialPhysScale, value);
    	character().primZero().setScaling(tempV);
    }
    /**
     * Must run after the character child exists and before any updateScaling, since it captures
     * the unscaled sizes that scaling multiplies; rotation is locked, so direction shows only
     * through the facing animation.
     */
    public void setCharacter(){
    	character().physicsBody.reportCollisions = true;
    	characterPhysics().lockRotation = true;
    	initialBodyScale.setValueFromVector(character().scale());
    	character().primZero().getScaling(initialPhysScale);
    }
    static float housePlacePadding=80;
    /**
     * True within 80 units of the house centre, compared squared against 6400 to avoid a square
     * root.
     */
    public boolean pointIsInHouse(Vector2f loc)
	{
    	return !noBounds && house != null && loc.distSquaredTo(house.position) < housePlacePadding*housePlacePadding;
	}
    /**
     * The placeable area's x and y act as its centre, and the allowed box is shrunk by 30 units
     * per side horizontally and 50 vertically. Example: width 400 centred at 0 allows x from -170
     * to 170.
     */
    public boolean pointIsOutside(Vector2f loc)
	{
    	if(noBounds)return false;
		float ypadding = 100.0f;
    	float xpadding = 60.0f;
		return (loc.x < ZombieDefenceLevel.placeableArea.x - 0.5f*(ZombieDefenceLevel.placeableArea.width()-xpadding) ||
        		loc.x > ZombieDefenceLevel.placeableArea.x + 0.5f*(ZombieDefenceLevel.placeableArea.width()-xpadding) ||
        		loc.y < ZombieDefenceLevel.placeableArea.y - 0.5f*(ZombieDefenceLevel.placeableArea.height()-ypadding) ||
        		loc.y > ZombieDefenceLevel.placeableArea.y + 0.5f*(ZombieDefenceLevel.placeableArea.height()-ypadding));
	}
    public boolean pointIsValid(Vector2f loc)
	{
    	return (!pointIsInHouse(loc) &&
    			!pointIsOutside(loc));
	}
    /**
     * Returns the nearest live zombie standing at a valid point, comparing squared distances, or
     * null. A zombie exactly at the threshold is not chosen.
     */
    public Zombie findClosestTargetWithinSqrd(float threshSqrd)
    {
    	float bestDist = threshSqrd;
    	Zombie result = null;
    	for (Zombie target : Zombie.activeZombies) {
    	    if(!target.isDead() && pointIsValid(target.character().position())){
    	    	float distSqrd = target.character().position().distSquaredTo(character().position());
    	        if(distSqrd < bestDist){
    	            result = target;
    	            bestDist = distSqrd;
    	        }
    	    }
        }
        return result;
    }
    /**
     * Multiplier on speed for both velocity and speed cap; prePhysicsLoop resets it to 1 after
     * each animate.
     */
    float slowFactor;
    /**
     Returns true when the point was reached or the move is blocked.
     */
    public boolean subAnimateMoveInTempVDirWithThreshold(float thresh)
    {
        // Reads tempV as the offset to the goal. thresh is both the arrival distance and the
        // look-ahead step. A blocked move returns true without touching velocity; an accepted move
        // sets velocity, wakes the body, unpauses walk particles and returns false.
        boolean result = true;
        // Compared squared: with speed 50 and 1/60 s frames, thresh is about 1.67, so closer
        // offsets count as arrived.
        if(tempV.lengthSquared() < thresh*thresh)
        {
            //reached the target as close as can get.
        	characterPhysics().stopMotion();
        }
        else
        {
            tempV.normalize();
            if(targetHold)
            {
                //nothing to do
            }
            else{
                if(pointIsValid(character().position()))
                {
                    //cannot cross invalid zones
                    tempV2.setAsMultiplyVector(tempV, thresh);
                    // The probe point lies one threshold step ahead; if it is in the house or
                    // outside the area, the move is refused.
                    tempV2.addVector(character().position());
                    if(!pointIsValid(tempV2))
                    {
                        return result;
                    }
                }
                else
                {
                    //we're in a bad place, only move if heading back out of it
                    if(house != null) tempV2.setAsSubtractVectorA(house.position, character().position());
                    else tempV2.setAsNegateVector(character().position());
                    // Compares the move with the heading toward the house, or toward the origin
                    // when there is none, folding the angle into 0..pi.
                    float angle = tempV2.angleBetween(tempV);
                    if(angle < 0)
                    {
                        angle += FloatMath.M_PI*2;
                    }
                    if(angle > FloatMath.M_PI)
                    {
                        angle = FloatMath.M_PI*2 - angle;
                    }
                    // Inside the house the useful heading is away from the centre, so the angle is
                    // measured from the opposite direction.
                    if(pointIsInHouse(character().position()))
                    {
                        angle = FloatMath.M_PI - angle;
                    }
                    // Only moves within 90 degrees of the escape heading are accepted.
                    if(angle > FloatMath.M_PI_2)
                    {
                        //we're not heading back in, so we won't help anything
                        return result;
                    }
                }
            }
            // animate pauses walk particles every frame, so they run only on frames where a move
            // is accepted.
            if(walkPM() != null){
            	walkPM().setPaused(false);
            }
            characterPhysics().wake();
            character().BGAni().paused = false;
            // Velocity and speed cap both use speed * slowFactor, e.g. speed 50 with slowFactor
            // 0.5 gives 25.
            characterPhysics().velocity.setAsMultiplyVector(tempV, speed*slowFactor);
            characterPhysics().maxLinearSpeed = speed*slowFactor;
            int newDirection = findFacingDirection(tempV);
            // The walk sheet restarts only when the sector changes, so a steady heading keeps its
            // animation running.
            if(newDirection != facingDirection)
            {
                facingDirection = newDirection;
                character().setBGAniKillFG(aniWalk(facingDirection), true);
            }
            result = false;
        }
        return result;
    }
    Vector2f wanderTarget;
    float roamDistance;
    /**
     * Zero disables target searching and contact attacks; the search compares against its square.
     */
    public float attackRadius;
    public float life;
    float currentLife;
    public float speed;
    float attack;
    /**
     * House body the animal is tied to; null removes the no-go zone, and wandering then centres on
     * the origin.
     */
    CollidableRigidBody house;
    int facingDirection;
    int price;
    int sellPrice;
    int unlockLevel;
    int maxSimultaneous;
    boolean explodeOnImpact;
    /**
     * Growth cap and step per kill: scaleIncr 0.2 with maxScale 0.5 gives factors 1.2, 1.4, then
     * 1.5.
     */
    float maxScale, scaleIncr;
    boolean pauseBeforeCharge;
    
    @Override
    public int price() {
		return price;
	}
	@Override
	public int unlockLevel() {
		return unlockLevel;
	}
    
    List<AniSpriteSheet> aniDie;
    List<AniSpriteSheet> aniWalk, aniAttack, aniHit;
    /**
     * Child indices of the optional bodies; 0 means not set.
     */
    int explodePMIndex, explodePhysIndex, walkPMIndex;
    SoundObject explosionSound, chargeSound, attackedSound, attackingSound;
    float explosionTime, timer;
    CameraShakeInfo camShake;
    
    /**
     * Picks a point 20 to 70 units away, turned 45 to 135 degrees either way from the heading
     * toward the house or origin, so wandering circles it. An invalid point parks the target on
     * the current position and returns false, so the next move check counts as arrived and picks
     * again.
     */
    public boolean setRandomWanderTarget()
    {
        float dist = 20+50*FloatMath.randFloat();
        float minRot = FloatMath.M_PI_4;
        float maxRot = 3*FloatMath.M_PI/4;
        float rot = minRot + (maxRot-minRot)*FloatMath.randFloat();
        if(FloatMath.randInt()%2 == 0){
            rot = - rot;
        }
        //random rotation
        {
            tempV.setAsNegateVector(character().position());
            if(house != null)
            {
                tempV.addVector(house.position);
                // These overrides need a house: inside it the turn becomes 180 degrees, heading
                // away; outside the area it becomes 0, heading straight back.
                if(pointIsInHouse(character().position()))
                {
                    rot = FloatMath.M_PI;
                }
                else if(pointIsOutside(character().position()))
                {
                    rot = 0;
                }
            }
            tempV.normalize();
            tempM.setAsRotationZ(rot);
            tempM.transformVector2(tempV);
        }
        
        tempV.multiplyValue(dist);
        wanderTarget.setAsAddVectorA(character().position(), tempV);
        
        if(!pointIsValid(wanderTarget))
        {
            wanderTarget.setValueFromVector(character().position());
            return false;
        }
        return true;
    }
    Zombie tagetBody;
    
    /**
     * The charge sound doubles as a wind-up: with pauseBeforeCharge set, animate waits until it
     * stops.
     */
    public void setTarget(Zombie target){
    	tagetBody = target;
        chargeSound.play(false);
    }
    /**
     * Bump cooldown; it counts down only on wander frames that are not idling, so a bump costs 1 s
     * of idling plus 3 s of walking before another bump reacts.
     */
    float postContactTimer;
    @Override
    public void animate(float secondsElapsed) {
		// refreshed tells prePhysicsLoop that this frame's contact flags have been used and may be
		// cleared.
		super.animate(secondsElapsed);
        refreshed = true;
		if(walkPM() != null){
			walkPM().setPosition(character().position());
			walkPM().setPaused(true);
		}
        // Each second both lists are cleared, so a zombie still in contact counts as new and takes
        // damagePerSecond again.
        if(damagePerSecond > 0){
            damagePerSecondTimer += secondsElapsed;
            if(damagePerSecondTimer > 1.0f){
                damagePerSecondTimer -= 1.0f;
                activeCollisions.clear();
                activeCollisionsLast.clear();
            }
        }
        // Death runs in stages, one per frame check: the explosion body stays active for
        // explosionTime seconds, then particles run until they die out, then the whole collection
        // is disabled. When aging kills it, neither child is enabled, so it is disabled at once.
        if(isDead()){
        	if(explosionBody() != null && explosionBody().enabled()){
        		timer += secondsElapsed;
        		if(timer > explosionTime){
        			explosionBody().setEnabled(false);
        		}
        	}else if(explosionParticles() != null && explosionParticles().enabled()){
        		if(explosionParticles().isDead()){
        			explosionParticles().setEnabled(false);
        		}
        	}else{
            	setEnabled(false);
        	}
        }else{
	        // Priority: a running foreground animation (attack or hit), aniOverride, a walk to
	        // fakeTarget, the current target, then searching and wandering.
	        if(character().FGisRunning()){
	            //ignore everything
	        }else if(aniOverride){
	            //ignore everything
	        }else if(fakeTarget != null){
	        	tempV.setAsSubtractVectorA(fakeTarget.position, character().position());
	            if(subAnimateMoveInTempVDirWithThreshold(speed*2*secondsElapsed)){
	                //we're here
	            	fakeTarget = null;
	            	character().BGAni().paused = true;
	            }
	        }else if(tagetBody != null){
	            //we have targeted a body
	        	if((!chargeSound().isPlaying() || targetHold || !pauseBeforeCharge)){//time to start moving
	        		// A dead or disabled target is dropped and the search resumes next frame.
	        		if(tagetBody.isDead()){
	        			//we killed it
	        			tagetBody = null;
	        		}else{
			        	tempV.setAsSubtractVectorA(tagetBody.character().position(), character().position());
			        	// contactingTarget is set by the collision callback and cleared in
			        	// prePhysicsLoop, so it reflects the latest physics step.
			        	if(contactingTarget){
			                //we are on top of it, so attack
			                //which direction?
			                int newDirection = findFacingDirection(tempV);
			                if(newDirection != facingDirection){
			                    facingDirection = newDirection;
			                    character().setBGAniKillFG(aniWalk(facingDirection), true);
			                }
			                AniSpriteSheet ani = aniAttack(facingDirection);
			                // With an invalid attack sheet nothing is dealt, and the code falls
			                // through to moving toward the target.
			                if(ani.isValid()){
			                    attackingSound.play(false);
			                    ani.repeat = false;
			                    ani.begin();
				                // As a foreground animation it makes later frames skip all logic
				                // until it ends, so its length sets the attack rate.
				                character().runFGAni(ani);
			                    
			                    characterPhysics().stopMotion();
			                    tagetBody.doAttackfromBody(attack, this);
			                    if(tagetBody.isDead()){
			                    	currentScaling = FloatMath.MIN(maxScale, currentScaling + scaleIncr);
			                    	updateScaling(1 + currentScaling);
			                    }
			                    return;
			                }
			        	}else if(!pointIsValid(tagetBody.character().position()) && !targetHold){
			                //find another target, the old one is out of bounds
			                tagetBody = null;
			                return;
			            }
		                if(subAnimateMoveInTempVDirWithThreshold(speed*2*secondsElapsed)){
		                	characterPhysics().stopMotion();
		                	character().BGAni().paused = true;
		                }
	        		}
	        	}
	        }else{
	        	if(attackRadius > 0){
	        		// Finding a target stops the animal and starts the charge sound, which then
	        		// gates the chase.
	        		tagetBody = findClosestTargetWithinSqrd(attackRadius*attackRadius);
	        		if(tagetBody != null){
	        			characterPhysics().stopMotion();
	        			chargeSound().play(false);
	        			return;
	        		}
	        	}
	        	if(wanderIdleTimer > 0){
	        		character().BGAni().paused = true;
	        		characterPhysics().stopMotion();
	        		wanderIdleTimer -= secondsElapsed;
	        	}else{
	        	//we don't currently have a target, so wander.
		            if(postContactTimer >= 0){
		            	postContactTimer -= secondsElapsed;
		            }
		        	tempV.setAsSubtractVectorA(wanderTarget, character().position());
		            if(subAnimateMoveInTempVDirWithThreshold(speed*2*secondsElapsed)){
		                //we're here
		            	characterPhysics().stopMotion();
		            	character().BGAni().paused = true;
		                // On success the animal idles 3 s before walking; on failure the target
		                // equals its position, so the next frame retries.
		                if(setRandomWanderTarget()){//wander again
		                	wanderIdleTimer = 3.0f;
		                }
		            }
	        	}
	        }
	    }
	}
	/**
	 * Brings the animal to life at point: clears physics state, places collection and character,
	 * restarts the walk animation and collision tracking, hides the explosion children and picks a
	 * first wander target. readStateInfo also uses it to restore a saved animal.
	 */
	public void spawn(Vector2f point){
		characterPhysics().emptyOverride = false;
        characterPhysics().clearActiveValues();
        characterPhysics().wake();
		if(walkPM() != null){
			walkPM().setPaused(true);
		}
		setPosition(point);
    	character().setPosition(point);
		setEnabled(true);
		character().drawLevel = 1;
		character().setBGAniKillFG(aniWalk(facingDirection), true);
        activeCollisions.clear();
        activeCollisionsLast.clear();
		isDead = false;
		if(explosionBody() != null){
			explosionBody().setEnabled(false);
		}
		if(explosionParticles() != null){
			explosionParticles().setEnabled(false);
		}
		setRandomWanderTarget();
		storeForReset();
	}
	@Override
	public boolean isDead(){
		// A disabled animal counts as dead, so once the death sequence disables it, target checks
		// see it as dead.
		return isDead || !enabled();
	}
	boolean isDead;
	/**
	 * The hurt sound is not restarted while playing; a valid hit sheet runs in the foreground and
	 * stops the animal, pausing animate's logic until it ends.
	 */
	public void hit(){
		if(!attackedSound.isPlaying()){
			attackedSound.play(false);
		}
		AniSpriteSheet ani = aniHit(facingDirection);
		if(ani.isValid()){
            ani.repeat = false;
            ani.begin();
	        character().runFGAni(ani);
            characterPhysics().stopMotion();
		}
		
	}	
	boolean refreshed;
    @Override
    public void prePhysicsLoop() {
        // Runs before each physics step and reuses both lists without allocating. contactingTarget
        // and slowFactor reset only if animate ran since the last reset.
        List<CollidableRigidBody> tempList = activeCollisionsLast;
        activeCollisionsLast = activeCollisions;
        activeCollisions = tempList;
        activeCollisions.clear();
        if(refreshed){
        	refreshed = false;
            contactingTarget = false;
            slowFactor = 1.0f;
        }
	}
	@Override
	public int attackPower(CollidableRigidBody physBody){
		// Only the explosion body deals damage, attack truncated to int (2.9 gives 2); the
		// character deals 0.
		return physBody.parent == explosionBody() ? (int)attack : 0;
	}
	public void explode(){
		// The isDead guard makes repeated calls, such as further boundary hits, do nothing.
		if(isDead)return;
    	gameInstance.camera.shake(camShake);
		isDead = true;
		AniSpriteSheet ani = aniDie(facingDirection);
		// With a die sheet the character stays visible playing it; without one it is hidden at
		// once.
		if(ani.isValid()){
	        ani.repeat = false;
	        ani.begin();
	        character().setBGAniKillFG(ani, true);
        	characterPhysics().emptyOverride = true;
		}else{
			character().setEnabled(false);
		}
		if(explosionBody() != null){
			explosionBody().setPosition(character().position());
			explosionBody().setEnabled(true);
	        explosionBody().physicsBody.alwaysCheckForCollisions = true;
		}
		if(explosionParticles() != null){
			explosionParticles().reset();
			explosionParticles().setPosition(character().position());
			explosionParticles().setEnabled(true);
			// Level 3 draws above the character's level 1.
			explosionParticles().drawLevel = 3;
		}
    	explosionSound.play(false);
		// Starts the blast clock that animate compares with explosionTime.
		timer = 0;
	}
    @Override
    public void onHitPhysicsBoundary()
    {
    	explode();
    }
	public void testExplode() {
		explode();
	}
	@Override
	public void doAttack(float power) {
		// Example: life 1 and two hits of 0.5 give one hit reaction, then an explosion when life
		// reaches 0.
		if(!isDead){
			currentLife -= power;
			if(currentLife <= 0){
				explode();
			}else{
				hit();
			}
		}
	}
	/**
	 * Walks up the parent chain from the touched body to the first ancestor typed as a zombie or
	 * equal to the current target; null at the root.
	 */
	public Zombie zombieCheck(GameBody localBase){
		Zombie zombie = null;
    	while(localBase != null){
    		if(localBase.gameBodyType() == GAMEBODYTYPE_ZOMBIE){//zombie body type
    			zombie = (Zombie)localBase;
    			localBase = null;
    		}else if(localBase == tagetBody){
    			zombie = (Zombie)localBase;
    			localBase = null;
    		}else{
    			localBase = localBase.parent;
    		}
    	}
    	return zombie;
	}
	public Fence fenceCheck(GameBody localBase){
		Fence fence = null;
    	while(localBase != null){
    		if(localBase.gameBodyType() == GAMEBODYTYPE_FENCE){//fence body type
    			fence = (Fence)localBase;
    			localBase = null;
    		}else{
    			localBase = localBase.parent;
    		}
    	}
    	return fence;
	}
    boolean contactingTarget;
	@Override
	public boolean onCollisionForContactswithBody(CollidableRigidBody baseBody, List<Contact> contacts, CollidableRigidBody physicsBody) {
    	if(isDead())return true;
    	// A zombie contact either blows up an impact animal or, for an attacker, retargets to the
    	// touched zombie and marks contact for animate.
    	Zombie zombo = zombieCheck((GameBody)physicsBody.parent);
    	if(zombo != null){
    		if(explodeOnImpact){
		    	explode();
	    	}else if(attackRadius > 0){
	            tagetBody = zombo;
	            contactingTarget = true;
	            // The body is recorded this step and damaged only if absent from the previous
	            // step's list, so steady touching deals damagePerSecond once, then again after
	            // each one-second clear.
	            if(damagePerSecond > 0){
	                activeCollisions.add(physicsBody);
	                if(!activeCollisionsLast.contains(physicsBody)){
	                    zombo.doAttack(damagePerSecond);
	                }
	            }
	    	}
    	}
    	// Only while walking to a wander point with no cooldown: touching another animal, a fence,
    	// the house or a body that pushes others picks a new wander point after a 1 s pause.
    	if(wanderIdleTimer <= 0 && tagetBody==null && postContactTimer <= 0){
    		GameBody gBody = (GameBody)physicsBody.parent;
    		int otherType = 0;
    		// otherType stays 0 when the touched body's owner has no parent.
    		if(gBody.parent != null)otherType = gBody.parent.gameBodyType();
	    	if(otherType == GAMEBODYTYPE_ANIMAL || otherType == GAMEBODYTYPE_FENCE || physicsBody == house || physicsBody.affectsOtherBodies){
	            postContactTimer = 3.0f;
	            characterPhysics().stopMotion();
	            setRandomWanderTarget();
	            wanderIdleTimer = 1.0f;
	            character().BGAni().paused = true;
	    	}
    	}
		return true;
	}
	float wanderIdleTimer;
	@Override
	public boolean canCollideOverride(CollidableRigidBody baseBody) {
    	// True for any body under a fence, for the house, and for bodies whose owner's parent is
    	// an animal; false otherwise.
    	Fence fCheck = fenceCheck((GameBody)baseBody.parent);
    	return fCheck != null ? true : baseBody == house ? true : ((GameBody)(baseBody.parent)).parent != null && ((GameBody)(baseBody.parent)).parent.gameBodyType() == GAMEBODYTYPE_ANIMAL;
	}
    @Override
    public int gameBodyType(){
    	return GAMEBODYTYPE_ANIMAL;
    }
	/**
	 * Defaults kept when read finds no later groups; it also creates the lists, sounds and sheets,
	 * so it must run before read or any animation lookup.
	 */
	public void subInitAnimal(){
		speed = 50.0f;
		slowFactor = 1.0f;
		attack = 1;
		life = 1;
		currentLife = life;
		roamDistance = 50;
		explosionTime = 0.1f;
		maxSimultaneous = 1;
		
		pauseBeforeCharge = true;
		
        activeCollisions = new ArrayList<CollidableRigidBody>();
        activeCollisionsLast = new ArrayList<CollidableRigidBody>();
        
        wanderTarget = new Vector2f();
        
        explosionSound = new SoundObject();
        chargeSound = new SoundObject();
        attackedSound = new SoundObject();
        attackingSound = new SoundObject();
        initialBodyScale = new Vector2f();
        initialPhysScale = new Vector2f();
		camShake = new CameraShakeInfo();
		camShake.duration = 1.0f;
		camShake.amplitude.setValueFromX(10, 3);
		camShake.period.setValueFromX(3.0f,3.3f);
		
		aniDie = new ArrayList<AniSpriteSheet>();
		for(int i = 0; i < 8;i++){
			aniDie.add(new AniSpriteSheet());
		}
		aniWalk = new ArrayList<AniSpriteSheet>();
		for(int i = 0; i < 8;i++){
			aniWalk.add(new AniSpriteSheet());
		}
		aniAttack = new ArrayList<AniSpriteSheet>();
		for(int i = 0; i < 8;i++){
			aniAttack.add(new AniSpriteSheet());
		}
		aniHit = new ArrayList<AniSpriteSheet>();
		for(int i = 0; i < 8;i++){
			aniHit.add(new AniSpriteSheet());
		}
		// 10% of price, truncated: price 25 gives 2.
		sellPrice = (int)(price * .1f);
	}
    @Override
    public void reset(){
    	// After the base reset, the explosion children are hidden and the target and house links
    	// dropped.
    	super.reset();
		if(explosionBody() != null){
			explosionBody().setEnabled(false);
		}
		if(explosionParticles() != null){
			explosionParticles().setEnabled(false);
		}
		tagetBody = null;
        house = null;
    }
    public void incrAge(){
    	// Dying through age skips explode, so there is no blast and animate disables the animal
    	// directly.
    	if(maxAge > 0){
    		age ++;
    		if(age >= maxAge){
    			//dies
    			isDead = true;
    		}
    	}
    }
    public void activate(CollidableRigidBody targetIn){
    	house = targetIn;
    }
    public void deactivate(){
    	house = null;
    }
	/**
	 * Order matters: defaults, then the character as child 0, then its scale capture, then the
	 * explosion body appended after it.
	 */
	public Animal(String nameIn, GameInstance gI, AniGameBody character) {
		super(nameIn, gI);
		subInitAnimal();
		addChild(character);
		setCharacter();
		setExplosionBody(new EmptyPhysicsGameBody("noname", gameInstance));

    	CollidableRigidBody temp = explosionBody().physicsBody();
		tempV.setValueFromX(50, 50);
    	Circle newPrim = new Circle(tempV);
    	// The blast body gets a fresh circle, and its inertia and derived data are recomputed
    	// after the swap; it neither pushes nor is pushed by other bodies.
    	temp.primitives.set(0, newPrim);
    	temp.calculateInvInertia();
    	temp.calculateDerivedData();
    	temp.emptyOverride = false;
    	temp.affectsOtherBodies = false;
    	temp.isAffectedByOtherBodies = false;
		reset();
	}
	
	public Animal(BinaryUtilities breader, String nameIn, GameInstance gI){
		super(nameIn, gI);
		subInitAnimal();
		read(breader);
        sellPrice = (int)(price * .1f);
		reset();
	}
    @Override
    public void read(BinaryUtilities breader){
    	// Group 1 is read unconditionally; each later group is read only if its mark appears,
    	// nested so a stream may stop after any group and keep defaults. The final byte must be
    	// IOEND or an error is logged; a stream ending after group 4 has IOEND where mark 5 would
    	// be and loads quietly.
    	super.read(breader);
    	// Captures the character's unscaled sizes once the base read has loaded it.
    	setCharacter();
    	Byte tag = breader.readByte();{//tag 1
    		
	    	speed = breader.readFloat();
	    	attack = breader.readFloat();
	    	life = breader.readFloat();
			currentLife = life;
			roamDistance = breader.readFloat();
	    	// Price is stored as a float and truncated on load.
	    	price = (int)breader.readFloat();
			for(AniSpriteSheet sheet : aniWalk){
				sheet.readName(breader, null);
			}
			for(AniSpriteSheet sheet : aniDie){
				sheet.readName(breader, null);
			}
		}
		tag = breader.readByte();
		if(tag == IOMARK_2)
    	{//tag 2
			for(AniSpriteSheet sheet : aniAttack){
				sheet.readName(breader, null);
			}
			for(AniSpriteSheet sheet : aniHit){
				sheet.readName(breader, null);
			}
	    	tag = breader.readByte();
			if(tag == IOMARK_3)
	    	{//tag 3
	    		unlockLevel = breader.readInt();
		    	tag = breader.readByte();
				if(tag == IOMARK_4)
		    	{//tag 4
		    		maxSimultaneous = breader.readInt();
			    	tag = breader.readByte();
					if(tag == IOMARK_5)
			    	{//tag 5
			    		attackRadius = breader.readFloat();
			    		maxScale = breader.readFloat();
			    		scaleIncr = breader.readFloat();
			    		     		
			    		explodeOnImpact = breader.readBool();
				    	explosionTime = breader.readFloat();
				    	explodePMIndex = breader.readInt();
				    	explodePhysIndex = breader.readInt();

				    	explosionSound.read(breader);
				    	tag = breader.readByte();
						if(tag == IOMARK_6)
				    	{//tag 6
				    		chargeSound.read(breader, true);
					    	tag = breader.readByte();
							if(tag == IOMARK_7)
					    	{//tag 7
						    	attackedSound.read(breader);
						    	attackingSound.read(breader);
						    	tag = breader.readByte();
								if(tag == IOMARK_8)
						    	{//tag 8
							    	walkPMIndex = breader.readInt();
							    	tag = breader.readByte();
									if(tag == IOMARK_9)
							    	{//tag 9
								    	damagePerSecond = breader.readInt();
								    	tag = breader.readByte();
										if(tag == IOMARK_10)
								    	{//tag 10
									    	pauseBeforeCharge = breader.readBool();
									    	tag = breader.readByte();
											if(tag == IOMARK_11)
									    	{//tag 11
										    	maxAge = breader.readInt();
										    	tag = breader.readByte();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if(tag != IOEND){
        	Log.e("Tag", String.format("bad game body read"));
		}
    }
    @Override
    public void write(BinaryUtilities bwriter){
    	// Writes every group in the exact order read expects, so both must change together.
    	super.write(bwriter);
    	bwriter.writeByte((byte)IOMARK_1);
    	bwriter.writeFloat(speed);
    	bwriter.writeFloat(attack);
    	bwriter.writeFloat(life);
    	bwriter.writeFloat(roamDistance);
    	bwriter.writeFloat(price);
			for(AniSpriteSheet sheet : aniWalk){
			sheet.write(bwriter);
		}
		for(AniSpriteSheet sheet : aniDie){
			sheet.write(bwriter);
		}
    	bwriter.writeByte((byte)IOMARK_2);
		for(AniSpriteSheet sheet : aniAttack){
			sheet.write(bwriter);
		}
		for(AniSpriteSheet sheet : aniHit){
			sheet.write(bwriter);
		}
    	bwriter.writeByte((byte)IOMARK_3);
    	bwriter.writeInt(unlockLevel);
    	bwriter.writeByte((byte)IOMARK_4);
    	bwriter.writeInt(maxSimultaneous);
    	bwriter.writeByte((byte)IOMARK_5);
    	bwriter.writeFloat(attackRadius);
    	bwriter.writeFloat(maxScale);
    	bwriter.writeFloat(scaleIncr);

    	bwriter.writeBool(explodeOnImpact);
    	bwriter.writeFloat(explosionTime);
    	bwriter.writeInt(explodePMIndex);
    	bwriter.writeInt(explodePhysIndex);
    	explosionSound.write(bwriter);
    	bwriter.writeByte((byte)IOMARK_6);
    	chargeSound.write(bwriter);
    	bwriter.writeByte((byte)IOMARK_7);{
        	attackedSound.write(bwriter);
        	attackingSound.write(bwriter);
    	}
    	bwriter.writeByte((byte)IOMARK_8);{
    		bwriter.writeInt(walkPMIndex);
    	}
    	bwriter.writeByte((byte)IOMARK_9);{
    		bwriter.writeInt(damagePerSecond);
    	}
    	bwriter.writeByte((byte)IOMARK_10);{
    		bwriter.writeBool(pauseBeforeCharge);
    	}
    	bwriter.writeByte((byte)IOMARK_11);{
    		bwriter.writeInt(maxAge);
    	}
    	bwriter.writeByte((byte)IOEND);
    }
    @Override
    public void writeStateInfo(BinaryUtilities bwriter){
    	// Life is truncated to int (2.7 saves as 2), then position, then tagged sell price, kill
    	// scaling and age, closed by IOEND.
    	bwriter.writeInt((int)currentLife);
    	bwriter.writeVector2f(character().position());
    	bwriter.writeByte((byte)IOMARK_1);{
    		bwriter.writeInt(sellPrice);
    	}
    	bwriter.writeByte((byte)IOMARK_2);{
    		bwriter.writeFloat(currentScaling);
    	}
    	bwriter.writeByte((byte)IOMARK_3);{
    		bwriter.writeInt(age);
    	}
    	bwriter.writeByte((byte)IOEND);
    }
    @Override
    public void readStateInfo(BinaryUtilities breader){
    	// spawn leaves currentLife alone, so the life read here survives the respawn at the saved
    	// position.
    	currentLife = breader.readInt();
    	breader.readVector2f(tempV);
    	spawn(tempV);
    	Byte tag = breader.readByte();{
    		if(tag == IOMARK_1)
    		{
    			sellPrice = breader.readInt();
	        	tag = breader.readByte();
	    		if(tag == IOMARK_2)
	    		{
	    			currentScaling = breader.readFloat();
	    	    	// Reapplies kill growth: 0.4 gives a scale factor of 1.4.
	    	    	updateScaling(1 + currentScaling);
		        	tag = breader.readByte();
	    			if(tag == IOMARK_3)
	    			{
	    				age = breader.readInt();
		        		// Consumes the closing IOEND byte.
		        		breader.readByte();
	    			}
	    		}
    		}
    	}
    }
	@Override
	public void itemTranslatePosition(Vector2f translVector) {
		// Moves the collection and each child by the same offset, then stores the new placement.
		position().setAsAddVectorA(position(), translVector);
		for(GameBody child : children){
			tempV.setAsAddVectorA(child.position(), translVector);
			child.setPosition(tempV);
		}
		storeForReset();
	}
	@Override
	public Vector2f itemPosition() {
		return character().position();
	}
	@Override
	public boolean isLocked(int level) {
		// Locked while the level is below unlockLevel: unlockLevel 3 is locked at levels 0 to 2.
		return level < unlockLevel;
	}
	@Override
	public int maxSimultaneous() {
		return maxSimultaneous;
	}
	@Override
	public int sellPrice() {
		return sellPrice;
	}
	@Override
	public void setSellPrice(int value) {
		sellPrice = value;
	}
	@Override
	public float radius() {
		return character().physicsBody.calculateAABBRadius();
	}
	/**
	 * Goal point animate walks to before handling any target; cleared on arrival.
	 */
	CollidableRigidBody fakeTarget;
}
