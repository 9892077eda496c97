/*
 * One-shot broadcast receiver for a single chapter download. On any broadcast it hides loading,
 * then opens the chapter or shows a failure toast depending on the download result. Finally it
 * removes the download entry, unregisters itself and clears the activity's reference to it.
 */
package cn.dalrorix.spireader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.util.MessageUtils;

class DownloadCompleteReceiver extends BroadcastReceiver {
  final BookCatalogActivity activity;
  final long downloadId;
  final long chapterId;

  DownloadCompleteReceiver(BookCatalogActivity activity, long downloadId, long chapterId) {
    this.activity = activity;
    this.downloadId = downloadId;
    this.chapterId = chapterId;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Hidden before the action check, so loading closes whatever broadcast arrives.
    activity.hideLoading();
    String action = intent.getAction();
    if (action.equals("cn.dalrorix.action.DOWNLOAD_COMPLETE")) {
      if (activity.app.isDownloaded(downloadId)) {
        Log.d("BookCatalogActivity", "download chapter successful.");
        activity.openChapter(chapterId);
      } else {
        Log.d("BookCatalogActivity", "fail to download chapter file!");
        MessageUtils.showToast(activity, R.string.download_book_chapter_fail);
      }
    }
    // Cleanup runs for every broadcast, so the receiver handles at most one delivery.
    activity.app.downloadManager.remove(new long[] { downloadId });
    activity.unregisterReceiver(this);
    activity.downloadReceiver = null;
  }
}
