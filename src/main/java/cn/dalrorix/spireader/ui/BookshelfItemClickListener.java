/*
 * Opens the tapped shelf book through MainActivity.openBook.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.model.Chapter;

/**
 * 书籍点击事件
 */
class BookshelfItemClickListener implements AdapterView.OnItemClickListener {

    final BookshelfFragment owner;

    BookshelfItemClickListener(BookshelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The book comes from the row view's tag under R.id.tag_book, not from the adapter, so a
        // row without that tag passes null.
        Chapter book = (Chapter) view.getTag(R.id.tag_book);
        owner.activity.openBook(book);
    }
}
