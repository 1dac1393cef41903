package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;

/**
 * This is the Splash dialog shown when the application is being loaded.
 */
public class SplashDialogFragment extends BaseDialogFragment {
    public static final String TAG = "SplashDialogFragment";
    /**
     * The delegate which will receive callbacks from this modal
     */
    public interface ISplashDelegate extends IDialogListener {
        /**
         * No-op delegate so that mDelegate is never null, even when the activity does not
         * implement ISplashDelegate.
         */
        public static final ISplashDelegate NULL_CALLBACK = new ISplashDelegate() {
            public void onDialogAction(String tag, String buttonTag) { }
            public void onSplashShow() { }
        };
        /**
         * Called when the SplashDialogFragment is resumed.
         */
        public void onSplashShow();
    }

    /** the view which gets resized to fill the screen */
    private FrameLayout mRootLayout;
    /** the parent activity */
    private ISplashDelegate mDelegate;
    /** Reference to the current splash dialog. */
    private static BaseDialogFragment sCurrentSplashDialogFragment;

    public static void showSplash(FragmentActivity activity) {
        // Only the latest splash is tracked. Calling this again replaces the reference, and
        // dismissSplash then reaches only the newest one.
        sCurrentSplashDialogFragment = BaseDialogFragment.show(activity, SplashDialogFragment.class, null, SplashDialogFragment.TAG, true);
    }

    /**
     * Safe to call repeatedly or when no splash is shown. An IllegalStateException from dismiss is
     * swallowed, and the reference is cleared either way.
     */
    public static void dismissSplash() {
        if (sCurrentSplashDialogFragment != null) {
            try {
                sCurrentSplashDialogFragment.dismiss();
            } catch (IllegalStateException e) {
                // ignored
            }
        }
        sCurrentSplashDialogFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that don't implement ISplashDelegate get the no-op callback, so onResume can
        // call it without a null check.
        if (activity instanceof ISplashDelegate) {
            mDelegate = (ISplashDelegate)activity;
        } else {
            mDelegate = ISplashDelegate.NULL_CALLBACK;
        }
        setDialogListener(mDelegate);

        // ensure the splash can always be cancelled.
        setCancelable(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ensure that the splash always looks the same
        // in every theme.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootLayout = new FrameLayout(inflater.getContext());
        mRootLayout.setBackgroundResource(R.color.obvomex_primary_color);
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setImageResource(R.drawable.ic_launcher);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRootLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // callback so the activity knows we are being shown
        mDelegate.onSplashShow();

        // resize the root layout to be full screen "blocker" window
        ViewGroup.LayoutParams lp = mRootLayout.getLayoutParams();
        // Sizes come from mDisplayMetrics in pixels, so the splash covers the whole display.
        lp.height = mDisplayMetrics.heightPixels;
        lp.width = mDisplayMetrics.widthPixels;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mRootLayout is valid only between onCreateDialogView and onDestroyView.
        mRootLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Switched back to the no-op callback so later events never reach a detached activity.
        mDelegate = ISplashDelegate.NULL_CALLBACK;
        setDialogListener(mDelegate);
    }
}
