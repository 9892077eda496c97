/*
 * Caches a category row's title; its type marks the row as a category.
 */
package cn.dalrorix.spireader.a;

import android.widget.TextView;

class CategoryHolder {

	public TextView title;
}
