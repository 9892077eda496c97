/*
 * Logs a failed search request and hides the loading indicator shown by SearchFragment.search,
 * leaving the result message and list empty.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchErrorListener implements Response.ErrorListener {
  final SearchFragment owner;

  SearchErrorListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("SearchFragment", "load bookstore search result data error!", error);
    owner.activity.hideLoading();
  }
}
