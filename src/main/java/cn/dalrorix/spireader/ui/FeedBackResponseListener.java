/*
 * Handles the server's reply to a feedback submission. The loading indicator is hidden first, and
 * the reply's success flag then chooses between thanking the user and closing the screen, or
 * asking them to try again.
 */
package cn.dalrorix.spireader.ui;

import com.android.volley.Response;

import org.json.JSONObject;

import cn.dalrorix.spireader.util.MessageUtils;

/**
 * 反馈信息发送成功后执行的事件
 */
class FeedBackResponseListener implements Response.Listener {

    final FeedBackActivity activity;

    FeedBackResponseListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        handleResponse((JSONObject) o);
    }

    /**
     * 处理服务器返回的数据
     * @param data 返回的有效数据
     */
    public void handleResponse(JSONObject data) {
        activity.hideLoading();
        // Only a non-null reply whose "success" is true counts; a null reply or a missing key
        // falls back to false.
        if (data != null && data.optBoolean("success", false)) {
            MessageUtils.showToast(activity, "发送成功，谢谢您提出的宝贵的意见和建议。");
            activity.finish();
        } else {
            MessageUtils.showToast(activity, "反馈信息发送未成功，请稍后再试。");
        }
    }
}
