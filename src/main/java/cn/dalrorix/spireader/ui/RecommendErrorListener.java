/*
 * Logs a failed recommend request and clears the scroll listener's loading flag, so a later scroll
 * can request again.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RecommendErrorListener implements Response.ErrorListener {
  final RecommendScrollListener owner;

  RecommendErrorListener(RecommendScrollListener owner) {
    this.owner = owner;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("RecommendFragment", "load bookstore recommend data error!", error);
    owner.loading = false;
  }
}
