/*
 * Supplies PurchasePopUp with the item, price, player and buying action it shows and performs.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.Textures.TextureInfo;

public interface PurchasePopUpDelegate
{
	void renderGeezer();
	int popup_getPrice();
	boolean buyItem();
	ZombieDefensePlayer popup_getPlayer();
	TextureInfo popup_getItemTexture();
	String popup_getItemDescription();
	
}
