/*
 * Loads image files from the resource cache directory as drawables and keeps the decoded bitmaps
 * in one shared memory cache. getInstance builds the single loader. getDrawable serves hits from
 * the cache, or decodes the file on a miss and picks a nine-patch or plain drawable from the
 * bitmap's chunk. evict drops an entry, and on old platform versions it recycles the bitmap first.
 */
package com.torrobex.sdk.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.Logger;

public class ResourceLoader {
    private static ResourceLoader instance = null;
    private LruCache<String, CachedBitmap> cache = null;
    private String cachePath = null;

    private ResourceLoader(Activity activity) {
        this.cachePath = CachePaths.getResourceDir();
        // The budget is one eighth of the heap limit, counted in bytes to match entrySize.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        this.cache = new LruCache<String, CachedBitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, CachedBitmap value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, CachedBitmap value) {
                // Counts pixel bytes plus four, so a bitmap with 400 row bytes and 50 rows counts
                // as 20004.
                return value.bitmap.getRowBytes() * value.bitmap.getHeight() + 4;
            }
        };
    }

    public static ResourceLoader getInstance(Activity activity) {
        // Later calls return the first loader, whatever activity they pass.
        if (instance == null)
            instance = new ResourceLoader(activity);

        return instance;
    }

    /**
     * Evict a specific element from the cache
     * 
     * @param key
     *            fileName
     */
    public void evict(String key) {
        // On API level 10 and below, the pixel memory is recycled here before the entry is
        // dropped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (cache.get(key) != null)
                cache.get(key).bitmap.recycle();
        }

        cache.remove(key);
    }

    public Drawable getDrawable(String key) {
        NinePatchDrawable np = null;
        BitmapDrawable bd = null;
        Drawable result = null;
        CachedBitmap cd = null;

        cd = cache.get(key);
        // A recycled bitmap counts as a miss and is decoded again.
        if (cd == null || cd.bitmap.isRecycled()) {
            evict(key);

            Bitmap b = null;
            boolean isNinePatch = false;
            try {
                // If decoding yields null, the next call throws, the error is logged and null is
                // returned.
                b = BitmapFactory.decodeFile(cachePath + key);
                byte[] chunk = b.getNinePatchChunk();
                isNinePatch = NinePatch.isNinePatchChunk(chunk);
                if (isNinePatch) {
                    np = new NinePatchDrawable(b, chunk, new Rect(), null);
                    result = np;
                } else {
                    bd = new BitmapDrawable(b);
                    result = bd;
                }

                cd = new CachedBitmap(isNinePatch, b);
                cache.put(key, cd);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            if (cd.ninePatch) {
                // Each hit wraps the shared cached bitmap in a new drawable.
                np = new NinePatchDrawable(cd.bitmap, cd.bitmap.getNinePatchChunk(), new Rect(), null);
                result = np;
            } else {
                bd = new BitmapDrawable(cd.bitmap);
                result = bd;
            }
        }

        return result;
    }

    /**
     * Keeps the nine-patch flag so that hits can skip the chunk check.
     */
    class CachedBitmap {
        public boolean ninePatch = false;
        public Bitmap bitmap = null;

        public CachedBitmap(boolean ninePatch, Bitmap bitmap) {
            this.ninePatch = ninePatch;
            this.bitmap = bitmap;
        }
    }
}
