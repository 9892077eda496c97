package cn.dalrorix.spireader.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Starts a search from the Enter or Search key in the search box and consumes those keys.
 */
class SearchKeyListener implements View.OnKeyListener {
  final SearchFragment owner;

  SearchKeyListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean consumed = false;
    // One key press delivers both a down and an up event to onKey, so the toggle below yields one
    // search per press.
    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
      consumed = true;
      // the tag toggles so that only every other key event starts a search
      if (v.getTag() == null) {
        v.setTag(1);
        owner.searchEditor.clearFocus();
        owner.keyword = owner.searchEditor.getText().toString();
        owner.search();
      } else {
        v.setTag(null);
      }
    }
    // Other keys return false so normal typing proceeds.
    return consumed;
  }
}
