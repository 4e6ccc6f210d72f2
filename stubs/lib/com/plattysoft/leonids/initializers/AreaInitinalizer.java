// Stand-in (stubs/lib) for the particle library's emitter-area initializer: the app's own code,
// written from its callers in animator3d/.
package com.plattysoft.leonids.initializers;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.Particle;

import java.util.Random;

/** Places a new particle at a random point of an area, or of an edge of an emitter view. */
public class AreaInitinalizer implements ParticleInitializer {
    private int emitterXMin, emitterXMax, emitterYMin, emitterYMax;
    private View emitter;
    private int gravity = Gravity.NO_GRAVITY;

    public AreaInitinalizer(int emitterXMin, int emitterXMax, int emitterYMin, int emitterYMax) {
        this.emitterXMin = emitterXMin;
        this.emitterXMax = emitterXMax;
        this.emitterYMin = emitterYMin;
        this.emitterYMax = emitterYMax;
    }

    public AreaInitinalizer(View emitter) {
        this.emitter = emitter;
    }

    public AreaInitinalizer(View emitter, int gravity) {
        this.emitter = emitter;
        this.gravity = gravity;
    }

    /** The whole group is the area; maxParticles is the caller's count, not a limit here. */
    public AreaInitinalizer(ViewGroup viewGroup, int maxParticles) {
        this.emitter = viewGroup;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        if (emitter != null) {
            int[] at = new int[2], parentAt = new int[2];
            emitter.getLocationInWindow(at);
            p.mParentView.getLocationInWindow(parentAt);
            int left = at[0] - parentAt[0], top = at[1] - parentAt[1];
            int right = left + emitter.getWidth(), bottom = top + emitter.getHeight();
            emitterXMin = left;
            emitterXMax = right;
            emitterYMin = top;
            emitterYMax = bottom;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (vertical == Gravity.TOP) emitterYMax = top;
            if (vertical == Gravity.BOTTOM) emitterYMin = bottom;
            if (horizontal == Gravity.LEFT) emitterXMax = left;
            if (horizontal == Gravity.RIGHT) emitterXMin = right;
        }
        p.mCurrentX = emitterXMin + r.nextFloat() * (emitterXMax - emitterXMin);
        p.mCurrentY = emitterYMin + r.nextFloat() * (emitterYMax - emitterYMin);
        p.configure(p.mCurrentX, p.mCurrentY);
    }
}
