/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by request key, and loads missing ones
 * from files on one background thread. requestImage answers a hit at once on the caller's thread.
 * On a miss it calls onQueued, adds the request to a shared queue and submits a LoadTask. Each
 * LoadTask drains that whole queue, so it may serve requests queued for other tasks, and later
 * tasks find the queue empty and exit.
 */
package com.torrobex.sdk.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {
    private ExecutorService executor = null;
    private LruCache<String, Bitmap> bitmapCache = null;
    private ConcurrentLinkedQueue<ImageRequest> pendingRequests =
        new ConcurrentLinkedQueue<ImageRequest>();

    public ImageCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();

        // Use an eighth of the available heap for decoded bitmaps
        int cacheLimit = maxMemory / 8;

        // sizeOf reports bytes, so the limit is a byte budget; with a 64 MB heap it is 8 MB.
        bitmapCache = new LruCache<String, Bitmap>(cacheLimit) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Bytes per row times rows gives the pixel byte count, so 400 rows of 1600 bytes
                // count as 640,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        executor = Executors.newSingleThreadExecutor();
    }

    public Bitmap getCachedBitmap(String key) {
        Bitmap result = bitmapCache.get(key);

        // A recycled bitmap still held by the cache is reported as a miss, so callers decode the
        // file again.
        if (result != null && result.isRecycled()) {
            result = null;
        }
        return result;
    }

    public void requestImage(ImageRequest request) {
        synchronized (ImageCache.this) {
            Bitmap cachedResult = getCachedBitmap(request.getKey());

            if (cachedResult != null) {
                request.onLoaded(cachedResult);
            } else {
                request.onQueued();
                pendingRequests.add(request);
                // One task is submitted per miss, and the single worker thread runs the tasks in
                // order.
                executor.execute(new LoadTask());
            }
        }
    }

    public interface ImageRequest {
        /**
         * to get the unique key of request
         */
        String getKey();

        /**
         * to get the file path of the image
         */
        String getFilePath();

        /**
         * called when the image is loaded into memory
         */
        void onLoaded(Bitmap bitmap);

        /**
         * called while the request is queued
         */
        void onQueued();
    }

    class LoadTask implements Runnable {
        @Override
        public void run() {
            ImageCache.ImageRequest request = null;
            ImageCache.ImageRequest tmpRequest = null;

            while (true) {
                Bitmap bitmap = null;
                try {
                    tmpRequest = pendingRequests.poll();

                    if (tmpRequest == null) {
                        break;
                    }

                    request = tmpRequest;

                    String requestKey = request.getKey();
                    bitmap = getCachedBitmap(requestKey);

                    // A key decoded earlier in this loop, such as a duplicate request, is answered
                    // from the cache, and continue skips the final callback so onLoaded fires
                    // once.
                    if (bitmap != null) {
                        request.onLoaded(bitmap);
                        continue;
                    }

                    // If decoding returns null or throws, nothing is cached and the request still
                    // gets onLoaded with null on the worker thread.
                    bitmap = BitmapFactory.decodeFile(request.getFilePath());

                    if (bitmap != null) {
                        bitmapCache.put(requestKey, bitmap);
                    }
                } catch (OutOfMemoryError e) {
                    // ignore
                } catch (Exception e) {
                    // ignore
                }
                // an image that can't be decoded is answered too, with null
                request.onLoaded(bitmap);
            }
        }
    }
}
