/*
 * Shows local image files in ImageViews. When the MD5 of the path is already a key in the shared
 * memory cache, the cached bitmap is shown at once. Otherwise a BitmapLoadTask is started to
 * decode, cache and display the file.
 */
package cn.dalrorix.spireader.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 从本地文件加载图片，并以路径的MD5为键缓存在内存中
 */
public class LocalImageLoader {

    BitmapLruCache cache;
    
    public LocalImageLoader(BitmapLruCache cache) {
        this.cache = cache;
    }
    
    public void display(String url, ImageView imageView) {
        String key = StringUtils.md5(url);
        // 先从内存缓存中查找
        Bitmap bitmap = cache.getBitmap(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            new BitmapLoadTask(this, url, key, imageView).execute();
        }
    }
}
