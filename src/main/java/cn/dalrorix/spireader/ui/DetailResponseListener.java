/*
 * Reads the zip size from the book-detail response and shows it formatted in sizeView.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import cn.dalrorix.spireader.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求书籍详细信息的listener
 * 只有在请求回来的数据不为空的情况下继续下一步操作
 */
class DetailResponseListener implements com.android.volley.Response.Listener {

    final BookInfoActivity activity;

    DetailResponseListener(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes getBookDetail produces a JSONObject.
        JSONObject json = (JSONObject) response;
        handleDetail(json);
    }

    public void handleDetail(JSONObject detail) {
        try {
            if (detail == null) {
                Log.d("BookInfoActivity", "request book detail info no response.");
                return;
            }
            // A missing "book" or "zipFileSize" key throws JSONException, which is logged and
            // leaves sizeView unset.
            JSONObject book = detail.getJSONObject("book");
            if (book != null) {
                long zipSize = book.getLong("zipFileSize");
                activity.sizeView.setText(FileUtils.formatFileSize(zipSize));
            }
        } catch (JSONException e) {
            Log.e("BookInfoActivity", "process book detail data fail!", e);
        } finally {
            // The finally block hides the loading dialog on every path, including a null detail
            // and a parse failure.
            activity.hideLoading();
        }

    }
}
