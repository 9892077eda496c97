/*
 * Holds the five views of one book store row, so rebinding skips findViewById.
 */
package cn.dalrorix.spireader.a;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class BookListHolder {

	public NetworkImageView cover;
	public TextView title;
	public TextView author;
	public TextView searchCount;
	public TextView summary;
}
