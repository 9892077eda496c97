package cn.dalrorix.downloads;

import android.content.ContentValues;
import android.net.Uri;

/**
 * A download to hand to DownloadManager.enqueue: the HTTP source, the file it is written to and
 * how its notification shows.
 */
public class DownloadRequest2 {

    private final Uri source;
    private String destination;
    private String title;
    private boolean notificationVisible = true;

    public DownloadRequest2(Uri source){
        this.source = source;
    }

    /**
     * Accepted for the caller's sake; transfers use whichever network is up.
     */
    public DownloadRequest2 setAllowedNetworkTypes(int flags){
        return this;
    }

    /**
     * Takes a file:// uri. Its parent folders are created when the transfer starts.
     */
    public DownloadRequest2 setDestinationUri(Uri uri){
        this.destination = uri.getPath();
        return this;
    }

    /**
     * Shows a notification with the title and progress while the download runs.
     */
    public DownloadRequest2 setNotificationVisible(boolean visible){
        this.notificationVisible = visible;
        return this;
    }

    /**
     * Sets the notification's title, which is the book's name.
     */
    public DownloadRequest2 setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * Accepted for the caller's sake; there is no downloads list to show the download in.
     */
    public DownloadRequest2 setVisibleInDownloadsUi(boolean visible){
        return this;
    }

    ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_URI, source.toString());
        values.put(DownloadProvider.COLUMN_DESTINATION, destination);
        values.put(DownloadProvider.COLUMN_TITLE, title);
        values.put(DownloadProvider.COLUMN_VISIBLE, notificationVisible ? 1 : 0);
        return values;
    }
}
