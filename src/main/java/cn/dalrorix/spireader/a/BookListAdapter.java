/*
 * Adapts a Volume's books into list rows. Each row view is inflated from the store list item
 * layout once, and its views are cached in a BookListHolder kept as the view tag. Text goes
 * through SpiReader.toTraditional before display, and covers load through the shared Volley
 * ImageLoader.
 */
package cn.dalrorix.spireader.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.Volume;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Lists a volume's books as store-style rows; item ids come from bookIdAt, not from the
 * position.
 */
public class BookListAdapter extends BaseAdapter {

	/**
	 * Read on every call, so its contents at call time decide the count and the rows.
	 */
	private Volume books;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public BookListAdapter(Context context, Volume books,
			ImageLoader loader) {
		this.books = books;
		inflater = LayoutInflater.from(context);

		this.imageLoader = loader;
	}

	@Override
	public int getCount() {
		return books.bookCount();
	}

	@Override
	public Object getItem(int position) {
		return position >= books.bookCount() ? null : books.bookAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position >= books.bookCount() ? -1 : books
				.bookIdAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= books.bookCount())
			return null;

		Chapter book = books.bookAt(position);
		// A position past the end or a null book produces no view.
		if (book == null)
			return null;

		// A recycled row from this adapter always carries a BookListHolder tag, because that is
		// the only tag set here.
		View view = convertView;
		BookListHolder holder;
		if (view == null) {
			view = inflater
					.inflate(R.layout.bookstore_listitem, parent, false);
			holder = new BookListHolder();

			holder.cover = (NetworkImageView) view
					.findViewById(R.id.bookstore_listitem_bookcover);
			holder.title = (TextView) view
					.findViewById(R.id.bookstore_listitem_title);
			holder.author = (TextView) view
					.findViewById(R.id.bookstore_listitem_author);
			holder.searchCount = (TextView) view
					.findViewById(R.id.bookstore_listitem_searchcount);
			holder.summary = (TextView) view
					.findViewById(R.id.bookstore_listitem_summary);

			view.setTag(holder);
		} else {
			holder = (BookListHolder) view.getTag();
		}

		// Sets the placeholder that the NetworkImageView shows while a cover request is pending.
		holder.cover.setDefaultImageResId(R.drawable.bookcover_default);
		holder.title.setText(SpiReader.toTraditional(book.name));
		holder.author.setText(SpiReader.toTraditional(book.author));
		// Shows the number followed by the localized suffix string, so a count of 12 shows as 12
		// then the suffix.
		holder.searchCount.setText(String.valueOf(book.searchCount) + holder.searchCount.getContext().getString(R.string.search_count_suffix));
		holder.summary.setText(SpiReader.toTraditional(book.summary));

		// No image request is made when the cover URL is null.
		if (book.coverUrl != null) {
			holder.cover.setImageUrl(book.coverUrl, imageLoader);
		}

		return view;
	}
}
