/*
 * Supplies the shelf cursor to BookshelfFragment's loader by querying the application's book
 * database in queryCursor.
 */
package cn.dalrorix.spireader.ui;

import android.content.Context;
import android.database.Cursor;

import cn.dalrorix.spireader.util.BaseCursorLoader;

/**
 * 书架数据加载器
 */
class BookshelfCursorLoader extends BaseCursorLoader {

    final BookshelfFragment owner;

    BookshelfCursorLoader(BookshelfFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected Cursor queryCursor() {
        // owner.app is set in onAttach, so this query needs the fragment to be attached.
        return owner.app.bookDatabase.queryBookList();
    }
}
