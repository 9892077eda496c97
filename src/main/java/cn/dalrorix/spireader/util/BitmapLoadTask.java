/*
 * Decodes a local image file on a background thread and then shows it in an ImageView on the UI
 * thread. doInBackground opens and decodes the file, and stores any decoded bitmap in the loader's
 * memory cache under the given key. onPostExecute then sets that bitmap on the view. When reading
 * or decoding fails, nothing is cached and the view keeps whatever it showed before.
 */
package cn.dalrorix.spireader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;

/**
 * 在后台读取图片文件，放入缓存后显示
 */
class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    final LocalImageLoader loader;
    final String path;
    final String cacheKey;
    final ImageView imageView;
    
    BitmapLoadTask(LocalImageLoader loader, String path, String cacheKey, ImageView imageView) {
        this.loader = loader;
        this.path = path;
        this.cacheKey = cacheKey;
        this.imageView = imageView;
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    protected Bitmap loadBitmap() {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // decodeStream returns null without throwing when the data is not a decodable image,
            // and the null check below then skips caching.
            bitmap = BitmapFactory.decodeStream(fis, null, null);
        } catch (Exception e) {
            // A missing or unreadable file lands here, is logged, and leaves bitmap null.
            Log.e("LocalImageLoader", e.getLocalizedMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // This put runs on the worker thread, before onPostExecute shows the result.
        if (bitmap != null) {
            // 放入内存缓存
            loader.cache.putBitmap(cacheKey, bitmap);
        }
        
        return bitmap;
    }
    
    protected void showBitmap(Bitmap bitmap){
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }
}
