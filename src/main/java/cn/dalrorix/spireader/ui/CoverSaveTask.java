/*
 * Writes a downloaded cover bitmap through app.saveCover on a background thread, reaching the book
 * and the app through the listener's activity.
 */
package cn.dalrorix.spireader.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class CoverSaveTask extends AsyncTask<Void, Void, Void> {

    final CoverDownloadListener2 owner;
    final Bitmap cover;

    CoverSaveTask (CoverDownloadListener2 owner, Bitmap cover) {
        super();
        this.owner = owner;
        this.cover = cover;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            owner.activity.app.saveCover(owner.activity.book, cover);
        } catch (Exception e) {
            Log.e("BookInfoActivity", "fail to process downloaded book cover file!", e);
        }
        return null;
    }
}
