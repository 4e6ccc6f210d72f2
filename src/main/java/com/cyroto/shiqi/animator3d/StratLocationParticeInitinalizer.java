/*
 * Starts each stardust particle from the area AreaInitinalizer picks, then sets Y to minus half
 * its scaled image height, gives alpha 155 to 254, and pulls X into the middle 30% of screen
 * width.
 */
package com.cyroto.shiqi.animator3d;

import android.view.View;
import android.view.ViewGroup;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.ToolUtils;
import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.initializers.AreaInitinalizer;

import java.util.Random;

/**
 * 星尘的初始化
 */
public class StratLocationParticeInitinalizer extends AreaInitinalizer {
    public StratLocationParticeInitinalizer(int emitterXMin, int emitterXMax, int emitterYMin, int emitterYMax) {
        super(emitterXMin, emitterXMax, emitterYMin, emitterYMax);
    }

    public StratLocationParticeInitinalizer(View emitter) {
        super(emitter);
    }

    public StratLocationParticeInitinalizer(View emitter, int gravity) {
        super(emitter, gravity);
    }

    public StratLocationParticeInitinalizer(ViewGroup viewGroup, int maxParticles) {
        super(viewGroup, maxParticles);
    }

    @Override
    public void initParticle(Particle p, Random r) {
        super.initParticle(p, r);
        //初始化Y的位置，让它一直下落
        int width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        p.mCurrentY=-(p.mImage.getHeight()*p.mScaleY/2);
        p.mAlpha=r.nextInt(100)+155;
        //X限制在屏幕宽度的35%到65%之间
        if(p.mCurrentX<width*0.35||p.mCurrentX>0.65*width){
            // Only out-of-range X is redrawn, uniformly in [0.35, 0.65) of the width; in-range X
            // keeps super's value.
            p.mCurrentX=(float) (r.nextFloat()*0.3*width+width*0.35);
        }
        // Runs after both adjustments so configure gets the final X and Y.
        p.configure(p.mCurrentX,p.mCurrentY);//需要不停的设置
    }

}
