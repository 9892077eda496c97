/*
 * Adds the recommended books from the server reply to MainActivity.recommendVolume through
 * addBooks, then redraws the recommendation list and hides the loading indicator.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主封面推荐书籍加载完毕后执行的监听器
 */
class MainRecommendResponseListener implements Response.Listener {

    final MainActivity activity;

    MainRecommendResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        handleRecommend((JSONObject) o);
    }

    /**
     * 处理网络访问请求的数据
     * @param response 返回的数据
     */
    public void handleRecommend(JSONObject response) {
        try {
            if (response == null) {
                Log.d("MainActivity", "request recommend books data no response.");
                MessageUtils.showToast(activity, R.string.request_book_info_no_response);
                return;
            }

            JSONArray array = response.getJSONArray("books");
            if (array != null && array.length() > 0) {
                // Books go into recommendVolume, the volume whose version RecommendScrollListener
                // uses to ask for the next page.
                activity.addBooks(array, activity.recommendVolume);
                activity.recommendAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "process books data fail!", e);
        }
        // Reached after a parsed reply and after a JSONException; the null-reply branch returns
        // before this line.
        activity.hideLoading();
    }
}
