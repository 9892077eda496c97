/*
 * Memory cache of bitmaps that also serves as Volley's ImageCache. Its capacity is counted in
 * kilobytes, because sizeOf charges each entry its pixel bytes divided by 1024.
 */
package cn.dalrorix.spireader.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 图片内存缓存
 */
public class BitmapLruCache extends android.support.v4.util.LruCache implements ImageCache {
    
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object key, Object bitmap) {
        return bitmapSize((String) key, (Bitmap) bitmap);
    }

    /**
     * Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so its cost is 400*100/1024 = 39
     * after integer division, and anything under 1 KB costs 0.
     */
    protected int bitmapSize(String key, Bitmap value) {
        // 位图占用的内存大小，以KB为单位
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
