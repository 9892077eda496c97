/*
 * Finishes a completed zip download: the background step removes the download-manager entry,
 * clears downloadId to -1 and stores the book as finished; the UI step hides the loading dialog
 * and opens the detail page, which closes this activity.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

/**
 * After download finished, reset book downloadId,
 */
class ResetDownloadTask extends AsyncTask<Void, Void, Void> {

    final BookInfoActivity activity;

    ResetDownloadTask(BookInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The entry is removed while downloadId still holds the finished download's id; clearing
        // it first would pass -1 instead.
        activity.app.downloadManager.remove(new long[]{activity.book.downloadId});
        activity.book.downloadId = -1;
        // download completed
        activity.book.downloadState = 4;
        activity.app.updateBook(activity.book);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.hideLoading();
        activity.openBookDetail(activity.book);
    }
}
