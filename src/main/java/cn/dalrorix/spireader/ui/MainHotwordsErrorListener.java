/*
 * When loading the hot search words fails, logs the error, shows a no-response toast and hides
 * MainActivity's loading indicator.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.util.MessageUtils;

/**
 * 热门关键字返回数据失败时执行的监听器
 */
class MainHotwordsErrorListener implements Response.ErrorListener {

    final MainActivity activity;

    MainHotwordsErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("MainActivity", "load bookstore hotword data error!", volleyError);
        MessageUtils.showToast(activity, R.string.request_book_info_no_response);
        // Hiding here means a failed load does not leave the search tab showing progress.
        activity.hideLoading();
    }
}
