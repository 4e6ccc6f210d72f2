/*
 * Loads a gif either from a file or from a JSON answer fetched by Volley, and keeps two forms of
 * the same bytes: a Movie for playback and a bitmap of the first frame set on the ImageView.
 * onDraw plays the Movie, scaled to fit and centred, and keeps asking for a redraw. When there is
 * no usable Movie, the normal ImageView drawing of that bitmap takes over. The source field ties
 * each answer to the latest load request.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * ImageView that plays a GIF from a file or from the image call, whose JSON answer carries the
 * GIF's bytes in base64 under "reference". The first frame is also set as the view's bitmap, so
 * the view shows it where the GIF cannot be played.
 */
public class MyGifView extends ImageView {

    private Movie movie;
    private long movieStart;
    /**
     * Holds the path or url of the latest load, and is compared against when an answer arrives.
     */
    private String source;

    public MyGifView(Context context) {
        super(context);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadFile(String path) {
        // The whole file is read into memory in 8 KB chunks. A read error clears the image instead
        // of leaving the previous gif.
        source = path;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            setGif(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            setGif(null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An answer that arrives after the view was given another source (a recycled list item) is
     * dropped.
     */
    public void loadUrl(final String url) {
        source = url;
        // Clears the old gif right away, so a recycled view does not show a stale picture while
        // the request runs.
        setGif(null);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!url.equals(source)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // The gif is set only when errorCode is 0 and reference is present. Otherwise
                    // the view stays empty, and any parse or base64 error is printed and ignored.
                    if (object.getInt("errorCode") == 0 && !object.isNull("reference")) {
                        setGif(Base64.decode(object.getString("reference"), Base64.DEFAULT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Volley delivers the answer on the main thread, so setGif can touch the view from the
        // listener.
        MyApplication.getMyApplication().getRequestQueue().add(request);
    }

    private void setGif(byte[] bytes) {
        if (bytes == null) {
            movie = null;
            setImageDrawable(null);
            return;
        }
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        // A Movie with no duration is dropped, so onDraw falls back to the bitmap and the modulo
        // below never divides by zero.
        if (movie != null && movie.duration() == 0) {
            movie = null;
        }
        movieStart = 0;
        // The first frame becomes the ImageView bitmap that shows when there is no Movie.
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        movie.setTime((int) ((now - movieStart) % movie.duration()));
        // Fit-centre scaling. For a 400×200 view and a 100×100 gif, the scale is 2, and the
        // 200×200 result is shifted 100 px right and 0 px down.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame on every draw while a Movie is set, so playback never stops on
        // its own.
        invalidate();
    }
}
