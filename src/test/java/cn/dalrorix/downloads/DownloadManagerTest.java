/*
 * Robolectric tests that run real transfers through DownloadManager, DownloadProvider and
 * DownloadTransfer against the server AppTestCase starts. Each row is read back as a short
 * "status:total_size:bytes_so_far" string. One test follows a download from insert to success
 * through content observers and the completion broadcast. The other pauses and resumes pending and
 * running downloads, then checks that removing rows leaves the files in place.
 */
package cn.dalrorix.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.Stall;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManagerTest extends AppTestCase {

    /** status:total_size:bytes_so_far */
    String row(long id) {
        // A null projection returns the table's columns in order, so 5, 6 and 7 are status,
        // total_size and bytes_so_far; a fresh row reads "1:-1:0", and a removed one gives null.
        try (Cursor c = app.downloadManager.query(new DownloadRequest().setFilterById(id))) {
            return c.moveToFirst() ? c.getInt(5) + ":" + c.getLong(6) + ":" + c.getLong(7) : null;
        }
    }

    long enqueue(long chapter, File to) {
        return app.downloadManager.enqueue(new DownloadRequest2(Uri.parse(
                "http://api.reader.example/api/v1/chapter/content/" + chapter)).setDestinationUri(Uri.fromFile(to)));
    }

    @Test
    public void downloadRunsToItsFileTellingObserversAndAnnouncesTheEnd() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Passing true for descendants lets the observer hear each item uri below the collection;
        // the row is read when the change arrives, so it may already show a later state.
        app.getContentResolver().registerContentObserver(Uri.parse("content://cn.dalrorix.spireader.downloads/downloads"),
                true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean self, Uri uri) {
                        seen.add(row(Long.parseLong(uri.getLastPathSegment())));
                    }
                });
        File file = new File(app.getCacheDir(), "f");
        long id = enqueue(301, file);
        // The end is broadcast just after the row's last change is told.
        waitFor(() -> seen.size() > 2 && seen.get(seen.size() - 1).startsWith("8:")
                && !shadowOf(app).getBroadcastIntents().isEmpty());
        long n = file.length();
        // The insert is the first change: pending, size unknown, no bytes read.
        assertEquals("1:-1:0", seen.get(0));
        // The last chunk's update shows every byte while the row is still running; this needs the
        // server to send a Content-Length equal to the file's length.
        assertTrue(seen.contains("2:" + n + ":" + n));
        assertEquals("8:" + n + ":" + n, seen.get(seen.size() - 1));
        Intent end = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("cn.dalrorix.action.DOWNLOAD_COMPLETE", end.getAction());
        assertEquals(id, end.getLongExtra("extra_download_id", -1));
    }

    @Test
    public void pauseHoldsPendingAndRunningDownloadsAndResumeRunsThemAgain() throws Exception {
        DownloadManager dm = app.downloadManager;
        try (Stall stall = new Stall("/301")) {
            File a = new File(app.getCacheDir(), "a");
            long ida = enqueue(301, a);
            // The provider runs one transfer at a time, so b waits as pending behind a.
            long idb = enqueue(302, new File(app.getCacheDir(), "b"));
            waitFor(() -> row(ida).startsWith("2:"));
            dm.pauseDownload(ida);
            dm.pauseDownload(idb);
            // b was still pending, so the pause holds it before any byte is read.
            assertEquals("4:-1:0", row(idb));
            stall.release();
            // Resuming queues a second run for b; whichever of its two runs comes first claims the
            // pending row, and the other finds it no longer pending and returns.
            dm.resumeDownload(idb);
            waitFor(() -> row(idb).startsWith("8:"));
            // A successful row is neither pending nor running, so this pause changes nothing.
            dm.pauseDownload(idb);
            assertTrue(row(idb).startsWith("8:") && row(ida).startsWith("4:"));

            dm.resumeDownload(ida);
            waitFor(() -> row(ida).startsWith("8:"));
            assertEquals("8:" + a.length() + ":" + a.length(), row(ida));
            // a's paused run ended without finish, so only b's and a's final runs broadcast: two
            // in all.
            waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 2);
            assertEquals(2, dm.remove(new long[]{ida, idb}));
            assertNull(row(ida));
            // Removal deletes only the rows.
            assertTrue(a.exists());
        }
    }
}
