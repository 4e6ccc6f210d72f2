/*
 * Moves each ball one angular step per apply call along the ellipse set by
 * BallParticeInitinalizer, recomputing position, scale and alpha with the same formulas, so it
 * grows and brightens on the lower half and shrinks and fades on the upper half.
 */
package com.cyroto.shiqi.animator3d;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.modifiers.ParticleModifier;

/**
 * 脉冲小球的调整器
 */
public class BallParticeModifliter implements ParticleModifier {

  @Override
  public void apply(Particle particle, long miliseconds) {
    float initialangular=particle.mInitialangular;
    // The step is per call, not scaled by the elapsed milliseconds.
    initialangular +=particle.mInitialangularVelocity;
    // Keeps the angle within [0, 360) for a step of either sign.
    if(initialangular<0){
      initialangular+=360;
    }else {
      initialangular%=360;
    }
    particle.mInitialangular=initialangular;
    int width=particle.mParentView.getWidth();
    float radius=particle.radius;
    float initialY=particle.mInitialY;
    float newCurrentX=width/2+(float)Math.cos(Math.toRadians(initialangular))*radius-particle.mImage.getWidth()/2;
    float newCurrentY=initialY+((radius/2)*(float)Math.sin(Math.toRadians(initialangular))-particle.mImage.getHeight()/2);
    particle.mCurrentX=newCurrentX;
    particle.mCurrentY=newCurrentY;
    float minScaleFactor=(1-radius/(width/2f));
    float scaleFactor=0.5f+minScaleFactor*0.5f+(1-minScaleFactor)/2*(float)Math.sin(Math.toRadians(initialangular));
    particle.mScaleX=particle.mScaleY=scaleFactor*0.6f;
    particle.mAlpha=(int)(255*scaleFactor);
  }


}
