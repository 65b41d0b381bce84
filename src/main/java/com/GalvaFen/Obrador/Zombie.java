/*
 * Drives one zombie enemy through its whole life: setup, spawning, per-frame steering and attacks,
 * taking damage, dying, and reading or writing its settings as binary data. Child 0 is the
 * animated character whose physics body moves it, and optional particle children are found by
 * stored indexes. Static lists of target bodies and active zombies are shared by every zombie, and
 * findClosestTargetWithinSqrd picks sub-targets from them. Each frame, prePhysicsLoop should run
 * before the physics step; the collision callback then records contacts, damage and sub-targets,
 * and animate acts on them. A zombie must be activated with a primary target and then spawned;
 * animate does nothing while that target is null.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameBodies.AniGameBody;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyCollection;
import com.GalvaFen.Utilities.GameBodies.GrenadeBody;
import com.GalvaFen.Utilities.GameBodies.MineBody;
import com.GalvaFen.Utilities.GameBodies.MissileBody;
import com.GalvaFen.Utilities.GameBodies.ProjectileBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Enemy body that chases a primary target, diverts to nearer sub-targets and can itself be
 * targeted by other zombies.
 */
public class Zombie extends GameBodyCollection implements EnemyProtocol, TargetBodyProtocol
{
	/**
	 * Squared distance limit used while wandering, so only sub-targets within 100 units are picked
	 * up.
	 */
	public static final int WANDERSUBTARGETTHRESHOLD = 10000;

	/**
	 * Shared by all zombies: it doubles the damage zombies deal in animate and halves the damage
	 * they take in doAttack and doAttackfromBody.
	 */
	static boolean hardcoreMode = false;
	
	public static boolean hardcoreMode()
	{
		return hardcoreMode;
	}

	public static void setHardcoreMode(boolean hardcoreMode)
	{
		Zombie.hardcoreMode = hardcoreMode;
	}

	/**
	 * Non-zombie bodies zombies may pick as sub-targets; the swap list is a spare buffer reused by
	 * clearDeadTargets so no new list is allocated.
	 */
	static List<TargetBodyProtocol> targetBodies = new ArrayList<TargetBodyProtocol>();
	static List<TargetBodyProtocol> targetBodies_swap = new ArrayList<TargetBodyProtocol>();
	/**
	 * Zombies currently spawned and alive. spawn adds to it, and die, ranHome, activate and
	 * deactivate remove from it.
	 */
	static List<Zombie> activeZombies = new ArrayList<Zombie>();
	
	public static List<Zombie> activeZombies() {
		return activeZombies;
	}

	/**
	 * The contains check keeps each zombie in the list at most once, at the cost of a linear scan.
	 */
	public static void addActiveZombie(Zombie newby)
	{
		if(activeZombies.contains(newby) == false)
			activeZombies.add(newby);
	}
	
	public static void removeActiveZombie(Zombie newby)
	{
		if(activeZombies.contains(newby))
			activeZombies.remove(newby);
	}
	
	public static void clearActiveZombies()
	{
		activeZombies.clear();
	}

	public static void clearTargetBodies()
	{
		targetBodies.clear();
	}
	public static void addTargetBody(TargetBodyProtocol body)
	{
		targetBodies.add(body);
	}
	/**
	 * Takes any object and does nothing if it was never registered.
	 */
	public static void removeTargetBody(Object body)
	{
		if(targetBodies.contains(body))
		{
			targetBodies.remove(body);
		}
	}
	
	/**
	 * Copies live targets into the swap list, clears the main list and swaps the two references.
	 * Afterwards the swap list is the emptied old list, so it is empty on every later entry. This
	 * must not run while targetBodies is being iterated.
	 */
	public static void clearDeadTargets()
	{
		for(TargetBodyProtocol target: targetBodies)
		{
			if(target.isDead() == false)
			{
				targetBodies_swap.add(target);
			}
		}
		targetBodies.clear();
		List<TargetBodyProtocol> temp = targetBodies;
		targetBodies = targetBodies_swap;
		targetBodies_swap = temp;
	}
	
	// only targets closer than the primary target and within threshSqrd are considered
	public TargetBodyProtocol findClosestTargetWithinSqrd(float threshSqrd)
	{
		// With no primary target there is no distance to beat, so no sub-target is chosen.
		if(primaryTarget == null)
			return null;
		TargetBodyProtocol closest = null;
		// The primary target's squared distance is the starting bar, so a candidate must be
		// strictly closer than the primary target and strictly under threshSqrd. Example: primary
		// at 300 units (90000) and threshold 10000: a body at 80 units (6400) qualifies, one at
		// 120 units (14400) does not. A null result leaves the zombie heading for the primary
		// target.
		float bestDist = primaryTarget.position.distSquaredTo(character().position());
		// While infected, ordinary targets are skipped and only zombies are considered.
		if(infectedTimer <= 0.0f)
		{
			for(TargetBodyProtocol target : targetBodies)
			{
				if(target.isDead() == false)
				{
					float distSqrd = target.character().position().distSquaredTo(character().position());
					if(distSqrd < bestDist && distSqrd < threshSqrd)
					{
						bestDist = distSqrd;
						closest = target;
					}
				}
			}
		}
		// infected zombies and zombie attackers may also target other zombies
		if(attackZombies || infectedTimer > 0.0f)
		{
			for(Zombie target : activeZombies)
			{
				// A healthy attacker only picks zombies that are not attackers themselves; an
				// infected zombie may pick any other live zombie.
				if(	target != this
				&&	target.isDead() == false
				&&	(target.attackZombies == false || infectedTimer > 0.0f))
				{
					float distSqrd = target.character().position().distSquaredTo(character().position());
					if(distSqrd < bestDist && distSqrd < threshSqrd)
					{
						bestDist = distSqrd;
						closest = target;
					}
				}
			}
		}
		return closest;
	}
	
	/**
	 * Amount handed to MoneyDrops once the death animation finishes; defaults to 10.
	 */
	public int reward;
	
	/**
	 * Set by die, ranHome and activate and cleared by spawn; isDead() also reports true while the
	 * zombie is disabled.
	 */
	protected boolean isDead;
	/**
	 * Maximum health; spawn copies it into currentLife, which damage then lowers.
	 */
	protected float life;
	protected float currentLife;
	
	protected float speed;
	/**
	 * Actual speed for this life, set in spawn as speed plus a random share of speedOffset.
	 */
	protected float trueSpeed;
	protected float attack;
	
	/**
	 * Seconds of wandering after each spawn. wanderTimer counts it down and is zeroed when the
	 * zombie is damaged or bumps a zombie that is not wandering.
	 */
	public float wanderTime;
	float wanderTimer;
	Vector2f wanderTarget;
	/**
	 * Pause in seconds after reaching a wander point; while it is positive the zombie stands
	 * still.
	 */
	float wanderIdleTimer;
	/**
	 * Fallback destination used when the zombie is neither wandering nor holding a sub-target.
	 */
	Vector2f overrideTarget;
	
	/**
	 * Interval in seconds between alternating left and right footstep sounds.
	 */
	protected float walkPlaySpeed;
	protected float walkSoundTimer;
	protected boolean walkSoundLeft;
	/**
	 * Scales how much the loop sound's pitch rises with movement speed; zero leaves the pitch
	 * unchanged.
	 */
	float loopSoundSpeedOffset;
	protected float speedOffset;
	/**
	 * Slow-down from fences and gardens, always the smallest factor met; spawn resets it to 1.
	 */
	protected float speedMultiplier;
	
	public float walkPlaySpeed()
	{
		return walkPlaySpeed;
	}
	public void setWalkPlaySpeed(float value)
	{
		walkPlaySpeed = value;
	}
	
	/**
	 * Default destination; animate does nothing at all while this is null.
	 */
	public CollidableRigidBody primaryTarget;
	
	/**
	 * Set by the collision callback when touching something to attack; it lets an attack start
	 * regardless of distance and is cleared in prePhysicsLoop.
	 */
	protected boolean contactingTarget;
	/**
	 * Index 0 to 7 into the per-direction animation lists.
	 */
	protected int facingDirection;
	
	/**
	 * Bodies touched during this physics pass and during the previous one. Damage and freezing
	 * apply only to bodies missing from the previous list, so a lasting contact counts once.
	 */
	protected List<CollidableRigidBody> activeCollisions;
	protected List<CollidableRigidBody> activeCollisionsLast;
	
	/**
	 * Current attack target; null means the zombie wanders or heads for its primary target.
	 */
	protected TargetBodyProtocol subTarget;	

	protected SoundObject soundWalkL;
	protected SoundObject soundWalkR;
	protected SoundObject soundLoop;
	protected SoundObject soundHit;
	protected SoundObject soundDie;
	protected SoundObject soundTaunt;
	
	/**
	 * Index of the walk particle machine among the children; 0 or less means none, since index 0
	 * is the character.
	 */
	int walkPMIndex;
	
	Vector4f colorOverride;
	/**
	 * Child index of a money body found in the data; read removes that child and resets this to 0.
	 */
	int moneyBodyIndex = 0;
	
	/**
	 * Returns no body here, and the setter ignores its argument. The callers in animate and spawn
	 * check for null before using it.
	 */
	public AniGameBody moneyAniBody()
	{
		return null;
	}
	public void setMoneyAniBody(AniGameBody value)
	{
	}
	
	/**
	 * Casts the stored child, so the index must point at a ParticleMachine.
	 */
	public ParticleMachine walkPM()
	{
		if(walkPMIndex <= 0)
			return null;
		return (ParticleMachine) children.get(walkPMIndex);
	}
	/**
	 * Reuses the existing slot or appends and keeps the index addChild returns. The machine starts
	 * disabled, and spawn enables it.
	 */
	public void setWalkPM(ParticleMachine value)
	{
		value.parent = this;
		if(walkPMIndex > 0)
		{
			children.set(walkPMIndex, value);
		}
		else
		{
			walkPMIndex = addChild(value);
		}
		value.setEnabled(false);
	}
	
	/**
	 * Child index of the particle effect shown while frozen, with the same 0-means-none rule as
	 * walkPMIndex.
	 */
	int frozenPMIndex;
	public ParticleMachine frozenPM()
	{
		if(frozenPMIndex <= 0)
			return null;
		return (ParticleMachine) children.get(frozenPMIndex);
	}
	public void setFrozenPM(ParticleMachine value)
	{
		value.parent = this;
		if(frozenPMIndex > 0)
		{
			children.set(frozenPMIndex, value);
		}
		else
		{
			frozenPMIndex = addChild(value);
		}
		value.setEnabled(false);
	}
	
	public Vector4f colorOverride()
	{
		return colorOverride;
	}
	
	
	/**
	 * Each list holds eight sheets, built in subInitZombie and indexed by facing direction.
	 */
	List<AniSpriteSheet> aniDie;
	List<AniSpriteSheet> aniWalk;
	List<AniSpriteSheet> aniAttack;
	List<AniSpriteSheet> aniHit;
	
	public AniSpriteSheet aniDie(int direction)
	{
		return aniDie.get(direction);
	}
	public AniSpriteSheet aniWalk(int direction)
	{
		return aniWalk.get(direction);
	}
	public AniSpriteSheet aniAttack(int direction)
	{
		return aniAttack.get(direction);
	}
	public AniSpriteSheet aniHit(int direction)
	{
		return aniHit.get(direction);
	}
	
	/**
	 * Child 0 must be an AniGameBody; the constructors and read put the character there.
	 */
	public AniGameBody character()
	{
		return(AniGameBody)children.get(0);
	}
	/**
	 * Collision reporting makes the physics engine call onCollisionForContactswithBody. Locked
	 * rotation keeps the body upright so direction comes only from the chosen animation. This must
	 * be rerun whenever the character is replaced.
	 */
	public void setCharacter()
	{
		character().physicsBody().reportCollisions = true;
		characterPhysics().lockRotation = true;
	}
	/**
	 * Copies the old character's position before the swap and detaches it, so the new body appears
	 * in the same place.
	 */
	public void replaceCharacter(AniGameBody newChar)
	{
		character().parent = null;
		newChar.setPosition(character().position());
		children.set(0, newChar);
		newChar.parent = this;
		setCharacter();
	}
	public CollidableRigidBody characterPhysics()
	{
		return character().physicsBody;
	}
	
	public SoundObject soundWalkL()
	{
		return soundWalkL;
	}
	
	public SoundObject soundWalkR()
	{
		return soundWalkR;
	}
	
	public SoundObject soundLoop()
	{
		return soundLoop;
	}
	
	public SoundObject soundHit()
	{
		return soundHit;
	}
	
	public SoundObject soundDie()
	{
		return soundDie;
	}
	
	public SoundObject soundTaunt()
	{
		return soundTaunt;
	}

	/**
	 * Scratch objects shared by every zombie. setRandomWanderTarget overwrites tempV, so callers
	 * must set tempV again after calling it.
	 */
	private static Vector2f tempV = new Vector2f();
	private static Matrix3f tempM = new Matrix3f();
	
	/**
	 * Splits the circle into eight sectors of pi/4 centred on multiples of pi/4, with boundaries
	 * at pi/8 past each. The raw sector is then remapped with (9 - r) % 8. Example: angle 0 gives
	 * r = 7 and then 2; pi/2 gives r = 1 and then 0; pi gives 6; 3pi/2 gives 4. Indexes therefore
	 * rise as the angle turns clockwise.
	 */
	public int findFacingDirection(Vector2f dir)
	{
		float rot = dir.rotation();
		// Brings negative angles into the range 0 to 2pi before the sector tests.
		while(rot < 0.0f)
		{
			rot += FloatMath.M_PI*2.0f;
		}
		float rotInc = FloatMath.M_PI/8.0f;
		float rotOffset = 0.0f;
		int result = (int)rotOffset;
		if(rot < (FloatMath.M_PI_4*(rotOffset) + rotInc))
			result = 7;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+1.0f) + rotInc))
			result = 0;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+2.0f) + rotInc))
			result = 1;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+3.0f) + rotInc))
			result = 2;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+4.0f) + rotInc))
			result = 3;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+5.0f) + rotInc))
			result = 4;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+6.0f) + rotInc))
			result = 5;
		else if(rot < (FloatMath.M_PI_4*(rotOffset+7.0f) + rotInc))
			result = 6;
		else
			result = 7;

		result = (8 - result + 1)%8;
		return result;
	}
	/**
	 * Inverse of findFacingDirection, equal to (10 - dir) * pi/4. dir 0 gives 2.5pi (the same as
	 * pi/2) and dir 2 gives 2pi (the same as 0). The angle is not wrapped into 0 to 2pi.
	 */
	public float angleForFacingDirection(int dir)
	{
		int tDir = (dir-1);
		tDir = 8-tDir;
		return FloatMath.M_PI_4*(tDir+1);
	}
	/**
	 * Picks a point 100 to 400 units away, turned between pi/8 and pi/2 either side of the line
	 * toward the primary target, or toward the origin if there is none. This keeps wandering
	 * roughly aimed at the goal without walking straight at it. The result goes in wanderTarget,
	 * and tempV is overwritten.
	 */
	public void setRandomWanderTarget()
	{
		float dist = 100.0f + 300.0f*FloatMath.randFloat();
		
		float degOffsetDirs = 1.5f;
		float rotationSpread = FloatMath.M_PI_4*degOffsetDirs;
		
		float rot = FloatMath.M_PI_4*0.5f + rotationSpread*FloatMath.randFloat();
		if(FloatMath.randInt()%2 == 0)
			rot = -rot;
		if(primaryTarget == null)
			tempV.setAsNegateVector(character().position());
		else
			tempV.setAsSubtractVectorA(primaryTarget.position, character().position());
		tempV.normalize();
		tempM.setAsRotationZ(rot);
		tempM.transformVector2(tempV);
		tempV.multiplyValue(dist);
		wanderTarget.setAsAddVectorA(character().position(), tempV);

		// keep the wander target inside the play area
		if(	FloatMath.fabsf(wanderTarget.x) > 500.0f
		||	FloatMath.fabsf(wanderTarget.y) > 350.0f )
		{
			wanderTarget.setValueFromVector(character().position());
		}
	}
	/**
	 * True once the whole zombie is disabled, or when it is dead and its character has been hidden
	 * after the death animation.
	 */
	public boolean canRespawn()
	{
		return (enabled()==false || (isDead()==true && character().enabled()==false));
	}
	
	/**
	 * Remaining stun time; animate counts it down only while no foreground animation is running.
	 */
	float stunTimer;
	/**
	 * Ignored once dead. A new call replaces any remaining time instead of adding to it.
	 */
	public void stun(float time)
	{
		if(isDead)
			return;
		stunTimer = time;
		this.character().BGAni().paused = true;
		if(walkPM() != null)
			walkPM().setPaused(true);
		characterPhysics().stopMotion();
	}
	/**
	 * Stuns and shows the frozen particle effect at the character; animate keeps it following the
	 * zombie and pauses it when the stun ends.
	 */
	public void freeze(float time)
	{
		if(isDead)
			return;
		stun(time);
		if(frozenPM() != null)
		{
			frozenPM().setPosition(character().position());
			frozenPM().setEnabled(true);
			frozenPM().setPaused(false);
		}
	}
	public boolean isStunned()
	{
		return stunTimer > 0.0f;
	}
	
	@Override
	public void animate(float secondsElapsed)
	{	
		// Marks that a frame ran, so the next prePhysicsLoop may clear contactingTarget.
		refreshed = true;
		super.animate(secondsElapsed);
		if(soundLoop != null && loopSoundSpeedOffset != 0.0f)
		{
			float currVel = character().physicsBody.velocity.length();
			// Pitch rises with the share of top speed in use. Example: offset 0.5 gives 1.5 at
			// full speed and 1.0 when standing, and the floor of 0.1 applies for negative offsets.
			float val = loopSoundSpeedOffset*(currVel/trueSpeed) + 1.0f;
			val = FloatMath.MAX(0.1f, val);
			soundLoop.setPitch(val);
		}
		
		// While positive, the collision callback stops after fence or garden handling, so garden
		// contact cannot deal damage again for one second.
		if(gardenDamageTimer > 0.0f)
		{
			gardenDamageTimer -= secondsElapsed;
		}

		if(infectedTimer > 0.0f)
		{
			infectedTimer -= secondsElapsed;
			// When infection runs out, the zombie drops its zombie target and restores its colour
			// from colorOverride, undoing the tint set when it was infected.
			if(infectedTimer <= 0.0f)
			{
				subTarget = null;
				updateColorOverride();
			}
		}
		
		if(stunTimer <= 0.0f)
		{
			if(frozenPM() != null)
				frozenPM().setPaused(true);
		}
		else
		{
			if(frozenPM() != null)
				frozenPM().setPosition(character().position());		
		}
		

		if(primaryTarget != null)
		{
			if(isDead())
			{
				// Death runs in two stages: wait for the death animation, then hide the character
				// and drop the reward. Later, once the money body and walk particles are finished,
				// the whole zombie is disabled, which makes canRespawn true.
				if(character().enabled())
				{
					if(character().BGAni().isDone())
					{
						if(moneyAniBody() != null)
						{
							moneyAniBody().resetBGAni();
							moneyAniBody().disableOnBGFinished = true;
							moneyAniBody().setPosition(character().position());
							moneyAniBody().setEnabled(true);
						}
						character().setEnabled(false);
						MoneyDrops.Singleton().addDropAtAmount(character().position(), reward);
					}
				}
				else
				{
					if(		(moneyAniBody() == null || moneyAniBody().enabled() == false)
					   &&	(walkPM() == null || walkPM().hasActiveParticles() == false))
					{
						setEnabled(false);
						
					}
				}
			}
			else
			{
				// While a hit or attack animation plays, the zombie holds still; this also keeps
				// attacks to one per attack animation.
				if(character().FGisRunning())
				{
					characterPhysics().stopMotion();
				}
				else if(stunTimer > 0.0f)
				{
					stunTimer -= secondsElapsed;
					characterPhysics().stopMotion();
				}
				else
				{
					if(walkPM() != null)
					{
						walkPM().setPosition(character().position());
					}
					// Default heading is the primary target; the sub-target, wander and override
					// branches may point tempV elsewhere.
					tempV.setAsSubtractVectorA(primaryTarget.position, character().position());
					if(subTarget != null)
					{
						if(subTarget.isDead() == true)
						{
							// Looks for a replacement target; this frame still heads for the
							// primary target.
							subTarget = findClosestTargetWithinSqrd(FloatMath.MAXFLOAT);
						}
						else
						{
							// Reach is twice the distance covered this frame, and garden bodies
							// get 20 more units. Example: trueSpeed 50 and 0.02 seconds give 2
							// units, or 22 for a garden, compared as squares.
							float attackRange = trueSpeed*2.0f*secondsElapsed;
							// garden body
							if(((GameBody)subTarget).gameBodyType() == GAMEBODYTYPE_GARDEN)
								attackRange += 20.0f;
							tempV.setAsSubtractVectorA(subTarget.character().position(), character().position());
							if(	contactingTarget
							||	tempV.lengthSquared() < attackRange*attackRange)
							{
								facingDirection = findFacingDirection(tempV);
								AniSpriteSheet ani = aniAttack.get(facingDirection);
								// Without a valid attack sheet for this direction, no attack
								// happens and the zombie walks toward the sub-target instead.
								if(ani.isValid())
								{
									ani.repeat = false;
									ani.begin();
									character().runFGAni(ani);
									characterPhysics().stopMotion();
									if(hardcoreMode)
										subTarget.doAttack(this.attack*2.0f);
									else
										subTarget.doAttack(this.attack);
									
									// garden body
									if(((GameBody)subTarget).gameBodyType() == GAMEBODYTYPE_GARDEN)
									{
										// Biting a garden body with a positive infect duration
										// infects the zombie: it re-targets, which now considers
										// zombies, and is tinted.
										infectedTimer = ((GardenBody)subTarget).zombieInfectDuration;
										if(infectedTimer > 0.0f)
										{
											subTarget = findClosestTargetWithinSqrd(FloatMath.MAXFLOAT);
											character().color().setValueFromX(235.0f/255.0f, 21.0f/255.0f, 202.0f/255.0f, 1.0f);
										}
									}
										
									if(walkPM() != null)
										walkPM().setPaused(true);

									soundTaunt.play(false);
									return;
								}
							}
						}
					}
					else
					{
						// Infected zombies stay in this branch even after wanderTimer runs out,
						// and the timer simply keeps falling below zero.
						if(wanderTimer > 0.0f || infectedTimer > 0.0f)
						{
							wanderTimer -= secondsElapsed;
							
							if(wanderIdleTimer > 0.0f)
							{
								wanderIdleTimer -= secondsElapsed;
								characterPhysics().stopMotion();
								return;
							}
							else if(wanderTimer <= 0.0f)
							{
								subTarget = findClosestTargetWithinSqrd(FloatMath.MAXFLOAT);
							}
							else
							{
								subTarget = findClosestTargetWithinSqrd(WANDERSUBTARGETTHRESHOLD);
							}
							
							// Steers toward the wander point even if a sub-target was just found;
							// the sub-target branch takes over next frame.
							tempV.setAsSubtractVectorA(wanderTarget, character().position());
							// Arrival means being within two steps of the point; the zombie then
							// picks a new point and idles for 3 seconds.
							if(tempV.lengthSquared() < 4.0f*trueSpeed*trueSpeed*secondsElapsed*secondsElapsed)
							{
								characterPhysics().stopMotion();
								setRandomWanderTarget();
								wanderIdleTimer = 3.0f;
								character().BGAni().paused = true;
								if(walkPM() != null)
									walkPM().setPaused(true);
								return;
							}
						}
						else if(overrideTarget != null)
						{
							tempV.setAsSubtractVectorA(overrideTarget, character().position());
						}
					}
					
					// Stops when the destination is within two frame steps, so the zombie does not
					// overshoot back and forth. Example: speed 50 at 0.02 seconds gives 4 * 2500 *
					// 0.0004 = 4, a 2-unit radius.
					if(tempV.lengthSquared() < 4.0f*trueSpeed*trueSpeed*secondsElapsed*secondsElapsed)
					{
						characterPhysics().stopMotion();
						if(walkPM() != null)
							walkPM().setPaused(true);
					}
					else
					{
						// Subtracting the interval instead of zeroing keeps the leftover time, so
						// step timing does not drift.
						walkSoundTimer += secondsElapsed;
						if(walkSoundTimer > walkPlaySpeed)
						{
							walkSoundTimer-=walkPlaySpeed;
							
							walkSoundLeft = !walkSoundLeft;
							if(walkSoundLeft == true)
								soundWalkL.play(false);
							else
								soundWalkR.play(false);
						}
						
						characterPhysics().wake();
						character().BGAni().paused = false;
						tempV.normalize();
						// Velocity is set directly each frame and capped through maxLinearSpeed,
						// both scaled by the current slow factor.
						characterPhysics().velocity.setAsMultiplyVector(tempV, trueSpeed*speedMultiplier);
						characterPhysics().maxLinearSpeed = trueSpeed*speedMultiplier;
						int newDirection = findFacingDirection(tempV);
						// Restarts the walk animation only when the direction changes, so it is
						// not reset every frame.
						if(newDirection != facingDirection)
						{
							facingDirection = newDirection;
							character().setBGAniKillFG(aniWalk.get(facingDirection), true);
						}
						if(walkPM() != null)
							walkPM().setPaused(false);
					}
				}
			}
		}
	}

	@Override
	public void reset()
	{
		// Also drops the sub-target, which the base reset would not know about.
		super.reset();
		subTarget = null;
	}
	
	public void setEnabled(boolean value)
	{
		// Read before the base call so the particle state from before the change is used; walk
		// particles stay on only if they were on and the zombie is being enabled.
		boolean otherVal = (walkPM() != null && walkPM().enabled()) && value;
		super.setEnabled(value);
		if(walkPM() != null)
			walkPM().setEnabled(otherVal);
		if(value == false)
			soundLoop.stop();
	}

	/**
	 * Assigns the target but leaves the zombie disabled, marked dead and out of the active list
	 * until spawn is called.
	 */
	public void activate(CollidableRigidBody targetIn)
	{
		primaryTarget = targetIn;
		subTarget = null;

		setEnabled(false);
		characterPhysics().reportCollisions = true;
		isDead = true;
		
		removeActiveZombie(this);
	}
	
	/**
	 * With no primary target, animate skips all behaviour from now on.
	 */
	public void deactivate()
	{
		primaryTarget = null;
		setEnabled(false);
		subTarget = null;
		
		removeActiveZombie(this);
		
		if(walkPM() != null)
			walkPM().setEnabled(false);
	}
	
	public void spawn(Vector2f point)
	{
		soundTaunt.play(false);
		soundLoop.play(true);

		updateColorOverride();
		
		// Resets physics state, position, wander state, facing, health and collision history, so
		// bodies touched in an earlier life count as new contacts.
		characterPhysics().reportCollisions = true;
		
		speedMultiplier = 1.0f;
		characterPhysics().emptyOverride = false;
		characterPhysics().clearActiveValues();
		characterPhysics().wake();
		character().drawLevel = 3;
		character().setPosition(point);
		setEnabled(true);
		wanderTimer = wanderTime;
		wanderIdleTimer = 0.0f;
		setRandomWanderTarget();		
		tempV.setAsSubtractVectorA(wanderTarget, character().position());
		// Normalising only vectors longer than 1 avoids a zero vector when the wander target fell
		// back to the current position.
		if(tempV.lengthSquared() > 1.0f)
			tempV.normalize();
		facingDirection = findFacingDirection(tempV);
		character().setBGAniKillFG(aniWalk.get(facingDirection), true);
		currentLife = life;
		activeCollisions.clear();
		activeCollisionsLast.clear();
		
		if(moneyAniBody() != null)
			moneyAniBody().setEnabled(false);
		if(walkPM() != null)
		{
			walkPM().setEnabled(true);
			walkPM().setPaused(true);
		}
		if(frozenPM() != null)
			frozenPM().setPaused(true);
		isDead = false;
		// Infection is cleared before the sub-target search so that only ordinary targets, or
		// zombies for attackers, are considered.
		infectedTimer = 0.0f;
		subTarget = findClosestTargetWithinSqrd(WANDERSUBTARGETTHRESHOLD);
		
		addActiveZombie(this);

		// Each spawn rolls a new speed between speed and speed plus speedOffset.
		trueSpeed = speed + speedOffset*FloatMath.randFloat();
		characterPhysics().maxLinearSpeed = trueSpeed;
		stunTimer = 0.0f;
		infectedTimer = 0.0f;
		// Allows one flower stun in each life.
		beenFlowerStunned = false;
	}
	
	/**
	 * Makes the character visible and shows the walk animation for the current facing, restarting
	 * it only if it is not already set.
	 */
	public void debugPrepCharacterForLevel()
	{
		if(character().enabled() == false)
			character().setEnabled(true);
		if(character().BGAni() != aniWalk(facingDirection))
		{
			character().setBGAniKillFG(aniWalk(facingDirection), true);
		}
	}
	
	/**
	 * Disabled zombies count as dead, so targeting and damage skip them.
	 */
	public boolean isDead()
	{
		return isDead || !enabled();
	}
	
	/**
	 * Leaves play without a death animation, reward, splatter or kill count; the hidden character
	 * lets animate disable the zombie once its particles finish.
	 */
	public void ranHome()
	{
		isDead = true;
		character().setEnabled(false);
		removeActiveZombie(this);
		if(walkPM() != null)
			walkPM().setPaused(true);
	}
	/**
	 * Guarded by isDead, so a zombie dies only once. The shared fallback sound plays when this
	 * zombie has no valid die sound. The reward is dropped later by animate, after the death
	 * animation ends.
	 */
	public void die()
	{
		if(isDead)
			return;
		if(soundDie.isValid())
			soundDie.play(false);
		else
			FarmkilleData.Singleton().playZombieDieSound(isWorm);

		soundLoop.stop();
		removeActiveZombie(this);
		isDead = true;
		AniSpriteSheet ani = aniDie(facingDirection);
		ani.repeat = false;
		ani.begin();
		character().setBGAniKillFG(ani, true);
		characterPhysics().emptyOverride = true;
		SplatterCollection.Singleton().addSplatterAt(this.character().position());
		if(walkPM() != null)
			walkPM().setPaused(true);
		
		FarmkilleStats.Singleton().stats_zombiesKilled++;
	}
	public void instaKill()
	{
		currentLife = 0.0f;
		die();
	}
	/**
	 * Leaving the physics bounds kills the zombie outright.
	 */
	@Override
	public void onHitPhysicsBoundary() 
	{
		instaKill();
	}
	/**
	 * Plays the hit animation as a foreground animation, which makes animate hold the zombie still
	 * until it ends.
	 */
	public void hit()
	{
		if(soundHit.isValid())
			soundHit.play(false);
		else
			FarmkilleData.Singleton().playZombieHitSound(isWorm);
		
		AniSpriteSheet ani = aniHit(facingDirection);
		if(ani.isValid())
		{
			ani.repeat = false;
			ani.begin();
			character().runFGAni(ani);
			characterPhysics().stopMotion();
			if(walkPM() != null)
				walkPM().setPaused(true);
		}
	}

	/**
	 * Must run once before each physics pass. Last pass's contacts become the previous list and a
	 * fresh empty list collects new ones. contactingTarget is cleared only if animate ran since
	 * the last call, so a contact flag survives several physics steps until animate has used it.
	 */
	public void prePhysicsLoop()
	{
		List<CollidableRigidBody> temp = activeCollisionsLast;
		activeCollisionsLast = activeCollisions;
		activeCollisions = temp;
		activeCollisions.clear();

		if(refreshed == true)
		{
			refreshed = false;
			contactingTarget = false;
		}
	
	}
	
	/**
	 * Walks up the parent chain because the collided shape may belong to a nested child of the
	 * fence; returns the first match or null.
	 */
	public Fence fenceCheck(GameBody baseBody)
	{
		while(baseBody != null)
		{
			// fence
			if(baseBody.gameBodyType() == GAMEBODYTYPE_FENCE)
				return (Fence) baseBody;
			baseBody = baseBody.parent;
		}
		return null;
	}
	public GardenBody gardenCheck(GameBody baseBody)
	{
		while(baseBody != null)
		{
			// garden body
			if(baseBody.gameBodyType() == GAMEBODYTYPE_GARDEN)
				return (GardenBody) baseBody;
			baseBody = baseBody.parent;
		}
		return null;
	}
	
	public Animal animalCheck(GameBody baseBody)
	{
		while(baseBody != null)
		{
			// animal
			if(baseBody.gameBodyType() == GAMEBODYTYPE_ANIMAL)
				return (Animal) baseBody;
			baseBody = baseBody.parent;
		}
		return null;
	}

	/**
	 * Credits the kill to the parent of the body that struck, such as the launched projectile,
	 * grenade, missile or mine; other parents are ignored.
	 */
	public void killCountCheck(GameBody killingBody)
	{
		//when a body kills something, the kill counter of the body that fired it is incremented
		if(killingBody.parent == null)
		{
			
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_PROJECTILE)
		{
			((ProjectileBody)killingBody.parent).killCount++;
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_GRENADE)
		{
			((GrenadeBody)killingBody.parent).killCount++;
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_MISSILE)
		{
			((MissileBody)killingBody.parent).killCount++;
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_MINE)
		{
			((MineBody)killingBody.parent).killCount++;
		}
	}
	
	/**
	 * Same as killCountCheck but for hits, and it has no mine case.
	 */
	public void hitCountCheck(GameBody killingBody)
	{
		//when a body hits something, the hit counter of the body that fired it is incremented
		if(killingBody.parent == null)
		{
			
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_PROJECTILE)
		{
			((ProjectileBody)killingBody.parent).hitCount++;
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_GRENADE)
		{
			((GrenadeBody)killingBody.parent).hitCount++;
		}
		else if(killingBody.parent.gameBodyType() == GAMEBODYTYPE_MISSILE)
		{
			((MissileBody)killingBody.parent).hitCount++;
		}
	}
	
	/**
	 * Any damage ends wandering so the zombie goes after targets. In hardcore mode 3 damage
	 * becomes 1.5. Zero damage still plays the hit reaction.
	 */
	public void doAttack(float damage)
	{
		if(isDead())
			return;
		wanderTimer = 0.0f;
		
		if(hardcoreMode)
		{
			damage *= 0.5f;
		}
		
		currentLife -= damage;
		if(currentLife <= 0.0f)
		{
			die();
		}
		else
		{
			hit();
		}
	}
	/**
	 * The hit is counted before damage and the kill after death, so a killing blow counts as both.
	 */
	public void doAttackfromBody(float damage, GameBody gBody)
	{
		if(isDead())
			return;
		
		wanderTimer = 0.0f;
		
		if(hardcoreMode)
		{
			damage *= 0.5f;
		}

		hitCountCheck(gBody);
		
		currentLife -= damage;

		
		if(currentLife <= 0.0f)
		{
			die();
			killCountCheck(gBody);
		}
		else
		{
			hit();
		}
	}
	
	float gardenDamageTimer;
	float infectedTimer;
	boolean refreshed;
	/**
	 * Always returns true. Dead zombies ignore contacts. otherBody's parent must be a GameBody;
	 * its own parent is the zombie when the contact is another zombie's character.
	 */
	public boolean onCollisionForContactswithBody(CollidableRigidBody body, List<Contact> contacts, CollidableRigidBody otherBody)
	{
		if(isDead() == false)
		{
			GameBody gBody = (GameBody)otherBody.parent;		
			
			// zombie
			if(gBody.parent != null && gBody.parent.gameBodyType() == GAMEBODYTYPE_ZOMBIE)
			{
				// Infected zombies attack any zombie they touch, and attackers attack
				// non-attackers. Other contact ends wandering unless both zombies are wandering.
				if(	infectedTimer > 0.0f
				||	(attackZombies == true && ((Zombie)gBody.parent).attackZombies == false))
				{
					contactingTarget = true;
					subTarget = ((Zombie)gBody.parent);
				}
				else if(!(wanderTimer > 0.0f && ((Zombie)gBody.parent).wanderTimer > 0.0f))
				{
					// stop wandering unless both zombies are wandering
					wanderTimer = 0.0f;
				}
			}
			else
			{
				Animal aCheck = null;
				// Live animals take priority over fences and gardens.
				if((aCheck = animalCheck(gBody)) != null && aCheck.isDead() == false)
				{
					contactingTarget = true;
					subTarget = aCheck;
				}
				else
				{
					Fence fCheck = null;
					if((fCheck = fenceCheck(gBody)) != null)
					{
						if(fCheck.zombieAggro)
						{
							contactingTarget = true;
							subTarget = fCheck;
						}
						// A fence slows the zombie even without aggro. The minimum keeps the
						// strongest slow: slow factors 0.3 and 0.5 leave a multiplier of 0.5.
						speedMultiplier = FloatMath.MIN(speedMultiplier, 1.0f-fCheck.slowFactor);
						if(gardenDamageTimer > 0.0f)
							return true;
					}
					
					GardenBody gCheck = null;
					if((gCheck = gardenCheck(gBody)) != null)
					{
						// A stunning garden stuns each zombie only once in each life.
						if(gCheck.stunTime > 0.0f && beenFlowerStunned == false)
						{
							stun(gCheck.stunTime);
							beenFlowerStunned = true;
						}
						if(gCheck.slowFactor > 0.0f)
						{
							speedMultiplier = FloatMath.MIN(speedMultiplier, 1.0f-gCheck.slowFactor);
						}
						if(gCheck.zombieAggro)
						{
							tempV.setAsSubtractVectorA(gCheck.character().position(), character().position());
							// A garden is attacked only when the zombie is within 30 units of its
							// centre.
							if(	tempV.lengthSquared() < 30.0f*30.0f)
							{
								contactingTarget = true;
								subTarget = gCheck;
							}
						}
						if(gardenDamageTimer > 0.0f)
							return true;
					}
					
					// grenade body
					if(gBody.parent != null && gBody.parent.gameBodyType() == GAMEBODYTYPE_GRENADE && ((GrenadeBody)gBody.parent).freezeTime > 0.0f)
					{
						activeCollisions.add(otherBody);
						if(activeCollisionsLast.contains(otherBody) == false)
						{
							freeze(((GrenadeBody)gBody.parent).freezeTime);
						}
					}
					else
					{
					
						int attackPower = gBody.attackPower(otherBody);
						
						
						if(attackPower > 0)
						{
							// Damage from a fence or garden starts the one-second cooldown; a
							// damaging fence also receives the same amount through its own
							// doAttack.
							if(gCheck != null || fCheck != null)
							{
								gardenDamageTimer = 1.0f;
								if(fCheck != null)
									fCheck.doAttack(attackPower);
							}
							activeCollisions.add(otherBody);
							// Damage is applied only on the first pass of a contact, not on every
							// pass while touching.
							if(activeCollisionsLast.contains(otherBody) == false)
							{
								doAttackfromBody(attackPower, gBody);
							}
						}
					}
				}	
			}
		}
		return true;
	}
	
	@Override
	public int gameBodyType() 
	{
		return GAMEBODYTYPE_ZOMBIE;
	} 

	/**
	 * Sets defaults and allocates the lists, eight sheets per direction and the sound objects. It
	 * must run before read, which fills them in place. isWorm, taken from the name, selects the
	 * shared fallback hit and die sounds.
	 */
	public void subInitZombie()
	{
		speed = 50.0f;
		attack = 1.0f;
		life = 1.0f;
		reward = 10;
		wanderTime = 10.0f;
		wanderTarget = new Vector2f();
		activeCollisions = new ArrayList<CollidableRigidBody>();
		activeCollisionsLast = new ArrayList<CollidableRigidBody>();
		colorOverride = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
		walkPlaySpeed = 1.0f;
		speedMultiplier = 1.0f;
		
		soundWalkL = new SoundObject();
		soundWalkR = new SoundObject();
		soundLoop = new SoundObject();
		soundHit = new SoundObject();
		soundDie = new SoundObject();
		soundTaunt = new SoundObject();
		
	    aniDie = new ArrayList<AniSpriteSheet>();
	    for(int i=0;i<8;i++)
	    {
	    	aniDie.add(new AniSpriteSheet());
	    }
	    aniWalk = new ArrayList<AniSpriteSheet>();
	    for(int i=0;i<8;i++)
	    {
	    	aniWalk.add(new AniSpriteSheet());
	    }
	    aniAttack = new ArrayList<AniSpriteSheet>();
	    for(int i=0;i<8;i++)
	    {
	    	aniAttack.add(new AniSpriteSheet());
	    }
	    aniHit = new ArrayList<AniSpriteSheet>();
	    for(int i=0;i<8;i++)
	    {
	    	aniHit.add(new AniSpriteSheet());
	    }
	    
	    isWorm = name().toLowerCase().contains("worm");
	}
	boolean isWorm;

	/**
	 * The character must be the first child, because character() reads child 0.
	 */
	public Zombie(String nameIn, GameInstance gI, AniGameBody characterIn)
	{
		super(nameIn, gI);
		subInitZombie();
		addChild(characterIn);
		setCharacter();
	}
	
	/**
	 * Builds from binary data; walk particles start disabled until spawn.
	 */
	public Zombie(BinaryUtilities breader, String nameIn, GameInstance gI)
	{
		super(nameIn, gI);
		subInitZombie();
		read(breader);
		if(walkPM() != null)
			walkPM().setEnabled(false);
	}
	/**
	 * Adds no child, so character-based methods need a child 0 added before use.
	 */
	public Zombie(String nameIn, GameInstance gI)
	{
		super(nameIn, gI);
		subInitZombie();
	}
	
	/**
	 * Loads binary data into an existing zombie, with the same walk-particle step as the reading
	 * constructor.
	 */
	public void ZombieHackB(BinaryUtilities breader)
	{
		read(breader);
		if(walkPM() != null)
			walkPM().setEnabled(false);
	}
	
	
	/**
	 * Stops the looping sound before the base unload.
	 */
	@Override
	public void android_unload()
	{
		soundLoop.stop();
		super.android_unload();
	}
	
	public void updateColorOverride()
	{
		character().color().setValueFromVector(colorOverride);
	}
	boolean beenFlowerStunned;
	@Override
	public void read(BinaryUtilities breader) 
	{
		// The base read loads the children, including the character, so setCharacter can run right
		// after it.
		super.read(breader);
		setCharacter();
		Byte b1 = breader.readByte();//1
		speed = breader.readFloat();
		attack = breader.readFloat();
		life = breader.readFloat();
		
		for(AniSpriteSheet ani : aniWalk)
		{
			ani.readName(breader, null);
		}
		
		for(AniSpriteSheet ani : aniDie)
		{
			ani.readName(breader, null);
		}
		
		// Each marker byte gates the next block. Data that ends early stops nesting, and the byte
		// read in place of the next marker should be 0. Example: data with blocks up to marker 5
		// then 0 reads 0 where marker 6 would be and passes the final check.
		b1 = breader.readByte();//2
		if(b1.byteValue() == 2)
		{
			for(AniSpriteSheet ani : aniAttack)
			{
				ani.readName(breader, null);
			}
			for(AniSpriteSheet ani : aniHit)
			{
				ani.readName(breader, null);
			}
			b1 = breader.readByte();//3
			if(b1.byteValue() == 3)
			{
				reward = breader.readInt();
				
				moneyBodyIndex = breader.readInt();
				
				b1 = breader.readByte();//4
				if(b1.byteValue() == 4)
				{
					wanderTime = breader.readFloat();
					
					b1 = breader.readByte();//5
					if(b1.byteValue() == 5)
					{
						breader.readVector4f(colorOverride);
						updateColorOverride();
						b1 = breader.readByte();//6
						if(b1.byteValue() == 6)
						{
							walkPMIndex = breader.readInt();
							b1 = breader.readByte();//7
							if(b1.byteValue() == 7)
							{
								speedOffset = breader.readFloat();
								b1 = breader.readByte();//8
								if(b1.byteValue() == 8)
								{
									loopSoundSpeedOffset = breader.readFloat();
									walkPlaySpeed = breader.readFloat();
									soundWalkL.read(breader);
									soundWalkR.read(breader);
									soundLoop.read(breader);
									soundHit.read(breader);
									soundDie.read(breader);
									soundTaunt.read(breader);
									b1 = breader.readByte();//9
									if(b1.byteValue() == 9)
									{
										attackZombies = breader.readBool();
										b1 = breader.readByte();//10
										if(b1.byteValue() == 10)
										{
											frozenPMIndex = breader.readInt();
											b1 = breader.readByte();//end
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Anything other than the end byte here means the layout did not match and is only logged.
		if(b1.byteValue() != 0)
		{
			Log.e("Tag", String.format("bad game body read"));
		}
		// A money body must be the last child; it is removed and the index reset, otherwise the
		// mismatch is only logged.
		if(moneyBodyIndex > 0)
		{
			if(moneyBodyIndex != children.size()-1)
			{
				Log.e("Tag", String.format("moneybodeyindex prob"));
			}
			else
			{
				children.remove(moneyBodyIndex);
				moneyBodyIndex = 0;
			}
		}
	}
	
	/**
	 * Markers written by write between blocks; read expects the same values in the same order.
	 */
	public static final byte IOMARK_1 = 1;
	public static final byte IOMARK_2 = 2;
	public static final byte IOMARK_3 = 3;
	public static final byte IOMARK_4 = 4;
	public static final byte IOMARK_5 = 5;
	public static final byte IOMARK_6 = 6;
	public static final byte IOMARK_7 = 7;
	public static final byte IOMARK_8 = 8;
	public static final byte IOMARK_9 = 9;
	public static final byte IOMARK_10 = 10;
	
	public static final byte IOEND = 0;
	
	/**
	 * Always writes the full layout with every marker, in the order read expects, ending with
	 * IOEND.
	 */
	public void write(BinaryUtilities bwriter) 
	{
		super.write(bwriter);
		bwriter.writeByte(IOMARK_1);//1
		
		bwriter.writeFloat(speed);
		bwriter.writeFloat(attack);
		bwriter.writeFloat(life);

		for(AniSpriteSheet ani : aniWalk)
		{
			ani.write(bwriter);
		}

		for(AniSpriteSheet ani : aniDie)
		{
			ani.write(bwriter);
		}
		
		bwriter.writeByte(IOMARK_2);//2

		for(AniSpriteSheet ani : aniAttack)
		{
			ani.write(bwriter);
		}
		
		for(AniSpriteSheet ani : aniHit)
		{
			ani.write(bwriter);
		}
		
		bwriter.writeByte(IOMARK_3);//3
		
		bwriter.writeInt(reward);
		
		bwriter.writeInt(moneyBodyIndex);
		
		bwriter.writeByte(IOMARK_4);//4
		
		bwriter.writeFloat(wanderTime);

		bwriter.writeByte(IOMARK_5);//5
		
		bwriter.writeVector4f(colorOverride);
		
		bwriter.writeByte(IOMARK_6);//6
		
		bwriter.writeInt(walkPMIndex);

		bwriter.writeByte(IOMARK_7);//7
		
		bwriter.writeFloat(speedOffset);
		
		bwriter.writeByte(IOMARK_8);//8
		
		bwriter.writeFloat(loopSoundSpeedOffset);
		bwriter.writeFloat(walkPlaySpeed);
		
		soundWalkL.write(bwriter);
		soundWalkR.write(bwriter);
		soundLoop.write(bwriter);
		soundHit.write(bwriter);
		soundDie.write(bwriter);
		soundTaunt.write(bwriter);
		
		bwriter.writeByte(IOMARK_9);//9
		
		bwriter.writeBool(attackZombies);
		
		bwriter.writeByte(IOMARK_10);
		
		bwriter.writeInt(frozenPMIndex);
		
		bwriter.writeByte(IOEND); 
	}
	/**
	 * When set, read from the data after marker 9, this zombie may target and attack zombies that
	 * are not attackers.
	 */
	boolean attackZombies;

}
