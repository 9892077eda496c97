/*
 * Opens the tapped recommended book through MainActivity.openBook.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.dalrorix.spireader.model.Chapter;

/**
 * 推荐列表点击事件监听
 */
class RecommendItemClickListener implements AdapterView.OnItemClickListener {

    final RecommendFragment owner;

    RecommendItemClickListener(RecommendFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Chapter book = (Chapter) parent.getItemAtPosition(position);
        // Skips a position whose item is null.
        if (book != null) {
            owner.activity.openBook(book);
        }
    }
}
