/*
 * Looks up a book by id off the main thread and checks its download status when it is found. Back
 * on the main thread, a null result falls back to activity.openMain. Otherwise the book is passed
 * as the "book" extra to the detail screen.
 */
package cn.dalrorix.spireader;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.ui.BookDetailActivity;

class LoadBookTask extends AsyncTask<Void, Void, Chapter> {

	final SplashActivity activity;
	final long bookId;

	LoadBookTask(SplashActivity av, long bookId) {
		this.activity = av;
		this.bookId = bookId;
	}

	@Override
	protected Chapter doInBackground(Void ... params) {
		Chapter book = activity.reader.getBook(bookId);
		if (book != null) {
			activity.reader.checkDownloadStatus(book);
		}

		return book;
	}

	@Override
	protected void onPostExecute(Chapter book) {
		if (book == null) {
			Log.w("SplashActivity", "can not load current book, somethis is wrong!");
			activity.openMain();
		} else {
			Intent intent = new Intent(activity, BookDetailActivity.class);
			intent.putExtra("book", book);
			activity.startActivity(intent);
			// Finishing takes the splash activity off the back stack, so back from the detail
			// screen does not return to it.
			activity.finish();
		}
	}
}
