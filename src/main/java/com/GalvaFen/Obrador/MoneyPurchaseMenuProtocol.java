/*
 * Drawing callbacks that MoneyPurchaseMenu calls from render and renderGeezer.
 */
package com.GalvaFen.Obrador;

public interface MoneyPurchaseMenuProtocol
{
	public void renderGeezer();
	public void renderShop();
}
