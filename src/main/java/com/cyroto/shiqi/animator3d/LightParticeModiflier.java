/*
 * Shrinks a particle's vertical scale as its centre passes through a band around a view's middle,
 * faster the deeper it goes and faster again past the band's lower edge, then clamps scale above
 * zero and alpha at zero.
 */
package com.cyroto.shiqi.animator3d;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.modifiers.ParticleModifier;

public class LightParticeModiflier implements ParticleModifier {

    private float mInitialValue;
    private float mFinalValue;
    private float mValueIncrement;

    public LightParticeModiflier(float initialValue, float finalValue, Interpolator interpolator) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mValueIncrement = mFinalValue - mInitialValue;
    }

    public LightParticeModiflier(float initialValue, float finalValue) {
        this(initialValue, finalValue, new AccelerateInterpolator(2));
    }

    public LightParticeModiflier(View view) {
        // The band spans a quarter of the view's height: top 0 and bottom 800 give 300 to 500.
        mInitialValue = getCenter(view) - getSub(view);//上界
        mFinalValue = getCenter(view) + getSub(view);//下届
        mValueIncrement = mFinalValue - mInitialValue;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        // Vertical centre of the scaled image, measured from its top.
        float centerY = particle.mCurrentY + particle.mImage.getHeight() * particle.mScaleY / 2;
        // Past the band both branches run, taking a further speedY * 66 / image height per call.
        if (centerY > mFinalValue) {
            float dy = particle.mSpeedY * 33f;
            int h = particle.mImage.getHeight();
            particle.mScaleY -= dy * 2 / h;
        }
        if (centerY >= mInitialValue) {
            // sd runs 0 to 1 across the band; speedY 0.3, image height 100 and centreY 400 give sd
            // 0.5 and a drop of 0.1485.
            float sd = (centerY - mInitialValue) / mValueIncrement;
            float dy = particle.mSpeedY * 33f * (1f + sd);
            int h = particle.mImage.getHeight();
            particle.mScaleY -= dy / h;
        }
        if (particle.mScaleY < 0) {
            particle.mScaleY = 0.000001f;//不能小于等于0
        }
        if (particle.mAlpha < 0) {//透明度
            particle.mAlpha = 0;
        }
    }

    private float getCenter(View view) {
        return (view.getTop() + view.getBottom()) / 2f;
    }

    private float getSub(View view) {
        return (view.getBottom() - view.getTop()) / 8f;
    }

}
