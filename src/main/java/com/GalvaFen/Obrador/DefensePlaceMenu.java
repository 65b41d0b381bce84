/*
 * Item-placement menu for defensive items, laid out in a four-column button grid. It overrides the
 * column count and fills the grid in initButtons through the superclass helper. Every button,
 * whatever its item, is wired to the same callback name, itemButtonPressed, through
 * CreateButtonMethod.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.GameInstance;

public class DefensePlaceMenu extends ItemPlaceMenu {
	public DefensePlaceMenu(GameInstance gInst) {
		super(gInst);
	}
	@Override
	public int buttonColumns() {
		// Four columns matches the highest column index, 3, used in initButtons.
		return 4;
	}
	@Override
	public void initButtons() {
		// Rows 0 to 2 and columns 0 to 2 form a three-by-three block: one row starting with mine
		// items, one with turrets, one with fences.
		this.subInitButtonAtRowColumnitemNamecallback(0, 0, "mine_std", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(0, 1, "mine_pump", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(0, 2, "mine_bar", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(1, 0, "turret_fb", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(1, 1, "turret_gun", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(1, 2, "turret_saw", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(2, 0, "fence_picket", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(2, 1, "fence_brick", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(2, 2, "fence_barb", this.CreateButtonMethod("itemButtonPressed"));

		// Column 3 adds a fourth item to each of the three rows.
		this.subInitButtonAtRowColumnitemNamecallback(0, 3, "mine_gas", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(1, 3, "mine_posion", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(2, 3, "fence_laser", this.CreateButtonMethod("itemButtonPressed"));
		
		// These two items are registered with row and column -1 rather than a grid cell.
		this.subInitButtonAtRowColumnitemNamecallback(-1, -1, "fence_rosewall", this.CreateButtonMethod("itemButtonPressed"));
		this.subInitButtonAtRowColumnitemNamecallback(-1, -1, "turret_laser", this.CreateButtonMethod("itemButtonPressed"));
	}
}
