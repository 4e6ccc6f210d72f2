/*
 * Draws a continuously spinning record disc over a light-ring image, with both tilted back in 3D
 * by a camera rotation. Layout decodes both bitmaps, scales them to the view width and computes
 * the offset that centres the disc on the ring. Each draw advances the shared rotation angle,
 * tilts the canvas and schedules the next frame. onLayout must therefore have run before the first
 * onDraw.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.cyroto.shiqi.R;

public class Animator3DImageView extends View {
    private Bitmap lightBitmap;
    private Bitmap diskBitmaP;
    private Matrix matrix;
    private Matrix matrixLight;
    private Camera camera;
    private Matrix matrix1;
    private float angle = 66.5f;
    private float centerX;
    private float centerY;
    private float trans;
    private float diskAngle = 0;

    public Animator3DImageView(Context context) {
        this(context, null);
    }

    public Animator3DImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Animator3DImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        matrixLight = new Matrix();
        camera = new Camera();
        matrix1 = new Matrix();
        // Camera z is measured in inches with a default of -8. Moving the camera 72 times farther
        // back weakens the perspective, so the tilted image is less distorted.
        camera.setLocation(0, 0, -8 * 72);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view square, which is what lets
        // centerY reuse centerX below.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {//尺寸或位置变化时重新生成位图
            lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guang);

            // One scale factor, from the light image's width to the view width, is applied to both
            // bitmaps so their relative sizes stay as in the resources.
            float scale = 1f * getWidth() / lightBitmap.getWidth();
            matrixLight.setScale(scale, scale);
            Bitmap temp = lightBitmap;
            lightBitmap = Bitmap.createBitmap(lightBitmap, 0, 0, lightBitmap.getWidth(), lightBitmap.getHeight(), matrixLight, true);
            // The unscaled source is recycled once the scaled copy exists; afterwards both bitmap
            // fields hold only scaled bitmaps.
            temp.recycle();
            System.gc();

            diskBitmaP = BitmapFactory.decodeResource(getResources(), R.drawable.tancheng);

            //唱片底图与光圈按相同比例缩放
            Bitmap bitmapTemp = diskBitmaP;
            matrix.setScale(scale, scale);
            diskBitmaP = Bitmap.createBitmap(diskBitmaP, 0, 0, diskBitmaP.getWidth(), diskBitmaP.getHeight(), matrix, true);
            bitmapTemp.recycle();
            System.gc();
        }
        // Half the width difference is the offset that puts the smaller disc's centre on the
        // ring's centre; a 400-pixel ring and a 300-pixel disc give 50.
        trans = (lightBitmap.getWidth() - diskBitmaP.getWidth()) / 2f;
        centerX = getWidth() / 2;
        centerY = centerX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //旋转当前角度
        diskAngle += 0.15f;
        // At 0.15 degrees per frame and a 33 ms frame delay, the disc turns roughly 4.5 degrees
        // per second. The modulo keeps the angle below 360.
        diskAngle = diskAngle % 360;

        //3d效果
        matrix1.reset();

        camera.save();
        camera.rotateX(angle);
        camera.getMatrix(matrix1);
        camera.restore();

        // Translating by the centre before and after the tilt moves its pivot from the top-left
        // corner to the middle of the view.
        matrix1.preTranslate(-centerX, -centerY);
        matrix1.postTranslate(centerX, centerY);
        canvas.concat(matrix1);

        //画光圈
        matrixLight.reset();
        // Both bitmaps rotate by the same angle about the same view centre, so they spin together.
        matrixLight.postRotate(diskAngle, centerX, centerY);
        canvas.drawBitmap(lightBitmap, matrixLight, null);

        //画唱片
        matrix.reset();
        matrix.postTranslate(trans, trans);//移动唱片底图到光圈中心处
        matrix.postRotate(diskAngle, centerX, centerY);
        canvas.drawBitmap(diskBitmaP, matrix, null);

        // Schedules the next frame about 33 ms later, so the animation keeps running for as long
        // as the view keeps drawing.
        postInvalidateDelayed(33);
    }
}
