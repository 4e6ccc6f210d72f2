/*
 * Places a new particle on a random-sized ellipse centred at mid-width, storing angle, angular
 * speed, radius and centre height so BallParticeModifliter can keep moving it.
 */
package com.cyroto.shiqi.animator3d;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.initializers.ParticleInitializer;

import java.util.Random;

public class BallParticeInitinalizer implements ParticleInitializer {

  @Override
  public void initParticle(Particle p, Random r) {
    float initialangular=getRandomFloat(r,0,360);//初始化角度
    p.mInitialangular=initialangular;
    p.mInitialangularVelocity=getRandomFloat(r,0.5f,1.5f);//角速度
    int width=p.mParentView.getWidth();
    int height=p.mParentView.getHeight();
    float radius=getRandomFloat(r,width*0.1f/2,width*0.7f/2);//半径比例
    p.radius=radius;
    float initialY=getRandomFloat(r,height*0.15f,height*0.5f);
    p.mInitialY=initialY;
    float newCurrentX=width/2+(float)Math.cos(Math.toRadians(initialangular))*radius-p.mImage.getWidth()/2;
    float newCurrentY=initialY+((radius/2)*(float)Math.sin(Math.toRadians(initialangular))-p.mImage.getHeight()/2);
    p.mCurrentX=newCurrentX;
    p.mCurrentY=newCurrentY;
    float minScaleFactor=(1-radius/(width/2f));
    // Scale runs from minScaleFactor at sin -1 to 1 at sin 1; width 1000 and radius 200 give
    // minScaleFactor 0.6, so angle 270 yields drawn scale 0.36 and alpha 153, angle 90 yields 0.6
    // and 255.
    float scaleFactor=0.5f+minScaleFactor*0.5f+(1-minScaleFactor)/2*(float)Math.sin(Math.toRadians(initialangular));
    p.mScaleX=p.mScaleY=scaleFactor*0.6f;
    p.mAlpha=(int)(255*scaleFactor);
  }


  private float getRandomFloat(Random r,float a,float b){
    return a+(r.nextFloat()*(b-a));
  }

}
