/*
 * Volley GET request that turns a JSON response into a list of ChapterInfo. The body is decoded
 * with the charset named in the response headers, and the "chapters" array is read. Each element's
 * id, name and sort become a ChapterInfo's id, title and sort, while book and isNew are left at
 * their defaults. The list reaches the listener together with cache metadata parsed from the
 * headers. Malformed JSON or an unsupported charset becomes a ParseError for the error listener
 * instead.
 */
package cn.dalrorix.spireader.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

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
public class ChapterListRequest extends JsonRequest {

    public ChapterListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // The request body is null, so the GET carries only the URL.
        super(Request.Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response result = null;
        try {
            String responseString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject responseJSONObject = new JSONObject(responseString);
            List chapterInfoList = null;
            // A missing or non-array "chapters" key makes getJSONArray throw JSONException, which
            // ends as a ParseError.
            JSONArray chaptersJSONArray = responseJSONObject.getJSONArray("chapters");
            // An empty array leaves chapterInfoList null, so the listener then receives null
            // rather than an empty list.
            if (chaptersJSONArray != null && chaptersJSONArray.length() > 0) {
                chapterInfoList = new ArrayList(chaptersJSONArray.length());
                JSONObject chapterJSONObject;
                for (int i=0, size=chaptersJSONArray.length(); i<size; ++i) {
                    chapterJSONObject = chaptersJSONArray.getJSONObject(i);
                    ChapterInfo chapterInfo = new ChapterInfo();
                    // The id is read with getInt and widened into the long field.
                    chapterInfo.id = chapterJSONObject.getInt("id");
                    chapterInfo.title = chapterJSONObject.getString("name");
                    chapterInfo.sort = chapterJSONObject.getInt("sort");
                    chapterInfoList.add(chapterInfo);
                }
            }
            result = Response.success(chapterInfoList, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

}
