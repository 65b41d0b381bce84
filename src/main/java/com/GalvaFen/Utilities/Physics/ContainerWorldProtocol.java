/*
 * Callbacks a container world receives when bodies are enabled, disabled or removed.
 */
package com.GalvaFen.Utilities.Physics;

public interface ContainerWorldProtocol
{
	void onBodyEnabled(CollidableRigidBody collidableRigidBody);
	void onBodyDisabled(CollidableRigidBody collidableRigidBody);
	void removeBody(CollidableRigidBody body);
}
