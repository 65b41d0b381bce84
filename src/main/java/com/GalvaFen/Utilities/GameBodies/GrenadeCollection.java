/*
 * Acts as one grenade weapon that owns a pool of identical GrenadeBody children, each built by
 * re-reading the same stream, and implements WeaponProtocol on top of them. fireAt takes the first
 * inactive grenade when ammo and the fire-rate cooldown allow, places it at the collection's
 * position and throws it; animate counts the cooldown down. Prices, limits and descriptions come
 * from the first grenade, while ownership, upgrade level and ammo are the collection's own saved
 * state.
 */
package com.GalvaFen.Utilities.GameBodies;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;

/*
 A container for GrenadeBody's.
 this is a logical 'grenade weapon' type with a config of 0-* GrenadeBody's 
 */

public class GrenadeCollection extends GameBodyCollection implements WeaponProtocol
{

	public float			fireRate;
	public float			bulletOffset;
	
	float					timer;
	boolean                 owned;
	int						upgradeLevel;
	int						ammo;
	
	// Init/ reset
	public void subInitMC()
	{
	}
	
	public GrenadeCollection(String mName,BinaryUtilities breader, int cSize,GameInstance gI)
	{
		super("gcollection", gI);
		
		subInitMC();
		
		// Children are built before owned is set, because purchasePrice reads grenade0; a price of
		// 0 or less makes the weapon owned from the start.
		this.createCachenamesize(breader, mName, cSize);
		
		owned = (purchasePrice()>0)? false:true;
	}
	
	public GrenadeBody grenade0()
	{
		return (GrenadeBody) this.childAtIndex(0);
	}
	
	/**
	 * Every child is cast to GrenadeBody. Ammo 0 returns null; a negative ammo passes the check
	 * but is never decremented, so it never runs out.
	 */
	public GrenadeBody getGrenade()
	{
		if(ammo == 0)
			return null;
		
		for(GameBody gBody : children)
		{
			GrenadeBody grenade = (GrenadeBody) gBody;
			
			if(!grenade.isActive())
			{
				if(ammo>0)
					ammo--;
				return grenade;
			}
		}
		
		return null;
	}
	
	// animate
	public void fireAt(Vector2f target)
	{
		// Throws are ignored while the cooldown is above zero; fireRate 0.5 allows one throw per
		// half second.
		if(timer > 0f)
			return;
		
		GrenadeBody grenade = getGrenade();
		
		if(grenade != null)
		{
			// The grenade is placed at the collection and given its offset before fireAt, which
			// aims from that position.
			grenade.setPosition(position());
			grenade.bulletOffset = bulletOffset;
			grenade.fireAt(target);
			timer = fireRate;
		}
	}
	
	public void	animate(float secondsElapsed)
	{
		super.animate(secondsElapsed);
		
		// timer can end slightly below zero; fireAt only tests for greater than zero, so that
		// still allows a throw.
		if(timer>0f)
			timer-=secondsElapsed;
	}
	

	public void reset()
	{
		super.reset();
		timer=0f;
	}
	
    public void setKillCountDelegate(KillCountDelegate killDelegate)
	{
        // Only grenades already in the pool get the delegate; ones created later copy it from
        // grenade0.
        for (GameBody gBody : children)
		{
            GrenadeBody pBody = (GrenadeBody) gBody;
			pBody.killDelegate = killDelegate;
		}
	}
	
	public boolean propagatePosRotChange()
	{
		return false;// Have to propagate from bullets
	}
	
	public int gameBodyType(){return GAMEBODYTYPE_GRENADECOLLECTION;}
	
	public void createCachenamesize(BinaryUtilities breader,String mName,int size)
	{
		while (this.children.size() < size) // if more bigger is needed
		{
			// The stream is rewound for each grenade so every one is read from the same settings;
			// the first one copies its own, still unset, delegate.
			breader.resetForReading();
			GrenadeBody missile = new GrenadeBody(breader,mName,gameInstance);
			this.addChild(missile);
            missile.killDelegate = this.grenade0().killDelegate;
		}
		while (this.children.size() > size)// if smaller is needed
		{
			// When shrinking, grenades are removed from the front until the size fits.
			this.removeChildAt(0);
		}
	}
	
	/* WeaponProtocol */
	public boolean owned()
	{
		return owned;
	}
	
	public void	buy()
	{
		owned = true;
		
		// Buying sets ammo to exactly 1 rather than adding to what is left.
		ammo = 1;
	}
	
	public void quickReload()
	{
	}
	
	public int clips()
	{
		return ammo;
	}
    
	public int currentClipAmmo(){return ammo;}
    
	public void addClip()
	{
		ammo++;
	}
    
	public int maxClips()
	{
		return grenade0().maxClips;
	}
    
	public boolean renderClips()
	{
		return false;
	}
	
	public int ammoPrice()
	{
		return grenade0().ammoPrice;
	}
	
	public int ammoSize()
	{
		return 1;
	}
	
	public int purchasePrice()
	{
		return grenade0().containerPrice;
	}
	
	public int upgradeLevel()
	{
		return upgradeLevel;
	}
	
	public void incrUpgradeLevel()
	{
		upgradeLevel++;
	}
	
	public int upgradePrice()
	{
		return grenade0().upgradePrice;
	}
	
	public int maxUpgrades()
	{
		return grenade0().maxUpgrades;
	}
	
	public String weaponDescription()
	{
		return grenade0().description;
	}
	
	public boolean isLocked(int level)
	{
		return (level < grenade0().unlockLevel);
	}
	
	public int unlockLevel()
	{
		return grenade0().unlockLevel;
	}
	
	public void resetWeapon()
	{
		// Resets to the purchase state: owned only if free, with no ammo.
		owned = (purchasePrice()>0)? false:true;
		
		ammo = 0;
	}
	
	public void writeStateInfo(BinaryUtilities bwriter)
	{
		// The order owned, upgradeLevel, ammo, end byte must match readStateInfo, which reads the
		// end byte without checking it.
		bwriter.writeBool(owned);
		bwriter.writeInt(upgradeLevel);
		bwriter.writeInt(ammo);
		
		bwriter.writeByte(IOEND);
	}
	
	public void readStateInfo(BinaryUtilities breader)
	{
		owned = breader.readBool();
        upgradeLevel = breader.readInt();
        ammo = breader.readInt();
		
        breader.readByte();
	}
	
	/* File IO */
	public static final byte		IOEND									= 0;
	public static final byte		IOMARK_1								= 1;
	
}
