/*
 * Singleton two-tier bitmap cache for Volley's ImageLoader. Strong references live in an
 * access-ordered LinkedHashMap capped by the total bytes of pixel buffers. Bitmaps pushed out of
 * it move into a map of soft references that the garbage collector may clear, and a soft hit is
 * promoted back into the strong map. Every method that changes the strong map holds the shared
 * lock, and the first getInstance call fixes the size budget.
 */
package com.ar.quaroro;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LRU内存缓存，超出容量的bitmap转为软引用保存
 */
public class BitmapMemoryCache implements ImageLoader.ImageCache {
    private static BitmapMemoryCache instance;
    private ConcurrentHashMap<String, Reference<Bitmap>> softCache = new ConcurrentHashMap<>(80);
    private LinkedHashMap<String, Bitmap> lruCache;
    private int maxSize;
    private static Object lock;

    private BitmapMemoryCache(int maxSize) {
        this.maxSize = maxSize;
        lock = new Object();
        // The true argument orders entries by access, so iteration starts at the least recently
        // used entry, which is the one evictToSoftCache removes first.
        lruCache = new LinkedHashMap<String, Bitmap>(160, 0.75f, true) {
            private static final long serialVersionUID = -7190622541619388252L;

            // Runs after every put and sums all bitmaps again. It removes at most one entry per
            // put; putBitmap then evicts further entries until the cache is within the limit. The removed
            // bitmap is kept as a soft reference so it can come back if it is not collected.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                boolean canRemove = false;
                int totalSize = totalSize();
                if (totalSize > maxSize) {
                    Bitmap removeValue = eldest.getValue();
                    SoftReference<Bitmap> reference = new SoftReference<>(removeValue);
                    softCache.put(eldest.getKey(), reference);
                    canRemove = true;
                }
                return canRemove;
            }
        };
    }

    public synchronized static BitmapMemoryCache getInstance() {
        // 2097152 bytes is 2 MiB. For example, two 512x512 ARGB_8888 bitmaps of 2048 row bytes
        // times 512 rows (1048576 bytes each) fill it exactly.
        return getInstance(2097152);
    }

    /**
     * maxSize is used only when no instance exists yet; later calls return the existing cache with
     * its first size.
     */
    public synchronized static BitmapMemoryCache getInstance(int maxSize) {
        if (instance == null) {
            instance = new BitmapMemoryCache(maxSize);
        }
        return instance;
    }

    /**
     * 存入缓存
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        synchronized (lock) {
            // With the 2 MiB limit and two 1 MiB bitmaps stored, a third put raises the sum to 3
            // MiB. removeEldestEntry then moves the oldest bitmap to softCache, and the loop below
            // finds 2 MiB and removes nothing.
            lruCache.put(url, bitmap);
            // Needed besides removeEldestEntry because a put that replaces an existing key does
            // not call it, and one removal may not be enough. A single bitmap larger than maxSize
            // ends up only in softCache.
            evictToSoftCache();
        }
    }

    private void evictToSoftCache() {
        int currentSize = totalSize();
        Iterator<Map.Entry<String, Bitmap>> iterator = lruCache.entrySet().iterator();
        // Each pass drops the least recently used entry and subtracts its size, stopping once the
        // sum is at or below maxSize.
        while (currentSize > maxSize) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            iterator.remove();
            Bitmap removedCache = entry.getValue();
            currentSize -= sizeOf(removedCache);
            //把删除的缓存改为软引用
            SoftReference<Bitmap> soft = new SoftReference<>(removedCache);
            softCache.put(entry.getKey(), soft);
        }
    }

    /**
     * 获取缓存值
     */
    @Override
    public Bitmap getBitmap(String url) {
        if (url == null || "".equals(url)) {
            return null;
        }
        Bitmap bitmap = null;
        synchronized (lock) {
            if (lruCache.containsKey(url)) {
                bitmap = lruCache.get(url);
                //把访问的缓存放到最新的位置，那样就不容易被删除
                lruCache.remove(url);
                lruCache.put(url, bitmap);
            } else if (softCache.containsKey(url) && softCache.get(url) != null) {
                // A cleared reference yields null, and a recycled bitmap is turned into null; in
                // both cases the soft entry stays in the map.
                bitmap = softCache.get(url).get();
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        // putBitmap takes the same lock again, which the reentrant monitor allows,
                        // and may push other bitmaps into softCache.
                        putBitmap(url, bitmap);
                        softCache.remove(url);
                    } else {
                        bitmap = null;
                    }
                }
            }
        }
        return bitmap;
    }

    public int lruCount() {
        return lruCache.size();
    }

    public int softCount() {
        return softCache.size();
    }

    /**
     * 缓存的大小，就是所有bitmap的字节数之和（每行字节数*高）
     */
    private int totalSize() {
        int total = 0;
        for (Map.Entry<String, Bitmap> entry : lruCache.entrySet()) {
            total += sizeOf(entry.getValue());
        }
        return total;
    }

    /**
     * Pixel-buffer bytes as bytes per row times rows. Null or recycled bitmaps count as 0.
     */
    private int sizeOf(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return 0;
    }

    /**
     * 替换bitmap
     */
    public void replaceBitmap(String url, Bitmap bitmap) {
        // The old entry is dropped before putBitmap, so the new bitmap becomes most recently used.
        // If the new bitmap is null or recycled, putBitmap returns early and the url is simply
        // gone from that tier.
        synchronized (lock) {
            if (lruCache.containsKey(url)) {
                lruCache.remove(url);
                putBitmap(url, bitmap);
            } else if (softCache.containsKey(url)) {
                softCache.remove(url);
                putBitmap(url, bitmap);
            } else {
                putBitmap(url, bitmap);
            }
        }
    }

    /**
     * 将lruCache中值放入softCache中
     */
    public void evictAll() {
        synchronized (lock) {
            // Keeps every non-recycled bitmap reachable through a soft reference, then empties the
            // strong map; getBitmap can later promote those bitmaps back.
            for (Map.Entry<String, Bitmap> entry : lruCache.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    SoftReference<Bitmap> soft = new SoftReference<>(bitmap);
                    softCache.put(entry.getKey(), soft);
                }
            }
            lruCache.clear();
        }
    }
}
