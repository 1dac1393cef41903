/*
 * Shows any fragment, chosen by class name, as a dialog over the current screen. Builder packs the
 * fragment class name, its arguments and three display switches into intent extras. onCreate reads
 * those extras to dim or not dim the screen behind, to give the container margins and a white card
 * unless it is transparent, and to add a close button. It then creates the fragment by name in the
 * base container. That happens only on first creation, since the fragment manager restores it when
 * the activity is recreated.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * Shows a fragment as a dialog over the current screen; made with its {@link Builder}.
 */
public class DialogActivity extends BaseActivity {

    /**
     * The keys carry the class name as a prefix so they stay apart from other extras in the same
     * intent.
     */
    private static final String EXTRA_FRAGMENT_CLASS = "DialogActivity_fragment_class";
    private static final String EXTRA_FRAGMENT_ARGS = "DialogActivity_fragment_args";
    private static final String EXTRA_DIM_BACKGROUND = "DialogActivity_dim_background";
    private static final String EXTRA_CLOSE_BUTTON = "DialogActivity_close_button";
    private static final String EXTRA_TRANSPARENT_BACKGROUND = "DialogActivity_transparent_background";

    public static class Builder {
        private final Context context;
        private Class<? extends Fragment> fragmentClass;
        private Bundle extras;
        private boolean dimBackground;
        private boolean enableCloseButton;
        private boolean transparentBackground;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param fragmentClass the fragment the dialog shows
         */
        public Builder fragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        /**
         * @param extras the arguments of the fragment
         */
        public Builder withExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * @param dimBackground true to dim the screen behind the dialog
         */
        public Builder dimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;
            return this;
        }

        /**
         * @param enableCloseButton true to show a button that closes the dialog
         */
        public Builder enableCloseButton(boolean enableCloseButton) {
            this.enableCloseButton = enableCloseButton;
            return this;
        }

        /**
         * @param transparentBackground true to show the fragment without the dialog's white card
         */
        public Builder transparentBackground(boolean transparentBackground) {
            this.transparentBackground = transparentBackground;
            return this;
        }

        public void show() {
            Intent intent = new Intent(context, DialogActivity.class);
            // fragmentClass must be set before show, since its name is read here; the arguments
            // may stay null.
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
            intent.putExtra(EXTRA_FRAGMENT_ARGS, extras);
            intent.putExtra(EXTRA_DIM_BACKGROUND, dimBackground);
            intent.putExtra(EXTRA_CLOSE_BUTTON, enableCloseButton);
            intent.putExtra(EXTRA_TRANSPARENT_BACKGROUND, transparentBackground);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the base container is already there after that call, so the
        // theme has to come first to apply to it.
        setTheme(R.style.DialogActivity_Theme);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent.getBooleanExtra(EXTRA_DIM_BACKGROUND, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 0.6 dims the screen behind to 60 percent.
            getWindow().setDimAmount(0.6f);
        } else {
            // Cleared explicitly so the screen behind is not dimmed, whatever the theme sets.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        View container = findViewById(R.id.activity_base_container);
        if (!intent.getBooleanExtra(EXTRA_TRANSPARENT_BACKGROUND, false)) {
            // 24 dp converted to pixels: at density 2.0 each margin is 48 px.
            int margin = (int) (24 * getResources().getDisplayMetrics().density);
            // Assumes the container sits in a FrameLayout; other layout params would make this
            // cast throw.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            container.setLayoutParams(params);
            container.setBackgroundColor(Color.WHITE);
        }

        if (intent.getBooleanExtra(EXTRA_CLOSE_BUTTON, false)) {
            ImageButton closeButton = new ImageButton(this);
            closeButton.setId(R.id.dialog_activity_close);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setContentDescription(getString(R.string.dialog_activity_close));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Added over the content at the top end corner. It is added again on every onCreate,
            // including after recreation, since it is not part of the fragment's restored state.
            addContentView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        // After recreation the fragment manager has already restored the fragment, so a new one
        // here would be a second copy.
        if (savedInstanceState == null) {
            // Fragment.instantiate creates the class from its name through its public no-argument
            // constructor and passes the arguments, which may be null.
            Fragment fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT_CLASS),
                    intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_base_container, fragment)
                    .commit();
        }
    }
}
