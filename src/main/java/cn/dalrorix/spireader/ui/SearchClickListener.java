/*
 * Search button handler that clears focus (which hides the keyboard), takes the typed text as
 * keyword, and runs the search.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
  final SearchFragment owner;

  SearchClickListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.searchEditor.clearFocus();
    owner.keyword = owner.searchEditor.getText().toString();
    owner.search();
  }
}
