/*
 * Keeps one GPU texture, loaded either from an image or from a built-in circle or triangle shape,
 * together with its pixel size, an estimated byte cost and a reference count that the texture
 * manager maintains. Image names may carry a pixel-format suffix; the static helpers add or remove
 * these suffixes, so that a name can be mapped to a reduced-format file on disk and back to a
 * shared key. The load method uploads once and does nothing while a texture id is held. The unload
 * method frees the id so that a later load can rebuild the texture.
 */
package com.GalvaFen.Utilities.Textures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.Sprites.TextureUtilities;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureContainer
{
    public String name;
    /**
     * Holds the decoded bitmap only during a load; it is recycled and cleared straight after the
     * upload.
     */
    Bitmap callbackImage;

    /**
     * Zero means not currently on the GPU, and that value is what lets the load method run again.
     */
    public int texID;
    public Vector2f size = new Vector2f();
    public int refCount;
    /**
     * Estimated GPU bytes, used for memory reports rather than measured.
     */
    public int memSize;

    /**
     * Only read when no name is set; holds one of the TEXTUREPRIM constants.
     */
    public int prim;

    static Map<Integer, String> _formatExtensions = null;

    /**
     * Builds the map on first use, linking each 16-bit packed pixel type to its filename suffix;
     * unsigned byte (32-bit) images have no suffix.
     */
    public static Map<Integer, String> formatExtensions()
    {
        if (_formatExtensions == null) {
            _formatExtensions = new HashMap<Integer, String>();
            _formatExtensions.put(GL10.GL_UNSIGNED_SHORT_4_4_4_4, "_16");
            _formatExtensions.put(GL10.GL_UNSIGNED_SHORT_5_6_5, "_565");
            _formatExtensions.put(GL10.GL_UNSIGNED_SHORT_5_5_5_1, "_5551");
        }
        return _formatExtensions;
    }

    /**
     * Puts the suffix in front of the last dot, so "hero.png" with the 5_6_5 type becomes
     * "hero_565.png". A dot at index 0 does not count as an extension, so the suffix is added at
     * the end instead.
     */
    public static String getNameFormat(String nameIn, int format)
    {
        int dotRange = nameIn.lastIndexOf(".");
        String ext = formatExtensions().get(format);
        if (dotRange > 0) {
            return String.format("%s%s%s", nameIn.substring(0, dotRange), ext, nameIn.substring(dotRange));
        }
        return String.format("%s%s", nameIn, ext);
    }


    /**
     * Reverses getNameFormat for one format: "hero_565.png" becomes "hero.png". A name without
     * that suffix is returned unchanged.
     */
    public static String stripFormat(String nameIn, int format)
    {
        int dotRange = nameIn.lastIndexOf(".");
        String ext = formatExtensions().get(format);
        if (dotRange > 0) {
            String temp = nameIn.substring(0, dotRange);
            if (temp.endsWith(ext)) {
                nameIn = String.format("%s%s", nameIn.substring(0, dotRange - ext.length()), nameIn.substring(dotRange));
            }
        } else {
            if (nameIn.endsWith(ext)) {
                nameIn = nameIn.substring(0, nameIn.length() - ext.length());
            }
        }
        return nameIn;
    }

    /**
     * Tries each known suffix once, which turns any format variant back into the shared base name
     * used as the cache key.
     */
    public static String strip(String nameIn)
    {
        for (int num : formatExtensions().keySet()) {
            nameIn = stripFormat(nameIn, num);
        }
        return nameIn;
    }

    public int texID()
    {
        return texID;
    }

    public int memSize()
    {
        return memSize;
    }

    public float memoryUsedInMB()
    {
        // Divides by 2^20, so 262144 bytes gives 0.25.
        return memSize / 1048576.0f;
    }

    public static final int TEXTUREPRIM_CIRCLE = 1;
    public static final int TEXTUREPRIM_TRIANGLE = 2;

    /**
     * Both shapes are drawn at 128x128 and counted at 2 bytes per pixel, which is 32768 bytes. An
     * unknown value only logs and leaves texID at 0.
     */
    public void loadPrim()
    {
        switch (prim) {
            case TEXTUREPRIM_CIRCLE:
                texID = TextureUtilities.createCircleGLTextureWithTextureSize(new Vector2f(128, 128));
                memSize = 128 * 128 * 2;
                break;
            case TEXTUREPRIM_TRIANGLE:
                texID = TextureUtilities.createTriangleGLTextureWithTextureSize(new Vector2f(128, 128));
                memSize = 128 * 128 * 2;
                break;
            default:
                Log.e("Tag", String.format("unknown prim"));
                break;
        }
    }

    /**
     * A container with a name decodes an image, either from the given bytes or from the content
     * store, and uploads it. A container without a name builds its primitive instead. The pixel
     * format starts as 32-bit and is changed by any suffix already in the name. If a suffixed
     * variant file exists, that variant and its format take over. A missing or undecodable image
     * logs the failure and leaves texID at 0.
     */
    public void loadWithOptionalData(BinaryUtilities imageData)
    {
        if (texID == 0) {
            if (name != null) {
                int format = GL10.GL_UNSIGNED_BYTE;
                for (int num : formatExtensions().keySet()) {
                    String ext = formatExtensions().get(num);
                    if (name.contains(ext)) {
                        format = num;
                    }
                }
                callbackImage = null;
                boolean canRelease = false;
                // With no bytes passed in, the image is read from the "Image" file type in the
                // content store.
                if (imageData == null) {
                    Log.d("tag", name);
                    canRelease = true;
                    BinaryUtilities fileData = new BinaryUtilities();
                    String loadName = name;
                    int dotRange = name.lastIndexOf(".");
                    if (dotRange > 0) {
                        // Prefer a variant of the file stored in a reduced pixel format
                        for (int num : formatExtensions().keySet()) {
                            String test = getNameFormat(name, num);
                            if (ContentManager.Singleton().fileExistsFileType(test, "Image")) {
                                loadName = test;
                                format = num;
                                break;
                            }
                        }
                    }
                    ContentManager.Singleton().loadFileintoFileType(loadName, fileData, "Image");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An empty read leaves the bitmap null, and the failure branch below reports
                    // it.
                    if (fileData.dataLength() > 0) {
                        callbackImage = BitmapFactory.decodeByteArray(fileData.data(), 0, fileData.dataLength(), options);
                    }
                } else {
                    callbackImage = BitmapFactory.decodeByteArray(imageData.data(), 0, imageData.dataLength());
                }
                if (callbackImage != null) {
                    size.setValueFromX(callbackImage.getWidth(), callbackImage.getHeight());
                    // Cost is the power-of-two padded size times bytes per pixel. For example, if
                    // the scaled sides round to 128 and 64, a 32-bit image counts 128*64*4 = 32768
                    // bytes, and a 565 image counts 16384 bytes.
                    memSize = TextureUtilities.nearestPowerOf2((int)(size.x * TextureUtilities.sizeMult())) * TextureUtilities.nearestPowerOf2((int)(size.y * TextureUtilities.sizeMult()));
                    switch (format) {
                        case GL10.GL_UNSIGNED_SHORT_5_5_5_1:
                            memSize *= 2;
                            break;
                        case GL10.GL_UNSIGNED_SHORT_5_6_5:
                            memSize *= 2;
                            break;
                        case GL10.GL_UNSIGNED_SHORT_4_4_4_4:
                            memSize *= 2;
                            break;
                        case GL10.GL_UNSIGNED_BYTE:
                            memSize *= 4;
                            break;
                        default:
                            Log.e("Tag", String.format("unknown format"));
                            break;
                    }
                    texID = TextureUtilities.createGLTextureTextureSizeImageFormat(callbackImage, size, format);
                    // The bitmap is not used after the upload, so its native pixel memory is freed
                    // right away.
                    callbackImage.recycle();
                    callbackImage = null;
                } else {
                    Log.e("tag", String.format("image lookup failed : %s", name));
                }
            } else {
                loadPrim();
            }
        }
    }

    public void unload()
    {
        // Needs the shared GL handle in GLSingleton. Resetting texID and memSize lets a later load
        // rebuild the texture and stops it being counted in memory totals.
        if (texID != 0) {
            GLSingleton.gl.glDeleteTextures(1, new int[]{texID}, 0);
            Log.e("tag", "tex unload");
            texID = 0;
            memSize = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        unload();
        super.finalize();
    }

    public TextureContainer(String nameIn)
    {
        name = nameIn;
    }

    public TextureContainer(int primIn)
    {
        prim = primIn;
    }
}
