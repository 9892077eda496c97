/*
 * Shows a book's chapter list, fed by a cursor loader into a ChapterAdapter, and keeps the chapter
 * named by a "chapter_id" extra in view. The book arrives as the serialized "book" extra, and
 * without it the activity finishes at once. onLoadFinished scrolls to the chapter of the starting
 * intent once rows exist, and onNewIntent does the same for a later intent. Row clicks and
 * scrolling are handled by listener objects that receive this activity. watchDownload starts a
 * chapter download and waits for its completion broadcast, and the back key opens the book's
 * detail screen.
 */
package cn.dalrorix.spireader.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.a.ChapterAdapter;
import cn.dalrorix.spireader.model.Chapter;

public class BookCatalogActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "BookCatalogActivity";

    SpiReader app;
    Chapter book;
    ListView chapterList;
    TextView overlayText;
    ChapterAdapter adapter;
    BroadcastReceiver downloadReceiver;
    /**
     * Read from the "is_new" extra in onCreate, defaulting to false.
     */
    boolean isNew = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_catalog);

        app = (SpiReader)getApplication();

        Intent i = getIntent();
        book = (Chapter)getIntent().getSerializableExtra("book");
        if (book == null) {
            Log.w(TAG, "book is null, something is wrong!");
            finish();
            return;
        }

        isNew = i.getBooleanExtra("is_new", false);

        initViews();
        // initLoader reuses a loader that already exists under this id, so onCreateLoader runs
        // only when there is none yet.
        getSupportLoaderManager().initLoader(R.id.loader_chapter, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A receiver exists only after watchDownload has run, and unregistering one that was never
        // registered throws, hence the null check.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the detail screen for the same book, and the key still goes to super, so the
        // usual back handling also happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, BookDetailActivity.class);
            i.putExtra("book", book);
            startActivity(i);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent does not replace getIntent(), so the held intent is the one that started the
        // activity and its chapter was already handled by onLoadFinished.
        if (intent == getIntent()) return;

        // -1 means no chapter was given, and the match is a linear search by adapter item id.
        long chapterId = intent.getLongExtra("chapter_id", -1);
        if (chapterId != -1) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (chapterId == adapter.getItemId(i)) {
                    // The selection only moves when the row's view, counted from the first one
                    // shown, is missing or hidden, so a row already showing keeps the scroll.
                    View v = chapterList.getChildAt(i - chapterList.getFirstVisiblePosition());
                    if (v == null || !v.isShown()) {
                        chapterList.setSelection(i);
                    }
                    return;
                }
            }
        }
    }

    void initViews() {
        overlayText = (TextView)View.inflate(this, R.layout.book_catalog_overlay, null);
        chapterList = (ListView)findViewById(R.id.chapter_listview);
        // The adapter starts with no cursor and gets rows only when the loader delivers them.
        adapter = new ChapterAdapter(this, null);
        chapterList.setAdapter(adapter);

        chapterList.setOnItemClickListener(new BookCatalogItemClickListener(this));
        chapterList.setOnScrollListener(new BookCatalogScrollListener(this));
    }

    /**
     * The content screen needs both the book and the chapter id to open the right text.
     */
    void openChapter(long chapterId) {
        Intent i = new Intent(this, BookContentActivity.class);
        i.putExtra("book", book);
        i.putExtra("chapter_id", chapterId);
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ChapterCursorLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        // This reads the intent that started the activity, so the chapter named there is found
        // again after every reload.
        long chapterId = getIntent().getLongExtra("chapter_id", -1);
        if (chapterId == -1) return;

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (chapterId == adapter.getItemId(i)) {
                // Example: with row 10 first on screen, row 14 is child 4; row 3 gives index -7,
                // getChildAt returns null, and setSelection scrolls to it.
                View v = chapterList.getChildAt(i - chapterList.getFirstVisiblePosition());
                if (v == null || !v.isShown()) {
                    chapterList.setSelection(i);
                }
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data goes away.
        adapter.swapCursor(null);
    }

    void watchDownload(long chapterId) {
        showLoading();
        // bookLoader returns the id that the completion broadcast is matched against.
        long downloadId = app.bookLoader.downloadChapter(book.id, chapterId);
        // The receiver gets both the download id and the chapter id; onDestroy unregisters it, and
        // so does a later watch, which takes its place.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadCompleteReceiver(this, downloadId, chapterId);
        registerReceiver(downloadReceiver, new IntentFilter("cn.dalrorix.action.DOWNLOAD_COMPLETE"));
    }
}
