// Stand-in (stubs/lib) for the particle library's particle: the app's own code, written from its
// callers in animator3d/ (the fields they read and set) and used by ParticleSystem here.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

/** One particle: an image moving from its start with its speed and acceleration. */
public class Particle {
    public Bitmap mImage;
    public View mParentView;
    public float mCurrentX, mCurrentY;
    public float mScaleX = 1f, mScaleY = 1f;
    public int mAlpha = 255;
    public float mSpeedY;
    public float mInitialangular, mInitialangularVelocity, radius, mInitialY;

    float mSpeedX, mAccelerationX, mAccelerationY;
    private float mStartingX, mStartingY;
    private long mStartingMillis, mTimeToLive;
    private boolean mActive = true;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    Particle(Bitmap image) {
        mImage = image;
    }

    /** Sets where the particle's motion starts. */
    public void configure(float x, float y) {
        mStartingX = x;
        mStartingY = y;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    void start(View parent, long now, long timeToLive) {
        mParentView = parent;
        mStartingMillis = now;
        mTimeToLive = timeToLive;
        mActive = true;
        mScaleX = mScaleY = 1f;
        mAlpha = 255;
        mSpeedX = mSpeedY = mAccelerationX = mAccelerationY = 0;
    }

    /** Moves the particle to its place at the given time; false once it is done. */
    boolean update(long now, List<ParticleModifier> modifiers) {
        long age = now - mStartingMillis;
        if (age > mTimeToLive || !mActive) return false;
        mCurrentX = mStartingX + mSpeedX * age + mAccelerationX * age * age;
        mCurrentY = mStartingY + mSpeedY * age + mAccelerationY * age * age;
        for (ParticleModifier modifier : modifiers) modifier.apply(this, age);
        return mActive;
    }

    void draw(Canvas canvas) {
        float halfWidth = mImage.getWidth() / 2f, halfHeight = mImage.getHeight() / 2f;
        matrix.reset();
        matrix.postScale(mScaleX, mScaleY, halfWidth, halfHeight);
        matrix.postTranslate(mCurrentX, mCurrentY);
        paint.setAlpha(Math.max(0, Math.min(255, mAlpha)));
        canvas.drawBitmap(mImage, matrix, paint);
    }

    long age(long now) {
        return now - mStartingMillis;
    }

    long timeToLive() {
        return mTimeToLive;
    }
}
