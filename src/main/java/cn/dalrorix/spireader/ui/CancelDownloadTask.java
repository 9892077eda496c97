/*
 * Cancels the book's zip download: the background step deletes any saved zip, removes the
 * download-manager entry and stores downloadId -1; the UI step hides the loading dialog and puts
 * back the not-yet-downloaded layout.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;
import android.view.View;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.util.MessageUtils;

class CancelDownloadTask extends AsyncTask<Void, Void, Void> {

    final BookInfoActivity activity;

    CancelDownloadTask(BookInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.app.deleteChapterZip(activity.book.id);
        activity.app.downloadManager.remove(new long[]{activity.book.downloadId});
        activity.book.downloadId = -1;
        activity.app.updateBook(activity.book);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.hideLoading();
        // Resetting from 8 lets refreshData handle statuses again once a new download starts.
        activity.downloadStatus = 0;
        MessageUtils.showToast(activity, R.string.download_book_zip_fail);
        activity.downloadButtonBar.setVisibility(View.VISIBLE);
        activity.downloadInfoView.setVisibility(View.GONE);
        activity.controlButtonBar.setVisibility(View.GONE);
        // The button text is reset so a later download starts with the same text initView gives
        // it.
        activity.continuePauseButton.setText(R.string.download_pause);
    }
}
