/*
 * Declares one method that receives a PointSprite for implementers to act on.
 */
package com.GalvaFen.Utilities.Sprites;

public interface PointSpriteSetter
{
	void setPointSprite(PointSprite pointSprite);
}
