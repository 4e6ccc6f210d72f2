/*
 * Hides and retires particles falling through a band around a view's middle: inside it alpha is
 * set to 0 once the X scale is at or below a threshold that grows with depth, and past it the
 * particle is made inactive.
 */
package com.cyroto.shiqi.animator3d;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.Random;

public class LocationModifier implements ParticleModifier {

  private float mInitialValue;
  private float mFinalValue;
  private float mValueIncrement;
  private Interpolator mInterpolator;

  private Random random;

  public LocationModifier(float initialValue, float finalValue, Interpolator interpolator) {
    mInitialValue = initialValue;
    mFinalValue = finalValue;
    mValueIncrement = mFinalValue - mInitialValue;
    mInterpolator = interpolator;
    random = new Random();
  }

  public LocationModifier(float initialValue, float finalValue) {
    this(initialValue, finalValue, new AccelerateInterpolator(2));
  }

  public LocationModifier(View view) {
    mInitialValue = getCenter(view) - getSub(view);//上界
    mFinalValue = getCenter(view) + getSub(view);//下届
    mValueIncrement = mFinalValue - mInitialValue;
    mInterpolator = new AccelerateInterpolator(2);
    random = new Random();
  }

  @Override
  public void apply(Particle particle, long miliseconds) {
    if (particle.mCurrentY > mFinalValue) {
      particle.setActive(false);
    }
    if (particle.mCurrentY > mInitialValue) {
      // sc runs 0 to 0.3 across the band; with band 300 to 500 and mCurrentY 400, sc is 0.15, so
      // particles scaled 0.15 or less vanish there.
      float sc = (particle.mCurrentY - mInitialValue) * 0.3f / mValueIncrement;
      if (particle.mScaleX<=sc) {
        particle.mAlpha=0;
      }
    }
  }

  private float getCenter(View view) {
    // Integer division: an odd height loses half a pixel from the centre.
    return (view.getTop() + view.getHeight() / 2);
  }

  private float getSub(View view) {
    return view.getHeight() / 8f;
  }

}
