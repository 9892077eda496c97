/*
 * Opens a book's screen. On a background thread, the stored record for the book's id is loaded,
 * falling back to the given book, and its download status is checked. On the UI thread, its
 * download state chooses the info or the detail activity, the book goes along as an extra, and the
 * loading indicator is hidden.
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.os.AsyncTask;

import cn.dalrorix.spireader.model.Chapter;

/**
 * 打开图书Activity
 */
class MainOpenBookTask extends AsyncTask<Void, Void, Chapter> {

    final MainActivity activity;
    final Chapter book;

    MainOpenBookTask(MainActivity activity, Chapter book) {
        this.activity = activity;
        this.book = book;
    }

    /**
     * 用于加载指定ID的书籍信息
     * @param voids 不需要参数
     * @return 如果指定ID的书籍在数据库中不存在，则直接返回；如果指定ID的书籍在数据库中存在，则从数据库中加载对应。
     *  注意：两种情况，都会检测书籍当前下载状态。
     */
    protected Chapter loadBook(Void... voids) {
        Chapter loaded = activity.app.getBook(book.id);
        if (loaded == null) {
            loaded = book;
        }
        activity.app.checkDownloadStatus(loaded);
        return loaded;
    }

    /**
     * 根据加载的书籍信息，打开专门的Activity用于具体功能操作
     * @param loaded 书籍信息
     */
    protected void openBook(Chapter loaded) {
        Intent intent;
        // States below 4 open BookInfoActivity and states of 4 or more open BookDetailActivity;
        // for example, state 3 opens the info screen. The state is read after checkDownloadStatus
        // has run in loadBook.
        if (loaded.downloadState < 4) {
            intent = new Intent(activity, BookInfoActivity.class);
        } else {
            intent = new Intent(activity, BookDetailActivity.class);
        }
        // Passed as the "book" extra; putExtra accepting it means Chapter is Serializable or
        // Parcelable.
        intent.putExtra("book", loaded);
        activity.startActivity(intent);
        // Hidden only after the new activity has been started.
        activity.hideLoading();
    }

    @Override
    protected Chapter doInBackground(Void... voids) {
        return loadBook(voids);
    }

    @Override
    protected void onPostExecute(Chapter loaded) {
        openBook(loaded);
    }
}
