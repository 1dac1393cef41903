/*
 * Starts the fab_open and fab_close animation resources on a view after a delay in milliseconds;
 * the close variant can also dismiss a dialog once its animation has ended.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obvomex.ObvoMex.R;

public class FabAnimUtil {

    /**
     * The offset delays the start, so giving each view a larger offset staggers several views.
     */
    public static void setFabOpenAnim(Context context, View animatedView, int startOffset) {
        Animation animOpen = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        animOpen.setStartOffset(startOffset);
        animatedView.startAnimation(animOpen);
    }

    public static void setFabCloseAnim(Context context, View animatedView, final int startOffset, final Dialog socialSiteDialog) {
        Animation animClose = AnimationUtils
                .loadAnimation(context, R.anim.fab_close);
        animClose.setStartOffset(startOffset);
        animatedView.startAnimation(animClose);
        animClose.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a call with an offset of exactly 1200 dismisses the dialog; for any other
                // offset the dialog is never touched, so it may be null there.
                if (startOffset == 1200) {
                    socialSiteDialog.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
        });
    }
}
