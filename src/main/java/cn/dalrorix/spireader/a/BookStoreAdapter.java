/*
 * Feeds one list that switches between a catalog's categories and its selected volume's books.
 * Because both kinds of row share the list, getView checks the type of the recycled view's tag.
 * When the tag belongs to the other kind, it inflates a fresh layout. Book rows use the store list
 * item with a Volley NetworkImageView cover, and category rows show only a title. Displayed text
 * goes through SpiReader.toTraditional.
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
import cn.dalrorix.spireader.model.Catalog;
import cn.dalrorix.spireader.model.Category;
import cn.dalrorix.spireader.model.Chapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Lists the selected volume's books when the catalog has a selection, otherwise its categories;
 * count, item and id all follow this same switch.
 */
public class BookStoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Its selection state is read on every call, so the selection at call time decides which kind
	 * of row is shown.
	 */
	private Catalog store;
	private ImageLoader imageLoader;

	public BookStoreAdapter(Context context, Catalog store,
			ImageLoader loader) {

		inflater = LayoutInflater.from(context);
		this.store = store;

		this.imageLoader = loader;
	}

	@Override
	public int getCount() {
		return store.hasSelection() ? store.selectedBookCount()
				: store.categoryCount();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null
				: (store.hasSelection() ? store.selectedVolume()
						.bookAt(position) : store.categoryAt(position));
	}

	@Override
	public long getItemId(int position) {
		// A book row takes its id from the book and a category row from the category, so ids are
		// not positions.
		return position >= getCount() ? -1 : (store.hasSelection() ? store
				.selectedVolume().bookAt(position).id : store
				.categoryAt(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= getCount())
			return null;

		View view = convertView;
		if (store.hasSelection()) {
			Chapter book = store.selectedVolume().bookAt(position);
			// A missing book returns the recycled view unchanged, and that view may be null.
			if (book == null) {
				return view;
			}

			BookStoreHolder holder;
			// A recycled category row carries a CategoryHolder tag, so it fails this check and a
			// book row is inflated instead of the wrong holder being cast.
			if (view == null || !(view.getTag() instanceof BookStoreHolder)) {
				view = inflater
						.inflate(R.layout.bookstore_listitem, parent, false);
				holder = new BookStoreHolder();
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
				holder = (BookStoreHolder) view.getTag();
			}

			holder.cover.setDefaultImageResId(R.drawable.bookcover_default);
			holder.title.setText(SpiReader.toTraditional(book.name));
			holder.author.setText(SpiReader.toTraditional(book.author));
			// Shows the count followed by the localized suffix string.
			holder.searchCount.setText(String.valueOf(book.searchCount) + holder.searchCount.getContext().getString(R.string.search_count_suffix));
			holder.summary.setText(SpiReader.toTraditional(book.summary));

			// No image request is made when the cover URL is null.
			if (book.coverUrl != null) {
				holder.cover.setImageUrl(book.coverUrl, imageLoader);
			}
		} else {
			CategoryHolder holder;
			// The same tag check in reverse: a recycled book row is replaced by a newly inflated
			// category row.
			if (view == null || !(view.getTag() instanceof CategoryHolder)) {
				// This row is inflated without a parent, so the list does not supply layout params
				// for its root.
				view = inflater.inflate(R.layout.category_listitem, null);
				holder = new CategoryHolder();
				holder.title = (TextView) view
						.findViewById(R.id.category_listitem_title);

				view.setTag(holder);
			} else {
				holder = (CategoryHolder) view.getTag();
			}

			Category category = store.categoryAt(position);
			holder.title.setText(SpiReader.toTraditional(category.name));
		}

		return view;
	}
}
