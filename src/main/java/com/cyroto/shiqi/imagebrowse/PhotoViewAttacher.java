/*
 * Keeps three matrices: baseMatrix fits the drawable into the view, suppMatrix holds the user's
 * zoom and pan, and drawMatrix is their product handed to the ImageView. onTouch feeds every event
 * to the scale detector, tracks the fingers' mean point for drags, then hands the event to a
 * gesture detector for taps, double taps and flings. Each change to suppMatrix goes through apply,
 * which clamps the photo to the view and reports whether a side edge is reached so the parent may
 * take the drag.
 */
package com.cyroto.shiqi.imagebrowse;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Lets the user zoom (pinch, double tap) and move (drag, fling) the photo of an ImageView, and
 * reports single taps on or beside the photo. The photo starts fitted to the view; while it is
 * zoomed and not at an edge, the parent (a pager) does not take the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, OnGestureListener {

    /**
     * Zoom range for suppMatrix is 1 (fitted) to this cap; onScale clamps every change into it.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only scaled uniformly and translated, so its MSCALE_X value is the current zoom.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array reused by getScale so reading the zoom allocates nothing.
     */
    private final float[] values = new float[9];
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    private final int touchSlop;
    /**
     * Mean point of the fingers at the previous event, the origin for the next drag delta.
     */
    private float lastX, lastY;
    private boolean dragging;
    private OnPhotoTapListener onPhotoTapListener;
    private OnOutsidePhotoTapListener onOutsidePhotoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        scroller = new OverScroller(view.getContext());
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoViewAttacher.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at zoom 1.5 the target is 2, a factor of 1.33; at zoom 2.5 the target
                // is 1, a factor of 0.4, which returns the photo to its fitted size.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                onScale(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoViewAttacher.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        onOutsidePhotoTapListener = listener;
    }

    /**
     * Fits a new photo to the view and drops the zoom.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable or with a zero size on either side, baseMatrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the photo; a layout that merely moves the view keeps the
        // zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            // Returning false with no drawable lets the touch go to other handlers.
            return false;
        }
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is left out so the mean point does not jump;
        // that event always has at least two pointers, so count never ends at 0.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                x += ev.getX(i);
                y += ev.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling; its runnable then sees the scroller finished and stops
                // reposting itself.
                scroller.forceFinished(true);
                disallowParent(true);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    float dx = x - lastX, dy = y - lastY;
                    if (!dragging) {
                        // Until the movement reaches touchSlop, lastX and lastY stay at the start
                        // point, so the distance builds up: with a slop of 8, moves of 3, 3 and 3
                        // pixels start the drag on the third and apply all 9 pixels at once.
                        dragging = Math.hypot(dx, dy) >= touchSlop;
                    }
                    if (dragging) {
                        onDrag(dx, dy);
                    } else {
                        x = lastX;
                        y = lastY;
                    }
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // The gesture detector sees every event after the drag logic, which is where single taps,
        // double taps and flings come from.
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        // At a left or right edge the parent is allowed to intercept, so a pager can take the
        // swipe.
        boolean atEdge = apply();
        // A drag that pushes the photo against its side is the pager's.
        disallowParent(!atEdge && !scaleDetector.isInProgress());
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        // A photo that fits in both directions has nothing to fling.
        if (rect.width() <= viewWidth && rect.height() <= viewHeight) {
            return;
        }
        // The scroll position is the negated top-left of the photo with limits 0 to the overflow:
        // a 1500 pixel wide photo at left -200 in a 1000 pixel view scrolls from 200 within 0 to
        // 500; velocities are negated because the photo moves opposite to the scroll.
        int x = Math.round(-rect.left), y = Math.round(-rect.top);
        scroller.fling(x, y, -Math.round(velocityX), -Math.round(velocityY),
                0, Math.max(0, Math.round(rect.width() - viewWidth)),
                0, Math.max(0, Math.round(rect.height() - viewHeight)));
        imageView.postOnAnimation(new Runnable() {
            // Starting values come from the photo's position when the fling begins, so the first
            // frame moves by the scroller's first step only.
            private int lastScrollX = Math.round(-getDisplayRect().left);
            private int lastScrollY = Math.round(-getDisplayRect().top);

            @Override
            public void run() {
                if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                    return;
                }
                // A larger scroll offset moves the photo left or up, hence the old value minus the
                // new.
                suppMatrix.postTranslate(lastScrollX - scroller.getCurrX(), lastScrollY - scroller.getCurrY());
                apply();
                lastScrollX = scroller.getCurrX();
                lastScrollY = scroller.getCurrY();
                imageView.postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at zoom 2.5 with factor 1.5 the wanted 3.75 is clamped to 3, so the matrix is
        // scaled by 3 / 2.5 = 1.2 around the focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect.contains(x, y)) {
            if (onPhotoTapListener != null) {
                // Tap position reported as fractions of the photo's displayed width and height,
                // from 0 to 1.
                onPhotoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (onOutsidePhotoTapListener != null) {
            onOutsidePhotoTapListener.onOutsidePhotoTap(imageView);
        }
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // MSCALE_X alone is enough because suppMatrix is always scaled by equal factors in x and
        // y.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        // Without a drawable the rectangle is empty, so taps count as outside and no fling starts.
        displayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the photo centred where it is smaller than the view and free of gaps where it is
     * larger, then shows it. Returns whether the photo stands against a left or right side.
     */
    private boolean apply() {
        RectF rect = getDisplayRect();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        float dx, dy;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else {
            // Where the photo is wider than the view, a gap on the left is closed by moving left,
            // a gap on the right by moving right; for example left 50 gives dx -50.
            dx = rect.left > 0 ? -rect.left : rect.right < viewWidth ? viewWidth - rect.right : 0;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else {
            dy = rect.top > 0 ? -rect.top : rect.bottom < viewHeight ? viewHeight - rect.bottom : 0;
        }
        suppMatrix.postTranslate(dx, dy);
        // The rectangle and drawMatrix are rebuilt after the correction so the view shows the
        // clamped position.
        rect = getDisplayRect();
        imageView.setImageMatrix(drawMatrix);
        // Half a pixel of slack absorbs rounding, so a photo clamped exactly to a side still
        // counts as at the edge.
        return rect.left >= -0.5f || rect.right <= viewWidth + 0.5f;
    }

    private void disallowParent(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
