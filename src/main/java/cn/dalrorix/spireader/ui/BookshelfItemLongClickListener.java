/*
 * On a long press of a shelf row, shows a dialog titled with the book's name and listing the edit
 * choices. BookEditDialogListener handles the index the user picks.
 */
package cn.dalrorix.spireader.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.model.Chapter;

/**
 * 书籍长按事件
 */
class BookshelfItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final BookshelfFragment owner;

    BookshelfItemLongClickListener(BookshelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Chapter book = (Chapter) view.getTag(R.id.tag_book);
        new AlertDialog.Builder(owner.activity)
                .setTitle(book.name)
                .setItems(R.array.book_edit_choices, new BookEditDialogListener(this, book))
                .show();
        // Returning true consumes the long press, so the list does not also treat it as a click.
        return true;
    }
}
