/*
 * Handles search result JSON. It shows the converted "msg" text, adds any books to the activity's
 * search results and refreshes the list, then hides loading.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import cn.dalrorix.spireader.SpiReader;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchResponseListener implements Response.Listener<JSONObject> {
  final SearchFragment owner;

  SearchResponseListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(JSONObject response) {
    handleResult(response);
  }

  public void handleResult(JSONObject response) {
    if (response != null) {
      try {
        // getString throws when "msg" is missing, which also skips the book list, so books are
        // read only when a message is present.
        String msg = response.getString("msg");
        if (msg != null) {
          owner.resultMessage.setText(SpiReader.toTraditional(msg));
        }
        JSONArray bookList = response.getJSONArray("books");
        if (bookList != null && bookList.length() > 0) {
          owner.activity.addBooks(bookList, owner.activity.searchResults);
          owner.activity.resultAdapter.notifyDataSetChanged();
        }
      } catch (JSONException e) {
        Log.e("SearchFragment", "process books data fail!", e);
      }
    } else {
      Log.d("SearchFragment", "request search result, no response.");
    }
    // Outside the try, so loading closes on malformed JSON and on null responses too.
    owner.activity.hideLoading();
  }
}
