/*
 * Shows the soft keyboard when the search box gains focus and hides it when focus leaves. The
 * search paths rely on this by calling clearFocus before searching.
 */
package cn.dalrorix.spireader.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchFocusListener implements View.OnFocusChangeListener {
  final SearchFragment owner;

  SearchFocusListener(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    InputMethodManager imm = (InputMethodManager) owner.activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (hasFocus) {
      imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    } else {
      imm.hideSoftInputFromWindow(v.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
