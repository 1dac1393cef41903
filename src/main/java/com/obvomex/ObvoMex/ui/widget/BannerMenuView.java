/*
 * A top-of-screen banner with close, fb, tw and invite buttons that slides in and out and reports
 * clicks to a listener. createForActivity inflates the banner layout into the activity's decor
 * view and finds the instance by a generated id that init assigns. onAttachedToWindow then wires
 * the buttons to onClick, which maps each button to a listener callback. The banner starts GONE,
 * and show, showDelayed, hide and remove all go through setVisibilityWithAnomation, which plays
 * the slide animation only when the visibility actually changes. setWhat lets callers attach an
 * arbitrary object to the banner.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ViewUtils;

public class BannerMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * Generated once per process and given to every instance in init, so forRootView can locate
     * the banner it has just inflated.
     */
    private static final int ID = ViewUtils.generateViewId();

    public interface BannerMenuListener {

        public static final int ACTION_FB = 1;
        public static final int ACTION_TW = 2;
        public static final int ACTION_INVITE = 3;


        /**
         * No-op listener used in place of null, so onClick can call mListener without a null
         * check.
         */
        static final BannerMenuListener NULL = new BannerMenuListener() {
            @Override
            public void onCloseBaner(BannerMenuView banner) {
            }

            @Override
            public void onActionBaner(int action, BannerMenuView banner) {
            }
        };

        void onCloseBaner(BannerMenuView banner);

        void onActionBaner(int action, BannerMenuView banner);
    }


    private Object mWhat;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private BannerMenuListener mListener;


    public static BannerMenuView createForActivity(Activity activity) {
        return forRootView((FrameLayout) activity.getWindow().getDecorView().getRootView());
    }

    private static BannerMenuView forRootView(FrameLayout rootView) {
        // With attachToRoot true, inflate returns the root rather than the banner, hence the
        // lookup by ID afterwards.
        View view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.menu_banner, rootView, true);
        return (BannerMenuView) view.findViewById(ID);
    }

    public BannerMenuView(Context context) {
        super(context);
        init(context);
    }

    public final void setWhat(Object object) {
        mWhat = object;
    }

    public final Object getWhat() {
        return mWhat;
    }

    public BannerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mListener = BannerMenuListener.NULL;

        // Skipped in the layout editor, so the preview shows the banner visible and without
        // animations or extra padding.
        if (!isInEditMode()) {
            setVisibility(View.GONE);
            setId(ID);
            mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
            mOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
            // Adds the status bar height to the top padding so the banner content sits below the
            // status bar when placed in the decor view.
            setPadding(getPaddingLeft(), getPaddingTop() + getStatusBarHeight(getContext()), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children of an inflated layout are added only after this view is constructed, so the
        // buttons are looked up here rather than in init.
        findViewById(R.id.bunner_btn_close).setOnClickListener(this);
        findViewById(R.id.bunner_btn_fb).setOnClickListener(this);
        findViewById(R.id.bunner_btn_tw).setOnClickListener(this);
        findViewById(R.id.bunner_btn_invite).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.banner_title);
        title.setText(Html.fromHtml(getResources().getString(R.string.banner_title)));
    }

    public void remove() {
        // The listener is cleared first so clicks during the exit animation reach only the no-op
        // listener; removal from the parent waits 400 ms, giving the slide-out time to play.
        setListener(null);
        setVisibilityWithAnomation(View.INVISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(BannerMenuView.this);
            }
        }, 400);
    }

    public final void setListener(BannerMenuListener listener) {
        mListener = listener == null ? BannerMenuListener.NULL : listener;
    }

    public void showDelayed(long delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibilityWithAnomation(View.VISIBLE);
            }
        }, delayed);
    }

    public void hide() {
        setVisibilityWithAnomation(View.INVISIBLE);
    }

    public void show() {
        setVisibilityWithAnomation(View.VISIBLE);
    }

    public void setVisibilityWithAnomation(int visibility) {
        // Animations play only on a real change: calling show twice starts the slide-in once,
        // while going from GONE to INVISIBLE still plays the out animation.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                if (mInAnimation != null) {
                    startAnimation(mInAnimation);
                }
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                if (mOutAnimation != null) {
                    startAnimation(mOutAnimation);
                }
            }
        }

        setVisibility(visibility);
    }


    @Override
    public void onClick(View v) {
        // Each button id maps to one callback; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.bunner_btn_close:
                mListener.onCloseBaner(this);
                break;
            case R.id.bunner_btn_invite:
                mListener.onActionBaner(BannerMenuListener.ACTION_INVITE, this);
                break;
            case R.id.bunner_btn_fb:
                mListener.onActionBaner(BannerMenuListener.ACTION_FB, this);
                break;
            case R.id.bunner_btn_tw:
                mListener.onActionBaner(BannerMenuListener.ACTION_TW, this);
                break;

        }
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the id
        // is 0 and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
