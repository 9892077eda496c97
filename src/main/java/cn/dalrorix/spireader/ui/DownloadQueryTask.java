/*
 * Queries the download manager for the book's download off the UI thread and hands the cursor to
 * refreshData on the UI thread.
 */
package cn.dalrorix.spireader.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.dalrorix.downloads.DownloadRequest;

class DownloadQueryTask extends AsyncTask<Void, Void, Cursor> {

    final BookInfoActivity activity;

    DownloadQueryTask(BookInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Cursor doInBackground(Void... voids) {
        DownloadRequest request = new DownloadRequest().setFilterById(activity.book.downloadId);
        // The id is read when the task runs, so a cancel that already set it to -1 filters on -1.
        return activity.app.downloadManager.query(request);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        // A null cursor is skipped; otherwise it is closed in finally, even if refreshData throws.
        if (cursor != null) {
            try {
                activity.refreshData(cursor);
            } finally {
                cursor.close();
            }
        }
    }
}
