/*
 * Writes a downloaded cover bitmap for the detail screen's book in the background. Any exception
 * from saving is caught and logged, and the cover already on screen stays as it is.
 */
package cn.dalrorix.spireader.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class SaveCoverTask extends AsyncTask<Void, Void, Void> {
  final CoverDownloadListener listener;
  final Bitmap bitmap;

  SaveCoverTask(CoverDownloadListener listener, Bitmap bitmap) {
    this.listener = listener;
    this.bitmap = bitmap;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      listener.activity.app.saveCover(listener.activity.book, bitmap);
    } catch (Exception e) {
      Log.e("BookDetailActivity", "fail to process downloaded book cover file!", e);
    }
    return null;
  }
}
