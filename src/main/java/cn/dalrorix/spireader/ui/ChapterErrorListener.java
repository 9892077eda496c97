/*
 * Handles a failed chapter-list request from downloadChapters by logging it, hiding the loading
 * dialog and showing a toast; downloadState stays 0, so a later attempt starts again with
 * chapters.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.util.MessageUtils;

/**
 * 请求书籍的所有数据的errorListener
 */
class ChapterErrorListener implements com.android.volley.Response.ErrorListener {

    final BookInfoActivity activity;

    ChapterErrorListener(
            BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("BookInfoActivity", "load book chapter data error!", error);
        activity.hideLoading();
        MessageUtils.showToast(activity, R.string.request_book_info_no_response);
    }
}
