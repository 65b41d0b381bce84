/*
 * Physics-package subtype of QuadTree that adds no members of its own.
 */
package com.GalvaFen.Utilities.Physics;

import com.GalvaFen.Utilities.QuadTree;

public class PhysQuadTree extends QuadTree
{
}
