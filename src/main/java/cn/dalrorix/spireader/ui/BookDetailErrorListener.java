/*
 * Volley error callback for the book detail request; it only logs the failure and leaves the
 * activity's book and cover unchanged.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BookDetailErrorListener implements Response.ErrorListener {
  final BookDetailActivity activity;

  BookDetailErrorListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("BookDetailActivity", "load book detail data error!", error);
  }

}
