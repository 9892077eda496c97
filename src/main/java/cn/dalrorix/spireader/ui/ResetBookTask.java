/*
 * In the background, resets the book's download state to 0 and its download id to -1, then
 * persists the book through the application.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

class ResetBookTask extends AsyncTask<Void, Void, Void> {
  final BookDetailActivity activity;

  ResetBookTask(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.book.downloadState = 0;
    activity.book.downloadId = -1L;
    activity.app.updateBook(activity.book);
    return null;
  }
}
