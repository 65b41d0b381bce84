/*
 * Declares the callbacks a special-item menu needs to quit, use or unlock items, report missing
 * money and render.
 */
package com.GalvaFen.Obrador;

public interface SpecialSelectMenuProtocol
{
	void quitToCalendar();
	void useSuperItem(String itemName );
	void onNotEnoughMoney(int price);
	int unlockDayForSuperItem(String superItemName);
	boolean hasLockeditems();
	void unLockAllItems();
	void promptEarlyUnlockForSuperItem( String superItemName );
	void renderGeezer();
	void renderShop();
}
