/*
 * Keeps the reader's books, their chapters and one bookmark per book in a SQLite database opened
 * through SQLiteOpenHelper. When the database is first created, onCreate builds the three tables
 * from BookTable, ChapterTable and an inline statement. It then copies rows over from a legacy
 * database when one appears to exist. The multi-row writers saveBook and replaceChapters share
 * insertChapters inside a single transaction. Readers turn cursor rows into Chapter and
 * ChapterInfo objects, and most of them catch errors and return null, -1, 0 or an empty list
 * instead of throwing; methods that return a Cursor leave it open for the caller to close.
 */
package cn.dalrorix.spireader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.model.Range;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SpiReaderDatabase extends SQLiteOpenHelper {

    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Kept so onCreate can list existing databases and migrateOldData can open and delete the
     * legacy one.
     */
    Context context;

    public SpiReaderDatabase(Context context) {
        // The helper opens the file NAME, calls onCreate for a new database and calls onUpgrade
        // when the stored version is lower than VERSION.
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Shared by saveBook and replaceChapters, which wrap it in their transaction; it never begins
     * or commits one itself. One compiled statement is reused for every row, and its bind
     * positions 1 to 5 must match the placeholders in ChapterTable.insertSql. The list is raw, so
     * an element that is not a ChapterInfo throws ClassCastException, and a null title makes
     * bindString throw; either one aborts the caller's transaction.
     */
    private void insertChapters(long bookId, List chapters, SQLiteDatabase db) {
        final SQLiteStatement insert = db.compileStatement(ChapterTable.insertSql());
        for (int i = 0, s = chapters.size(); i < s; i++) {
            ChapterInfo chapter = (ChapterInfo) chapters.get(i);
            insert.bindLong(1, chapter.id);
            insert.bindLong(2, bookId);
            insert.bindString(3, chapter.title);
            insert.bindLong(4, chapter.sort);
            // Stored as 1 or 0; readChapter treats only 1 as new.
            insert.bindLong(5, chapter.isNew ? 1 : 0);
            // Reusing the statement is possible because all five positions are rebound for every
            // row before it runs.
            insert.executeInsert();
        }
        insert.close();
    }

    /**
     * Returns an open cursor with the id, name, author and summary of every book, in no set order;
     * the caller must close it.
     */
    public Cursor queryBookList() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(BookTable.NAME, new String[]{BookTable._ID, BookTable.COLUMN_NAME, BookTable.COLUMN_AUTHOR, BookTable.COLUMN_SUMMARY}, null, null, null, null, null);
    }

    public void deleteBook(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes the book row, then its chapters, then its bookmark. The three deletes run
        // outside a transaction, so each commits on its own, and a failure leaves the earlier ones
        // done.
        db.delete(BookTable.NAME, BookTable.idSelection(id), null);
        db.delete("chapter", "book_id=?", new String[]{String.valueOf(id)});
        db.delete("bookmark", "book_id=?", new String[]{String.valueOf(id)});
    }

    public void insertBookmark(long bookId, long chapterId, int index) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("chapter_id", chapterId);
        cv.put("page_mark", index);
        // book_id is the bookmark table's primary key, so CONFLICT_REPLACE keeps one bookmark per
        // book. Saving chapter 7 at index 3 after chapter 5 at index 10 for the same book leaves
        // only the chapter 7 row.
        db.insertWithOnConflict("bookmark", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts the whole batch inside one transaction, so the rows commit together once
     * setTransactionSuccessful has run; an insert that throws ends it with none of them.
     */
    public void replaceChapters(long bookId, List chapters) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertChapters(bookId, chapters, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateDownloadStatus(Chapter book) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BookTable.COLUMN_DOWNLOAD_STATUS, book.downloadState);
        cv.put(BookTable.COLUMN_DOWNLOAD_ID, book.downloadId);
        // Changes only the two download columns of the row whose _id is book.id. If no such row
        // exists, the update matches nothing and no row is created.
        db.update(BookTable.NAME, cv, BookTable.idSelection(book.id), null);
    }

    /**
     * Replaces the book row keyed by _id and inserts its chapters in one transaction.
     */
    public void saveBook(Chapter book, List chapters) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(BookTable._ID, book.id);
            cv.put(BookTable.COLUMN_NAME, book.name);
            cv.put(BookTable.COLUMN_AUTHOR, book.author);
            cv.put(BookTable.COLUMN_SUMMARY, book.summary);
            cv.put(BookTable.COLUMN_DOWNLOAD_STATUS, book.downloadState);
            cv.put(BookTable.COLUMN_DOWNLOAD_ID, book.downloadId);
            cv.put(BookTable.COLUMN_LAST_UPDATE_TIME, book.lastUpdateTime);
            // CONFLICT_REPLACE deletes any existing row with this _id and inserts the new one, so
            // every column is rewritten from book.
            db.insertWithOnConflict(BookTable.NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            // Chapters are tied to the book through book.id. If one of these inserts throws,
            // endTransaction rolls back the book row as well.
            insertChapters(book.id, chapters, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateLastUpdateTime(Chapter book) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BookTable.COLUMN_LAST_UPDATE_TIME, book.lastUpdateTime);
        // Same single-row update as updateDownloadStatus, touching only last_update_time.
        db.update(BookTable.NAME, cv, BookTable.idSelection(book.id), null);
    }

    public Cursor queryChapters(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        // Returns a cursor of _id, name and new_flag ordered by sort. It differs from
        // queryNewChapters only in the flag passed to ChapterTable.whereBookId, and the caller
        // must close it.
        return db.query("chapter", new String[]{"_id", "name", "new_flag"}, ChapterTable.whereBookId(bookId, false), null, null, null, "sort");
    }

    public Cursor queryNewChapters(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("chapter", new String[]{"_id", "name", "new_flag"}, ChapterTable.whereBookId(bookId, true), null, null, null, "sort");
    }

    /**
     * Never returns null: with no rows or on any error the list is empty. Only id, title and sort
     * are filled; isNew stays false and book stays null.
     */
    public List getAllChapters(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        try {
            cursor = db.query("chapter", new String[]{"_id", "name", "sort"}, ChapterTable.whereBookId(bookId, false), null, null, null, "sort");
            // The count check skips the loop on an empty result. moveToNext starts from before the
            // first row, so each row is read once.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChapterInfo chapter = new ChapterInfo();
                    // Indices 0 to 2 follow the _id, name, sort order of the projection above.
                    chapter.id = cursor.getLong(0);
                    chapter.title = cursor.getString(1);
                    chapter.sort = cursor.getInt(2);
                    chapters.add(chapter);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to query all chapters of the book: " + bookId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chapters;
    }

    /**
     * Expects the columns in the order _id, book_id, name, sort, new_flag. The book id is kept in
     * c.book.id.
     */
    private ChapterInfo readChapter(Cursor cursor) {
        ChapterInfo c = new ChapterInfo();
        c.id = cursor.getLong(0);
        c.book = new Chapter();
        c.book.id = cursor.getLong(1);
        c.title = cursor.getString(2);
        c.sort = cursor.getInt(3);
        c.isNew = (cursor.getInt(4) == 1);
        return c;
    }

    /**
     * chapter.book must hold the book id. A null there throws inside the try and ends as a null
     * result. selectNextSql must select columns in readChapter's order.
     */
    public ChapterInfo queryNextChapter(ChapterInfo chapter) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Both arguments are passed as strings. ChapterTable.selectNextSql decides how sort is
            // compared and ordered, and only the first row returned is read.
            cursor = db.rawQuery(ChapterTable.selectNextSql(), new String[]{String.valueOf(chapter.book.id), String.valueOf(chapter.sort)});
            if (cursor != null && cursor.moveToFirst()) {
                return readChapter(cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query next chapter from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Works like queryNextChapter but uses ChapterTable.selectPrevSql. It returns null when no row
     * comes back, when the query fails, or when chapter.book is null, since that throws inside the
     * try.
     */
    public ChapterInfo queryPreviousChapter(ChapterInfo chapter) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(ChapterTable.selectPrevSql(), new String[]{String.valueOf(chapter.book.id), String.valueOf(chapter.sort)});
            if (cursor != null && cursor.moveToFirst()) {
                return readChapter(cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query prevours chapter from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Loads every column of one book into a new Chapter. Returns null when no row has this id or
     * the query throws.
     */
    public Chapter getBook(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(BookTable.NAME, new String[]{BookTable._ID, BookTable.COLUMN_NAME, BookTable.COLUMN_AUTHOR, BookTable.COLUMN_SUMMARY, BookTable.COLUMN_DOWNLOAD_STATUS, BookTable.COLUMN_DOWNLOAD_ID, BookTable.COLUMN_LAST_UPDATE_TIME}, BookTable.idSelection(bookId), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Chapter b = new Chapter();
                // Indices 0 to 6 follow the projection order above.
                b.id = cursor.getLong(0);
                b.name = cursor.getString(1);
                b.author = cursor.getString(2);
                b.summary = cursor.getString(3);
                b.downloadState = cursor.getInt(4);
                b.downloadId = cursor.getLong(5);
                b.lastUpdateTime = cursor.getLong(6);
                return b;
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to to load a book from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public ChapterInfo getChapterById(long chapterId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // The projection lists columns in the order readChapter reads them, so c.book.id
            // receives book_id.
            cursor = db.query("chapter", new String[]{"_id", "book_id", "name", "sort", "new_flag"}, ChapterTable.whereId(chapterId), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return readChapter(cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query a chapter by id from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null when ChapterTable.selectFirstSql yields no row or the query fails. That SQL
     * must select columns in readChapter's order.
     */
    public ChapterInfo getFirstChapter(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(ChapterTable.selectFirstSql(), new String[]{String.valueOf(bookId)});
            if (cursor != null && cursor.moveToFirst()) {
                return readChapter(cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query first chapter of the book from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns -1 when no row comes back or the query fails; otherwise it returns the first column
     * of the first row.
     */
    public long getLastChapterId(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(ChapterTable.selectLastIdSql(), new String[]{String.valueOf(bookId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query last chapter id of the book from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * A failed query also returns 0, the same result as a book with no chapters.
     */
    public int getChapterCount(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(ChapterTable.countSql(false), new String[]{String.valueOf(bookId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query count all chapters of the book from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns null when the book has no bookmark. Since book_id is the primary key, at most one
     * row matches, and pageMark is 0 for rows stored without a page_mark, as migrated rows are.
     */
    public Range getBookmark(long bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("bookmark", new String[]{"chapter_id", "page_mark"}, "book_id=?", new String[]{String.valueOf(bookId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Range range = new Range();
                range.bookId = bookId;
                range.chapterId = cursor.getLong(0);
                range.pageMark = cursor.getInt(1);
                return range;
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to query bookmark of the book from db.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "populating new database");
        try {
            // The tables are created before migrateOldData runs, because it inserts into them.
            db.execSQL(BookTable.createTableSql());
            db.execSQL(ChapterTable.createTableSql());
            db.execSQL("create table if not exists bookmark (book_id integer primary key, chapter_id integer, page_mark integer default 0);");

            // more databases than this one means the legacy database is still present
            if (context.databaseList().length > 2) {
                migrateOldData(db);
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "couldn't create table in spireader database");
            // Rethrown after logging, so opening the database fails instead of going on with
            // missing tables.
            throw ex;
        }
    }

    // Copies books, chapters and bookmarks from the legacy "spireader" database, then deletes it.
    private void migrateOldData(SQLiteDatabase db) {
        Cursor cursor = null;
        SQLiteDatabase oldDb = null;
        try {
            // If the legacy file is missing, openOrCreateDatabase creates an empty one. The select
            // on book then throws, which is caught below, and nothing is copied.
            oldDb = context.openOrCreateDatabase("spireader", Context.MODE_PRIVATE, null);
            // Legacy rows use id where the new tables use _id. Each book keeps its old id, so
            // copied chapters and bookmarks still point to it.
            cursor = oldDb.rawQuery("select id, name, author, summary, download_status, download_id, last_update_time from book", null);
            if (cursor != null && cursor.getCount() > 0) {
                final SQLiteStatement insertBook = db.compileStatement("insert into " + BookTable.NAME + " (" + BookTable._ID + ", " + BookTable.COLUMN_NAME + ", " + BookTable.COLUMN_AUTHOR + ", " + BookTable.COLUMN_SUMMARY + ", " + BookTable.COLUMN_DOWNLOAD_STATUS + ", " + BookTable.COLUMN_DOWNLOAD_ID + ", " + BookTable.COLUMN_LAST_UPDATE_TIME + ") values (?, ?, ?, ?, ?, ?, ?);");
                while (cursor.moveToNext()) {
                    insertBook.bindLong(1, cursor.getLong(0));
                    // bindString throws on a null value, so a null text is copied as the column's
                    // default ''.
                    insertBook.bindString(2, cursor.isNull(1) ? "" : cursor.getString(1));
                    insertBook.bindString(3, cursor.isNull(2) ? "" : cursor.getString(2));
                    insertBook.bindString(4, cursor.isNull(3) ? "" : cursor.getString(3));
                    insertBook.bindLong(5, cursor.getInt(4));
                    insertBook.bindLong(6, cursor.getLong(5));
                    insertBook.bindLong(7, cursor.getLong(6));
                    insertBook.executeInsert();
                }
            }
            cursor.close();
            cursor = oldDb.rawQuery("select id, book_id, name, sort, new_flag from chapter;", null);
            if (cursor != null && cursor.getCount() > 0) {
                // Chapters keep their legacy _id and book_id, so they stay linked to the copied
                // books.
                final SQLiteStatement insertChapter = db.compileStatement("insert into chapter (_id, book_id, name, sort, new_flag) values (?, ?, ?, ?, ?);");
                while (cursor.moveToNext()) {
                    insertChapter.bindLong(1, cursor.getLong(0));
                    insertChapter.bindLong(2, cursor.getLong(1));
                    insertChapter.bindString(3, cursor.isNull(2) ? "" : cursor.getString(2));
                    insertChapter.bindLong(4, cursor.getInt(3));
                    insertChapter.bindLong(5, cursor.getInt(4));
                    insertChapter.executeInsert();
                }
            }
            cursor.close();
            cursor = oldDb.rawQuery("select book_id, chapter_id from bookmark", null);
            if (cursor != null && cursor.getCount() > 0) {
                // page_mark is not copied, so each migrated bookmark takes the column default 0.
                final SQLiteStatement insertBookmark = db.compileStatement("insert into bookmark (book_id, chapter_id) values (?, ?);");
                while (cursor.moveToNext()) {
                    insertBookmark.bindLong(1, cursor.getLong(0));
                    insertBookmark.bindLong(2, cursor.getLong(1));
                    insertBookmark.executeInsert();
                }
            }
            cursor.close();
            // Reached only after all three copies finish without throwing, so a failed migration
            // leaves the legacy database in place.
            context.deleteDatabase("spireader");
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so onCreate completes and keeps whatever
            // rows were inserted before the failure.
            Log.d(TAG, "failed to trans all data from old db!", ex);
        } finally {
            // Closes the cursor that an exception left open by skipping the close calls above.
            if (cursor != null) {
                cursor.close();
            }
            if (oldDb != null) {
                oldDb.close();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database, which will destroy all old data");
    }

    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade, which here only
     * logs.
     */
    private static final int VERSION = 2;
    /**
     * File name of this database, separate from the legacy "spireader" database that
     * migrateOldData removes.
     */
    private static final String NAME = "cn.dalrorix.spireader.db";
    public static final String TAG = "SpiReaderDatabase";
}
