/*
 * Opens the catalog screen for the current book with the "is_new" extra set to true, unlike
 * CatalogClickListener, which passes only the book.
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.view.View;

class NewCatalogClickListener implements View.OnClickListener {
  final BookDetailActivity activity;

  NewCatalogClickListener(BookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, BookCatalogActivity.class);
    intent.putExtra("book", activity.book);
    intent.putExtra("is_new", true);
    activity.startActivity(intent);
  }
}
