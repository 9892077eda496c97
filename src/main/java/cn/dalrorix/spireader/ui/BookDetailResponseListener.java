/*
 * Handles the book detail JSON by copying the cover URL from its "book" object into the activity's
 * book, then asking the activity to download the cover. A null response or malformed JSON is only
 * logged.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class BookDetailResponseListener implements Response.Listener<JSONObject> {
  final BookDetailActivity activity;

  BookDetailResponseListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(JSONObject response) {
    handleBookDetail(response);
  }

  public void handleBookDetail(JSONObject response) {
    try {
      if (response == null) {
        Log.d("BookDetailActivity", "request book detail info no response.");
      } else {
        // getJSONObject throws JSONException when "book" is absent, so that case lands in the
        // catch below.
        JSONObject book = response.getJSONObject("book");
        if (book != null) {
          activity.book.coverUrl = book.getString("coverUrl");
          activity.downloadCover();
        }
      }
    } catch (JSONException e) {
      Log.e("BookDetailActivity", "process book detail data fail!", e);
    }
  }
}
