/*
 * Puts the tapped hot word into the search box and runs the search, just as the search button does
 * with typed text.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.widget.AdapterView;

class HotwordClickListener implements AdapterView.OnItemClickListener {
  final SearchFragment owner;

  HotwordClickListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Items are cast to String, so the hot word adapter must hold strings.
    owner.keyword = (String) parent.getItemAtPosition(position);
    owner.searchEditor.setText(owner.keyword);
    owner.searchEditor.clearFocus();
    owner.search();
  }
}
