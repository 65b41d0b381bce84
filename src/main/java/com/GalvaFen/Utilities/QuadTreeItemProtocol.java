/*
 * Contract for QuadTree items: bounds that are read for placement, and updateQuad, which receives
 * the owning node, or null on removal.
 */
package com.GalvaFen.Utilities;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;

public interface QuadTreeItemProtocol
{
	abstract public void updateQuad(QuadTree quad);
	abstract public Vector2f AABB_Max();
	abstract public Vector2f AABB_Min();
}
