/*
 * Click handler that starts the chapter download for the book on the detail screen.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;

class DetailActionListener implements View.OnClickListener {
  final BookDetailActivity activity;

  DetailActionListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.startChapterDownload();
  }
}
