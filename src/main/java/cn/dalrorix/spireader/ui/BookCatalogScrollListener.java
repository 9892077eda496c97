/*
 * Shows a floating position counter over the catalog list while it scrolls. onScroll rewrites the
 * counter text on every scroll callback. onScrollStateChanged attaches the counter to the window
 * when scrolling starts and removes it when scrolling settles.
 */
package cn.dalrorix.spireader.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

class BookCatalogScrollListener implements AbsListView.OnScrollListener {
  final BookCatalogActivity activity;
  /**
   * True while the counter view is attached to the window manager, so it is added only once per
   * scroll gesture.
   */
  boolean indicatorShown;

  BookCatalogScrollListener(BookCatalogActivity activity) {
    this.activity = activity;
    indicatorShown = false;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // One-based position, e.g. firstVisibleItem 0 of 120 items reads "1/120".
    activity.overlayText.setText((firstVisibleItem + 1) + "/" + totalItemCount);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == SCROLL_STATE_IDLE) {
      activity.overlayText.setVisibility(View.GONE);
      activity.getWindowManager().removeView(activity.overlayText);
      indicatorShown = false;
    } else {
      if (!indicatorShown) {
        activity.overlayText.setVisibility(View.VISIBLE);
        // The flags keep the counter from taking focus or touches, so the list underneath still
        // receives the drag.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            android.graphics.PixelFormat.TRANSLUCENT);
        activity.getWindowManager().addView(activity.overlayText, layout);
        indicatorShown = true;
      }
    }
  }
}
