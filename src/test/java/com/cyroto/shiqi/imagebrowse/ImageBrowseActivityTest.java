/*
 * Drives the image viewer end to end under Robolectric. Three PNGs, each 40 high and 20, 40 and 60
 * pixels wide, are put on the test server, and the activity opens on the second of them. The pager
 * is then moved to the third image, and the test waits for it to load before it checks the page
 * labels, the loading ring, double-tap zoom and single-tap close. The two static helpers turn a
 * point into a down/up touch pair and read the horizontal scale from an ImageView's matrix, which
 * is how zoom is measured.
 */
package com.cyroto.shiqi.imagebrowse;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.weight.HackyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stub.Images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {

    /**
     * Sends a down and then an up at the same point, stamped 50 ms apart, so the view sees one
     * short tap; only the event times differ, and no clock is advanced.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * MSCALE_X is the horizontal-scale entry of the 3x3 image matrix, so comparing it before and
     * after a gesture shows how far the image was zoomed.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void swipesThroughTheImagesZoomsAndClosesOnATap() throws Exception {
        TestServer.start();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Widths come out as 20, 40 and 60, so a loaded drawable's intrinsic width tells which
            // file arrived; only browse3 is 60 wide.
            ImageIO.write(new BufferedImage(20 * i, 40, BufferedImage.TYPE_INT_RGB), "png", png);
            Images.putPath("/upload/browse" + i + ".png", png.toByteArray());
            paths.add("/upload/browse" + i + ".png");
        }
        // Position 1 is zero-based, so the labels checked next read page 2 of 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putExtra("position", 1).putStringArrayListExtra("imgs", paths);
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        TextView current = (TextView) browse.findViewById(R.id.current_page);
        assertEquals(Arrays.asList("2", "3"), Arrays.asList(current.getText().toString(),
                ((TextView) browse.findViewById(R.id.all_page)).getText().toString()));
        HackyViewPager pager = (HackyViewPager) browse.findViewById(R.id.imgs_viewpager);
        // Passing false skips the scroll animation, so the page label can be checked at once
        // without idling.
        pager.setCurrentItem(2, false);
        assertEquals("3", current.getText().toString());

        final ImageView photo = (ImageView) pager.findViewWithTag("/upload/browse3.png");
        // Waits up to 10 s for a drawable that is exactly 60 wide, which tells the third image
        // apart from an empty view or another page's image.
        TestServer.idleUntil(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 60, 10000);
        // The progress ring is looked up through the photo's parent page layout and must be hidden
        // once the image is shown.
        View ring = ((View) photo.getParent()).findViewById(R.id.img_pb);
        assertEquals(View.GONE, ring.getVisibility());

        // a double tap zooms in to twice the fitted size
        float fitted = scale(photo);
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        tap(photo, x, y);
        // Advancing 100 ms between the taps keeps them close enough to count as one double tap.
        shadowOf(browse.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(photo, x, y);
        assertEquals(2 * fitted, scale(photo), 0.01f);
        assertFalse(browse.isFinishing());
        // a single tap on the photo closes the screen
        shadowOf(browse.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(photo, x, y);
        shadowOf(browse.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(browse.isFinishing());
    }
}
