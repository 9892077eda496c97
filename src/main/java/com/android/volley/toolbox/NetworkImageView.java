package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

public class NetworkImageView extends ImageView
{
  private ImageLoader.ImageContainer imageContainer;
  private ImageLoader imageLoader;
  private String url;
  
  public NetworkImageView(Context context) {
	  this(context, null);
  }

  public NetworkImageView(Context context, AttributeSet attrs){
	  this(context, attrs, 0);
  }

  public NetworkImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  private void loadImageIfNecessary(final boolean isInLayoutPass) {
    int width = getWidth();
    int height = getHeight();
    boolean wrapWrapped = (getLayoutParams() != null) && (getLayoutParams().height == LayoutParams.WRAP_CONTENT) && (this.getLayoutParams().width == LayoutParams.WRAP_CONTENT);

    // A view with no size is skipped unless both dimensions are wrap_content, and onLayout
    // retries it later.
    if ((width == 0) && (height == 0) && (!wrapWrapped)) {
      return;
    }

    // A null or empty url cancels the request, drops its container and clears the bitmap.
    if (TextUtils.isEmpty(this.url)) {
      if (this.imageContainer != null) {
    	  this.imageContainer.cancelRequest();
    	  this.imageContainer = null;
      }

      setImageBitmap(null);
      return;
    }

    if ((this.imageContainer != null) && (this.imageContainer.getRequestUrl() != null)) {
      // The same url as the container's means nothing is redone, while a different one clears the old
      // image first.
      if (this.imageContainer.getRequestUrl().equals(this.url))
      {
        return;
      }
    
      this.imageContainer.cancelRequest();
      setImageBitmap(null);
    }

    // The url's emptiness was checked above, so imageLoader is only null here if null was passed to
    // setImageUrl(String, ImageLoader).
    this.imageContainer = this.imageLoader.get(this.url, new NetworkImageListener(this, isInLayoutPass));
  }

  public void setImageUrl(String url, ImageLoader imageLoader)
  {
    this.url = url;
    this.imageLoader = imageLoader;
    loadImageIfNecessary(false);
  }

  protected void drawableStateChanged() {
    super.drawableStateChanged();
    invalidate();
  }

  protected void onDetachedFromWindow()
  {
    if (this.imageContainer != null) {
    	imageContainer.cancelRequest();
      	setImageBitmap(null);
      	// Clearing the container means that after reattachment, the next layout calls imageLoader.get again.
      	imageContainer = null;
    }

    super.onDetachedFromWindow();
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    loadImageIfNecessary(true);
  }

  public void setDefaultImageResId(int defaultImage)
  {
    this.defaultImageId = defaultImage;
  }

  public void setErrorImageResId(int errorImage)
  {
    this.errorImageId = errorImage;
  }
  
  int defaultImageId;
  int errorImageId;

}
