/*
 * Looks up the chapter before the current one in the background. With none, a toast says this is
 * the first chapter. Otherwise the activity switches to it with page mark -1, shows the converted
 * title, and reloads pages.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.util.MessageUtils;

class PreviousChapterTask extends AsyncTask<Void, Void, ChapterInfo> {
  final BookContentActivity activity;

  PreviousChapterTask(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  protected ChapterInfo doInBackground(Void... params) {
    return activity.app.getPreviousChapter(activity.chapter);
  }

  @Override
  protected void onPostExecute(ChapterInfo chapter) {
    if (chapter == null) {
      MessageUtils.showToast(activity, R.string.is_the_first_chapter);
      activity.hideLoading();
    } else {
      activity.chapter = chapter;
      // Set to -1 here, against 0 in NextChapterTask, so backward moves carry a different page
      // mark into reloadPages.
      activity.pageMark = -1;
      activity.chapterInfoView.setText(SpiReader.toTraditional(chapter.title));
      activity.reloadPages();
      activity.hideLoading();
    }
  }
}
