/*
 * Eases an animation with an overshooting bounce, returning 1 minus an exponentially decaying
 * cosine of time.
 */
package com.welrotix.socialapp.matrimony;

import android.view.animation.Interpolator;

class DampedOscillationInterpolator implements Interpolator {

    private double decay = 1.0;
    private double frequency = 10.0;

    DampedOscillationInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 both factors are 1, so the output starts at 0 and then oscillates around 1.
        return (float)(-1*Math.pow (Math.E, -time / decay) * Math.cos(frequency * time) + 1);
    }
}
