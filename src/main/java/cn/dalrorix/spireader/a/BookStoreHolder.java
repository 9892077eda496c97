/*
 * Caches the views of one book row; BookStoreAdapter tests for this tag type to recognize book
 * rows.
 */
package cn.dalrorix.spireader.a;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class BookStoreHolder {

	public NetworkImageView cover;
	public TextView title;
	public TextView author;
	public TextView searchCount;
	public TextView summary;
}
