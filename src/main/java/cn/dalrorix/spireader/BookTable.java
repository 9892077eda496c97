/*
 * Names the book table and its columns and builds the SQL that creates that table or selects one
 * of its rows by id. SpiReaderDatabase uses these strings for its create, query, update and delete
 * calls on books.
 */
package cn.dalrorix.spireader;

import android.provider.BaseColumns;

public final class BookTable implements BaseColumns {
    public static final String NAME = "book";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_DOWNLOAD_ID = "download_id";
    public static final String COLUMN_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Uses "if not exists", so running it on a database that already has the table does nothing.
     * Unset columns default to '' for text, 0 for download status and -1 for download id and last
     * update time.
     */
    public static final String createTableSql() {
        return new StringBuilder()
                .append("create table if not exists ")
                .append(NAME)
                .append(" (")
                .append(_ID)
                .append(" integer primary key, ")
                .append(COLUMN_NAME)
                .append(" text default '', ")
                .append(COLUMN_AUTHOR)
                .append(" text default '', ")
                .append(COLUMN_SUMMARY)
                .append(" text default '', ")
                .append(COLUMN_DOWNLOAD_STATUS)
                .append(" integer default 0, ")
                .append(COLUMN_DOWNLOAD_ID)
                .append(" integer default -1, ")
                .append(COLUMN_LAST_UPDATE_TIME)
                .append(" integer default -1);").toString();
    }

    /**
     * Builds a literal where clause with no argument binding; for example, idSelection(42) gives
     * "_id=42".
     */
    public static final String idSelection(long id) {
        return _ID + "=" + id;
    }
}
