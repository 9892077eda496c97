/*
 * Receives the cover image from Volley's ImageLoader. It shows a non-null bitmap in the detail
 * screen's cover view at once and hands the same bitmap to SaveCoverTask for background storage.
 * Failures and empty responses are only logged.
 */
package cn.dalrorix.spireader.ui;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class CoverDownloadListener implements ImageLoader.ImageListener {
  final BookDetailActivity activity;

  CoverDownloadListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("BookDetailActivity", "failed to download book cover!", error);
  }

  @Override
  public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    if (response != null) {
      Bitmap cover = response.getBitmap();
      // ImageLoader can call back with no bitmap yet, e.g. on an immediate call before loading
      // ends; then nothing is shown or saved.
      if (cover != null) {
        activity.coverView.setImageBitmap(cover);
        new SaveCoverTask(this, cover).execute();
      }
    } else {
      Log.d("BookDetailActivity", "download book cover no response.");
    }
  }
}
