/*
 * Computes the chapter's line ranges off the main thread. It then stores them on the activity,
 * repaginates when any were found, and hides loading.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import java.util.List;

class LoadChapterListTask extends AsyncTask<Void, Void, List> {
  final BookContentActivity activity;

  LoadChapterListTask(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  protected List doInBackground(Void... params) {
    return activity.countLines();
  }

  @Override
  protected void onPostExecute(List lines) {
    // Stored even when null; repagination is skipped in that case.
    activity.lineRanges = lines;
    if (lines != null) {
      activity.repaginate();
    }
    activity.hideLoading();
  }
}
