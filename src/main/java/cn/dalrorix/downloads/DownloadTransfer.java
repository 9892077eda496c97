package cn.dalrorix.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One run of one download on DownloadProvider's thread: an HTTP GET of the source written to the
 * destination file from its first byte. The row is updated only while its status is still running,
 * so a pause (status 4) or a remove (row deleted) stops the transfer after its current chunk. A
 * transfer that ends by itself, successful or failed, broadcasts DOWNLOAD_COMPLETE to the app.
 */
class DownloadTransfer implements Runnable {

    static final String ACTION_DOWNLOAD_COMPLETE = "cn.dalrorix.action.DOWNLOAD_COMPLETE";
    static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    private static final String TAG = "DownloadTransfer";

    private final DownloadProvider provider;
    private final Uri uri;
    private final long id;

    private String title;
    private boolean visible;
    private long totalSize = -1;

    DownloadTransfer(DownloadProvider provider, Uri uri){
        this.provider = provider;
        this.uri = uri;
        this.id = Long.parseLong(uri.getLastPathSegment());
    }

    @Override
    public void run(){
        SQLiteDatabase db = provider.helper.getWritableDatabase();
        String[] idArgs = new String[]{String.valueOf(id)};
        // Claims the download: only a pending row is started, so a download paused or removed while
        // it waited, or already started by an earlier queued run, is left alone.
        ContentValues start = new ContentValues();
        start.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_RUNNING);
        start.put(DownloadProvider.COLUMN_TOTAL_SIZE, -1);
        start.put(DownloadProvider.COLUMN_BYTES_SO_FAR, 0);
        int claimed = db.update(DownloadProvider.TABLE, start, "_id=? AND status=?",
                new String[]{String.valueOf(id), String.valueOf(DownloadProvider.STATUS_PENDING)});
        if(claimed == 0){
            return;
        }
        provider.notifyChange(uri);

        String source;
        String destination;
        Cursor c = db.query(DownloadProvider.TABLE, new String[]{DownloadProvider.COLUMN_URI,
                DownloadProvider.COLUMN_DESTINATION, DownloadProvider.COLUMN_TITLE, DownloadProvider.COLUMN_VISIBLE},
                "_id=?", idArgs, null, null, null);
        try{
            if(!c.moveToFirst()){
                return;
            }
            source = c.getString(0);
            destination = c.getString(1);
            title = c.getString(2);
            visible = c.getInt(3) == 1;
        }finally{
            c.close();
        }

        Log.d(TAG, "download " + id + " starts: " + source);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try{
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if(code != HttpURLConnection.HTTP_OK){
                Log.w(TAG, "download " + id + " failed with HTTP " + code);
                finish(DownloadProvider.STATUS_FAILED, 0);
                return;
            }
            totalSize = connection.getContentLength();
            if(!updateIfRunning(DownloadProvider.COLUMN_TOTAL_SIZE, totalSize)){
                return;
            }
            File file = new File(destination);
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            int percent = 0;
            showNotification(percent);
            byte[] buffer = new byte[8192];
            long soFar = 0;
            int n;
            while((n = in.read(buffer)) != -1){
                out.write(buffer, 0, n);
                soFar += n;
                if(!updateIfRunning(DownloadProvider.COLUMN_BYTES_SO_FAR, soFar)){
                    Log.d(TAG, "download " + id + " paused or removed at " + soFar);
                    return;
                }
                if(totalSize > 0 && (int) (100 * soFar / totalSize) != percent){
                    percent = (int) (100 * soFar / totalSize);
                    showNotification(percent);
                }
            }
            // Closed before the success is told, so readers find the whole file.
            out.close();
            out = null;
            finish(DownloadProvider.STATUS_SUCCESSFUL, soFar);
        }catch(IOException e){
            Log.w(TAG, "download " + id + " failed!", e);
            finish(DownloadProvider.STATUS_FAILED, 0);
        }finally{
            close(in);
            close(out);
            if(connection != null){
                connection.disconnect();
            }
            if(visible){
                notificationManager().cancel((int) id);
            }
        }
    }

    /**
     * Stores the final status, with the final size on success, and broadcasts the end, unless the
     * download was paused or removed meanwhile.
     */
    private void finish(int status, long size){
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, status);
        if(status == DownloadProvider.STATUS_SUCCESSFUL){
            values.put(DownloadProvider.COLUMN_TOTAL_SIZE, size);
        }
        if(updateIfRunning(values)){
            Log.d(TAG, "download " + id + " ends with status " + status);
            Context context = provider.getContext();
            Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_DOWNLOAD_ID, id);
            context.sendBroadcast(intent);
        }
    }

    private boolean updateIfRunning(String column, long value){
        ContentValues values = new ContentValues();
        values.put(column, value);
        return updateIfRunning(values);
    }

    /**
     * Returns false when the row is no longer running, that is paused or removed.
     */
    private boolean updateIfRunning(ContentValues values){
        int count = provider.helper.getWritableDatabase().update(DownloadProvider.TABLE, values, "_id=? AND status=?",
                new String[]{String.valueOf(id), String.valueOf(DownloadProvider.STATUS_RUNNING)});
        if(count == 0){
            return false;
        }
        provider.notifyChange(uri);
        return true;
    }

    /**
     * The app targets SDK 23, so the notification needs no channel.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(int percent){
        if(!visible){
            return;
        }
        Notification notification = new Notification.Builder(provider.getContext())
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(percent + "%")
                .setProgress(100, percent, totalSize <= 0)
                .setOngoing(true)
                .build();
        notificationManager().notify((int) id, notification);
    }

    private NotificationManager notificationManager(){
        return (NotificationManager) provider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void close(java.io.Closeable closeable){
        if(closeable != null){
            try{
                closeable.close();
            }catch(IOException e){
            }
        }
    }
}
