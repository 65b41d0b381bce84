/*
 * Contract for shop items: price, unlock level, placement radius and position, sell price, and
 * saving or restoring per-player state.
 */
package com.GalvaFen.Utilities.GameBodies;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;

public interface ItemProtocol {
	
	public static final float ITEMSELLPRICEDEFAULTMULT = (float)0.1;
	
	int price();
	int maxSimultaneous();
	float radius();
	boolean isLocked(int level);
	int unlockLevel();
	
	Vector2f itemPosition();
	void itemTranslatePosition(Vector2f translation);
	
	void writeStateInfo(BinaryUtilities bwriter);
	void readStateInfo(BinaryUtilities breader);
	
	int sellPrice();
	void setSellPrice(int price);
	
	/**
	 * Eight compass directions, numbered clockwise from north at 0 to northwest at 7.
	 */
	static final int ANIDIR_N		= 0;
	static final int ANIDIR_NE		= 1;
	static final int ANIDIR_E		= 2;
	static final int ANIDIR_SE		= 3;
	static final int ANIDIR_S		= 4;
	static final int ANIDIR_SW		= 5;
	static final int ANIDIR_W		= 6;
	static final int ANIDIR_NW		= 7;
}
