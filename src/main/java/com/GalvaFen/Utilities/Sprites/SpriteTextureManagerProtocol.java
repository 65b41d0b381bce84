/*
 * Declares what a sprite renderer needs from a texture source: current texture id and UVs, an
 * optional merge frame with its weight, animation stepping, connections, and binary read and
 * write.
 */
package com.GalvaFen.Utilities.Sprites;

import com.GalvaFen.Utilities.BinaryUtilities;

import java.nio.FloatBuffer;
import java.util.List;

public interface SpriteTextureManagerProtocol
{
	public int textureID();
	public void animate(float delta);
	public FloatBuffer UVCoords();
	public boolean doMerge();
	public int textureIDMerge();
	public float mergeVal();
	public FloatBuffer UVCoordsMerge();
	public List<ConnectionProtocol> getConnections();
	
	void read(BinaryUtilities readUtilities);
	void write(BinaryUtilities writeUtilities);
}
