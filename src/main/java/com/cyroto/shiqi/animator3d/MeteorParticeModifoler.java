/*
 * Shortens a meteor's vertical scale each call once its top Y reaches a band around a view's
 * middle, three times as fast once past the band's lower edge, then clamps scale above zero and
 * alpha at zero.
 */
package com.cyroto.shiqi.animator3d;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.modifiers.ParticleModifier;

public class MeteorParticeModifoler implements ParticleModifier {

    private float mInitialValue;
    private float mFinalValue;
    private float mValueIncrement;

    public MeteorParticeModifoler(float initialValue, float finalValue, Interpolator interpolator) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mValueIncrement = mFinalValue - mInitialValue;
    }

    public MeteorParticeModifoler(float initialValue, float finalValue) {
        this(initialValue, finalValue, new AccelerateInterpolator(2));
    }

    public MeteorParticeModifoler(View view) {
        // The band is the view's middle quarter: top 0 and bottom 800 give 300 to 500.
        mInitialValue = getCenter(view) - getSub(view);//上界
        mFinalValue = getCenter(view) + getSub(view);//下届
        mValueIncrement = mFinalValue - mInitialValue;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        // Tests the image's top Y rather than its centre, so the band is reached later than when
        // the centre is tested.
        float centerY = particle.mCurrentY;
        if (centerY > mFinalValue) {
            float dy = particle.mSpeedY * 33f;
            dy *=2;
            int h = particle.mImage.getHeight();
            // Speed 0.5 and image height 100 take 0.33 off scaleY inside the band; past it this
            // adds 0.66, so 0.99 per call.
            particle.mScaleY -= dy * 2 / h;
        }
        if (centerY >= mInitialValue) {
            float dy = particle.mSpeedY * 33f;
            int h = particle.mImage.getHeight();
            particle.mScaleY -= dy * 2 / h;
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
