/*
 * Acts on the entry chosen in a book's long-press dialog, reaching MainActivity through the
 * long-click listener and its owning fragment.
 */
package cn.dalrorix.spireader.ui;

import android.content.DialogInterface;

import cn.dalrorix.spireader.model.Chapter;

/**
 * 长按书籍后弹出的菜单选项事件监听器
 */
class BookEditDialogListener implements DialogInterface.OnClickListener {

    final BookshelfItemLongClickListener owner;
    /** 需要操作的书籍 */
    final Chapter book;

    BookEditDialogListener(BookshelfItemLongClickListener owner, Chapter book) {
        this.owner = owner;
        this.book = book;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index into R.array.book_edit_choices as shown by
        // BookshelfItemLongClickListener; 0 opens the book, 1 deletes it, and any other index does
        // nothing.
        switch (which) {
            case 0:// 打开
                owner.owner.activity.openBook(book);
                break;
            case 1:// 删除
                owner.owner.activity.deleteBook(book);
                break;
        }
    }
}
