/*
 * Runs the image loader end to end under Robolectric. Each test seeds PNG data with Images.putHash
 * or putPath and calls display. It then idles the main looper until a callback or the view reports
 * a result. The load helper wraps one display call in a Result callback and a config whose failure
 * drawable is the shared red ColorDrawable, so a failure can be checked by identity. Tests cover
 * the size suffixes on a URI, where a bitmap came from (network, memory or disk), a cache folder
 * that cannot be created, and one view reused for two URIs.
 */
package com.cyroto.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stub.Images;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    /**
     * Base of every request URI. Reaching it relies on the proxy properties that TestServer.start
     * sets, so setUp must run before any load.
     */
    private static final String HOST = "http://api.example:806";
    private MyApplication app;
    /**
     * One instance per test object, passed as the load-failed drawable so that assertSame can tell
     * the config's drawable apart from any other.
     */
    private final Drawable failed = new ColorDrawable(0xffff0000);

    @Before
    public void setUp() {
        // Starts the server on first use and points the JVM proxy at it on every call, before the
        // application sends any request.
        TestServer.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes with desktop ImageIO. This gives
     * the server real image data whose dimensions can be checked after decoding.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** What one display call reported: the bitmap and where it came from, or the failure. */
    static class Result extends BitmapLoadCallBack<ImageView> {
        Bitmap bitmap;
        BitmapLoadFrom from;
        Drawable failedDrawable;
        /**
         * Either callback sets done, and load waits on it. The fields of the path not taken stay
         * null.
         */
        boolean done;

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            this.bitmap = bitmap;
            this.from = from;
            done = true;
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            failedDrawable = drawable;
            done = true;
        }
    }

    /**
     * Runs one display into a new ImageView and idles the main looper for up to 10 seconds until a
     * callback fires. On timeout idleUntil throws AssertionError, so a lost callback fails the
     * test instead of returning an empty Result.
     */
    private Result load(BitmapUtils utils, String uri) {
        Result result = new Result();
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(failed);
        utils.display(new ImageView(app), uri, config, result);
        TestServer.idleUntil(() -> result.done, 10000);
        return result;
    }

    @Test
    public void anImageLoadsFromTheServerIntoTheView() throws Exception {
        // The server stores a 400×800 PNG under hash 101 while the URI asks for width=100 and
        // height=200. The assertions expect a 100×200 drawable, not the stored size.
        Images.putHash(101, png(400, 800));
        ImageView view = new ImageView(app);
        // No callback is passed here, so the test watches the view's drawable instead of a Result.
        app.getBitmapUtils().display(view, HOST + "/api/Images/Hash?hash=101&width=100&height=200@down", null);
        TestServer.idleUntil(() -> view.getDrawable() != null, 10000);
        assertEquals(100, view.getDrawable().getIntrinsicWidth());
        assertEquals(200, view.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void urlStyles() throws Exception {
        Images.putPath("/upload/styles.png", png(30, 20));
        // The @official suffix and a bare path both return the stored 30×20 image. Width is
        // checked on one and height on the other.
        Result official = load(app.getBitmapUtils(), HOST + "/upload/styles.png@official");
        assertEquals(30, official.bitmap.getWidth());
        Result plain = load(app.getBitmapUtils(), HOST + "/upload/styles.png");
        assertEquals(20, plain.bitmap.getHeight());
        // an unknown hash answers errorCode 1: the load fails with the config's drawable
        assertSame(failed, load(app.getBitmapUtils(), HOST + "/api/Images/Hash?hash=999999&width=10&height=10@down").failedDrawable);
        // A path the server has no image for and a null URI both end in onLoadFailed with the
        // config's drawable.
        assertSame(failed, load(app.getBitmapUtils(), HOST + "/upload/none.png@official").failedDrawable);
        assertSame(failed, load(app.getBitmapUtils(), null).failedDrawable);
    }

    @Test
    public void cachesByTheFullUri() throws Exception {
        Images.putHash(202, png(16, 16));
        String uri = HOST + "/api/Images/Hash?hash=202&width=16&height=16@down";
        // The first load of the URI comes from the network and the second from the shared loader's
        // memory cache.
        assertEquals(BitmapLoadFrom.URI, load(app.getBitmapUtils(), uri).from);
        assertEquals(BitmapLoadFrom.MEMORY_CACHE, load(app.getBitmapUtils(), uri).from);
        // another size of the same image is another uri
        assertEquals(BitmapLoadFrom.URI, load(app.getBitmapUtils(), uri.replace("width=16", "width=8")).from);
        // a new loader over the same folder finds it on disk; with the disk cache off it downloads
        BitmapUtils fresh = new BitmapUtils(app, app.getCacheDir().getAbsolutePath(), 1024 * 1024, 1024 * 1024);
        // fresh starts with an empty memory cache, so a hit here can only be the disk entry that
        // the shared loader wrote into the same cache folder.
        assertEquals(BitmapLoadFrom.DISK_CACHE, load(fresh, uri).from);
        BitmapUtils noDisk = new BitmapUtils(app, app.getCacheDir().getAbsolutePath(), 1024 * 1024, 1024 * 1024);
        // With the disk cache switched off, the same URI goes to the network again even though the
        // file exists.
        noDisk.configDiskCacheEnabled(false);
        assertEquals(BitmapLoadFrom.URI, load(noDisk, uri).from);
    }

    @Test
    public void aDiskCacheThatCannotOpenStillLoadsFromTheServer() throws Exception {
        Images.putPath("/upload/nodisk.png", png(12, 12));
        // The broken layout gets its own folder, so the cache folder the other loaders use is left
        // untouched.
        File dir = new File(app.getCacheDir(), "broken");
        dir.mkdirs();
        new File(dir, "bitmaps").createNewFile(); // a file where the cache folder should be
        BitmapUtils broken = new BitmapUtils(app, dir.getAbsolutePath(), 1024 * 1024, 1024 * 1024);
        Result result = load(broken, HOST + "/upload/nodisk.png@official");
        // The bitmap still arrives from URI at its 12-pixel width, so a disk cache that fails to
        // open must not block the network path.
        assertEquals(BitmapLoadFrom.URI, result.from);
        assertEquals(12, result.bitmap.getWidth());
    }

    @Test
    public void aRecycledViewShowsOnlyItsLastUri() throws Exception {
        Images.putPath("/upload/first.png", png(11, 11));
        Images.putPath("/upload/second.png", png(22, 22));
        final List<String> completed = new ArrayList<>();
        ImageView view = new ImageView(app);
        // Both displays target the same view before the looper runs, as a recycled list row would.
        // Each display gets its own callback that appends to completed.
        for (String name : new String[]{"first", "second"}) {
            app.getBitmapUtils().display(view, HOST + "/upload/" + name + ".png@official", null, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    completed.add(uri);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    completed.add("failed " + uri);
                }
            });
        }
        // Waits for the first callback, then sleeps and idles once more. This gives a late
        // callback for the first URI time to land before the count is checked.
        TestServer.idleUntil(() -> !completed.isEmpty(), 10000);
        Thread.sleep(300);
        TestServer.idleUntil(() -> true, 100);
        // Exactly one callback, for second.png: once the view is rebound, the first request must
        // neither complete nor report failure.
        assertEquals(1, completed.size());
        assertTrue(completed.get(0).endsWith("/upload/second.png@official"));
    }
}
