/* Stand-in for the ad SDK's animated dynamic-render widget (obfuscated package, not on Maven Central): prepare() builds its hide animation and starts it. */
package com.lorradex.effect;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.lorradex.widget.Widget;

public class AnimatedWidget extends Widget {
    public final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);

    public AnimatedWidget(String id) {
        super(id);
    }

    /** Starts the animation. */
    public void prepare() {
        animator.start();
    }

    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }
}
