/*
 * Stretches each new meteor vertically in proportion to its vertical speed, scaleY = speedY * ret,
 * so faster meteors start longer.
 */
package com.cyroto.shiqi.animator3d;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.initializers.ParticleInitializer;

import java.util.Random;

/**
 * 流星的初始化器
 */
public class MeteorParticleInitializer implements ParticleInitializer {

    private float ret = 1;


    public MeteorParticleInitializer(float ret) {
        this.ret = ret;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        p.mScaleY =p.mSpeedY*ret;
    }
}
