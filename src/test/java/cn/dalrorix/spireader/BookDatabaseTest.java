/*
 * Checks the app's book store through AppTestCase's app object. The first test covers chapter
 * order, navigation between chapters and bookmarks. The second checks that a failed save leaves no
 * open transaction. The third checks that a legacy database with null texts is carried into a
 * fresh SpiReaderDatabase.
 */
package cn.dalrorix.spireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import cn.dalrorix.downloads.DownloadRequest;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.model.Range;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookDatabaseTest extends AppTestCase {

    @Test
    public void chaptersGoBySortAndTheBookmarkKeepsTheLastPlace() {
        Chapter book = new Chapter();
        book.id = 9;
        List<ChapterInfo> chapters = new ArrayList<>();
        // Ids run 903, 902, 901 while sort runs 1, 2, 3, so any ordering by id instead of sort
        // would reverse every assertion below.
        for (long id = 903; id > 900; id--) {
            ChapterInfo c = new ChapterInfo();
            c.id = id;
            c.sort = chapters.size() + 1;
            c.title = "";
            chapters.add(c);
        }
        app.saveBook(book, chapters);

        // 903 comes first because its sort is 1, even though it has the lowest sort and the
        // highest id.
        ChapterInfo first = app.getFirstChapter(9);
        assertEquals(903, first.id);
        assertEquals(902, app.getNextChapter(first).id);
        // 901 has the largest sort, 3, so it has no next chapter.
        assertNull(app.getNextChapter(app.getChapter(901)));
        assertEquals(902, app.getPreviousChapter(app.getChapter(901)).id);
        assertNull(app.getPreviousChapter(first));
        assertEquals(3, app.getChapterCount(9));
        // The last chapter is 901, the highest sort, not the highest id 903.
        assertEquals(901, app.getLastChapterId(9));

        // A second bookmark for the same book replaces the first, so the record holds 901 and page
        // 7, not 902 and 5.
        app.saveBookmark(9, 902, 5);
        app.saveBookmark(9, 901, 7);
        Range mark = app.getReadingRecord(9);
        assertEquals("901:7", mark.chapterId + ":" + mark.pageMark);
    }

    @Test
    public void aSaveWhoseInsertFailsEndsItsTransaction() {
        Chapter book = new Chapter();
        book.id = 8;
        ChapterInfo untitled = new ChapterInfo(); // binding its null title throws
        List<ChapterInfo> chapters = List.of(untitled);
        // Both save paths get the same failing chapter; each must throw and must leave the
        // writable database outside any transaction.
        for (Runnable save : new Runnable[]{() -> app.saveBook(book, chapters),
                () -> app.saveBookWithChapters(book, chapters)}) {
            try {
                save.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
            assertFalse(app.bookDatabase.getWritableDatabase().inTransaction());
        }
    }

    @Test
    public void legacyRowsWithNullTextsAreMigrated() {
        // The current database is closed and deleted so that the new SpiReaderDatabase has only
        // the legacy "spireader" file to build from.
        app.bookDatabase.close();
        app.deleteDatabase("cn.dalrorix.spireader.db");
        // The old schema has nullable author, summary and chapter name, and its bookmark table has
        // no page column.
        SQLiteDatabase old = app.openOrCreateDatabase("spireader", 0, null);
        old.execSQL("create table book (id integer, name text, author text, summary text, download_status integer, download_id integer, last_update_time integer)");
        old.execSQL("create table chapter (id integer, book_id integer, name text, sort integer, new_flag integer)");
        old.execSQL("create table bookmark (book_id integer, chapter_id integer)");
        old.execSQL("insert into book values (5, '旧书', null, null, 9, -1, -1)");
        old.execSQL("insert into chapter values (501, 5, null, 1, 0)");
        old.execSQL("insert into bookmark values (5, 501)");
        old.close();

        app.downloadManager.query(new DownloadRequest()).close(); // the downloads' database is there too
        // The open migrates: the book name survives, the null summary reads back as "", the
        // bookmark keeps chapter 501, and the legacy file is removed.
        SpiReaderDatabase db = new SpiReaderDatabase(app);
        assertEquals("旧书", db.getBook(5).name);
        assertEquals("", db.getBook(5).summary);
        assertEquals(501, db.getBookmark(5).chapterId);
        assertFalse(Arrays.asList(app.databaseList()).contains("spireader"));
    }
}
