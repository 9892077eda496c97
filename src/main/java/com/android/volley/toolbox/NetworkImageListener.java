package com.android.volley.toolbox;

import com.android.volley.VolleyError;

/**
 * The listener NetworkImageView hands to ImageLoader.get: it shows the error image on an error,
 * and on a response the bitmap, or the default image when there is none yet.
 */
class NetworkImageListener implements ImageLoader.ImageListener
{
  private final NetworkImageView view;
  private final boolean isInLayoutPass;

  NetworkImageListener(NetworkImageView view, boolean isInLayoutPass) {
    this.view = view;
    this.isInLayoutPass = isInLayoutPass;
  }

  public void onErrorResponse(VolleyError error) {
    if (this.view.errorImageId != 0) {
      this.view.setImageResource(this.view.errorImageId);
    }
  }

  public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
    // An answer given at once inside a layout pass is posted, so the image is not set while the
    // view is being laid out.
    if (isImmediate && this.isInLayoutPass) {
      this.view.post(new Runnable() {
        public void run() {
          onResponse(response, false);
        }
      });
      return;
    }
    if (response.getBitmap() != null) {
      this.view.setImageBitmap(response.getBitmap());
    } else if (this.view.defaultImageId != 0) {
      this.view.setImageResource(this.view.defaultImageId);
    }
  }
}
