/*
 * Shows one book from the intent and runs its download in the order chapters, cover, zip, with the
 * work spread over listener and task classes that read and change this activity's package-private
 * fields. When no download is queued, initView shows the download button and requests the zip
 * size. Otherwise onResume queries the download manager and registers a ContentObserver, and each
 * change it reports reruns the query so refreshData can move the progress, pause or resume, finish
 * or cancel. The observer is unregistered in onPause. downloadStatus holds the last status read
 * and is shared with the toggle listener and the cancel task.
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.util.MessageUtils;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Shows one book and runs its download in stages: chapters, then cover, then the zip.
 * book.downloadId is the zip's download id, and -1 means no download is queued.
 */
public class BookInfoActivity extends BaseActivity {

    /**
     * The book from the "book" extra; the listeners and tasks change its downloadId and
     * downloadState and store it through app.updateBook.
     */
    Chapter book;
    SpiReader app;

    ProgressBar progressBar;
    Button downloadButton;
    Button continuePauseButton;
    Button cancelButton;
    TextView statusView;
    View downloadButtonBar;
    View controlButtonBar;
    View downloadInfoView;
    TextView sizeView;

    /**
     * 0 before the first query and again after a cancel; written by refreshData and read by
     * DownloadToggleClickListener to choose between pause and resume.
     */
    volatile int downloadStatus;

    /**
     * Created on the first registration and reused afterwards, so onPause always unregisters the
     * same instance.
     */
    ContentObserver downloadObserver;

    /**
     * A non-null coverUrl is loaded as a network cover; otherwise the stored cover for book.id is
     * shown. The unused cover view is made INVISIBLE rather than GONE, so the layout keeps its
     * space.
     */
    void initView() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(book.name);
        actionBar.setDisplayHomeAsUpEnabled(true);

        NetworkImageView coverRightView = (NetworkImageView) findViewById(R.id.info_bookcover_r);
        ImageView coverLeftView = (ImageView) findViewById(R.id.info_bookcover_l);
        if (book.coverUrl!= null) {
            coverRightView.setDefaultImageResId(R.drawable.bookcover_default);
            coverRightView.setImageUrl(book.coverUrl, app.imageLoader);
            coverRightView.setVisibility(View.VISIBLE);
            coverLeftView.setVisibility(View.INVISIBLE);
        } else {
            app.imageCache.display(SpiReader.coverPath(book.id), coverLeftView);
            coverLeftView.setVisibility(View.VISIBLE);
            coverRightView.setVisibility(View.INVISIBLE);
        }
        TextView titleView = (TextView) findViewById(R.id.info_title);
        titleView.setText(SpiReader.toTraditional(book.name));
        TextView authorView = (TextView) findViewById(R.id.info_author);
        authorView.setText(SpiReader.toTraditional(book.author));
        TextView summaryView = (TextView) findViewById(R.id.info_summary);
        summaryView.setText(SpiReader.toTraditional(book.summary));
        sizeView = (TextView) findViewById(R.id.info_size);

        downloadButtonBar = findViewById(R.id.info_download_buttonbar);
        controlButtonBar = findViewById(R.id.info_control_buttonbar);
        downloadInfoView = findViewById(R.id.info_download_info);

        downloadButton = (Button) findViewById(R.id.info_download);
        downloadButton.setOnClickListener(new DownloadStartListener(this));
        continuePauseButton = (Button) findViewById(R.id.info_continue_pause);
        continuePauseButton.setOnClickListener(new DownloadToggleClickListener(this));
        cancelButton = (Button) findViewById(R.id.info_cancel);
        cancelButton.setOnClickListener(new CancelDownloadClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.info_download_progress);
        statusView = (TextView) findViewById(R.id.info_download_status);

        // With no queued download, the detail request fills sizeView with the zip size so it shows
        // before the user starts.
        if (book.downloadId == -1) {
            downloadButtonBar.setVisibility(View.VISIBLE);
            downloadInfoView.setVisibility(View.GONE);
            controlButtonBar.setVisibility(View.GONE);
            continuePauseButton.setText(R.string.download_pause);
            loadDetailInfo();
        } else {
            downloadButtonBar.setVisibility(View.GONE);
            downloadInfoView.setVisibility(View.VISIBLE);
            // Shows resume until the first query, when refreshData sets the text from the real
            // status.
            continuePauseButton.setText(R.string.download_resume);
            controlButtonBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both DetailResponseListener and DetailErrorListener hide the dialog shown here.
     */
    void loadDetailInfo() {
        showLoading();
        app.bookLoader.getBookDetail(book, new DetailResponseListener(this), new DetailErrorListener(this));
    }

    /**
     * Resumes at the stage after the last one saved; any other state, such as 4 once the zip has
     * finished, matches no case and starts nothing.
     */
    void dispatchDownload() {
        Log.d("BookInfoActivity", "to download book ...");
        // 0: nothing saved yet, 1: chapters saved, 2: cover saved
        switch (book.downloadState) {
        case 0:
            downloadChapters();
            break;
        case 1:
            downloadCover();
            break;
        case 2:
            downloadZip();
            break;
        }
    }

    void downloadChapters() {
        Log.d("BookInfoActivity", "to download book chapter data ...");
        // Offline returns quietly, before the loading dialog is shown, so there is nothing to
        // hide.
        if (!app.checkNetwork()) {
            Log.d("BookInfoActivity", "no network connected!");
            return;
        }
        // ChapterResponseListener and ChapterErrorListener both hide this dialog when the request
        // ends.
        showLoading();
        app.bookLoader.getChapters(book.id, new ChapterResponseListener(this),
                                    new ChapterErrorListener(this));
    }

    void downloadCover() {
        Log.d("BookInfoActivity", "to download book cover ...");
        // A book without a cover URL goes straight to the zip, and downloadState is left as it
        // was.
        if (book.coverUrl == null) {
            downloadZip();
            return;
        }
        if (!app.checkNetwork()) {
            Log.d("BookInfoActivity", "no network connected!");
            return;
        }
        // CoverDownloadListener2 moves on to downloadZip after a bitmap arrives and also after an
        // error.
        app.imageLoader.get(book.coverUrl, new CoverDownloadListener2(this));
    }

    void downloadZip() {
        Log.d("BookInfoActivity", "to download book zip file ...");
        // The old zip for this book is deleted before the network check, so an offline attempt
        // still removes it.
        app.deleteChapterZip(book.id);
        if (!app.checkNetwork()) {
            Log.d("BookInfoActivity", "no network connected!");
            return;
        }
        // The new id is stored and saved before querying and observing, because both look up
        // book.downloadId.
        book.downloadId = app.bookLoader.downloadBook(book);
        app.updateBook(book);
        queryDownloadData();
        registerDownloadObserver();
    }

    /**
     * The save runs on a background thread and returns at once, so the caller's next step does not
     * wait for it.
     */
    void saveChapters(Chapter book, List<ChapterInfo> chapters) {
        new ChapterSaveTask(this, book, chapters).execute();
    }

    void cancelDownload() {
        showLoading();
        new CancelDownloadTask(this).execute();
    }

    void openBookDetail(Chapter book) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", book);
        startActivity(intent);
        // Finishing means Back from the detail page does not come back to this one.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_info);
        app = (SpiReader) getApplication();

        Intent intent = getIntent();
        this.book = (Chapter) intent.getSerializableExtra("book");
        // Without a book, onCreate ends early and none of the views are set up.
        if (book == null) {
            Log.w("BookInfoActivity", "book is null, something is wrong!");
            finish();
            return;
        }

        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A queued download may have moved on while paused, so the query runs once before changes
        // are observed again.
        if (book.downloadId != -1) {
            queryDownloadData();
            registerDownloadObserver();
        }
    }

    void registerDownloadObserver() {
        Log.d("BookInfoActivity", "to register ContentObserver ...");
        if (downloadObserver == null) {
            downloadObserver = new DownloadObserver(this, new Handler());
        }
        Uri uri = app.downloadManager.getDownloadUri(book.downloadId);
        // notifyForDescendants is true, so changes to URIs under the download's URI also reach the
        // observer.
        getContentResolver().registerContentObserver(uri, true, downloadObserver);
    }

    void queryDownloadData() {
        Log.d("BookInfoActivity", "to query download data ...");
        // The query runs off the UI thread; DownloadQueryTask passes the cursor to refreshData and
        // closes it afterwards.
        new DownloadQueryTask(this).execute();
    }

    void onDownloadSuccess() {
        // ResetDownloadTask removes the download entry, marks the book finished and then opens the
        // detail page.
        showLoading();
        new ResetDownloadTask(this).execute();
    }

    void refreshData(Cursor cursor) {
        Log.d("BookInfoActivity", "to refresh data and view ...");
        // An empty or null cursor leaves the view as it is. The caller closes the cursor.
        // A success already read is handled once; later queries that still read it are ignored.
        if (cursor == null || !cursor.moveToFirst() || downloadStatus == 8) {
            return;
        }
        final int statusColumn = cursor.getColumnIndexOrThrow("status");
        // Stored before branching so the toggle listener and the success check at the top see the
        // latest status.
        downloadStatus = cursor.getInt(statusColumn);
        // 8: successful, 16: failed, 1: pending, 2: running, 4: paused
        if (downloadStatus == 8) {
            onDownloadSuccess();
            return;
        } else if (downloadStatus == 16) {
            MessageUtils.showToast(this, R.string.download_book_zip_fail);
            // cancelDownload removes the download, sets downloadId back to -1 and status to 0, and
            // brings back the download button.
            cancelDownload();
            return;
        }
        if (downloadStatus == 1) {
            // A pending download has no sizes to show yet, so the bar spins and the percent text
            // is left as it was.
            progressBar.setIndeterminate(true);
            return;
        }
        progressBar.setIndeterminate(false);
        if (downloadStatus == 2) {
            continuePauseButton.setText(R.string.download_pause);
        } else if (downloadStatus == 4) {
            continuePauseButton.setText(R.string.download_resume);
        }
        final int totalSizeColumn = cursor.getColumnIndexOrThrow("total_size");
        final int soFarColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
        long totalSize = cursor.getLong(totalSizeColumn);
        long soFar = cursor.getLong(soFarColumn);
        int percent = calculatePercent(totalSize, soFar);
        progressBar.setProgress(percent);
        statusView.setText(percent + "%");
    }

    public int calculatePercent(long totalSize, long bytesSoFar) {
        // An unknown total size, zero or less, or nothing received yet gives 0, so the division
        // below never divides by zero.
        if (bytesSoFar <= 0 || totalSize <= 0) {
            return 0;
        }
        // Multiplying first keeps the percent in integer division: 500 of 2000 bytes gives 50000 /
        // 2000 = 25, where 500 / 2000 first would give 0.
        return (int) ((100 * bytesSoFar) / totalSize);
    }

}
