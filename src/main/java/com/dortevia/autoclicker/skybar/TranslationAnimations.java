/*
 * Builds slide animations for views; the caller starts the returned animator.
 */
package com.dortevia.autoclicker.skybar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class TranslationAnimations {

    /**
     * Sets the visibility at once and slides the view horizontally to the given offset, e.g. 0
     * slides it back into place.
     */
    public static Animator createTranslation(View view, int visibility, long duration, float offset) {
        view.setVisibility(visibility);
        // With one value, the animation runs from the current translationX to the offset, so a
        // second call starts wherever the last slide stopped.
        Animator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, offset);
        animator.setDuration(duration);
        return animator;
    }
}
