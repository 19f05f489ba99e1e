/*
 * Plays the platform fade-out animation on a view and then sets the view GONE once the animation
 * finishes.
 */
package com.welvetra.shiamedia.Utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MyUtils {

    /**
     * Fades the view out, then hides it; a touch on the video shows it again.
     */
    public void FadeOut(final View view, Context context) {
        Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change the view itself, so without this line the view
                // would show again when the fade ends.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }
}
