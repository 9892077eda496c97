/*
 * Builds categories from the server reply. Each entry of the "categorys" array becomes a Category
 * with its id and name, added to MainActivity.categoryState; the category adapter is then redrawn.
 * The loading indicator is hidden however the method exits.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import com.android.volley.Response;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.model.Category;
import cn.dalrorix.spireader.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络获取到书籍分类数据后执行的监听器
 */
class MainCategoryResponseListener implements Response.Listener {

    final MainActivity activity;

    MainCategoryResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        handleCategories((JSONObject) o);
    }

    /**
     * 处理网络获取到的分类数据
     * @param response 分类数据封装成JSONObject
     */
    public void handleCategories(JSONObject response) {
        try {
            if (response == null) {
                Log.d("MainActivity", "request category data no response.");
                MessageUtils.showToast(activity, R.string.request_book_info_no_response);
                return;
            }
            // getJSONArray throws JSONException if the key is missing or is not an array; the
            // outer catch logs it and no categories are added.
            JSONArray array = response.getJSONArray("categorys");
            if (array != null) {
                int size = array.length();
                if (size > 0) {
                    // The load time is stamped only when at least one entry arrived, and it is
                    // stamped before the entries are parsed.
                    activity.categoryState.setLoadTime(System.currentTimeMillis());
                    for (int i = 0; i < size; i++) {
                        // Each entry is parsed in its own try, so an entry lacking id or name is
                        // logged and skipped while the rest are still added; three entries with a
                        // bad second one add two categories.
                        try {
                            JSONObject object = array.getJSONObject(i);
                            Category category = new Category();
                            category.id = object.getInt("id");
                            category.name = object.getString("name");
                            activity.categoryState.addCategory(category);
                        } catch (JSONException e) {
                            Log.e("MainActivity", "process category data fail!", e);
                        }
                    }

                    // One redraw after the whole loop, not one per entry.
                    activity.categoryAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "failed to process categories data!", e);
        } finally {
            // Also runs after the early return for a null reply.
            activity.hideLoading();
        }
    }
}
