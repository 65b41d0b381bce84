/*
 * Lets attackers reach a target's physics body, damage it and check whether it is dead.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;

public interface TargetBodyProtocol
{
	GamePhysicsBody character();
	void doAttack(float amount);
	boolean isDead();
}
