/*
 * Caches the TextView of one hot word grid item.
 */
package cn.dalrorix.spireader.a;

import android.widget.TextView;

class HotWordHolder {

	public TextView text;
}
