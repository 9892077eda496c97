/*
 * Handles a fetched chapter list for the detail screen. A null or empty list shows a "no new
 * chapter" toast. Otherwise each chapter is flagged new, the list is saved through the activity,
 * and a banner stamped with the current time appears. Loading is hidden on both paths.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;
import android.view.View;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.util.MessageUtils;
import cn.dalrorix.spireader.util.StringUtils;

import com.android.volley.Response;

import java.util.Date;
import java.util.List;

class ChaptersResponseListener implements Response.Listener<List<ChapterInfo>> {
  final BookDetailActivity activity;

  ChaptersResponseListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(List<ChapterInfo> response) {
    handleChapters(response);
  }

  public void handleChapters(List<ChapterInfo> response) {
    if (response == null || response.isEmpty()) {
      Log.i("BookDetailActivity", "no new chapter!");
      MessageUtils.showToast(activity, R.string.no_new_chapter);
    } else {
      for (ChapterInfo chapter : response) {
        // Every fetched chapter is marked new before being handed to saveChapters.
        chapter.isNew = true;
      }
      activity.saveChapters(activity.book, response);
      // The resource is a format pattern; its placeholder receives the friendly form of the
      // current time.
      String info = activity.getResources().getString(R.string.chapters_all_info);
      info = String.format(info, StringUtils.friendlyTime(new Date()));
      activity.chaptersNewInfo.setText(info);
      activity.chaptersNewContainer.setVisibility(View.VISIBLE);
    }
    // Runs on both branches so the loading indicator always closes once a response arrives.
    activity.hideLoading();
  }
}
