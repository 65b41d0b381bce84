/*
 * Declares accessors for an offset vector, a rotation and a radius.
 */
package com.GalvaFen.Utilities.Sprites;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;

public interface ConnectionProtocol
{
	Vector2f getOffset();
	float getRotation();
	float getRadius();
}
