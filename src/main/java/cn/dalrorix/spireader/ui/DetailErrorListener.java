/*
 * Handles a failed book-detail request by logging it and hiding the dialog from loadDetailInfo,
 * leaving sizeView unset and the download button still usable.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

/**
 * 请求书籍详细信息的errorListener
 */
class DetailErrorListener implements com.android.volley.Response.ErrorListener {

    final BookInfoActivity activity;

    DetailErrorListener(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("BookInfoActivity", "load book detail data error!", error);
        activity.hideLoading();
    }
}
