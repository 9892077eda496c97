/*
 * Callback that receives a page view's drawable area, padding excluded, after a resize.
 */
package cn.dalrorix.spireader.widget;

public abstract interface OnPageSizeChangeListener
{
 
      public abstract void onPageSizeChanged(int width, int height);  
}
