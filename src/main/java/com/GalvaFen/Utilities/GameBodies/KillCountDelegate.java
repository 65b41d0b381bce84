/*
 * Callback receiving a kill count, shared by a gun's projectiles through setKillCountDelegate.
 */
package com.GalvaFen.Utilities.GameBodies;

public interface KillCountDelegate {
	public void notifyOfKillCount(int killCount);
}
