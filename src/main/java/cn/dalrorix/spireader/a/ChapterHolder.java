package cn.dalrorix.spireader.a;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a chapter row's views so that binding skips findViewById.
 */
class ChapterHolder {

	public ImageView star;
	public TextView title;
}
