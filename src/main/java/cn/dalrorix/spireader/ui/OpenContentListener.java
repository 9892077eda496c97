/*
 * Opens the reading screen for the current book. When a reading record exists, its chapter id and
 * page mark are added so reading resumes there.
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.view.View;

import cn.dalrorix.spireader.model.Range;

class OpenContentListener implements View.OnClickListener {
  final BookDetailActivity activity;

  OpenContentListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, BookContentActivity.class);
    intent.putExtra("book", activity.book);
    Range record = activity.app.getReadingRecord(activity.book.id);
    // Without a record, only the book is passed.
    if (record != null) {
      intent.putExtra("chapter_id", record.chapterId);
      intent.putExtra("page_mark", record.pageMark);
    }
    activity.startActivity(intent);
  }
}
