/*
 * Describes one sprite region: a name, a counted reference to a shared texture container from the
 * manager, and eight UV floats for the four corners of a quad. Loading takes a reference and
 * unloading gives it back, so every load must be matched by exactly one release. Renaming or
 * re-reading releases the old reference first. The UVs can be set from upper, left, bottom and
 * right edges, saved to or read from a binary stream, and drawn as a square through the sprite
 * renderer.
 */
package com.GalvaFen.Utilities.Textures;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureInfo {
    public boolean isValid() {
        return tex != null && tex.texID() != 0;
    }

    public int glID() {
        return tex == null ? 0 : tex.texID();
    }

    public float[] uvCoordinates() {
        return uvCoordinates;
    }

    TextureContainer tex;
    /**
     * Four (u,v) pairs in the order bottom-left, bottom-right, upper-left, upper-right, with v = 0
     * at the top. The defaults map the whole texture.
     */
    float[] uvCoordinates;

    String name;

    public String name() {
        return name;
    }

    /**
     * Returns the text after the last backslash, so "ui\\btn.png" gives "btn.png"; a name with no
     * backslash is returned whole.
     */
    public String shortName() {
        int index = 0;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '\\') index = i + 1;
        }
        String ret = name.substring(index);
        return ret;
    }

    /**
     * Reads the upper-left pair stored at indices 4 and 5.
     */
    public String createUVString_UL() {
        return String.format("%.4f, %.4f", uvCoordinates[4], uvCoordinates[5]);
    }

    /**
     * Reads the bottom-right pair stored at indices 2 and 3.
     */
    public String createUVString_BR() {
        return String.format("%.4f, %.4f", uvCoordinates[2], uvCoordinates[3]);
    }

    public String createUVString_U() {
        return String.format("%.4f", uvCoordinates[5]);
    }

    public String createUVString_L() {
        return String.format("%.4f", uvCoordinates[4]);
    }

    public String createUVString_B() {
        return String.format("%.4f", uvCoordinates[3]);
    }

    public String createUVString_R() {
        return String.format("%.4f", uvCoordinates[2]);
    }

    /**
     * Rebuilds the bottom-left and upper-right corners from the upper-left and bottom-right pairs,
     * which keeps the quad a rectangle.
     */
    public void quickCopy() {
        uvCoordinates[0] = uvCoordinates[4];
        uvCoordinates[7] = uvCoordinates[5];
        uvCoordinates[1] = uvCoordinates[3];
        uvCoordinates[6] = uvCoordinates[2];
    }

    public void setUVFromULBR(float uVal, float lVal, float bVal, float rVal) {
        uvCoordinates[4] = lVal;
        uvCoordinates[5] = uVal;

        uvCoordinates[2] = rVal;
        uvCoordinates[3] = bVal;

        quickCopy();

    }

    /**
     * Gives the height over width of the region in UV space, so the full default region gives 1,
     * and a region 0.5 wide and 0.25 tall gives 0.5.
     */
    public float texCoordsAR() {
        return FloatMath.fabsf((uvCoordinates[3] - uvCoordinates[5])
                / (uvCoordinates[2] - uvCoordinates[4]));
    }

    /**
     * Does nothing when there is no name or a container is already held, so repeated calls never
     * take a second reference.
     */
    public void loadTextureWithOptionalData(BinaryUtilities data) {
        if (name != null && tex == null) {
            tex = TextureManager.Singleton().loadTextureOptionalData(name, data);
        }
    }

    public void unloadTexture() {
        if (tex != null) {
            TextureManager.Singleton().releaseTexture(tex);
            tex = null;
        }
    }

    /**
     * Gives up the old texture's reference before renaming; otherwise that count would never reach
     * zero.
     */
    public void setTextureNameLoad(String nameIn, boolean load) {
        unloadTexture();
        name = nameIn;
        if (load) {
            loadTextureWithOptionalData(null);
        }
    }

    /**
     * Copies exactly eight floats, so the source must hold at least that many.
     */
    public void copyUVs(float[] source) {
        System.arraycopy(source, 0, uvCoordinates, 0, 8);
    }

    public void subInit() {
        uvCoordinates = new float[8];
        uvCoordinates[0] = 0;
        uvCoordinates[1] = 1;
        uvCoordinates[2] = 1;
        uvCoordinates[3] = 1;
        uvCoordinates[4] = 0;
        uvCoordinates[5] = 0;
        uvCoordinates[6] = 1;
        uvCoordinates[7] = 0;
    }

    public TextureInfo() {
        subInit();
    }

    public TextureInfo(String nameIn, boolean load) {
        subInit();
        name = nameIn;
        if (load) {
            loadTextureWithOptionalData(null);
        }
    }

    public TextureInfo(BinaryUtilities breader, boolean load) {
        subInit();
        readLoad(breader, load);
    }

    protected void finalize() throws Throwable {
        unloadTexture();
        super.finalize();
    }

    /**
     * Reads in the same order as write: a presence flag, the name if the flag is set, then eight
     * floats.
     */
    public void readLoad(BinaryUtilities breader, boolean load) {
        unloadTexture();
        name = null;
        if (breader.readBool()) {
            name = breader.readString();
        }
        for (int i = 0; i < 8; i++) {
            uvCoordinates[i] = breader.readFloat();
        }
        if (load) {
            loadTextureWithOptionalData(null);
        }
    }

    public void write(BinaryUtilities bwriter) {
        if (name == null) {
            bwriter.writeBool(false);
        } else {
            bwriter.writeBool(true);
            bwriter.writeString(name);
        }
        for (int i = 0; i < 8; i++) {
            bwriter.writeFloat(uvCoordinates[i]);
        }
    }

    private static FloatBuffer _fBuff = null;

    /**
     * One direct buffer in native byte order, as GL expects, shared by every instance and refilled
     * on each draw, so drawing must stay on one thread.
     */
    static FloatBuffer fBuff() {
        if (_fBuff == null) {
            // 8 floats of 4 bytes each
            ByteBuffer vbb = ByteBuffer.allocateDirect(8 * 4);
            vbb.order(ByteOrder.nativeOrder());
            _fBuff = vbb.asFloatBuffer();
        }
        return _fBuff;
    }


    public void drawToSquareWithColor(Vector4f color) {
        // Clear, fill, then rewind to position 0 so the renderer reads all eight floats from the
        // start.
        fBuff().clear();
        fBuff().put(uvCoordinates);
        fBuff().position(0);
        int id = 0;
        // With no container, texture id 0 is passed to the renderer.
        if(tex != null) { id = tex.texID();}
        SpriteRenderer.renderSquareMeshWithTextureUVcolor(id, fBuff(), color);
    }

    public void drawToSquare() {
        fBuff().clear();
        fBuff().put(uvCoordinates);
        fBuff().position(0);
        int id = 0;
        if(tex != null) { id = tex.texID();}
        SpriteRenderer.renderSquareMeshWithTextureUValpha(id, fBuff(), 1.0f);
    }

}
