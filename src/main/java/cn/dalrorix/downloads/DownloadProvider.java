package cn.dalrorix.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the app's downloads in one SQLite table and runs their transfers, one at a time, on a
 * background thread. Only DownloadManager uses it, through content://<package>.downloads/downloads
 * (query, insert) and content://<package>.downloads/downloads/<id> (query, update, delete). Every
 * change is announced with notifyChange on the download's uri.
 */
public class DownloadProvider extends ContentProvider {

    static final String TABLE = "downloads";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_URI = "uri";
    static final String COLUMN_DESTINATION = "destination";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_VISIBLE = "visible";
    static final String COLUMN_STATUS = "status";
    static final String COLUMN_TOTAL_SIZE = "total_size";
    static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";

    static final int STATUS_PENDING = 1;
    static final int STATUS_RUNNING = 2;
    static final int STATUS_PAUSED = 4;
    static final int STATUS_SUCCESSFUL = 8;
    static final int STATUS_FAILED = 16;

    SQLiteOpenHelper helper;
    private ExecutorService executor;

    @Override
    public boolean onCreate(){
        helper = new DatabaseHelper(getContext());
        // A daemon thread, so a queued transfer never keeps the process alive.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory(){
            @Override
            public Thread newThread(Runnable runnable){
                Thread thread = new Thread(runnable, "DownloadProvider");
                thread.setDaemon(true);
                return thread;
            }
        });
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * New rows start pending with an unknown size, and their transfer is queued at once.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values){
        ContentValues row = new ContentValues(values);
        row.put(COLUMN_STATUS, STATUS_PENDING);
        row.put(COLUMN_TOTAL_SIZE, -1);
        row.put(COLUMN_BYTES_SO_FAR, 0);
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        if(id == -1){
            return null;
        }
        Uri downloadUri = ContentUris.withAppendedId(uri, id);
        notifyChange(downloadUri);
        executor.execute(new DownloadTransfer(this, downloadUri));
        return downloadUri;
    }

    /**
     * Setting a download's status back to pending queues its transfer again.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
        if(count > 0){
            notifyChange(uri);
            Integer status = values.getAsInteger(COLUMN_STATUS);
            if(isItem(uri) && status != null && status == STATUS_PENDING){
                executor.execute(new DownloadTransfer(this, uri));
            }
        }
        return count;
    }

    /**
     * Only the rows go; the files stay. A running transfer finds its row gone and stops.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        if(count > 0){
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri){
        // Downloads have no MIME type of their own.
        return null;
    }

    void notifyChange(Uri uri){
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static boolean isItem(Uri uri){
        return uri.getPathSegments().size() == 2;
    }

    /**
     * On an item uri the row's id is added to the selection, as a parameter.
     */
    private static String where(Uri uri, String selection){
        if(!isItem(uri)){
            return selection;
        }
        return selection == null ? COLUMN_ID + "=?" : COLUMN_ID + "=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs){
        if(!isItem(uri)){
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if(extra > 0){
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    /**
     * Creates the downloads table. There is only version 1, so nothing is ever upgraded.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context){
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_URI + " TEXT, "
                    + COLUMN_DESTINATION + " TEXT, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_VISIBLE + " INTEGER, "
                    + COLUMN_STATUS + " INTEGER, "
                    + COLUMN_TOTAL_SIZE + " INTEGER, "
                    + COLUMN_BYTES_SO_FAR + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        }
    }
}
