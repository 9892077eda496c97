/*
 * Pauses a running download or resumes a paused one, chosen from the last status refreshData
 * stored, then queries again so the button text follows.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;
import android.view.View;

class DownloadToggleClickListener implements View.OnClickListener {

    final BookInfoActivity activity;

    DownloadToggleClickListener(
                    BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // -1 means no queued download, so there is nothing to pause or resume.
        if (activity.book.downloadId == -1) {
            Log.w("BookInfoActivity", "book download id is -1, something is wrong!");
            return;
        }
        // 2: running, 4: paused
        if (activity.downloadStatus == 2) {
            activity.app.downloadManager.pauseDownload(activity.book.downloadId);
        } else if (activity.downloadStatus == 4) {
            activity.app.downloadManager.resumeDownload(activity.book.downloadId);
        }
        // Any other status, such as pending, changes nothing here but still causes a fresh query.
        activity.queryDownloadData();
    }
}
