package com.cyroto.shiqi.imagebrowse;

/**
 * The interface used to listen gestures.
 */
interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    /**
     * focusX and focusY give the point the scale is centred on.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
