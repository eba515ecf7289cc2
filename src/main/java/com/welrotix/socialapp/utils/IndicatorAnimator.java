package com.welrotix.socialapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * Animates a row of indicator dots: one dot at a time is fully shown and the others are dimmed,
 * moving to the next dot in turn until stop() is called. One full round over all dots takes the
 * given duration.
 */
public class IndicatorAnimator {

    private static final float ACTIVE_ALPHA = 1.0f;
    private static final float INACTIVE_ALPHA = 0.3f;

    private final List<ImageView> dots;
    private final long stepMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            for (int i = 0; i < dots.size(); i++) {
                dots.get(i).animate().alpha(i == current ? ACTIVE_ALPHA : INACTIVE_ALPHA)
                        .setDuration(stepMs / 2);
            }
            current = (current + 1) % dots.size();
            handler.postDelayed(this, stepMs);
        }
    };

    public IndicatorAnimator(List<ImageView> dots, int durationMs) {
        this.dots = dots;
        this.stepMs = Math.max(1, durationMs / Math.max(1, dots.size()));
    }

    public void start() {
        if (running || dots.isEmpty()) {
            return;
        }
        running = true;
        handler.post(step);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(step);
        for (ImageView dot : dots) {
            dot.animate().cancel();
            dot.setAlpha(ACTIVE_ALPHA);
        }
    }
}
