/*
 * Reads the current page's lines in the background. It then shows them, updates the one-based
 * counter (page 0 of 12 reads "1/12"), and saves reading progress.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import java.util.List;

class LoadPageTask extends AsyncTask<Void, Void, List> {
  final BookContentActivity activity;

  LoadPageTask(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  protected List doInBackground(Void... params) {
    return activity.readPageLines();
  }

  @Override
  protected void onPostExecute(List lines) {
    activity.pageView.setContent(lines);
    activity.pageInfoView.setText((activity.currentPage + 1) + "/" + activity.pageCount);
    activity.saveProgress();
  }
}
