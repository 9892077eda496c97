/*
 * Takes the chapter list for the book: saves it in the background, marks the chapters stage done
 * and goes on to the cover download, or shows a toast when the list is null.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.util.MessageUtils;

import java.util.List;

/**
 * 请求书籍的所有数据的listener
 * 只有在请求回来的数据不为空的情况下继续下一步操作
 */
class ChapterResponseListener implements com.android.volley.Response.Listener {

    final BookInfoActivity activity;

    ChapterResponseListener(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // Volley hands the response over as Object; the cast assumes getChapters produces a List
        // of ChapterInfo.
        List<ChapterInfo> chapters = (List<ChapterInfo>) response;
        handleChapters(chapters);
    }

    public void handleChapters(List<ChapterInfo> chapters) {
        activity.hideLoading();
        if (chapters == null) {
            Log.d("BookInfoActivity", "request book chapter data, no response!");
            MessageUtils.showToast(activity, R.string.request_book_info_no_response);
        } else {
            // chapters saved
            activity.book.downloadState = 1;
            activity.saveChapters(activity.book, chapters);
            // Runs right after starting the background save, so the cover may download before the
            // chapters are written.
            activity.downloadCover();
        }
    }
}
