/*
 * Lets a Turret ask its owner for a target each frame and whether to self-destruct when empty.
 */
package com.GalvaFen.Utilities.GameBodies;

import com.GalvaFen.Obrador.EnemyProtocol;

public interface TurretDelegate {

	EnemyProtocol turretFindBestTarget(GameBody turret);

	boolean turretExplodeEnabled();

}
