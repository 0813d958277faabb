package se.synenia.media.reader.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * A float that runs from one value to another over a time, reporting each step to
 * onValueUpdated; the end actions run when it arrives.
 */
public abstract class AnimatedValue {
    private float from;
    protected float to;
    private long durationMs;
    private final List<Runnable> endActions = new ArrayList<>();

    public abstract void onValueUpdated(float value);

    public AnimatedValue from(float value) {
        from = value;
        return this;
    }

    public AnimatedValue to(float value, double seconds) {
        to = value;
        durationMs = Math.round(seconds * 1000);
        return this;
    }

    public AnimatedValue addEndAction(Runnable action) {
        endActions.add(action);
        return this;
    }

    /**
     * A value already at its target reports no steps; its end actions run at once.
     */
    public void animate() {
        if (from == to) {
            for (Runnable action : endActions) {
                action.run();
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(durationMs);
        animator.addUpdateListener(a -> onValueUpdated((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (Runnable action : endActions) {
                    action.run();
                }
            }
        });
        animator.start();
    }
}
