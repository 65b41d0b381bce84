/*
 * Declares the callbacks GunPopUpMenu uses to read the current weapon, its name, the player, its
 * active state and its image, to carry out selection and purchases, to report a money shortfall,
 * and to fill a TextureInfo's coordinates from a weapon index.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.GameBodies.WeaponProtocol;
import com.GalvaFen.Utilities.Textures.TextureInfo;

public interface GunPopUpMenuDelegate {
	public abstract WeaponProtocol popup_getGun();
	public abstract String popup_getGunName();
	public abstract ZombieDefensePlayer popup_getPlayer();
	public abstract boolean popup_gunIsActive();
	public abstract TextureInfo popup_getTextureForGun();
	public abstract void renderGeezer();
	public abstract void selectGun();
	public abstract void deselectGun();
	/**
	 * GunPopUpMenu discards these results and re-reads the state through its own checks.
	 */
	public abstract boolean buyAmmo();
	public abstract boolean upgradeGun();
	public abstract boolean buyGun();
	public abstract void onNotEnoughMoney(int neededAmount);
	public abstract int texIndexForGun(String gunName);
	public abstract void getTexCoordsforWeaponIndex(TextureInfo target, int index);
}
