/*
 * Saves a book and its chapter list through app.saveBook on a background thread, then calls
 * app.notifyReader on the UI thread once the save has ended.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;

import java.util.List;

class ChapterSaveTask extends AsyncTask<Void, Void, Void> {

    final BookInfoActivity activity;
    final Chapter book;
    final List<ChapterInfo> chapters;

    ChapterSaveTask (BookInfoActivity activity,
                              Chapter book, List<ChapterInfo> chapters) {
        super();
        this.activity = activity;
        this.book = book;
        this.chapters = chapters;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The book here is the activity's own book, already set to downloadState 1 by
        // ChapterResponseListener.
        activity.app.saveBook(book, chapters);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.app.notifyReader();
    }
}
