/*
 * A plain mutable record of seven public float fields for one point sprite.
 */
package com.GalvaFen.Utilities.Sprites;

public class PointSprite
{
    public float x;
    public float y;
    public float r;
    public float g;
    public float b;
    public float a;
    public float size;
}
