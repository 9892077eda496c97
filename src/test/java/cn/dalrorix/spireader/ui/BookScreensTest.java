package cn.dalrorix.spireader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.Stall;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Semaphore;

public class BookScreensTest extends AppTestCase {

    /**
     * Book 4 is saved, with downloadState 9, only when chapters are given; without them it stays
     * unsaved so the info screen starts a download from nothing.
     */
    Chapter book4(ChapterInfo... chapters) {
        Chapter book = new Chapter();
        book.id = 4;
        book.name = "梧桐巷的咖啡馆";
        book.author = "苏晚晴";
        book.summary = "故事";
        book.coverUrl = "http://api.reader.example/api/v1/cover/4";
        if (chapters.length > 0) {
            book.downloadState = 9;
            app.saveBook(book, List.of(chapters));
        }
        return book;
    }

    /**
     * The title is set to "" because a null title makes the save throw, as BookDatabaseTest
     * checks.
     */
    static ChapterInfo chapter(long id, int sort) {
        ChapterInfo chapter = new ChapterInfo();
        chapter.id = id;
        chapter.title = "";
        chapter.sort = sort;
        return chapter;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent with(Chapter book) {
        return new Intent().putExtra("book", book);
    }

    /**
     * 0 is View.VISIBLE.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == 0;
    }

    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == 0;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the app run for that long. */
    static void runOn(long millis) {
        // The condition only turns true once the time has passed, so the app's loopers keep
        // running meanwhile.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void downloadGetsBookCoverAndZipWithCancelPauseResumeThenDetail() throws Exception {
        // Both the cover and the zip requests are held from the start.
        try (Stall zip = new Stall("/zip/"); Stall cover = new Stall("/cover/")) {
            BookInfoActivity info = open(BookInfoActivity.class, with(book4()));
            assertEquals("梧桐巷的咖啡馆苏晚晴故事", text(info, R.id.info_title)
                    + text(info, R.id.info_author) + text(info, R.id.info_summary));
            // The click hides the button bar at once, and the book is saved while the cover is
            // still held.
            click(info, R.id.info_download);
            assertFalse(shown(info, R.id.info_download_buttonbar));
            waitFor(() -> app.getBook(4) != null);
            // With the cover held, no zip download id has been recorded yet.
            assertEquals(-1, info.book.downloadId);
            cover.release();
            // The cover is let through, then the test waits for the screen's status to reach 2
            // while the zip is still held.
            waitFor(() -> info.downloadStatus == 2);
            // Cancelling shows the unfinished-download toast and brings the button bar back.
            click(info, R.id.info_cancel);
            waitFor(() -> "书籍下载未完成，请重新下载".equals(toast()));
            assertTrue(shown(info, R.id.info_download_buttonbar));
            // Opening the old zip gate lets its held connection end.
            zip.release();

            // A new Stall holds the second attempt's zip request.
            try (Stall zip2 = new Stall("/zip/")) {
                click(info, R.id.info_download);
                waitFor(() -> info.downloadStatus == 2);
                // Pausing turns the button into "继续", and 0% shows because no zip bytes have
                // passed the gate.
                click(info, R.id.info_continue_pause);
                waitFor(() -> text(info, R.id.info_continue_pause).equals("继续"));
                assertEquals("0%", text(info, R.id.info_download_status));
                zip2.release();
                // The zip ends while the queries of the row's changes wait, and every one of them
                // is read before the first success is handled: each reads status 8.
                Semaphore queries = new Semaphore(0), handled = new Semaphore(0);
                // AsyncTask.execute runs on the serial executor, so this blocker makes every later
                // task wait until queries is released.
                AsyncTask.execute(queries::acquireUninterruptibly);
                click(info, R.id.info_continue_pause);
                long end = System.currentTimeMillis() + 10000;
                // Waits up to 10 s for the completion broadcast, then idles the main looper so the
                // change handlers queue their queries behind the blocker.
                while (shadowOf(app).getBroadcastIntents().isEmpty() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                shadowOf(Looper.getMainLooper()).idle();
                // A second blocker queued behind those queries keeps the success handling waiting
                // until handled is released.
                AsyncTask.execute(handled::acquireUninterruptibly);
                queries.release();
                // The 300 ms let the queued queries run before any success is handled.
                runOn(300);
                handled.release();
                waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
            }
            Intent detail = next(info);
            assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
            runOn(500);
            // Several status-8 reads still start the detail screen only once.
            assertNull(next(info)); // started once
            // The detail screen receives the book with downloadState 4.
            assertEquals(4, ((Chapter) detail.getSerializableExtra("book")).downloadState);
            // The size text is the formatted length of the downloaded chapter zip.
            assertEquals(FileUtils.formatFileSize(SpiReader.chapterZipFile(4).length()), text(info, R.id.info_size));
            assertTrue(new File(SpiReader.coverPath(4)).exists());
        }
    }

    @Test
    public void detailShowsTheBookUnzipsOnceAndReadsAtTheBookmark() throws Exception {
        // The bookmark of preset book 1 is chapter 102 at page 5.
        app.saveBookmark(1, 102, 5);
        BookDetailActivity detail = open(BookDetailActivity.class, with(app.getBook(1)));
        assertEquals("灯火林远（3）", text(detail, R.id.detail_title) + text(detail, R.id.detail_author)
                + text(detail, R.id.detail_chapters_all_info));
        Bitmap cover = BitmapFactory.decodeStream(new FileInputStream(SpiReader.coverPath(1)));
        // Robolectric's removeDialog does not dismiss.
        waitFor(() -> shadowOf(detail).getDialogById(BaseActivity.DialogID.LOADING) == null
                && ((BitmapDrawable) detail.coverView.getDrawable()).getBitmap().sameAs(cover));
        // Chapter 103 is unzipped onto disk and the stored state stays 9.
        assertTrue(SpiReader.chapterFile(1, 103).exists());
        assertEquals(9, app.getBook(1).downloadState);

        // Read starts the content screen at the bookmark's chapter and page.
        click(detail, R.id.detail_read);
        Intent read = next(detail);
        assertEquals(BookContentActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(102, read.getLongExtra("chapter_id", -1));
        assertEquals(5, read.getIntExtra("page_mark", -1));
    }

    @Test
    public void updateShowsNewChaptersOrSaysThereAreNone() throws Exception {
        BookDetailActivity detail = open(BookDetailActivity.class, with(app.getBook(1)));
        // The test waits until the zip is gone, so the update does not race the unzip.
        waitFor(() -> !SpiReader.chapterZipFile(1).exists());
        click(detail, R.id.detail_update);
        // The first update finds nothing new on the server.
        waitFor(() -> "暂无新章节".equals(toast()));
        server().addChapter(1, "第四章 归途", "林远又回到了海边的小镇。\n");
        Semaphore busy = new Semaphore(0);
        AsyncTask.execute(busy::acquireUninterruptibly); // keeps AsyncTask's queue busy
        // With AsyncTask blocked, the new chapter shows on screen before it is saved.
        click(detail, R.id.detail_update);
        // The new container shows with "（1分钟前）" while the save is still queued.
        waitFor(() -> shown(detail, R.id.detail_chapters_new_container));
        assertEquals("（1分钟前）", text(detail, R.id.detail_chapters_new_info));
        busy.release();
        // Once the queue is released, the saved chapters reach 4, with 104 as the last.
        waitFor(() -> app.getChapterCount(1) == 4);
        assertEquals(104, app.getLastChapterId(1));
    }

    @Test
    public void catalogOpensChaptersOnDiskAndDownloadsTheOthersFirst() throws Exception {
        // Chapters are 409 (sort 0) and 401 (sort 1), then 402 (sort 2) is added as new.
        Chapter book = book4(chapter(409, 0), chapter(401, 1));
        ChapterInfo added = chapter(402, 2);
        added.isNew = true;
        app.saveBookWithChapters(book, List.of(added));
        // Only 401 gets a file on disk; 409 and 402 must be downloaded before they can be read.
        Files.write(SpiReader.chapterFile(4, 401).toPath(), new byte[]{0x20, 0});
        BookDetailActivity detail = open(BookDetailActivity.class, with(book));

        // The new-chapters catalog lists only 402, so one row is expected.
        click(detail, R.id.detail_chapters_new);
        BookCatalogActivity fresh = open(BookCatalogActivity.class, next(detail));
        ListView list = (ListView) fresh.findViewById(R.id.chapter_listview);
        waitFor(() -> list.getChildCount() == 1);
        try (Stall held = new Stall("/content/")) { // till the screen waits for the download's end
            // 402 is not on disk, so it is downloaded and then opened.
            shadowOf(list).performItemClick(0);
            held.release(); // open till the download's end, so its connection is never refused
            waitFor(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        }
        // The reader opens at 402, and its file now exists.
        assertEquals(402, next(fresh).getLongExtra("chapter_id", -1));
        assertTrue(SpiReader.chapterFile(4, 402).exists());

        click(detail, R.id.detail_chapters_all);
        BookCatalogActivity all = open(BookCatalogActivity.class, next(detail));
        ListView rows = (ListView) all.findViewById(R.id.chapter_listview);
        // All three chapters are listed, and the overlay reads "1/3".
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("1/3", all.overlayText.getText().toString());
        View starred = rows.getChildAt(2); // the new chapter's row, reused for an old one
        assertTrue(shown(starred, R.id.chapter_star));
        // Reusing the starred view for old chapter 401 hides the star, so recycled rows do not
        // keep it.
        assertFalse(shown(rows.getAdapter().getView(0, starred, rows), R.id.chapter_star));
        // Row 1 is 401, already on disk, so it opens at once.
        shadowOf(rows).performItemClick(1);
        assertEquals(401, next(all).getLongExtra("chapter_id", -1));
        // Row 0 is 409, not on disk; the Stall closes right after the click, and the failure toast
        // is expected.
        try (Stall held = new Stall("/content/")) {
            shadowOf(rows).performItemClick(0);
        }
        waitFor(() -> "章节下载失败，请稍后再试".equals(toast()));
    }

    @Test
    public void catalogScrolledDownGoesToTheChapterThatANewIntentNames() {
        // Forty chapters with ids 410 to 449 and sort 0 to 39, so id 412 sits at position 2.
        ChapterInfo[] chapters = new ChapterInfo[40];
        for (int k = 0; k < 40; k++) {
            chapters[k] = chapter(410 + k, k);
        }
        Chapter book = book4(chapters);
        ActivityController<BookCatalogActivity> catalog =
                Robolectric.buildActivity(BookCatalogActivity.class, with(book)).setup();
        ListView rows = (ListView) catalog.get().findViewById(R.id.chapter_listview);
        waitFor(() -> rows.getChildCount() > 3);
        // Scrolled to row 30, then a new intent names 412, and the list must jump back to position
        // 2.
        rows.setSelection(30);
        waitFor(() -> rows.getFirstVisiblePosition() == 30);
        catalog.newIntent(with(book).putExtra("chapter_id", 412L));
        waitFor(() -> rows.getFirstVisiblePosition() == 2);
    }
}
