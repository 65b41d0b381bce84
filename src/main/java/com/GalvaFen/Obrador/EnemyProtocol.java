/*
 * Minimal view of an enemy: its physics body and death state.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;

public interface EnemyProtocol {
	public GamePhysicsBody character();
	public boolean isDead();
}
