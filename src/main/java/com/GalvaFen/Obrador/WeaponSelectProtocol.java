/*
 * Callbacks the weapon menu sends to its owner: money shortfall and drawing.
 */
package com.GalvaFen.Obrador;

public interface WeaponSelectProtocol {
    public void onNotEnoughMoney(int cost);
    public void renderGeezer();
    public void renderShop();
}
