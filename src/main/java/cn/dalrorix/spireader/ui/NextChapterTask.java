/*
 * Looks up the chapter after the current one in the background. With none, a toast says this is
 * the last chapter. Otherwise the activity switches to that chapter with page mark 0, shows the
 * converted title, and reloads pages.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.util.MessageUtils;

class NextChapterTask extends AsyncTask<Void, Void, ChapterInfo> {
  final BookContentActivity activity;

  NextChapterTask(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  protected ChapterInfo doInBackground(Void... params) {
    return activity.app.getNextChapter(activity.chapter);
  }

  @Override
  protected void onPostExecute(ChapterInfo chapter) {
    if (chapter == null) {
      MessageUtils.showToast(activity, R.string.is_the_last_chapter);
      activity.hideLoading();
    } else {
      activity.chapter = chapter;
      // Zero here, against -1 in PreviousChapterTask, so forward moves carry a different page mark
      // into reloadPages.
      activity.pageMark = 0;
      activity.chapterInfoView.setText(SpiReader.toTraditional(chapter.title));
      activity.reloadPages();
      activity.hideLoading();
    }
  }
}
