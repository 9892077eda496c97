/*
 * When a request for the next page of category books fails, logs the error and clears the scroll
 * listener's loading flag.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 分类书籍数据请求失败时执行的处理器
 */
class CategoryBooksErrorListener implements Response.ErrorListener {

    final CategoryScrollListener owner;

    CategoryBooksErrorListener(CategoryScrollListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("CategoryFragment", "load bookstore recommend data error!", volleyError);
        // Clearing the flag lets the next stop at the list's tail send another request.
        owner.loading = false;
    }
}
