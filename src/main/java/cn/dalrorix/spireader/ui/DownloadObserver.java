/*
 * Reruns BookInfoActivity's download query whenever the watched download URI reports a change, on
 * the thread of the Handler it is given.
 */
package cn.dalrorix.spireader.ui;

import android.database.ContentObserver;
import android.os.Handler;

class DownloadObserver extends ContentObserver {

    final BookInfoActivity activity;

    DownloadObserver(BookInfoActivity activity,
                              Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored; every notice leads to a fresh query.
        activity.queryDownloadData();
    }
}
