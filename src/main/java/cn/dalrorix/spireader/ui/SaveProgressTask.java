/*
 * Stores a bookmark of the current book, chapter and page mark in the background, reading those
 * activity fields when the task runs.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

class SaveProgressTask extends AsyncTask<Void, Void, Void> {
  final BookContentActivity activity;

  SaveProgressTask(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.app.saveBookmark(activity.book.id, activity.chapter.id, activity.pageMark);
    return null;
  }
}
