/*
 * Holds one shared, lazily created set of play counters and total play time. clearStats sets all
 * eight back to zero.
 */
package com.GalvaFen.Utilities.GameBodies;

public class FarmkilleStats {
	private static FarmkilleStats singleton = null;
	
	public int stats_missedShots = 0;
	public int stats_firedShots = 0;
	public int stats_moneyEarned = 0;
	public int stats_zombiesKilled = 0;
	public int stats_bonusMoney = 0;
	public float stats_playTime = 0;
	public int stats_multiKills = 0;
	public int stats_survivorsKilled = 0;
	
	public static FarmkilleStats Singleton(){
		// The instance is created on first access and reused on every later call.
		if (singleton == null){
			singleton = new FarmkilleStats();
		}
		return singleton;
	}
	
	public void clearStats(){
		stats_missedShots = 0;
		stats_firedShots = 0;
		stats_moneyEarned = 0;
		stats_zombiesKilled = 0;
		stats_bonusMoney = 0;
		stats_playTime = 0;
		stats_multiKills = 0;
		stats_survivorsKilled = 0;
	}
}
