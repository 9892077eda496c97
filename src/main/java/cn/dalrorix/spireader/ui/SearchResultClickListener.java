/*
 * Opens the tapped search result through the activity. Result items are cast to Chapter, and a
 * null item is ignored.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.dalrorix.spireader.model.Chapter;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
  final SearchFragment owner;

  SearchResultClickListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Chapter book = (Chapter) parent.getItemAtPosition(position);
    if (book != null) {
      owner.activity.openBook(book);
    }
  }
}
