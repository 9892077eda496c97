/*
 * Handles a tap on a catalog row. The adapter's item id is used as the chapter id: the chapter
 * opens at once if its file is on disk, and otherwise its download is watched.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.dalrorix.spireader.SpiReader;

class BookCatalogItemClickListener implements AdapterView.OnItemClickListener {

    final BookCatalogActivity activity;

    BookCatalogItemClickListener(BookCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter id is used, not the row position, so the chapter file lookup keys on the id
        // the adapter reports.
        long chapterId = activity.adapter.getItemId(position);
        // 章节文件已存在时直接打开，否则等待下载
        if (SpiReader.chapterFile(activity.book.id, chapterId).exists()) {
            activity.openChapter(chapterId);
        } else {
            activity.watchDownload(chapterId);
        }
    }
}
