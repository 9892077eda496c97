/*
 * Builds GET URLs for a fixed API base and sends them either as Volley JSON requests or as file
 * downloads. Every URL carries a common query string made of four URL-encoded app identifiers,
 * followed by any per-call parameters. JSON calls go through enqueue, which attaches a retry
 * policy and hands the request to the queue; results reach the caller's listeners. Chapter and
 * book downloads go to the DownloadManager instead and return its id. The only shared state is
 * commonParams, fixed when the client is constructed.
 */
package cn.dalrorix.spireader;

import android.net.Uri;
import android.util.Log;

import cn.dalrorix.downloads.DownloadManager;
import cn.dalrorix.downloads.DownloadRequest2;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.util.ChapterListRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {
	private SpiReader app;
	private RequestQueue requestQueue;
	/**
	 * Computed once in the constructor, so it holds the app's identifier values from that moment;
	 * later changes to those fields do not reach new URLs.
	 */
	private String commonParams;
	private DownloadManager downloadManager;
	
	public ApiClient(SpiReader app, RequestQueue requestQueue, DownloadManager downloadManager) {
		this.app = app;
		this.requestQueue = requestQueue;
		this.commonParams = buildCommonParams();
		this.downloadManager = downloadManager;
	}
	
	/**
	 * Each value is form-encoded, so a space becomes "+" (uid "a b" gives "uid=a+b"). If encoding
	 * ever threw, the builder would keep only what it had appended so far.
	 */
	private String buildCommonParams() {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append("uid=" + URLEncoder.encode(app.appId, "UTF-8"));
			builder.append("&chan=" + URLEncoder.encode(app.productId, "UTF-8"));
			builder.append("&appid=" + URLEncoder.encode(app.platformId, "UTF-8"));
			builder.append("&resourceid=" + URLEncoder.encode(app.channelId, "UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ApiClient", "Encoding not supported: UTF-8", e);
		}
		return builder.toString();
	}
	
	/**
	 * Parameter keys and values must be Strings, since each entry is cast and encoded as one.
	 * HashMap order decides their order in the URL. Example: path "search" with key "a b" gives
	 * "…/search?uid=…&resourceid=…&key=a+b&page=…", in some order.
	 */
	private String buildUrl(String path, Map params) {
		StringBuilder builder = new StringBuilder("http://api.reader.example/api/v1/");
		builder.append(path).append('?').append(commonParams);
		
		if (params != null) {
			try {
			for (Map.Entry<String, String> entry: (Iterable<Map.Entry<String, String>>)params.entrySet()) {
				builder.append('&');
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			} catch (UnsupportedEncodingException e) {
				Log.e("ApiClient", "Encoding not supported: UTF-8", e);
			}
		}
		return builder.toString();
	}
	
	/**
	 * With this policy Volley waits 30 s on the first attempt, then allows up to three retries at
	 * 90 s, 270 s and 810 s.
	 */
	private void enqueue(Request request) {
		Log.d("ApiClient", "send request url: " + request.getUrl());
		// A policy counts its request's retries and grows its timeout, so each request gets its own.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 2.0F));
		this.requestQueue.add(request);
	}
	
	/**
	 * Saves the content to SpiReader.chapterUri with no notification or title, and returns the
	 * DownloadManager id for tracking.
	 */
	public long downloadChapter(long bookId, long chapterId) {
		String url = buildUrl("chapter/content/" + chapterId, null);
		DownloadRequest2 download = new DownloadRequest2(Uri.parse(url));
		download.setAllowedNetworkTypes(3);
		download.setDestinationUri(SpiReader.chapterUri(bookId, chapterId));
		download.setNotificationVisible(false);
		
		return downloadManager.enqueue(download);
	}
	
	/**
	 * Only id and name are read from book. The zip is shown in a notification but hidden from the
	 * downloads UI.
	 */
	public long downloadBook(Chapter book) {
		String url = buildUrl("book/zip/" + book.id, null);
		DownloadRequest2 download = new DownloadRequest2(Uri.parse(url));
		download.setAllowedNetworkTypes(3);
		download.setDestinationUri(SpiReader.chapterZipUri(book.id));
		download.setTitle(book.name);
		download.setVisibleInDownloadsUi(false);
		download.setNotificationVisible(true);
		
		return downloadManager.enqueue(download);
	}
	
	/**
	 * The page size is sent under the literal key "page.size".
	 */
	public void getRecommendedBooks(int page, int pageSize, Listener listener, ErrorListener errorListener) {
		Map params = new HashMap(2);
		params.put("page", String.valueOf(page));
		params.put("page.size", String.valueOf(pageSize));
		String url = buildUrl("book/recommend", params);
		// The cast picks the constructor overload that takes a JSON body, and null means the GET
		// sends none.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
	
	public void getCategoryBooks(long categoryId, int page, int pageSize, Listener listener, ErrorListener errorListener) {
		Map params = new HashMap(2);
		params.put("page", String.valueOf(page));
		params.put("page.size", String.valueOf(pageSize));
		String url = buildUrl("cat/" + categoryId, params);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
	
	/**
	 * A lastChapterId of -1 leaves the parameter out, so (7, 42) gives
	 * "book/chapters/7?…&lastChapterId=42" and (7, -1) gives only the common parameters. The
	 * response is parsed by ChapterListRequest rather than as plain JSON.
	 */
	public void getChapters(long bookId, long lastChapterId, Listener listener, ErrorListener errorListener) {
		Map params = null;
		if (lastChapterId != -1) {
			params = new HashMap(1);
			params.put("lastChapterId", String.valueOf(lastChapterId));
		}
		String url = buildUrl("book/chapters/" + bookId, params);
		ChapterListRequest chapterListRequest = new ChapterListRequest(url, listener, errorListener);
		enqueue(chapterListRequest);
	}
	
	public void getChapters(long bookId, Listener listener, ErrorListener errorListener) {
		getChapters(bookId, -1, listener, errorListener);
	}
	
	public void getBookDetail(Chapter book, Listener listener, ErrorListener errorListener) {
		String url = buildUrl("book/" + book.id, null);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
	
	public void getCategories(Listener listener, ErrorListener errorListener) {
		String url = buildUrl("cat/list", null);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
	
	public void searchBooks(String key, int page, int pageSize, Listener listener, ErrorListener errorListener) {
		Map params = new HashMap(3);
		params.put("key", key);
		params.put("page", String.valueOf(page));
		params.put("page.size", String.valueOf(pageSize));
		String url = buildUrl("search", params);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
	
	/**
	 * The feedback text travels as a query parameter of a GET request, not in a body.
	 */
	public void sendFeedback(String content, Listener listener, ErrorListener errorListener) {
		Map params = new HashMap(1);
		params.put("content", content);
		String url = buildUrl("feedback/add", params);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
	
	public void getSearchKeys(Listener listener, ErrorListener errorListener) {
		String url = buildUrl("search/key", null);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
		enqueue(jsonRequest);
	}
}
