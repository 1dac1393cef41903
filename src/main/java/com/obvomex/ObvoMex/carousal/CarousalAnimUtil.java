/*
 * Static helpers that build the carousel's view animations and attach them with setAnimation. They
 * cover fades, scale-ups from a smaller size, horizontal slides measured in parent widths, and
 * combined slide-and-fade effects. The helpers share no state, and each call creates new Animation
 * objects. Where a caller passes an AnimationListener, it is set on the enclosing AnimationSet, so
 * it reports on the set as a whole.
 */
package com.obvomex.ObvoMex.carousal;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class CarousalAnimUtil {
    /**
     * In milliseconds; a fade-out waits this long and then fades for this long, 8000 ms in all.
     */
    private static final int FADE_DURATION = 4000;
    private static final int ZOOM_DURATION = 1000;
    public static final int TRANSLATE_DURATION = 600;


    public static void setFadeAnim(final View view, boolean isFadeIn) {
        Animation fadeAnim;
        if (isFadeIn) {
            fadeAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeAnim.setInterpolator(new DecelerateInterpolator());
            fadeAnim.setDuration(FADE_DURATION);
        } else {
            fadeAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeAnim.setInterpolator(new AccelerateInterpolator());
            // The fade-out starts only after a 4000 ms offset, so the view stays fully visible at
            // first.
            fadeAnim.setStartOffset(FADE_DURATION);
            fadeAnim.setDuration(FADE_DURATION);
        }
        if (view != null) {
            // The view is made visible for both directions; nothing here hides it when a fade-out
            // ends.
            view.setVisibility(View.VISIBLE);
            view.setAnimation(fadeAnim);
        }
    }

    public static void setZoomInAnim(final View view) {
        // Scales from 80% to full size about the view's center, with the pivot at 0.5 of its own
        // size; fillAfter keeps the final full size.
        ScaleAnimation scal = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scal.setDuration(ZOOM_DURATION);
        scal.setFillAfter(true);
        if (view != null) {
            view.setAnimation(scal);
        }
    }

    public static void setTypeIconAnim(final View view) {
        // Uses the same center pivot but scales from 20% in 200 ms, which gives a quicker pop-in.
        ScaleAnimation scal = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scal.setDuration(200);
        scal.setFillAfter(true);
        if (view != null) {
            view.setAnimation(scal);
        }
    }

    public static void setTranslateFadeAnimToLeft(final View view, Animation.AnimationListener animationListener) {
        view.setVisibility(View.VISIBLE);
        // Raised above its siblings so the slide is drawn over them.
        view.bringToFront();
        // Starts one parent width to the left of the view's position and slides to it, with no
        // vertical offset.
        TranslateAnimation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        inFromLeft.setDuration(TRANSLATE_DURATION);
        inFromLeft.setInterpolator(new DecelerateInterpolator());
        AnimationSet moveInAnimSet = new AnimationSet(true);
        moveInAnimSet.addAnimation(inFromLeft);
        // The listener is set on the set, so its callbacks mark the start and end of the whole
        // set.
        moveInAnimSet.setAnimationListener(animationListener);
        if (view != null) {
            view.setAnimation(moveInAnimSet);
        }
    }

    public static void setOverlapAnim(final View view) {
        // Uses the same scale settings as setZoomInAnim.
        ScaleAnimation scal = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scal.setDuration(ZOOM_DURATION);
        scal.setFillAfter(true);
        if (view != null) {
            view.setAnimation(scal);
        }
    }

    public static void setTranslateFadeAnimToRight(final View view, Animation.AnimationListener animationListener) {
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        // Moves from the view's position to one parent width to its left, so the view slides out
        // leftward.
        TranslateAnimation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0);
        outToLeft.setDuration(TRANSLATE_DURATION);
        outToLeft.setInterpolator(new DecelerateInterpolator());

        AnimationSet moveInAnimSet = new AnimationSet(true);
        moveInAnimSet.addAnimation(outToLeft);
        moveInAnimSet.setAnimationListener(animationListener);
        if (view != null) {
            view.setAnimation(moveInAnimSet);
        }
    }

    public static void setCornerNewBadgeAnim(final TextView masterSubText) {
        masterSubText.setVisibility(View.VISIBLE);
        // Starts one parent width to the right and slides in over 500 ms while fading in from
        // transparent.
        TranslateAnimation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new DecelerateInterpolator());
        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setInterpolator(new AccelerateInterpolator());
        AnimationSet moveInAnimSet = new AnimationSet(true);
        moveInAnimSet.addAnimation(inFromLeft);
        moveInAnimSet.addAnimation(fadeInAnim);
        moveInAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        masterSubText.setAnimation(moveInAnimSet);

    }


    public static void setArrowAnim(final View arrow, boolean toLeft) {
        int ARROW_DURATION = 3000;
        arrow.setVisibility(View.VISIBLE);
        float xVal = 1.0f;
        // When toLeft is true the arrow starts one parent width to the left of its position,
        // otherwise one width to the right.
        if ((toLeft)) {
            xVal = -1.0f;
        }
        TranslateAnimation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, xVal, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        inFromRight.setDuration(ARROW_DURATION);
        inFromRight.setInterpolator(new DecelerateInterpolator());
        AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeAnim.setDuration(ARROW_DURATION);
        fadeAnim.setInterpolator(new AccelerateInterpolator());

        AnimationSet moveInAnimSet = new AnimationSet(true);
        moveInAnimSet.addAnimation(inFromRight);
        // The slide and the fade run together over 3000 ms each, so the arrow moves in while it
        // appears.
        moveInAnimSet.addAnimation(fadeAnim);

        if (arrow != null) {
            arrow.setAnimation(moveInAnimSet);
        }
    }
}
