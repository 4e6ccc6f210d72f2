/*
 * Builds a black full-screen ImageView in code and fills it from a local file or through the app's
 * bitmap loader, chosen by the suffix of the images extra. After the first layout it animates the
 * view from the thumbnail's size and offset up to full size. A tap ends the activity with no
 * transition.
 */
package com.cyroto.shiqi.forum.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyroto.shiqi.application.MyApplication;

/**
 * Shows one picture full screen, growing out of the thumbnail that was tapped (extras locationX,
 * locationY, width, height). "images" is a local path ending in "@publish", or an image address
 * ending in "@info"; a tap closes it.
 */
public class SpaceImageDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        String images = getIntent().getStringExtra("images");
        // Cuts at the last '@', so "/sdcard/a.jpg@publish" gives "/sdcard/a.jpg"; the extra must
        // be non-null and contain '@', or this line throws.
        String source = images.substring(0, images.lastIndexOf('@'));
        if (images.endsWith("@publish")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(source));
        } else {
            MyApplication.getMyApplication().getBitmapUtils().display(imageView, source, null);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Zero animations replace the default exit transition; this call has to follow
                // finish() to take effect.
                overridePendingTransition(0, 0);
            }
        });
        final int x = getIntent().getIntExtra("locationX", 0), y = getIntent().getIntExtra("locationY", 0);
        final int width = getIntent().getIntExtra("width", 0), height = getIntent().getIntExtra("height", 0);
        // Posted to the view's queue so it runs after the first layout, when getWidth() and
        // getHeight() are known; the guard below skips the animation when no thumbnail width was
        // passed or the view still has no width.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (width <= 0 || imageView.getWidth() <= 0) return;
                imageView.setPivotX(0);
                imageView.setPivotY(0);
                // With the pivot at the top-left, a 270-pixel-wide thumbnail on a 1080-pixel-wide
                // view starts at scale 0.25 and is shifted to the thumbnail's offset, then
                // animates back to scale 1 and offset 0 over 300 ms.
                imageView.setScaleX(width / (float) imageView.getWidth());
                imageView.setScaleY(height / (float) imageView.getHeight());
                imageView.setTranslationX(x);
                imageView.setTranslationY(y);
                imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
            }
        });
    }
}
