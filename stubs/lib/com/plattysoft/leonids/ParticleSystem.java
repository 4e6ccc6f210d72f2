// Stand-in (stubs/lib) for the particle library's system: the app's own code, written from its
// callers (ForumIndexFragment and animator3d/), with only the members they call. It emits the
// particles into a view it adds to the parent group and draws them there, frame by frame.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.initializers.ParticleInitializer;
import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Emits up to maxParticles particles of the given drawables, each living timeToLive ms. */
public class ParticleSystem {
    private static final long FRAME_MILLIS = 33;

    private final ViewGroup parent;
    private final long timeToLive;
    private final List<Particle> pool = new ArrayList<>();
    private final List<Particle> active = new ArrayList<>();
    private final List<ParticleInitializer> initializers = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View field;
    private long startMillis;
    private int particlesPerSecond, emitted;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable[] drawables, long timeToLive) {
        this.parent = parent;
        this.timeToLive = timeToLive;
        int fallback = (int) (8 * parent.getResources().getDisplayMetrics().density);
        for (int i = 0; i < maxParticles; i++) {
            pool.add(new Particle(toBitmap(drawables[i % drawables.length], fallback)));
        }
    }

    private static Bitmap toBitmap(Drawable drawable, int fallback) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Speed in px per ms and direction in degrees (90 is down), each drawn from its range. */
    public ParticleSystem setSpeedModuleAndAngleRange(final float speedMin, final float speedMax,
                                                      final int minAngle, final int maxAngle) {
        return addInitializer(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                float speed = speedMin + r.nextFloat() * (speedMax - speedMin);
                double angle = Math.toRadians(minAngle + r.nextInt(maxAngle - minAngle + 1));
                p.mSpeedX = (float) (speed * Math.cos(angle));
                p.mSpeedY = (float) (speed * Math.sin(angle));
            }
        });
    }

    /** Fades each particle out over its last fadeOutMillis. */
    public ParticleSystem setFadeOut(final long fadeOutMillis, final Interpolator interpolator) {
        return addModifier(new ParticleModifier() {
            @Override
            public void apply(Particle particle, long miliseconds) {
                long left = particle.timeToLive() - miliseconds;
                if (left < fadeOutMillis) {
                    float done = interpolator.getInterpolation(1f - left / (float) fadeOutMillis);
                    particle.mAlpha = (int) (particle.mAlpha * (1f - done));
                }
            }
        });
    }

    /** Acceleration in px per ms² along the angle in degrees. */
    public ParticleSystem setAcceleration(final float acceleration, final int angle) {
        return addInitializer(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                p.mAccelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
                p.mAccelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
            }
        });
    }

    public ParticleSystem setScaleRange(final float minScale, final float maxScale) {
        return addInitializer(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                p.mScaleX = p.mScaleY = minScale + r.nextFloat() * (maxScale - minScale);
            }
        });
    }

    public ParticleSystem addInitializer(ParticleInitializer initializer) {
        initializers.add(initializer);
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Starts emitting particlesPerSecond particles a second, as long as the pool has some. */
    public ParticleSystem emitWithGravity(int particlesPerSecond) {
        // This emitWithGravity takes no emitter view or gravity and never places emitted
        // particles, so each particle starts where its last configure() put it, at (0,0) if never
        // called; the Leonids library's emitWithGravity(View, int, int) instead starts every
        // emitted particle at its emitter view.
        this.particlesPerSecond = particlesPerSecond;
        field = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                for (Particle particle : active) particle.draw(canvas);
            }
        };
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        startMillis = SystemClock.uptimeMillis();
        handler.post(frame);
        return this;
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis() - startMillis;
            long due = now * particlesPerSecond / 1000 + 1;
            while (emitted < due && !pool.isEmpty()) {
                Particle particle = pool.remove(pool.size() - 1);
                particle.start(parent, now, timeToLive);
                for (ParticleInitializer initializer : initializers) initializer.initParticle(particle, random);
                active.add(particle);
                emitted++;
            }
            if (pool.isEmpty()) emitted = (int) due;
            for (int i = active.size() - 1; i >= 0; i--) {
                if (!active.get(i).update(now, modifiers)) pool.add(active.remove(i));
            }
            field.invalidate();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /** Stops emitting and removes the particles from the screen. */
    public void cancel() {
        handler.removeCallbacks(frame);
        if (field != null) parent.removeView(field);
        active.clear();
    }
}
