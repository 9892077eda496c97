/*
 * Takes one page of books for the selected category and appends it, through MainActivity.addBooks,
 * to the volume captured when the request was sent. It then redraws the category list and clears
 * the scroll listener's loading flag.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.dalrorix.spireader.model.Volume;

/**
 * 分类书籍数据请求完毕执行的监听器
 */
class CategoryBooksResponseListener implements Response.Listener {

    final CategoryScrollListener owner;
    /**
     * The volume that was selected when the request went out; the page is added to it, not to
     * whatever is selected when the reply arrives.
     */
    final Volume paging;

    CategoryBooksResponseListener(CategoryScrollListener owner, Volume paging) {
        this.owner = owner;
        this.paging = paging;
    }

    @Override
    public void onResponse(Object o) {
        handleBooks((JSONObject) o);
    }

    /**
     * 处理请求的数据
     * @param response 请求成功后返回的数据
     */
    public void handleBooks(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("books");
            // An empty or missing page adds nothing, but the flag below is still cleared.
            if (array != null && array.length() > 0) {
                owner.owner.activity.addBooks(array, paging);
                owner.owner.activity.categoryAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e("CategoryFragment", "process books data fail!", e);
        }
        // Reached after a parsed page and after a JSONException alike, so a malformed reply does
        // not stop later loads.
        owner.loading = false;
    }
}
