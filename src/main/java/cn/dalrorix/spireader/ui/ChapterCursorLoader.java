/*
 * Supplies the catalog screen's chapter cursor. When the activity's isNew flag is set it queries
 * only the book's new chapters, otherwise all of its chapters.
 */
package cn.dalrorix.spireader.ui;

import android.content.Context;
import android.database.Cursor;

import cn.dalrorix.spireader.util.BaseCursorLoader;

class ChapterCursorLoader extends BaseCursorLoader {
  final BookCatalogActivity activity;

  ChapterCursorLoader(BookCatalogActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  protected Cursor queryCursor() {
    return activity.isNew ? activity.app.bookDatabase.queryNewChapters(activity.book.id)
        : activity.app.bookDatabase.queryChapters(activity.book.id);
  }
}
