/*
 * Hands a cancel-button click on to BookInfoActivity.cancelDownload.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;

class CancelDownloadClickListener implements View.OnClickListener {

    final BookInfoActivity activity;

    CancelDownloadClickListener(
                    BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelDownload();
    }
}
