/*
 * Extracts a book's downloaded chapter archive on a background thread, then notifies the activity
 * on the UI thread. The archive is found by the book id and unpacked into a chapter folder beside
 * it. On success the archive is deleted and the book is saved with download state 9.
 */
package cn.dalrorix.spireader.ui;

import android.os.AsyncTask;
import android.util.Log;

import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.util.FileUtils;

import java.io.File;

class ChapterUnzipTask extends AsyncTask <Void, Void, Void> {

	final BookDetailActivity activity;
	
	ChapterUnzipTask(final BookDetailActivity bookDetailActivity) {

		activity = bookDetailActivity;

	}

	@Override
	protected Void doInBackground(final Void... params) {

		return unzipChapters(params);

	}

	@Override
	protected void onPostExecute(final Void result) {

		onUnzipFinished(result);

	}

	protected Void unzipChapters(Void... params) {
		File zipFile = SpiReader.chapterZipFile(activity.book.id);
		if (!zipFile.exists()) { 
			Log.w("BookDetailActivity", "no chapter zip file, something is wrong!");
		} else {
			File bookFile = zipFile.getParentFile();
			File chapDir = new File(bookFile, "chapter");
			if (!chapDir.exists()) {
				chapDir.mkdir();
			}
			try {
				FileUtils.unzip(zipFile, chapDir);
				// The zip is deleted and the download state set to 9 only if unzip returned without throwing.
				zipFile.delete();
				activity.book.downloadState = 9;
				activity.app.updateBook(activity.book);
			} catch (Exception e) {
				// Errors are only logged, and onPostExecute still runs, so onBookProcessed is
				// called on every path, including a missing archive.
				Log.e("BookDetailActivity", "failed to process dowloaded book!", e);
			}
		}

		return null;
	}


	protected void onUnzipFinished(Void result)
	{
		activity.onBookProcessed();
	}

}
