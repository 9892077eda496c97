/*
 * Handles taps on the category list, which has two modes set by MainActivity.categoryState:
 * choosing a category, or opening one of its books.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.dalrorix.spireader.model.Chapter;

/**
 * 分类列表点击事件监听
 */
class CategoryItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CategoryFragment owner;

    CategoryItemClickListener(CategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Once a category is selected, the rows are books; a null item at the position is skipped.
        if (owner.activity.categoryState.hasSelection()) {
            Chapter book = (Chapter) parent.getItemAtPosition(position);
            if (book != null) {
                owner.activity.openBook(book);
            }
        } else {
            // With nothing selected, the tapped position picks a category; books are fetched only
            // if the state still reports empty afterwards, and the adapter then redraws in book
            // mode.
            owner.activity.categoryState.select(position);
            if (owner.activity.categoryState.isEmpty()) {
                owner.activity.loadCategoryBooks();
            }
            owner.activity.categoryAdapter.notifyDataSetChanged();
        }
    }
}
