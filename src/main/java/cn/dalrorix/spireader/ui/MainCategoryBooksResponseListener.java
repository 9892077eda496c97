/*
 * Handles books returned for a category request sent by MainActivity. They are appended to the
 * volume given at construction and the category list is redrawn; the loading indicator is hidden
 * on every exit.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.model.Volume;
import cn.dalrorix.spireader.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍分类对应的书籍信息返回时执行的监听器
 */
class MainCategoryBooksResponseListener implements Response.Listener {

    final MainActivity activity;
    /** 对应的书籍所属的卷数据 */
    final Volume paging;

    MainCategoryBooksResponseListener(MainActivity activity, Volume paging) {
        this.activity = activity;
        this.paging = paging;
    }

    @Override
    public void onResponse(Object o) {
        handleCategoryBooks((JSONObject) o);
    }

    /**
     * A missing "books" key makes getJSONArray throw; the exception is logged below and nothing is
     * added.
     */
    public void handleCategoryBooks(JSONObject response) {
        try {
            if (response == null) {
                Log.d("MainActivity", "request in category data, no response.");
                MessageUtils.showToast(activity, R.string.request_book_info_no_response);
                // This return still runs the finally block, so the indicator is hidden on this
                // path too.
                return;
            }
            JSONArray array = response.getJSONArray("books");
            // An empty array leaves the volume and the list unchanged.
            if (array != null && array.length() > 0) {
                activity.addBooks(array, paging);
                activity.categoryAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "process books data fail!", e);
        } finally {
            // Runs on every path: books added, empty page, null reply, or JSON failure.
            activity.hideLoading();
        }
    }
}
