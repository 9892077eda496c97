/*
 * Maps pinch gestures to text size changes on the reading screen. It asks the application for a
 * new size, converts it to pixels for the paint, and repaginates.
 */
package cn.dalrorix.spireader.ui;

import android.util.Log;
import android.util.TypedValue;
import android.view.ScaleGestureDetector;

class ContentScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  final BookContentActivity activity;

  ContentScaleListener(BookContentActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float scaleFactor = detector.getScaleFactor();
    Log.d("BookContentActivity", "onScale: scaleFactor=" + scaleFactor);
    // ignore small scale changes
    if (Math.abs(scaleFactor - 1.0f) < 0.28f) {
      // Returning false keeps the detector accumulating, so small steps add up until the factor is
      // 0.28 away from 1: 1.2 is ignored, while 1.3 or 0.7 go through.
      return false;
    }
    float toSetSize = activity.app.changeTextSize(activity.textSize, scaleFactor);
    // Paint and pages are touched only when changeTextSize returns a different size, so an
    // unchanged size costs no repagination.
    if (toSetSize != activity.textSize) {
      Log.d("BookContentActivity", "to set text size is: " + toSetSize);
      activity.textSize = toSetSize;
      // change text size
      float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.textSize,
          activity.displayMetrics);
      // textSize is kept in dip and converted to pixels through the display metrics before it
      // reaches the paint.
      activity.textPaint.setTextSize(textSize);
      // reload pages and display
      activity.reloadPages();
    }
    return true;
  }
}
