/*
 * Pools identical MissileBody instances as one purchasable weapon. A shot takes the first inactive
 * missile, spends one ammo and starts a cooldown of fireRate seconds that animate counts down.
 * Shop figures such as prices, clips, upgrades and unlock level come from the first missile, while
 * ownership, ammo and upgrade level are saved through writeStateInfo/readStateInfo.
 */
package com.GalvaFen.Utilities.GameBodies;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;

public class MissileCollection extends GameBodyCollection implements WeaponProtocol{
	

	
	boolean owned;
	int ammo;
	int upgradeLevel;
	boolean isReloading;
	/**
	 * Cooldown in seconds; shots are refused while it is above 0.
	 */
	float timer;
	float preReloadTimer;
	float reloadTimer;
	float reloadTime;
	public float bulletOffset;
	public float fireRate;

	@Override public boolean renderClips(){return false;}	
	@Override public void quickReload(){}
	
	
	/**
	 * Returns null when ammo is 0 or every missile is still active. Ammo is spent only when a
	 * missile is found, and a negative count is never decremented, e.g. -1 never runs out.
	 */
	public MissileBody getMissile()
	{
		if(ammo == 0)return null;
		for (GameBody missile: children)
	    {	          
			if(!((MissileBody)missile).isActive())
			{
				if(ammo > 0)ammo--;
				return (MissileBody)missile;
			}
	    }
		return null;
	}
	
	public MissileBody missile0(){return (MissileBody) childAtIndex(0);}
	
	public void fireFromPositionDirection(Vector2f positionIn, Vector2f direction)
	{
		if(timer > 0)return;
		MissileBody missile = getMissile();
		if(missile != null)
		{
			missile.bulletOffset = bulletOffset;
			missile.fireFromPositionDirection(positionIn, direction);
			// Example: a fireRate of 0.5 blocks further shots until animate has counted down 0.5
			// seconds.
			timer = fireRate;
		}
	}
	public void fireAt(Vector2f target)
	{
		if(timer > 0)return;
		MissileBody missile = getMissile();
		if(missile != null)
		{
			// MissileBody.fireAt aims from the missile's own position, so it is moved to the
			// launcher first.
			missile.setPosition(position());
			missile.bulletOffset = bulletOffset;
			missile.fireAt(target);
			timer = fireRate;
		}		
	}	
			
	@Override
	public void animate(float secondsElapsed)
	{
		super.animate(secondsElapsed);
		if(timer > 0)
		{
			timer = timer - secondsElapsed;
		}
	}
	
	@Override public boolean propagatePosRotChange(){return false;}
	@Override public void reset()
	{
		super.reset();
		timer = 0;
	}	
	

	
	@Override public int gameBodyType(){return GAMEBODYTYPE_MISSILECOLLECTION;}
	/**
	 * Each new missile is built from the same stream, rewound first, so every missile gets
	 * identical settings; it copies the kill delegate from child 0. Extras are removed from the
	 * front until the count matches.
	 */
	public void createCachenamesize(BinaryUtilities breader, String mName, int size)
	{
		while(children.size() < size)
		{
			breader.resetForReading();
			MissileBody missile = new MissileBody(breader, mName, gameInstance);
			addChild(missile);
			missile.killDelegate = missile0().killDelegate; 
		}
		while(children.size() > size)
		{
			removeChildAt(0);
		}
	}	
	public void setKillCountDelegate(KillCountDelegate killDelegate)
	{
		for (GameBody missile: children)
	    {
			((MissileBody)missile).killDelegate = killDelegate;
	    }
	}
	public void subInitMC()
	{}

	public MissileCollection(String mName, BinaryUtilities breader, int cSize, GameInstance gameInstanceIn)
	{
		super("mcollection",gameInstanceIn);
		subInitMC();
		createCachenamesize(breader, mName, cSize);
		// Weapons with a container price of 0 or less start owned.
		owned = purchasePrice() <= 0;
	}

	public boolean owned(){return owned;}
	public void buy()
	{
		owned = true;
		ammo = 1;
	}
	public int clips()
	{
		return ammo;
	}
	public int currentClipAmmo()
	{
		return ammo;
	}
	public void addClip()
	{
		ammo++;
	}
	@Override public int maxClips(){return missile0().maxClips;}
	@Override public int ammoPrice(){return missile0().ammoPrice;}
	@Override public int ammoSize(){return 1;}
	@Override public int purchasePrice(){return missile0().containerPrice;}
	@Override public int upgradeLevel(){return upgradeLevel;}
	@Override public void incrUpgradeLevel(){upgradeLevel++;}
	@Override public int upgradePrice(){return missile0().upgradePrice;}
	@Override public int maxUpgrades(){return missile0().maxUpgrades;}
	@Override public String weaponDescription(){return missile0().description;}
	@Override
	public boolean isLocked(int level){return level < missile0().unlockLevel;}
	public int unlockLevel(){return missile0().unlockLevel;}
	public void resetWeapon()
	{
		owned = purchasePrice() <= 0;
		ammo = 0;
	}	
	
	public static final byte IOEND = 0;
	public static final byte IOMARK_1 = 1;
	/**
	 * Field order here must match readStateInfo.
	 */
	@Override public void writeStateInfo(BinaryUtilities bwriter)
	{
		bwriter.writeBool(owned);
		bwriter.writeInt(upgradeLevel);
		bwriter.writeInt(ammo);
		bwriter.writeByte(IOEND);
	}
	@Override public void readStateInfo(BinaryUtilities breader)
	{
		owned = breader.readBool();
		upgradeLevel = breader.readInt();
		ammo = breader.readInt();
		// The end marker is consumed but not checked.
		breader.readByte();//ioend
	}
	
}
