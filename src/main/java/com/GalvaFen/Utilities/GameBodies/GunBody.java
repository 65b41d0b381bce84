/*
 * A weapon body that keeps its projectile template as child 0 and a pool of projCount disabled
 * copies cloned from it, fires those copies toward a target, and tracks clips, ammo, reloads and
 * shop state. Input calls beginFiringAt, updateTarget and endFiring, while animate advances the
 * shot, burst, reload, muzzle-flash and no-ammo timers each frame. fire is the one path that
 * spends ammo, enables pooled projectiles and triggers sound, camera shake and the flash. The
 * pooled copies sit at the end of the children list and are detached around read, write and
 * addChild, so serialized data and child indices such as the muzzle-flash index see only the real
 * children. Tagged sections in read and write hold the design data, while writeStateInfo and
 * readStateInfo hold per-player ownership and ammo.
 */
package com.GalvaFen.Utilities.GameBodies;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Camera.CameraShakeInfo;
import com.GalvaFen.Utilities.DrawableVector;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Textures.TextureInfo;

import java.util.ArrayList;
import java.util.List;

public class GunBody extends GameBodyCollection implements WeaponProtocol {

	/**
	 * Section tags for read and write; IOEND closes the tagged section list and also ends the
	 * state-info record.
	 */
	public static final byte IOEND	= 0;
	public static final byte IOMARK_1	= 1;
	public static final byte IOMARK_2	= 2;
	public static final byte IOMARK_3	= 3;
	public static final byte IOMARK_4	= 4;
	public static final byte IOMARK_5	= 5;
	public static final byte IOMARK_6	= 6;
	public static final byte IOMARK_7	= 7;
	
	/**
	 * Seconds the no-ammo warning stays visible once fire finds no spare clip left.
	 */
	public static final float NOAMMOTIME	= (float)0.5;	
	
	/// the number of simultaneous projectiles
	int simProj;
	/// the spread angle of the simultaneous projectiles (if simProj > 1)
	float simProjAngleOffset;

	/**
	 * Counts up while firing as the time since the last shot, and otherwise counts down as the
	 * cooldown set after a single shot or laser release; beginFiringAt fires a single shot or
	 * starts a hold only once it is at or below zero.
	 */
	float fireTimer;
	boolean owned;
	/**
	 * Set only by a burst or automatic beginFiringAt and cleared by endFiring; animate fires
	 * follow-up shots only while it is set.
	 */
	boolean firing;
	/**
	 * Shots fired so far in the current burst, set back to 1 each time a burst starts.
	 */
	int currentBurst;

	
	/**
	 * Spare clips not yet loaded; a value of 0 makes reload and quickReload do nothing.
	 */
	public int clips;
	public int currentClipAmmo;
	
	/// the number of shots in a burst (1 for single shots, less than 1 for continuous fire)
	int burstCount;
	/// the downtime between each shot fired during burst fire
	float autoRate;
	/// the fire rate (downtime between bursts / shots for auto rate)
	float fireRate;
	/// the length of time this weapon takes to reload
	float reloadTime;
	/// initial firing delay (stored and serialized only)
	float initialDelay;
	/// how many projectiles to put in the cache - these are swapped into the child collection around child changes
	int projCount;
	/// stores the list of allocated projectiles for shooting.
	List<ProjectileBody> projectileCache;
		
	public GunBody(BinaryUtilities breader, String nameIn, GameInstance gI) {
		super(nameIn,gI);
		// Defaults must exist before read, because read fills the sound objects created there.
		subinit_gun();
		read(breader);
	}
	
	public GunBody(RigidGameBody proj, String nameIn, GameInstance gI) {
		super(nameIn,gI);
		subinit_gun();
		// The given body becomes child 0, the template every pooled projectile is cloned from.
		addChild(new ProjectileBody(proj,nameIn,gI));
		updateProjectileCache();
	}
	
	/**
	 * Sets design defaults and allocates the sound, texture, vector and camera-shake objects that
	 * read, fire and renderReload later fill or use; the reload, title and no-ammo textures are
	 * regions of one HUD atlas.
	 */
	public void subinit_gun() {
		simProj = 1;
		simProjAngleOffset = (float)0.1;
		burstCount = 1;
		autoRate = (float)0.1;
		fireRate = (float)0.0;
		reloadTime = (float)1.0;
		initialDelay = (float)0.0;
		projCount = 5;
		projectileCache = new ArrayList<ProjectileBody>();		
		target = new Vector2f();
		laserDir = new Vector2f();
		
		fireSound = new SoundObject();
		price = 100;
		ammoSize = 10;
		ammoPrice = 10;
		laserRenderLevel = 1;
		maxClips = 10;
		
		reloadSound = new SoundObject();
		
		reloadTex = new TextureInfo("HUDSS_16.png", true);
		reloadTex.setUVFromULBR((float)0.707, (float)0.707, 1, 1);
		
		reloadTitleTex = new TextureInfo("HUDSS_16.png", true);
		reloadTitleTex.setUVFromULBR(0, 0, 0.1582f, 0.7441f);
		
		noAmmoTex = new TextureInfo("HUDSS_16.png", true);
		noAmmoTex.setUVFromULBR(0.1582f, (float)0.0, (float)0.3223, (float)0.748);
		
		upgradePrice = 100;
		maxUpgrades = 2;
		
		camShake = new CameraShakeInfo();
	}
	
	
	public GunBody(String nameIn, GameInstance gI) {
		super(nameIn,gI);
		subinit_gun();
	}
	
	@Override
	public int gameBodyType() {
		return GAMEBODYTYPE_GUN;
	}
	
	@Override
	public void read(BinaryUtilities breader) {
		// The pool is detached and emptied first, so super.read sees only real children and the
		// pool is later rebuilt in full from the freshly read child 0.
		detachProjectileCache();
		projectileCache.clear();
		super.read(breader);
		
		// Reads tagged sections until IOEND; each section's fields must be read in exactly the
		// order write emits them, since no lengths are stored.
		for (Byte b = breader.readByte(); b != IOEND; b = breader.readByte()) {
			switch (b) {
			case IOMARK_1 :	{
				simProj 		= breader.readInt();		
				simProjAngleOffset	= breader.readFloat();
				burstCount	= breader.readInt();
				autoRate 	= breader.readFloat();
				fireRate 	= breader.readFloat();
				initialDelay 	= breader.readFloat();
				projCount		= breader.readInt();
				fireSound.read(breader);
				laserHoldStyle = breader.readBool();
			} break;
			case IOMARK_2 : {
				price = breader.readInt();
				ammoSize = breader.readInt();
				ammoPrice = breader.readInt();
			} break;
			case IOMARK_3 : {
				maxClips = breader.readInt();
				reloadSound.read(breader);
			} break;
			case IOMARK_4 : {
				reloadTime = breader.readFloat();
			} break;
			case IOMARK_5 : {
				fireSoundLooped = breader.readBool();
				muzzleFlashIndex = breader.readInt();
			} break;
			case IOMARK_6 : {
				upgradePrice = breader.readInt();
				maxUpgrades = breader.readInt();				
			} break;
			case IOMARK_7 : {
				unlockLevel = breader.readInt();				
			} break;
			}
		}
		
		updateProjectileCache();		
		// A weapon with a price of zero or less counts as owned from the start.
		owned = purchasePrice() <= 0;
	}
	
	@Override
	public void write(BinaryUtilities bwriter) {
		// Pooled copies are detached so only the template and other real children are written,
		// then reattached at the end.
		detachProjectileCache();
		super.write(bwriter);
		
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(simProj);
		bwriter.writeFloat(simProjAngleOffset);
		bwriter.writeInt(burstCount);
		bwriter.writeFloat(autoRate);
		bwriter.writeFloat(fireRate);
		bwriter.writeFloat(initialDelay);
		bwriter.writeInt(projCount);
		fireSound.write(bwriter);
		bwriter.writeBool(laserHoldStyle);
		
		bwriter.writeByte(IOMARK_2);
		bwriter.writeInt(price);
		bwriter.writeInt(ammoSize);
		bwriter.writeInt(ammoPrice);
		
		bwriter.writeByte(IOMARK_3);
		bwriter.writeInt(maxClips);
		reloadSound.write(bwriter);
		
		bwriter.writeByte(IOMARK_4);
		bwriter.writeFloat(reloadTime);
		
		bwriter.writeByte(IOMARK_5);
		bwriter.writeBool(fireSoundLooped);
		bwriter.writeInt(muzzleFlashIndex);
		
		bwriter.writeByte(IOMARK_6);
		bwriter.writeInt(upgradePrice);
		bwriter.writeInt(maxUpgrades);
		
		bwriter.writeByte(IOMARK_7);
		bwriter.writeInt(unlockLevel);
		
		bwriter.writeByte(IOEND);
		
		attachProjectileCache();
	}
	
	// item protocol
	@Override
	public boolean owned() {
		return owned;
	}
	
	// item protocol
	@Override
	public void buy() {
		// Buying grants one spare clip plus a full loaded clip.
		owned = true;
		clips = 1;
		currentClipAmmo = ammoSize;
	}
	
	// adds a clip and reloads immediately
	@Override
	public void addClip() {
		// Because quickReload runs at once, the new clip may be loaded straight away; e.g.
		// ammoSize 10, 3 rounds loaded, no overflow and 0 clips ends with 10 loaded, 3 in overflow
		// and 0 clips.
		clips++;
		quickReload();
	}
	
	// item protocol
	@Override
	public int ammoPrice() {
		return ammoPrice;
	}
	
	// item protocol
	@Override
	public int ammoSize() {
		return ammoSize;
	}
	
	// item protocol
	@Override
	public int purchasePrice() {
		return price;
	}
	
	@Override
	public String weaponDescription() {
		return description;
	}

	int upgradeLevel;
	int upgradePrice;
	int maxUpgrades;
	CameraShakeInfo camShake;
	
	// item protocol
	@Override
	public int upgradeLevel() {
		return upgradeLevel;
	}
	
	// item protocol
	@Override
	public void incrUpgradeLevel() {
		upgradeLevel++;
	}
	
	// item protocol
	@Override
	public int upgradePrice() {
		return upgradePrice;
	}
	
	// item protocol
	@Override
	public int maxUpgrades() {
		return maxUpgrades;
	}
	
	
	public SoundObject fireSound() {
		return fireSound;
	}
	
	public SoundObject reloadSound() {
		return reloadSound;
	}
	
	public ProjectileBody mainProjectile() {
		return (ProjectileBody)childAtIndex(0);
	}

	/// if true, the fire sound loops while firing instead of playing once per shot.
	boolean fireSoundLooped;
	SoundObject fireSound;
	SoundObject reloadSound;
	
	boolean isReloading;
	float reloadTimer;

	
	public boolean isReloading() {
		return isReloading;
	}
	
	public CameraShakeInfo camShake() {
		return camShake;
	}
	
	@Override
	public boolean propagatePosRotChange() {
		return false;
	}
	
	int muzzleFlashIndex;
	
	public RigidGameBody muzzleFlash() {
		// Index 0 is the projectile template, so a non-positive index means no flash has been set.
		return muzzleFlashIndex <= 0 ? null : (RigidGameBody)childAtIndex(muzzleFlashIndex);
	}
	public void setMuzzleFlash(RigidGameBody value) {
		// An existing flash is replaced in place; otherwise addChild stores it ahead of the pool
		// and its returned index is kept. The flash starts disabled until fire shows it.
		if (this.muzzleFlashIndex > 0) this.children.set(muzzleFlashIndex, value); else
			muzzleFlashIndex = this.addChild(value);
		value.setEnabled(false);
	}
	
	/// the render level at which the laser is drawn
	int laserRenderLevel;
	
	int price;	
	
	float muzzleFlashTimer;

	
	/**
	 * Delay before reloadTimer starts counting down; the reload sound plays when it ends.
	 */
	float preReloadTimer;

	
	/**
	 * Scratch values shared by every GunBody; they hold meaningful data only within a single fire
	 * call.
	 */
	private static Vector2f tempV = new Vector2f();
	private static Vector2f tempV2 = new Vector2f();
	private static Vector2f tempV3 = new Vector2f();
	private static Matrix3f tempM = new Matrix3f();

	
	
	/// returns a projectile which should be used on the gun.
	public ProjectileBody findUnusedProjectile() {
		
		// Only pooled copies are searched; null means every copy is enabled, that is, in flight.
		for (ProjectileBody proj : projectileCache) {
			if (!proj.enabled()) {
				return proj;
			}
		}
		
		return null;
	}
	
	/// helper to start reload
	public void reload() {
		// A reload starts only when a spare clip exists, none is already running and the clip is
		// not full.
		if (clips == 0) return;
		
		if (!isReloading && currentClipAmmo != ammoSize) {
			// small delay before the reload timer is initiated
			preReloadTimer = 0.3f;
			
			isReloading = true;
			reloadTimer = reloadTime;
			// isReloading is set first, so if a laser was held, the release shot inside endFiring
			// is refused by fire.
			endFiring(); // stop firing while reloading
		}
	}
	
	public void animateReload(float secondsElapsed) {
		// The delay and the countdown run in separate frames: the frame that ends the delay plays
		// the sound but leaves reloadTimer untouched.
		if (preReloadTimer > 0) {
			preReloadTimer -= secondsElapsed;
			
			if (preReloadTimer <= 0) {
				// finished pre-reload timer, play the reload sound
				reloadSound.play(false);
			}
		} else {
		
			reloadTimer -= secondsElapsed;
			if (reloadTimer < 0) {
				// finished reloading, add in clip ammo.
				ammoOverflow += currentClipAmmo;
				currentClipAmmo = 0;

				if (ammoOverflow >= ammoSize) {
					ammoOverflow -= ammoSize;
					currentClipAmmo = ammoSize;
				} else {
					// With no spare clip the remaining overflow becomes a partial clip.
					if (clips == 0) {
						currentClipAmmo = ammoOverflow;
						ammoOverflow = 0;
					} else {
						if (clips > 0) clips--;
						currentClipAmmo = ammoSize;
					}
				}
				
				isReloading = false;
			}
		}


	}
	
	@Override
	public boolean enabled() {
		return true;
	}
	@Override
	public void setEnabled(boolean value) {
		// the gun always reports itself enabled; only disabling is passed on.
		if (!value) super.setEnabled(value);
	}
	
	@Override
	public void quickReload() {
		if (clips == 0) return;
		// Zeroing the delay and pushing reloadTimer below zero makes animateReload(0) finish a
		// reload within this call, whether or not one was running.
		this.preReloadTimer = 0;
		this.reloadTimer = -1;
		animateReload(0);
	}
	
	int ammoSize;
	int ammoPrice;
	int ammoOverflow;

	int unlockLevel;
	
	// fires a projectile.
	public void fire() {
		
		if (isReloading) return;
		
		// check for reload / no ammo
		
		if (currentClipAmmo == 1 || currentClipAmmo == 0) {
			if (clips == 0) {
				noAmmoTimer = NOAMMOTIME;
			}
			
		}

		if (currentClipAmmo == 0 && clips == 0) {
			// we have no ammo left... don't fire
			return;
		}
		
		// every cached projectile is still in flight, so nothing can be fired
		if (findUnusedProjectile() == null) return;
		
		currentClipAmmo -= 1;
		// Emptying the clip starts a reload at once, which also ends any firing.
		if (currentClipAmmo <= 0) {
			reload();
		}
		

		// Several projectiles fan out evenly across plus and minus simProjAngleOffset around the
		// aim direction; e.g. simProj 3 with offset 0.1 gives step 0.1 and angles -0.1, 0 and 0.1.
		if (simProj != 1) {
			
			tempV.setAsSubtractVectorA(target, this.position());
			tempV.normalize();
			
			// Every fanned projectile starts bulletOffset along the aim direction from the gun.
			tempV3.setAsMultiplyVector(tempV, bulletOffset);
			tempV3.addVector(this.position());
			
			float angle = -1 * simProjAngleOffset;
			float step = (-2 * angle) / (simProj - 1);
			for (int i = 0; i < simProj; i++) {
				// find a projectile who is not currently active.
				
				ProjectileBody proj = findUnusedProjectile();
				if (proj == null) {
					// no more projectiles - break
					// if no projectiles were ever fired, return.
					if (i == 0) return;
					// One round is already spent, so a partial fan still costs a single round.
					break;
				}
				
				proj.setEnabled(true);
				
				tempM.setAsRotationZ(angle);
				tempV2.setValueFromVector(tempV);
				tempM.transformVector2(tempV2);
				proj.fireFromPositionDirection(tempV3, tempV2);
				
				angle += step;
			}
			
		} else {
			ProjectileBody proj = findUnusedProjectile();
			
			// no more projectiles
			if (proj == null) return;
			
			proj.setEnabled(true);
			
			tempV.setAsSubtractVectorA(target,this.position());
			tempV.normalize();
			
			tempV2.setAsMultiplyVector(tempV,bulletOffset);
			tempV2.addVector(this.position());
			
			proj.fireFromPositionDirection(tempV2,tempV);
		}

		// a projectile has been fired, so mark this object as active.
		enabledBKP = true;
				
		// A looped fire sound is started in beginFiringAt and stopped in endFiring rather than
		// played per shot.
		if (!fireSoundLooped) {
			fireSound.play(false);
		}
		
		// Every shot that gets this far shakes the camera with this gun's settings.
		gameInstance.camera.shake(camShake);

		if (muzzleFlash() != null) {
			// A new flash starts only after the previous 0.05 s flash has run out; it is placed at
			// the gun and turned toward the target, and animate disables it when its timer ends.
			if (this.muzzleFlashTimer <= 0) {
				this.muzzleFlash().drawLevel = 1;
				this.muzzleFlashTimer = 0.05f;
				this.muzzleFlash().setEnabled(true);
				this.muzzleFlash().setPosition(this.position());
				tempV.setAsSubtractVectorA(target, this.position());
				tempV.normalize();
				muzzleFlash().setRotation(FloatMath.M_PI_2 - tempV.rotation());
			}
		}
	}

	/**
	 * Distance along the aim direction from the gun's position at which projectiles spawn.
	 */
	public float bulletOffset;
	
	Vector2f laserDir;
	
	public void updateLaserDir() {
		laserDir.setAsSubtractVectorA(target, this.position());
		laserDir.normalize();
	}
	
	Vector2f target;
	
	/// true while the laser is held; the shot is fired when firing ends
	boolean laserHold;
	/**
	 * When set, beginFiringAt holds a laser sight and the shot fires on endFiring rather than at
	 * once.
	 */
	boolean laserHoldStyle;
	
	/// starts firing at the specified target
	/// can be repeatedly fired to update the fire target.
	public void beginFiringAt(Vector2f targetIn) {
		if (isReloading) return;
		
		target.setValueFromVector(targetIn);
		
		if (laserHoldStyle) {
			// start holding the laser
			if (this.fireTimer <= 0.0f) {
				laserHold = true;
				updateLaserDir();
			}
		} else if (burstCount == 1) {
			// Single shots are gated by fireTimer, which is set to fireRate here and counted down
			// by animate while not firing.
			if (this.fireTimer <= 0.0f) {
				this.fire();
				this.fireTimer = this.fireRate;
			}
		} else {
			// Burst and continuous modes fire the first shot on every call without checking
			// fireTimer, then animate fires the rest.
			fire();
			this.firing = true;
			this.fireTimer = 0.0f;
			this.currentBurst = 1;

			if (fireSoundLooped) fireSound.play(true);
		}
	}

	public void updateTarget(Vector2f targetIn) {
		target.setValueFromVector(targetIn);
		// Only a held laser needs its drawn direction refreshed; the other modes read target when
		// they fire.
		if (laserHold) updateLaserDir();
	}
	
	public void endFiring() {
		// Releasing a held laser fires the shot and starts the fireRate cooldown.
		if (laserHold) {
			laserHold = false;
			
			fire();
			this.fireTimer = this.fireRate;
		}
		if (fireSoundLooped) fireSound.stop();
		this.firing = false;
	}
	
	@Override
	public void animate(float secondsElapsed) {
		super.animate(secondsElapsed);
		
		if (noAmmoTimer > 0) noAmmoTimer -= secondsElapsed;
		if (muzzleFlashTimer > 0) {
			muzzleFlashTimer -= secondsElapsed;
			
			if (this.muzzleFlash() != null)
				if (muzzleFlashTimer <= 0) this.muzzleFlash().setEnabled(false);
		}

		// Reloading suspends automatic fire; reload has also cleared firing through endFiring.
		if (isReloading) {
			animateReload(secondsElapsed);
		} else if (firing) {
			this.fireTimer += secondsElapsed;
			// burstCount below 1 means continuous fire, every shot waiting autoRate; otherwise
			// shots inside a burst wait autoRate and the pause after a full burst waits fireRate.
			// E.g. burstCount 3, autoRate 0.1, fireRate 0.5: shots at 0, just past 0.1 and 0.2,
			// then the next burst begins just past 0.5 later.
			if (burstCount < 1 || currentBurst < burstCount) {
				// fire timer is the shot delay.
				if (this.fireTimer > this.autoRate) {
					this.fire();
					this.fireTimer -= this.autoRate;
					this.currentBurst++;

					// Completing a burst starts the fireRate pause from zero; in continuous mode
					// currentBurst always meets burstCount, so the timer is zeroed after every
					// shot.
					if (currentBurst >= burstCount) this.fireTimer = 0;
				}
			} else if (this.fireTimer > this.fireRate) {
				this.fire();
				this.fireTimer = 0.0f;
				this.currentBurst = 1;
			}
		} else {
			// Not firing: the cooldown in fireTimer runs down toward zero.
			if (this.fireTimer > 0.0f) this.fireTimer -= secondsElapsed;
		}
	}
	
	float noAmmoTimer;
	TextureInfo noAmmoTex;
	TextureInfo reloadTex;
	TextureInfo reloadTitleTex;
	
	public void laserRender() {
		if (laserHold) {
			DrawableVector.Singleton().color.setValueFromX(1, 0, 0, 1);
			DrawableVector.Singleton().drawVectorWithPosNormalWidthLength(this.position(), laserDir, 2.0f, 1000);
		}
	}
	
	@Override
	public void renderAtLevel(int level) {
		super.renderAtLevel(level);
		// Layered rendering draws the laser only at laserRenderLevel, whereas render draws it on
		// every call.
		if (level == laserRenderLevel) laserRender();
	}
	
	@Override
	public void render() {
		super.render();
		laserRender();
	}
	
	public void renderReload() {
		// The reload indicator appears only after the pre-reload delay; otherwise the no-ammo
		// texture shows while its timer runs.
		if (isReloading && preReloadTimer <= 0) {
			
			GLSingleton.gl.glPushMatrix();
			
			// The current matrix is replaced by identity, so the indicator ignores the body's
			// transform, and the push and pop restore it for the caller.
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(0,0,0);
			// Spins one full turn per second of remaining reload time.
			GLSingleton.gl.glRotatef(-reloadTimer * 360, 0, 0, 1.0f);
			GLSingleton.gl.glScalef(100, 100, 1);
			reloadTex.drawToSquare();
			
			// The title blinks, shown during alternate tenths of a second of reloadTimer.
			if ((int)(reloadTimer * 10) % 2 == 0) {
				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glTranslatef(0, 160, 0);
				GLSingleton.gl.glScalef(380, 80, 1);
				reloadTitleTex.drawToSquare();
			}
			
			GLSingleton.gl.glPopMatrix();
			
		} else if (noAmmoTimer > 0) {
			
			GLSingleton.gl.glPushMatrix();
			
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(0,160,0);
			GLSingleton.gl.glScalef(380, 80, 1);
			noAmmoTex.drawToSquare();
			
			GLSingleton.gl.glPopMatrix();
			
		}

	}
	
	
	/**
	 * Pooled copies are not real children; removing them before child edits or serialization keeps
	 * indices and written data limited to the template and other children.
	 */
	public void detachProjectileCache() {
		children.removeAll(this.projectileCache);
	}
	
	public void attachProjectileCache() {
		children.addAll(this.projectileCache);
	}
	
	// sets the projectile body the projectile cache and main projectile shares during gameplay.
	public void setProjBody(GamePhysicsBody newProjBody) {
		// The template and every pooled copy share one physics body.
		this.mainProjectile().setProjBody(newProjBody);
		for (ProjectileBody proj : projectileCache) {
			proj.setProjBody(newProjBody);
		}
	}
	
	@Override
	public int addChild(GameBody child) {
		// Detaching first makes the returned index count only real children, with the pool
		// appended after.
		detachProjectileCache();
		int val = super.addChild(child);
		attachProjectileCache();
		return val;
	}
	
	@Override
	public void reset() {
		super.reset();
		
		// endFiring runs before the projectiles are disabled, so any shot a held laser releases
		// here is disabled by the loop below.
		endFiring();
		
		// disable all cached projectiles.
		for (ProjectileBody proj : projectileCache) {
			proj.setEnabled(false);
		}
		this.childAtIndex(0).setEnabled(false);
		this.isReloading = false;
		this.noAmmoTimer = 0;
		if (this.muzzleFlash() != null) this.muzzleFlash().setEnabled(false);
	}
	
	public void updateProjectileCache() {
		detachProjectileCache();
		if (projectileCache.size() < projCount) {
			
			// Missing copies are cloned by writing the template once into a buffer and reading it
			// back once per copy, so each is a new body with the template's saved settings.
			String pname = childAtIndex(0).name;
			
			BinaryUtilities breader = new BinaryUtilities(true);
			ProjectileBody proj0 = (ProjectileBody)childAtIndex(0);
			proj0.write(breader);
			while (projectileCache.size() < projCount) {
				
				breader.resetForReading();
				ProjectileBody newproj = new ProjectileBody(breader, pname, gameInstance);
				newproj.setEnabled(false);
				projectileCache.add(newproj);
				// Copies get this gun as parent and the template's kill delegate directly, because
				// attachProjectileCache adds them rather than addChild.
				newproj.parent = this;
				newproj.killDelegate = proj0.killDelegate;
			}
			
		} else if (projectileCache.size() > projCount) {
			// Shrinking unloads and drops copies from the end of the pool.
			while (projectileCache.size() > projCount) {
				int index = projectileCache.size() - 1;
				projectileCache.get(index).android_unload();
				projectileCache.remove(index);
			}
		}
		
		attachProjectileCache();
		if (this.muzzleFlash() != null) this.muzzleFlash().setEnabled(false);
	}
	
	public void setKillCountDelegate(KillCountDelegate killDelegate) {
		((ProjectileBody)childAtIndex(0)).killDelegate = killDelegate;
		for (ProjectileBody proj : projectileCache) {
			proj.killDelegate = killDelegate;
		}
	}
	
	
	/// allocates and references new, unique projectiles for shooting.
	public void reloadProjectileCache() {
		// Clearing makes every copy be recloned from the current template, whereas
		// updateProjectileCache only fills or trims the count.
		detachProjectileCache();
		projectileCache.clear();
		updateProjectileCache();
	}
	
	/// transfers the values of the first projectile to the rest
	public void transferProjValues() {
		// A lighter path than reloadProjectileCache that updates only these four fields without
		// recloning.
		for (ProjectileBody proj : projectileCache) {
			proj.speed = mainProjectile().speed;
			proj.maxAge = mainProjectile().maxAge;
			proj.power = mainProjectile().power;
			proj.endIfOffScreen = mainProjectile().endIfOffScreen;
		}
	}

	// item protocol
	@Override
	public int clips() {
		return clips;
	}
	
	// item protocol	
	@Override
	public int currentClipAmmo() {
		return currentClipAmmo;
	}
	
	// item protocol
	@Override
	public int maxClips() {
		return maxClips;
	}
	
	int maxClips;

	
	
	@Override
	public void writeStateInfo(BinaryUtilities bwriter) {
		// Per-player state, read back in the same order by readStateInfo, which consumes the IOEND
		// byte without checking it.
		bwriter.writeBool(owned);
		bwriter.writeInt(upgradeLevel);
		bwriter.writeInt(clips);
		bwriter.writeInt(currentClipAmmo);
		bwriter.writeInt(ammoOverflow);
		
		bwriter.writeByte(IOEND);
	}
	
	/// corresponds to writeStateInfo
	@Override
	public void readStateInfo(BinaryUtilities breader) {
		owned = breader.readBool();
		upgradeLevel = breader.readInt();
		clips = breader.readInt();
		currentClipAmmo = breader.readInt();
		ammoOverflow = breader.readInt();
		
		breader.readByte();
	}
	
	/// resets the ammo and upgrade level; owned is reset to whether the weapon is free.
	@Override
	public void resetWeapon() {
		// The loaded clip is emptied too, so a free weapon starts owned but holds no ammo until
		// clips are added.
		owned = purchasePrice() <= 0;
		clips = 0;
		ammoOverflow = 0;
		currentClipAmmo = 0;
		upgradeLevel = 0;
	}

	// item protocol
	@Override
	public boolean isLocked(int level) {
		// Locked while the given level is below unlockLevel; e.g. unlockLevel 3 is locked at
		// levels 0 to 2.
		return level < unlockLevel;
	}
	
	// item protocol
	@Override
	public int unlockLevel() {
		return unlockLevel;
	}

	// item protocol
	@Override
	public boolean renderClips() {
		return true;
	}
}
