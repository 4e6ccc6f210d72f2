// Stand-in (stubs/lib) for the particle library's modifier type: the app's own code, written
// from its callers in animator3d/ and ForumIndexFragment.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/** Changes a live particle on every frame; miliseconds is the particle's age. */
public interface ParticleModifier {
    void apply(Particle particle, long miliseconds);
}
