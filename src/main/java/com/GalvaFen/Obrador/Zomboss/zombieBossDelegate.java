/*
 * Callbacks a boss uses to drive its level: speech, help popups, the helper character, screen
 * flashes, texture swaps, house attacks and the final fade.
 */
package com.GalvaFen.Obrador.Zomboss;

public interface zombieBossDelegate
	{
	
	public void despairChild();
	
	public void geezerGunSwap();
	
	public void releaseGeezer();
	
	public void whiteFlashNSwap();
	
	public void whiteFlashNSwapBack();
	
	public void attackHouse();
	
	public void geezerKO();
	
	public void geezerSpeakFinishHim();
	
	public void flashRed(float time);
	
	public float whiteFlashTimer();
	
	public void destroyAllItems();
	
	public void finalFadeToBlack();
	
	}
