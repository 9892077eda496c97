/*
 * Error callback for the chapter list request; it logs the failure and hides the loading indicator
 * so the detail screen is not left waiting.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ChaptersErrorListener implements Response.ErrorListener {
  final BookDetailActivity activity;

  ChaptersErrorListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("BookDetailActivity", "load book chapter data error!", error);
    activity.hideLoading();
  }
}
