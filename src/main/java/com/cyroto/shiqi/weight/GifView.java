/*
 * Draws a decoded gif frame by frame, with the frame picked from the time elapsed since the first
 * draw after setMovie. onDraw schedules the next frame itself, so the animation loops on its own
 * while the view is visible and not paused. setPaused(false) restarts that loop with one
 * invalidate.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated gif (a Movie, or a raw gif resource) stretched over the view, looping until
 * paused.
 */
public class GifView extends View {

    private Movie movie;
    private long movieStart;
    private boolean paused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Renders through a software layer, which Movie drawing relies on.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** Shows the movie; null shows nothing. */
    public void setMovie(Movie movie) {
        this.movie = movie;
        // A zero start marks the clock as unset, so the next onDraw starts timing the new movie
        // from its first frame.
        movieStart = 0;
        invalidate();
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            // A stream that does not decode gives null here, and the view then draws nothing.
            setMovie(Movie.decodeStream(in));
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // While paused, movieStart stays fixed, so a resumed movie jumps to the frame that the
        // elapsed time points to.
        if (movieStart == 0) {
            movieStart = now;
        }
        // A single-frame gif reports duration 0; 1000 avoids a modulo by zero. For example, 2500
        // ms elapsed with a 1000 ms duration shows time 500.
        int duration = movie.duration() == 0 ? 1000 : movie.duration();
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        // Width and height are scaled separately, so the gif fills the view and ignores its own
        // aspect ratio.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // The loop keeps itself going only while playing and visible. Pausing or hiding the view
        // ends it after the current frame.
        if (!paused && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
