/*
 * Describes a purchasable, upgradable weapon: lock state, prices, ownership, upgrade and clip
 * counts, ammo, reset and reload actions, and methods that save and load its state to a binary
 * stream.
 */
package com.GalvaFen.Utilities.GameBodies;

import com.GalvaFen.Utilities.BinaryUtilities;

public interface WeaponProtocol {

    public String weaponDescription();

    public int maxUpgrades();

    public int maxClips();

    public int ammoSize();

    public boolean owned();
    public void buy();

    public int unlockLevel();
    public boolean isLocked(int playerInstanceIndex);

    public int purchasePrice();

    public int ammoPrice();

    public int upgradePrice();

    public int currentClipAmmo();

    public int clips();

    public int upgradeLevel();

    public void incrUpgradeLevel();

    public void addClip();

    public void resetWeapon();
    public void quickReload();

    public boolean renderClips();

    public void writeStateInfo(BinaryUtilities bwriter);
    public void readStateInfo(BinaryUtilities breader);
}
