package cn.dalrorix.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The app's own download manager. It queues HTTP downloads into files and reports their status
 * and progress, as a client of DownloadProvider at content://<packageName>.downloads/downloads.
 * Status values: 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
 */
public class DownloadManager {

    private final ContentResolver resolver;
    private final Uri downloadsUri;

    public DownloadManager(ContentResolver resolver, String packageName){
        this.resolver = resolver;
        this.downloadsUri = Uri.parse("content://" + packageName + ".downloads/downloads");
    }

    /**
     * Queues the download and returns its id. The transfer starts on the provider's thread.
     */
    public long enqueue(DownloadRequest2 request){
        Uri uri = resolver.insert(downloadsUri, request.toContentValues());
        return ContentUris.parseId(uri);
    }

    /**
     * Rows hold _id, uri, destination, title, visible, status, total_size and bytes_so_far.
     * total_size is -1 until the server tells it. The caller closes the cursor.
     */
    public Cursor query(DownloadRequest request){
        Uri uri = request.filterId == null ? downloadsUri : getDownloadUri(request.filterId);
        return resolver.query(uri, null, null, null, null);
    }

    /**
     * Stops the downloads and forgets them. Their files, finished or partial, stay on disk.
     */
    public int remove(long[] ids){
        int count = 0;
        for(long id : ids){
            count += resolver.delete(getDownloadUri(id), null, null);
        }
        return count;
    }

    /**
     * Pauses a pending or running download; a running transfer stops after its current chunk.
     */
    public void pauseDownload(long id){
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PAUSED);
        resolver.update(getDownloadUri(id), values, "status=? OR status=?",
                new String[]{String.valueOf(DownloadProvider.STATUS_PENDING), String.valueOf(DownloadProvider.STATUS_RUNNING)});
    }

    /**
     * Queues a paused download again. Its transfer starts over from the first byte.
     */
    public void resumeDownload(long id){
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PENDING);
        resolver.update(getDownloadUri(id), values, "status=?",
                new String[]{String.valueOf(DownloadProvider.STATUS_PAUSED)});
    }

    /**
     * Observers of this uri hear every change of the download's status and progress.
     */
    public Uri getDownloadUri(long id){
        return ContentUris.withAppendedId(downloadsUri, id);
    }
}
