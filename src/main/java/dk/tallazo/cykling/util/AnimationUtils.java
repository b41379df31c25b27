/*
 * Restarts an animation resource on a view, doing nothing when the view is null.
 */
package dk.tallazo.cykling.util;

import android.view.View;
import android.view.animation.Animation;

public class AnimationUtils {

    public static void playAnimation(View v, int animationResourceId) {
        if (v != null) {
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(v.getContext(), animationResourceId);
            // Clearing first cancels any running animation so the new one starts from its
            // beginning.
            v.clearAnimation();
            v.startAnimation(animation);
        }
    }
}
