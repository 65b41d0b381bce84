/*
 * Builds the garden item placement menu: a grid four columns wide of item buttons, every one wired
 * to the same "itemButtonPressed" callback through the inherited ItemPlaceMenu helpers.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.GameInstance;

public class GardenPlaceMenu extends ItemPlaceMenu
{

    /**
     * Four columns matches the column indices 0 to 3 used in initButtons below.
     */
    @Override
    public int buttonColumns() {
        return 4;
    }

    public GardenPlaceMenu(GameInstance gI) {
        super(gI);
    }

    @Override
    public void initButtons() {

        // Arguments are row, column, item name and callback; rows 0 to 2 and columns 0 to 3 give
        // twelve grid cells, each filled exactly once by the calls down to the bouquet.
        subInitButtonAtRowColumnitemNamecallback(0,0,"flower_red",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(0,1,"flower_yellow",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(0,2,"flower_tulip",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(1,0,"flower_cactus",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(1,1,"flower_dberry",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(1,2,"flower_mashroom",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(2,0,"cow",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(2,1,"chicken",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(2,2,"pig",CreateButtonMethod("itemButtonPressed"));
        // The column 3 entries are registered after the first three columns and not in row order,
        // so call order differs from grid order.
        subInitButtonAtRowColumnitemNamecallback(0,3,"flower_bitelip",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(2,3,"MadCow",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(1,3,"flower_bouquet",CreateButtonMethod("itemButtonPressed"));

        // These four items are registered with row and column -1 rather than a grid cell, so they
        // take no place in the 3 by 4 layout above.
        subInitButtonAtRowColumnitemNamecallback(-1,-1,"donut_chew",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(-1,-1,"donut_poison",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(-1,-1,"flower_rosebush",CreateButtonMethod("itemButtonPressed"));
        subInitButtonAtRowColumnitemNamecallback(-1,-1,"flower_starbites",CreateButtonMethod("itemButtonPressed"));
    }
}
