/*
 * Shows one book's cover, title, author, summary and chapter rows, with actions to read, update
 * and browse the catalog. onCreate needs the serialized "book" extra and the book's file on disk;
 * if the file is missing, a ResetBookTask runs and the activity finishes. Otherwise the app's
 * current book id is set, the views are filled, and the cover is loaded from disk or the network.
 * In download state 4 the chapters are unpacked by a background task behind a loading view, which
 * onBookProcessed hides. startChapterDownload fetches only new chapters, and saveChapters hands a
 * fetched list to a task.
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BookDetailActivity extends BaseActivity {
    private static final String TAG = "BookDetailActivity";

    SpiReader app;
    Chapter book;
    ImageView coverView;
    Button readButton;
    Button updateButton;
    TextView chaptersNewInfo;
    View chaptersNewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail);

        app = (SpiReader)getApplication();

        book = (Chapter)getIntent().getSerializableExtra("book");
        if (book == null) {
            Log.w(TAG, "book is null, something is wrong!");
            finish();
            return;
        }

        // finish() does not return from onCreate, so the setup below is skipped by hand.
        if (!ensureBookFile()) {
            Log.w(TAG, "no book data, maybe already deleted!");
            Toast.makeText(this, R.string.no_book_data, Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        // The current book id is only written when it changes.
        if(app.getCurrentBookId()!= book.id) {
        	app.setCurrentBookId(book.id);
        }

        initViews();
        loadCover();

        // Shows the loading view and starts ChapterUnzipTask; onBookProcessed is the method here
        // that hides the view.
        if (book.downloadState == 4) {
            unzipChapters();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the main screen and closes this one, then the key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false after starting ResetBookTask when the file is missing, and onCreate then
     * finishes.
     */
    boolean ensureBookFile() {
        String filePath = SpiReader.bookPath(book.id);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }

        new ResetBookTask(this).execute();

        return false;
    }

    void initViews() {
        coverView = (ImageView)findViewById(R.id.detail_bookcover);
        coverView.setImageResource(R.drawable.bookcover_default);

        ((TextView)findViewById(R.id.detail_title)).setText(
                SpiReader.toTraditional(book.name));
        ((TextView)findViewById(R.id.detail_author)).setText(
                SpiReader.toTraditional(book.author));

        readButton = (Button)findViewById(R.id.detail_read);
        readButton.setOnClickListener(new OpenContentListener(this));

        updateButton = (Button)findViewById(R.id.detail_update);
        updateButton.setOnClickListener(new DetailActionListener(this));

        ((TextView)findViewById(R.id.detail_summary)).setText(
                SpiReader.toTraditional(book.summary));

        chaptersNewContainer = findViewById(R.id.detail_chapters_new_container);
        View rowView = findViewById(R.id.detail_chapters_new);
        rowView.setOnClickListener(new NewCatalogClickListener(this));
        chaptersNewInfo = (TextView)findViewById(R.id.detail_chapters_new_info);
        // A lastUpdateTime of -1 hides the new-chapters row, and any other value is shown as a
        // friendly elapsed time.
        if (book.lastUpdateTime != -1) {
            String timeAgo = getResources().getString(R.string.chapters_all_info);
            Date fileTime = new Date(book.lastUpdateTime);
            chaptersNewInfo.setText(String.format(timeAgo, StringUtils.friendlyTime(fileTime)));
            chaptersNewContainer.setVisibility(View.VISIBLE);
        }
        else {
            chaptersNewContainer.setVisibility(View.GONE);
        }

        rowView = findViewById(R.id.detail_chapters_all);
        rowView.setOnClickListener(new CatalogClickListener(this));
        ((TextView)findViewById(R.id.detail_chapters_all_info)).setText(
                String.format(getResources().getString(R.string.chapters_all_info), 
                app.getChapterCount(book.id)));

    }

    /**
     * The local cover file is used first. Without a network nothing is fetched. With a null
     * book.coverUrl the book is fetched first; otherwise book.coverUrl is passed to imageLoader.
     */
    void loadCover() {
        // The cover path is derived from the book id, so a cover saved earlier is found without
        // the network.
        String filePath = SpiReader.coverPath(book.id);
        if (new File(filePath).exists()) {
            app.imageCache.display(filePath, coverView);
            return;
        }

        if (!app.isNetworkAvailable()) {
            Log.d(TAG, "no network connected!");
        }
        else if (book.coverUrl == null) {
            // The detail response and error listeners get this activity to act on the result.
            app.bookLoader.getBookDetail(book, 
                    new BookDetailResponseListener(this), 
                    new BookDetailErrorListener(this));
        }
        else {
            downloadCover();
        }
    }

    void downloadCover() {
        // The listener receives the downloaded cover for this activity.
        app.imageLoader.get(book.coverUrl, new CoverDownloadListener(this));
    }

    void unzipChapters() {
        showLoading();
        new ChapterUnzipTask(this).execute();
    }

    void onBookProcessed() {
        hideLoading();
    }

    void saveChapters(Chapter book, List list) {
        // The book and the list are both passed on, so the task does not depend on this activity's
        // book field.
        new SaveChaptersTask(this, book, list).execute();
    }

    void startChapterDownload() {
        showLoading();
        // Only the chapters after the last one stored are fetched.
        long lastChapterId = app.getLastChapterId(book.id);
        // Both the response and the error listener receive this activity.
        app.bookLoader.getChapters(book.id, lastChapterId, 
                new ChaptersResponseListener(this), 
                new ChaptersErrorListener(this));
    }
}
