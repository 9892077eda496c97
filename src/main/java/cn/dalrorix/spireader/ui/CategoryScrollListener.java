/*
 * Pages in more books for the selected category as the list is scrolled to its end. onScroll
 * records whether the last row is visible, and onScrollStateChanged sends a single request when
 * scrolling stops there. The loading flag it sets is cleared by CategoryBooksResponseListener or
 * CategoryBooksErrorListener.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;
import android.widget.AbsListView;

import cn.dalrorix.spireader.model.Category;
import cn.dalrorix.spireader.model.Volume;

/**
 * 分类列表滚动事件监听
 */
class CategoryScrollListener implements android.widget.AbsListView.OnScrollListener {

    final CategoryFragment owner;
    /** 当且仅当是列表尾部时，设置为true */
    boolean isTail;
    /** 当且仅当在加载对应分类下的书籍数据时，设置为true */
    boolean loading;

    CategoryScrollListener(CategoryFragment owner) {
        this.owner = owner;
        isTail = false;
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Tail tracking is paused while no category is selected, so isTail keeps its last value
        // until one is chosen.
        if (owner.activity.categoryState.hasSelection()) {
            // Example: with 10 rows, the first visible at 6 and 4 visible, 6 + 4 = 10 marks the
            // tail. The zero-visible case is excluded because an empty list would otherwise give 0
            // + 0 == 0.
            if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                Log.d("CategoryFragment", "is tail!!!");
                isTail = true;
            } else if (isTail) {
                isTail = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load only when scrolling stops at the tail, and only one request
        // at a time. The response and error listeners clear loading.
        if (owner.activity.categoryState.hasSelection() && !loading && isTail
                && scrollState == SCROLL_STATE_IDLE) {
            loading = true;
            Category category = owner.activity.categoryState.selectedCategory();
            Volume volume = owner.activity.categoryState.selectedVolume();
            // Sends the category id, the selected volume's version plus one (a volume at version 2
            // gives 3) and 20. The volume is passed to the response listener so the results are
            // added to it.
            owner.app.bookLoader.getCategoryBooks(category.id, volume.getVersion() + 1, 20,
                    new CategoryBooksResponseListener(this, volume),
                    new CategoryBooksErrorListener(this));
        }
    }
}
