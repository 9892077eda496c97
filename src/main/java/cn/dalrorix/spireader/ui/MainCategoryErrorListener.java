/*
 * When loading the category list fails, logs the error, shows a no-response toast and hides
 * MainActivity's loading indicator.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.util.MessageUtils;

/**
 * 分类列表数据加载失败时执行的监听器
 */
class MainCategoryErrorListener implements Response.ErrorListener {

    final MainActivity activity;

    MainCategoryErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("MainActivity", "load bookstore category data error!", volleyError);
        MessageUtils.showToast(activity, R.string.request_book_info_no_response);
        // Hiding here means a failed load does not leave the indicator up on the category tab.
        activity.hideLoading();
    }
}
