/*
 * Persists a book with its chapter list through the application, off the main thread. Book and
 * list are captured at construction, so reassigning the activity's book field later does not
 * change what is saved.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;

import java.util.List;

class SaveChaptersTask extends AsyncTask<Void, Void, Void> {
  final BookDetailActivity activity;
  final Chapter book;
  final List<ChapterInfo> chapters;

  SaveChaptersTask(BookDetailActivity activity, Chapter book, List<ChapterInfo> chapters) {
    this.activity = activity;
    this.book = book;
    this.chapters = chapters;
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.app.saveBookWithChapters(book, chapters);
    return null;
  }
}
