/*
 * Pages in more recommended books as the list is scrolled to its end. onScroll records whether the
 * last row is visible, and onScrollStateChanged sends a request when scrolling stops there,
 * passing this object to RecommendBooksListener and RecommendErrorListener.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;
import android.widget.AbsListView;

/**
 * 推荐列表滑动事件监听
 */
class RecommendScrollListener implements android.widget.AbsListView.OnScrollListener {

    final RecommendFragment owner;
    /** 当前界面是否是列表尾部 */
    boolean isTail;
    /** 当前界面是否正在向服务器端发送加载书籍请求 */
    boolean loading;

    RecommendScrollListener(RecommendFragment owner) {
        this.owner = owner;
        isTail = false;
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, the first visible at 15 and 5 visible, 15 + 5 = 20 marks the
        // tail. A zero visible count is excluded, since an empty list would otherwise give 0 + 0
        // == 0.
        if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d("RecommendFragment", "is tail!!!");
            isTail = true;
        } else if (isTail) {
            isTail = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load only when scrolling stops at the tail, and never while a
        // request is pending.
        if (!loading && isTail && scrollState == SCROLL_STATE_IDLE) {
            loading = true;
            // Sends recommendVolume's version plus one (version 1 gives 2) and 20; loading stays
            // true until some code clears it, and no further request is sent until then.
            owner.app.bookLoader.getRecommendedBooks(owner.activity.recommendVolume.getVersion() + 1, 20,
                    new RecommendBooksListener(this),
                    new RecommendErrorListener(this));
        }
    }
}
