/*
 * Declares the callbacks an implementer supplies: whether a position with a radius can take an
 * item, how many of a named item exist, touch hit-testing of a given item, rendering and selling
 * of items, and several render and notification hooks.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GameBodies.GameBody;

public interface ItemPlaceProtocol {
	public abstract void renderGeezer();
	public abstract void doubleBack();
	public abstract void onNotEnoughMoney(int missingMoney);
	public abstract boolean itemPlaceCanPlaceRadius(Vector2f position, float radius);
	public abstract int  itemPlaceItemCount(String itemName);
	public abstract boolean itemTouchedTouchPos(GameBody item, Vector2f touchPos); 
	public abstract void renderItemRadius(GameBody item); 
	public abstract void renderSellItem(GameBody item); 
	public abstract boolean sellItem(GameBody item); 
	public abstract void itemPlaceRenderBlackout();
	public abstract void postGiftPlaced();
	public abstract void renderShop();
}
