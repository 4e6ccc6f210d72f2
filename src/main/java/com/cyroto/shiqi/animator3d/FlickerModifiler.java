/*
 * Makes particles flash by ramping alpha linearly from mInitialValue to mFinalValue over a short
 * random window that starts at random moments. The timing fields belong to the modifier, not to a
 * particle, so all particles it is applied to share one flicker state.
 */
package com.cyroto.shiqi.animator3d;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.Random;

public class FlickerModifiler implements ParticleModifier {
    private Random random;
    private float triggerRet;
    private float dampRet;
    private long lastFilckerTime;//上一次闪烁的时间
    private long startFlickerTime;//开始闪烁的时间
    private long flickerTime;//闪烁时间
    private int mInitialValue = 100;
    private int mFinalValue = 255;
    private int mValueIncrement;


    public FlickerModifiler() {
        dampRet = 1.001f;
        triggerRet = 0.99f;
        random = new Random();
        mValueIncrement = mFinalValue - mInitialValue;
    }

    public FlickerModifiler(int initialValue, int finalValue) {
        this();
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mValueIncrement = mFinalValue - mInitialValue;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (startFlickerTime > 0) {
            if (miliseconds - startFlickerTime < flickerTime) {
                float s = (miliseconds - startFlickerTime) * 1.0f / flickerTime;
                // With 100 to 255 over 500 ms, 250 ms in gives s 0.5 and alpha 177.
                int newAlphaValue = (int) (mInitialValue + mValueIncrement * (s));
                particle.mAlpha = newAlphaValue;
            } else {
                startFlickerTime = 0;
            }
        }
        // The limit is redrawn between 2000 and 3999 ms on each call; once the gap since the last
        // flash exceeds it, the trigger threshold returns to 0.99.
        if (miliseconds - lastFilckerTime > getFlickerTime(2000, 4000)) {
            triggerRet = 0.99f;
            startFlickerTime = 0;
        }
        float flickerret = random.nextFloat();
        if (flickerret > triggerRet) {
            // Each flash raises the threshold by 0.1%, so flashes grow rarer; at 1, nextFloat can
            // never exceed it until the reset above.
            triggerRet *= dampRet;
            if (triggerRet >= 1) {
                triggerRet = 1;
            }
            startFlickerTime = miliseconds;
            flickerTime = getFlickerTime(100, 1000);
            lastFilckerTime = startFlickerTime;
        }
    }

    private int getFlickerTime(int start, int end) {
        int time = random.nextInt(end - start);
        return time + start;
    }
}
