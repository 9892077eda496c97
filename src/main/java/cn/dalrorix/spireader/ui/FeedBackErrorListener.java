/*
 * When sending feedback fails, logs the error, hides the activity's loading indicator and shows a
 * toast asking the user to try again later.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.dalrorix.spireader.util.MessageUtils;

/**
 * 反馈信息发送失败时执行的事件
 */
class FeedBackErrorListener implements Response.ErrorListener {

    final FeedBackActivity activity;

    FeedBackErrorListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("FeedBackActivity", "load bookstore category data error!", volleyError);
        // Hidden before the toast so the indicator does not stay up after a failure.
        activity.hideLoading();
        MessageUtils.showToast(activity, "反馈信息发送未成功，请稍后再试。");
    }
}
