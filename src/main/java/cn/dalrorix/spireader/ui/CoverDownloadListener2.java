package cn.dalrorix.spireader.ui;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * 请求书籍封面的listener
 */
class CoverDownloadListener2 implements com.android.volley.toolbox.s {

    final BookInfoActivity activity;

    CoverDownloadListener2(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.android.volley.aa error) {
        Log.e("BookInfoActivity", "failed to download book cover!", error);
        activity.downloadZip();
    }

    @Override
    public void a(com.android.volley.toolbox.r response, boolean isImmediate) {
        if (response != null) {
            Bitmap cover = response.b();
            if (cover != null) {
                new CoverSaveTask(this, cover).execute();
            }
        } else {
            Log.d("BookInfoActivity", "download book cover no response.");
        }
        // cover saved
        activity.book.downloadState = 2;
        activity.app.updateBook(activity.book);
        activity.downloadZip();
    }
}
