package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends ImageView
{
  private ImageLoader.ImageContainer e;
  private ImageLoader d;
  private String a;
  
  public NetworkImageView(Context paramContext) {
	  this(paramContext, (AttributeSet)null);
  }

  public NetworkImageView(Context paramContext, AttributeSet paramAttributeSet){
	  this(paramContext, paramAttributeSet, 0);
  }

  public NetworkImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  private void a(final boolean isInLayoutPass) {
    int i = getWidth();
    int j = getHeight();
    boolean wrapWrapped = (getLayoutParams() != null) && (getLayoutParams().height == -2) && (this.getLayoutParams().width == -2);

    // A view with no size is skipped unless both dimensions are wrap_content (-2), and onLayout
    // retries it later.
    if ((i == 0) && (j == 0) && (!wrapWrapped)) {
      return;
    }

    // A null or empty string calls e.cancelRequest(), drops e and clears the bitmap.
    if (TextUtils.isEmpty(this.a)) {
      if (this.e != null) {
    	  this.e.cancelRequest();
    	  this.e = null;
      }

      setImageBitmap(null);
      return;
    }

    if ((this.e != null) && (this.e.getRequestUrl() != null)) {
      // The same string as e.getRequestUrl() means nothing is redone, while a different one clears the old
      // image first.
      if (this.e.getRequestUrl().equals(this.a))
      {
        return;
      }
    
      this.e.cancelRequest();
      setImageBitmap(null);
    }

    // The string's emptiness was checked above, so d is only null here if null was passed to
    // setImageUrl(String, ImageLoader).
    this.e = this.d.get(this.a, new w(this, isInLayoutPass));
  }

  public void setImageUrl(String paramString, ImageLoader paramImageLoader)
  {
    this.a = paramString;
    this.d = paramImageLoader;
    a(false);
  }

  protected void drawableStateChanged() {
    super.drawableStateChanged();
    invalidate();
  }

  protected void onDetachedFromWindow()
  {
    if (this.e != null) {
    	e.cancelRequest();
      	setImageBitmap(null);
      	// Clearing e means that after reattachment, the next layout calls d.get again.
      	e = null;
    }

    super.onDetachedFromWindow();
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    a(true);
  }

  public void setDefaultImageResId(int paramInt)
  {
    this.b = paramInt;
  }

  public void setErrorImageResId(int paramInt)
  {
    this.c = paramInt;
  }
  
  int b;
  int c;

}
