/*
 * Caches texture containers by base name so that every caller asking for the same image, or for
 * any of its format variants, shares one GPU texture. Each load increments the container's
 * reference count, and each release decrements it. When the count reaches zero, the texture is
 * freed at once if autoFlush is set; otherwise it waits for flushUnusedTextures. Primitive shapes
 * are cached under fixed names in the same map. Most methods lock on the single manager instance,
 * which is created on first use.
 */
package com.GalvaFen.Utilities.Textures;

import android.util.Log;

import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureManager
{
    static TextureManager TMSingleton = null;
    static public TextureManager Singleton()
    {
        if (TMSingleton == null) {
            TMSingleton = new TextureManager();
        }
        return TMSingleton;
    }

    /**
     * Keys are stripped base names, or PRIM_ names for primitives.
     */
    HashMap<String, TextureContainer> textureLookup = new HashMap<String, TextureContainer>();

    /**
     * When false, textures whose count reaches zero stay cached until flushUnusedTextures is
     * called.
     */
    public boolean autoFlush = true;

    public synchronized void printTextures()
    {
        for (String name : textureLookup.keySet()) {
            Log.d("tag", name);
        }
    }

    /**
     * Sums the estimated byte costs of all cached textures, including ones with a count of zero
     * that are still cached.
     */
    public synchronized int memoryUsed()
    {
        int mem = 0;
        for (String name : textureLookup.keySet()) {
            TextureContainer cont = textureLookup.get(name);
            mem += cont.memSize();
        }
        return mem;
    }

    public synchronized void listTextureInfo()
    {
        for (String name : textureLookup.keySet()) {
            TextureContainer cont = textureLookup.get(name);
            float mem = cont.memoryUsedInMB();
            Log.d("tag", String.format("%s (%.2f MB)", name, mem));
        }
    }

    public float memoryUsedInMB()
    {
        return memoryUsed() / 1048576.0f;
    }


    /**
     * Stripping first makes "hero_565.png" and "hero.png" share one entry. The new container gets
     * the stripped name, so its load can still find the suffixed file on disk. imageData is only
     * used on the first load and is ignored when the entry already exists.
     */
    public synchronized TextureContainer loadTextureOptionalData(String name, BinaryUtilities imageData)
    {
        TextureContainer retVal;
        String s = TextureContainer.strip(name);
        if (textureLookup.containsKey(s)) {
            retVal = textureLookup.get(s);
            retVal.refCount++;
        } else {
            retVal = new TextureContainer(s);
            textureLookup.put(s, retVal);
            retVal.refCount = 1;
            retVal.loadWithOptionalData(imageData);
        }
        return retVal;
    }


    public synchronized void releaseTexture(TextureContainer cont)
    {
        if (cont != null) {
            cont.refCount--;
            // A count already below zero does not match here; such containers are only removed by
            // flushUnusedTextures.
            if (cont.refCount == 0) {
                if (autoFlush) {
                    cont.unload();
                    String name = null;
                    // The map is keyed by name, so the container's key is found by scanning for
                    // the same object.
                    for (String key : textureLookup.keySet()) {
                        if (textureLookup.get(key) == cont) {
                            name = key;
                            break;
                        }
                    }
                    if (name != null) {
                        textureLookup.remove(name);
                    }
                }
            }
        }
    }

    public synchronized void flushUnusedTextures()
    {
        // Keys are collected first and removed after the loop, because removing during the keySet
        // loop would throw ConcurrentModificationException.
        List<String> removers = new ArrayList<String>();
        for (String key : textureLookup.keySet()) {
            TextureContainer cont = textureLookup.get(key);
            if (cont.refCount <= 0) {
                cont.unload();
                removers.add(key);
            }
        }
        for (String key : removers) {
            textureLookup.remove(key);
        }
    }

    /**
     * Frees every texture whatever its count. Holders keep their old containers, now with texID 0,
     * and those holders report isValid as false.
     */
    public synchronized void flushAllTextures()
    {
        Log.e("tag", "flush");
        for (String key : textureLookup.keySet()
                ) {
            TextureContainer cont = textureLookup.get(key);
            cont.unload();
        }

        textureLookup.clear();
    }

    public String nameForPrimitive(int prim)
    {
        // Unknown values log an error and return null.
        String s = null;
        switch (prim) {
            case TextureContainer.TEXTUREPRIM_CIRCLE:
                s = "PRIM_CIRCLE";
                break;
            case TextureContainer.TEXTUREPRIM_TRIANGLE:
                s = "PRIM_TRIANGLE";
                break;
            default:
                Log.e("Tag", String.format("unknown prim"));
                break;
        }
        return s;
    }

    /**
     * Returns the first suffixed variant present in the "Image" store; if none exists, returns the
     * name unchanged.
     */
    public String findTrueFilename(String name)
    {
        for (int num : TextureContainer.formatExtensions().keySet()) {
            String test = TextureContainer.getNameFormat(name, num);
            if (ContentManager.Singleton().fileExistsFileType(test, "Image")) {
                return test;
            }
        }
        return name;
    }

    public synchronized TextureContainer loadPrimitiveTexture(int prim)
    {
        TextureContainer retVal;
        String name = nameForPrimitive(prim);

        retVal = textureLookup.get(name);
        if (retVal != null) {
            retVal.refCount++;
        } else {
            // The primitive constructor leaves the name null, which sends loadWithOptionalData to
            // loadPrim.
            retVal = new TextureContainer(prim);
            textureLookup.put(name, retVal);
            retVal.refCount = 1;
            retVal.loadWithOptionalData(null);
        }
        return retVal;
    }

    /**
     * Frees the GPU texture but keeps the entry and its count, so reloadTexture can rebuild it
     * under the same container.
     */
    public synchronized void unloadTexture(String name)
    {
        TextureContainer retVal;
        String s = TextureContainer.strip(name);

        retVal = textureLookup.get(s);
        if (retVal != null) {
            retVal.unload();
        }
    }

    /**
     * Has no effect unless the texture was unloaded first, because the load is skipped while texID
     * is nonzero.
     */
    public synchronized void reloadTexture(String name)
    {
        TextureContainer retVal;
        String s = TextureContainer.strip(name);

        retVal = textureLookup.get(s);
        if (retVal != null) {
            retVal.loadWithOptionalData(null);
        }
    }

    /**
     * Each name takes and releases the lock on its own, so other threads can act between names.
     */
    public void unloadTextures(List<String> names)
    {
        for (String name : names
                ) {
            unloadTexture(name);
        }
    }

    public void reloadTextures(List<String> names)
    {
        for (String name : names
                ) {
            reloadTexture(name);
        }
    }

    public synchronized int textureCount()
    {
        return textureLookup.size();
    }

}
