package cn.dalrorix.spireader.util;

import com.android.volley.m;
import com.android.volley.o;
import com.android.volley.t;
import com.android.volley.toolbox.h;
import com.android.volley.toolbox.v;
import com.android.volley.u;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.dalrorix.spireader.model.ChapterInfo;

/**
 * 请求章节列表
 */
public class ChapterListRequest extends v {

    public ChapterListRequest(String url, com.android.volley.v listener, u errorListener) {
        super(0, url, null, listener, errorListener);
    }

    @Override
    protected t a(m response) {
        t result = null;
        try {
            String responseString = new String(response.b,
                    h.a(response.c));
            JSONObject responseJSONObject = new JSONObject(responseString);
            // Stays null when the array is empty, so listeners get null rather than an empty list.
            List chapterInfoList = null;
            // A missing "chapters", "id", "name" or "sort" key makes org.json throw JSONException,
            // which is caught below.
            JSONArray chaptersJSONArray = responseJSONObject.getJSONArray("chapters");
            if (chaptersJSONArray != null && chaptersJSONArray.length() > 0) {
                chapterInfoList = new ArrayList(chaptersJSONArray.length());
                JSONObject chapterJSONObject;
                for (int i=0, size=chaptersJSONArray.length(); i<size; ++i) {
                    chapterJSONObject = chaptersJSONArray.getJSONObject(i);
                    ChapterInfo chapterInfo = new ChapterInfo();
                    chapterInfo.id = chapterJSONObject.getInt("id");
                    chapterInfo.title = chapterJSONObject.getString("name");
                    chapterInfo.sort = chapterJSONObject.getInt("sort");
                    chapterInfoList.add(chapterInfo);
                }
            }
            result = t.a(chapterInfoList, h.a(response));
        } catch (UnsupportedEncodingException e) {
            result = t.a(new o(e));
        } catch (JSONException je) {
            result = t.a(new o(je));
        }
        return result;
    }

}
