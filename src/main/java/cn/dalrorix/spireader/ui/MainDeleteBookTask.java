/*
 * Deletes a book off the UI thread. doInBackground prefers the stored record for the book's id and
 * passes it to the application's deleteBook; onPostExecute hides the loading indicator and, only
 * if deletion succeeded, calls notifyReader on the application.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import cn.dalrorix.spireader.model.Chapter;

/**
 * 删除书籍的Task
 */
class MainDeleteBookTask extends AsyncTask<Void, Void, Boolean> {

    final MainActivity activity;
    final Chapter book;

    MainDeleteBookTask(MainActivity activity, Chapter book) {
        this.activity = activity;
        this.book = book;
    }

    protected Boolean deleteBook(Void... voids) {
        // A shelf row carries no download id, so the stored record is deleted when there is one.
        Chapter loaded = activity.app.getBook(book.id);
        if (loaded == null) {
            loaded = book;
        }
        return activity.app.deleteBook(loaded);
    }

    protected void onDeleted(Boolean result) {
        // Hidden before the result is checked, so it clears whether or not deletion succeeded.
        activity.hideLoading();
        if (result) {
            activity.app.notifyReader();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs on a background thread, so the lookup and delete stay off the UI thread.
        return deleteBook(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDeleted(result);
    }
}
