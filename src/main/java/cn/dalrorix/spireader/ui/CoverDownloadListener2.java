package cn.dalrorix.spireader.ui;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * 请求书籍封面的listener
 */
class CoverDownloadListener2 implements com.android.volley.toolbox.ImageLoader.ImageListener {

    final BookInfoActivity activity;

    CoverDownloadListener2(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("BookInfoActivity", "failed to download book cover!", error);
        activity.downloadZip();
    }

    @Override
    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response != null) {
            Bitmap cover = response.getBitmap();
            // ImageLoader.get first answers at once with no bitmap while the request runs: only
            // the answer with the bitmap ends the cover stage, so the zip is started once.
            if (cover == null) {
                return;
            }
            new CoverSaveTask(this, cover).execute();
        } else {
            Log.d("BookInfoActivity", "download book cover no response.");
        }
        // cover saved
        activity.book.downloadState = 2;
        activity.app.updateBook(activity.book);
        activity.downloadZip();
    }
}
