/*
 * Appends recommended books from the JSON response to the activity's recommend volume and
 * refreshes the adapter, reaching the activity through the scroll listener's owner.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendBooksListener implements Response.Listener<JSONObject> {
  final RecommendScrollListener owner;

  RecommendBooksListener(RecommendScrollListener owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(JSONObject response) {
    handleBooks(response);
  }

  public void handleBooks(JSONObject response) {
    try {
      // A missing "books" key throws JSONException, which is logged, and no books are added.
      JSONArray bookList = response.getJSONArray("books");
      if (bookList != null && bookList.length() > 0) {
        owner.owner.activity.addBooks(bookList, owner.owner.activity.recommendVolume);
        owner.owner.activity.recommendAdapter.notifyDataSetChanged();
      }
    } catch (JSONException e) {
      Log.e("RecommendFragment", "process books data fail!", e);
    }
    // Cleared after success and failure alike, so the scroll listener can request more.
    owner.loading = false;
  }
}
