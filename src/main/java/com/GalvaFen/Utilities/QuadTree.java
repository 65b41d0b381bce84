/*
 * Spatial index that stores items by axis-aligned bounds in nodes that split into four equal
 * children. An item goes into the deepest child that strictly contains it, or else stays in the
 * current node; a node holding more than itemMax items splits and reinserts them. Moved items
 * climb through parents until a node contains them, then descend again, and the root at level 0
 * accepts anything. The static tempV carries the half size from partition to
 * createSubQuadrantWithTempVSizeAtXY.
 */
package com.GalvaFen.Utilities;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;

import java.util.ArrayList;
import java.util.List;

public class QuadTree
{
    static Vector2f tempV = new Vector2f(),
            tempV2 = new Vector2f();
    static Vector4f debugColor = new Vector4f();
    public int itemMax;
    public int level;
    public int levelMax;
    public boolean locked;
    public QuadTree parent;
    public List<QuadTree> SubQuadrants;
    public List<QuadTreeItemProtocol> items;
    public Vector2f QuadMax , QuadMin;

    public QuadTree createNewQuadrant() {
        return new QuadTree();
    }

    /**
     * Builds the child in cell (x, y) of a 2x2 grid from the half size in tempV: with bounds
     * (0,0)-(100,100), cell (1,0) spans (50,0)-(100,50).
     */
    public QuadTree createSubQuadrantWithTempVSizeAtXY(int x, int y) {
        QuadTree quad = createNewQuadrant();
        quad.QuadMin.x = QuadMin.x + x * tempV.x;
        quad.QuadMin.y = QuadMin.y + y * tempV.y;
        quad.QuadMax.x = QuadMin.x + (x + 1) * tempV.x;
        quad.QuadMax.y = QuadMin.y + (y + 1) * tempV.y;
        quad.level = level + 1;
        quad.parent = this;
        return quad;
    }

    /**
     * Locked nodes, nodes at levelMax and nodes that are already split do not split.
     */
    public boolean canPartition() {
        return !locked && level < levelMax && SubQuadrants.size() == 0;
    }

    public void partition()
    {
        if (SubQuadrants.size() > 0)// if already partitioned return;
        {
            return;
        }
        // All four children are created before reinsertItems, which may split children recursively
        // and overwrite the shared tempV.
        tempV.setAsSubtractVectorA(QuadMax, QuadMin);
        tempV.multiplyValue(.5f);
        SubQuadrants.add(createSubQuadrantWithTempVSizeAtXY(0, 0));
        SubQuadrants.add(createSubQuadrantWithTempVSizeAtXY(0, 1));
        SubQuadrants.add(createSubQuadrantWithTempVSizeAtXY(1, 0));
        SubQuadrants.add(createSubQuadrantWithTempVSizeAtXY(1, 1));
        reinsertItems();
    }

    public void generatePartitionsToSize(float min) {
        tempV.setAsSubtractVectorA(QuadMax, QuadMin);
        // Compares the squared diagonal with min squared. With a 100x100 root and min 50, 20000
        // and then 5000 exceed 2500 and split, while a 25x25 cell gives 1250 and stops, leaving
        // 25-unit cells.
        float sizeSqrd = tempV.lengthSquared();
        float rawSize = min * min;
        if (sizeSqrd < rawSize) { /// return if already made smaller then min size
            return;
        }
        if (canPartition()) {
            partition();
        }
        for (QuadTree quad : SubQuadrants) {
            quad.generatePartitionsToSize(min);
        }
    }

    public void reinsertItems()
    {
        List<QuadTreeItemProtocol> temp = items;
        items = new ArrayList<QuadTreeItemProtocol>();
        for (QuadTreeItemProtocol item : temp)
        {
            insertItem(item);
        }
    }

    public void removeItem(QuadTreeItemProtocol item)
    {
        items.remove(item);
        item.updateQuad(null);
    }

    public boolean itemIsInQuad(QuadTreeItemProtocol item) {
        // Containment is strict, so an item touching a child's edge stays in the parent.
        return level == 0 ||
                (item.AABB_Max().x < QuadMax.x && item.AABB_Min().x > QuadMin.x &&
                        item.AABB_Max().y < QuadMax.y && item.AABB_Min().y > QuadMin.y);
    }

    public boolean itemIntersectsQuad(QuadTreeItemProtocol item) {
        return !(item.AABB_Max().x < QuadMin.x ||
                item.AABB_Min().x > QuadMax.x ||
                item.AABB_Max().y < QuadMin.y ||
                item.AABB_Min().y > QuadMax.y);
    }


    public void insertItem(QuadTreeItemProtocol item)
    {
        for (QuadTree quad : SubQuadrants)
        {
            if (quad.itemIsInQuad(item))
            {
                quad.insertItem(item);
                return;//Note : return;
            }
        }
        items.add(item);
        item.updateQuad(this);
        // The new item counts toward the limit, so with itemMax 5 the sixth item triggers a split
        // and a reinsertion.
        if (canPartition() && items.size() > itemMax)
        {
            partition();
        }
    }

    public void subOnItemMove(QuadTreeItemProtocol item)
    {
        if (itemIsInQuad(item))
        {
            insertItem(item);
        }
        else
        {//add to parent
            // The climb stops at the root at the latest, because level 0 always contains the item.
            parent.subOnItemMove(item);
        }
    }

    public void onItemMove(QuadTreeItemProtocol item)
    {
        // Removed from this node before climbing, since insertItem adds it again wherever it
        // lands.
        items.remove(item);
        subOnItemMove(item);
    }

    public void lock()// locks this quad and all sub quadrants
    {
        locked = true;
        for (QuadTree quad : SubQuadrants)
        {
            quad.lock();
        }
    }

    public void debugDraw()
    {
    }

    public void printInfo(String tab)
    {
    }

    public void zombieCheck()
    {
        items.size();
        for (QuadTree quad : SubQuadrants)
        {
            quad.zombieCheck();
        }
    }

    public void duplicateItemCheck(QuadTreeItemProtocol checkItem)
    {
        for (QuadTreeItemProtocol item : items)
        {
        }
    }

    public void sanityCheck()
    {
    }

    public void subInitQuad()
    {
        SubQuadrants = new ArrayList<QuadTree>();
        items = new ArrayList<QuadTreeItemProtocol>();
        QuadMax = new Vector2f();
        QuadMin = new Vector2f();
        // Bounds start empty at the origin; children get a real size only once the root's QuadMin
        // and QuadMax are set.
        itemMax = 5;
        levelMax = 30;
    }

    public QuadTree()
    {
        subInitQuad();
    }

}
