/*
 * Contract for an owner of bodies: it can override whether a body collides, receives contacts per
 * collided body and gets loop and boundary notifications.
 */
package com.GalvaFen.Utilities.Physics;

import java.util.List;

public interface PhysicsParentProtocol
{
	public boolean canCollideOverride(CollidableRigidBody body);
	public boolean onCollisionForContactswithBody(CollidableRigidBody ContainedBody, List<Contact> contacts, CollidableRigidBody collidedBody );
	public void prePhysicsLoop();
	public void onHitPhysicsBoundary();
	public String name();
	public PhysicsParentProtocol topLevelParent();
}
