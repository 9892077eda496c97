/*
 * Binds rows of a bookshelf cursor to list items. newView inflates a row and caches its views in a
 * BookShelfHolder. bindView then reads the current cursor row into a Chapter, sets its text and
 * starts a cover load from the local cover path. The adapter registers a content observer, so
 * changes to the cursor's data refresh the list. The Chapter built for each row is also kept on
 * the row view, so code holding the view can get the book back.
 */
package cn.dalrorix.spireader.a;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.util.LocalImageLoader;

public class BookShelfAdapter extends android.support.v4.widget.CursorAdapter {

	private LayoutInflater inflater;
	private LocalImageLoader coverLoader;

	/**
	 * A value of -1 means the index has not been looked up yet; readBook fills all four from the
	 * first cursor row it reads.
	 */
	private int idIndex = -1;
	private int nameIndex = -1;
	private int authorIndex = -1;
	private int summaryIndex = -1;

	public BookShelfAdapter(Context context, Cursor c, LocalImageLoader coverLoader) {
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		inflater = LayoutInflater.from(context);

		this.coverLoader = coverLoader;
	}

	/**
	 * Indexes are cached on the first call, so later cursors must keep the same columns.
	 */
	private Chapter readBook(Cursor c)
	{
		if (idIndex == -1) {
			idIndex = c.getColumnIndexOrThrow("_id");
			nameIndex = c.getColumnIndexOrThrow("name");
			authorIndex = c.getColumnIndexOrThrow("author");
			summaryIndex = c.getColumnIndexOrThrow("summary");
		}

		Chapter book = new Chapter();
		book.id = c.getLong(idIndex);
		book.name = c.getString(nameIndex);
		book.author = c.getString(authorIndex);
		book.summary = c.getString(summaryIndex);

		return book;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.bookshelf_listitem, parent, false);
		BookShelfHolder holder = new BookShelfHolder();

		holder.cover = (ImageView)view.findViewById(R.id.bookshelf_listitem_bookcover);
		holder.title = (TextView)view.findViewById(R.id.bookshelf_listitem_title);
		holder.author = (TextView)view.findViewById(R.id.bookshelf_listitem_author);
		holder.summary = (TextView)view.findViewById(R.id.bookshelf_listitem_summary);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		BookShelfHolder holder = (BookShelfHolder)view.getTag();
		Chapter book = readBook(cursor);

		holder.title.setText(SpiReader.toTraditional(book.name));
		holder.author.setText(SpiReader.toTraditional(book.author));
		holder.summary.setText(SpiReader.toTraditional(book.summary));
		// Resetting to the default first means a reused row drops the previous book's cover before
		// the loader runs.
		holder.cover.setImageResource(R.drawable.bookcover_default);
		coverLoader.display(SpiReader.coverPath(book.id), holder.cover);

		// Uses a keyed tag, so the holder stored in the plain tag stays in place for later binds.
		view.setTag(R.id.tag_book, book);
	}
}
