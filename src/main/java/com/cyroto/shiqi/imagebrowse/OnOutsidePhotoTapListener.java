package com.cyroto.shiqi.imagebrowse;

import android.widget.ImageView;

/**
 * A callback to be invoked when the ImageView is tapped with a single
 * tap outside the photo.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive taps on the ImageView that fall outside the photo. See
     * {@link OnPhotoTapListener} to receive taps on the photo itself.
     *
     * @param view - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView view);
}
