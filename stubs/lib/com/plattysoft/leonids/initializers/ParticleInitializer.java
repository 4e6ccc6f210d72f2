// Stand-in (stubs/lib) for the particle library's initializer type: the app's own code, written
// from its callers in animator3d/ and ForumIndexFragment.
package com.plattysoft.leonids.initializers;

import com.plattysoft.leonids.Particle;

import java.util.Random;

/** Sets a particle's starting values when the system emits it. */
public interface ParticleInitializer {
    void initParticle(Particle p, Random r);
}
