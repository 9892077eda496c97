/*
 * Caches the cover and three text views of one bookshelf row.
 */
package cn.dalrorix.spireader.a;

import android.widget.ImageView;
import android.widget.TextView;

class BookShelfHolder {

	public ImageView cover;
	public TextView title;
	public TextView author;
	public TextView summary;
}
