/*
 * Turns horizontal flings on the reading view into page turns.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ContentFlingListener extends GestureDetector.SimpleOnGestureListener {
  final BookContentActivity activity;

  ContentFlingListener(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    Log.d("BookContentActivity", "onFling: velocityX=" + velocityX + "/velocityY=" + velocityY);
    // A mostly vertical fling returns false, leaving the gesture unhandled and the page unchanged.
    if (Math.abs(velocityY) > Math.abs(velocityX)) {
      return false;
    }
    // A leftward swipe (negative velocityX) goes to the next page; a rightward one, or zero, goes
    // to the previous page.
    if (velocityX < 0) {
      activity.nextPage();
    } else {
      activity.previousPage();
    }
    return true;
  }
}
