/*
 * Opens the chapter catalog for the book on the detail screen, passing it as the "book" extra;
 * NewCatalogClickListener also adds "is_new".
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.view.View;

class CatalogClickListener implements View.OnClickListener {
  final BookDetailActivity activity;

  CatalogClickListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, BookCatalogActivity.class);
    intent.putExtra("book", activity.book);
    activity.startActivity(intent);
  }
}
