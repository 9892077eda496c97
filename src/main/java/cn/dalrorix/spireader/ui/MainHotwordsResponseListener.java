/*
 * Reads hot search words from the "keys" array of the server reply, appending each entry's "name"
 * to MainActivity.hotwords, then redraws the hot word list. The loading indicator is hidden
 * however the method exits.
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
 * 热门关键字返回数据成功时执行的监听器
 */
class MainHotwordsResponseListener implements Response.Listener {

    final MainActivity activity;

    MainHotwordsResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        handleHotwords((JSONObject) o);
    }

    /**
     * 处理热门关键字返回数据
     * @param response 返回的关键字数据
     */
    public void handleHotwords(JSONObject response) {
        try {
            if (response == null) {
                Log.d("MainActivity", "request hotwords data, no response.");
                // The return still runs the finally block, so the indicator is hidden here too.
                MessageUtils.showToast(activity, R.string.request_book_info_no_response);
                return;
            }

            // A missing "keys" key throws JSONException, which the outer catch logs; the list is
            // left unchanged.
            JSONArray keys = response.getJSONArray("keys");
            if (keys != null) {
                int size = keys.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Each entry is parsed on its own, so an entry without a "name" is logged
                        // and skipped while the others are still added.
                        try {
                            JSONObject object = keys.getJSONObject(i);
                            String key = object.getString("name");
                            // Words are appended to the existing list; MainPagerChangeListener
                            // loads only while that list is empty.
                            activity.hotwords.add(key);
                        } catch (JSONException e) {
                            Log.e("MainActivity", "process hotword data fail!", e);
                        }
                    }

                    // Redrawn once, and only if the array held at least one entry.
                    activity.hotwordAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "failed to process hotwords data.", e);
        } finally {
            activity.hideLoading();
        }
    }
}
