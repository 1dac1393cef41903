/*
 * Wraps calls on an activity's support action bar so callers need not check for a missing bar.
 * Most methods do nothing when getSupportActionBar returns null, and getHeight returns 0 then. The
 * custom header methods look up a title text view and a logo image view inside a custom view that
 * must already be installed through setCustomView. Other helpers build backgrounds from colours
 * and drawables, and disableShowHideAnimation turns off the show and hide animation by reflecting
 * into the bar's implementation classes.
 */
package com.obvomex.ObvoMex.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.logs.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActionBarUtils {
    /**
     * Show-home and use-logo are enabled along with the icon so the bar displays it; the Drawable
     * overload below does the same with a ready drawable.
     */
    static public void setIcon(AppCompatActivity appCompatActivity, int resId) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayUseLogoEnabled(true);
            appCompatActivity.getSupportActionBar().setIcon(resId);
        }
    }

    static public void setIcon(AppCompatActivity appCompatActivity, Drawable d) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayUseLogoEnabled(true);
            appCompatActivity.getSupportActionBar().setIcon(d);
        }
    }

    static public void setCustomHeaderTitle(AppCompatActivity appCompatActivity, String string, boolean enabled) {
        if (appCompatActivity.getSupportActionBar() != null) {
            // getCustomView is dereferenced directly, so a custom view must already be installed
            // on the bar; only a missing custom_header_title inside it is tolerated.
            TextView customHeaderTitleTextView = (TextView) appCompatActivity.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_title);
            if (customHeaderTitleTextView != null) {
                // Disabling uses GONE rather than INVISIBLE, so the title frees its space in the
                // custom header and the passed text is not applied.
                if (enabled) {
                    customHeaderTitleTextView.setText(string);
                    customHeaderTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    customHeaderTitleTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    static public void setCustomHeaderLOGO(AppCompatActivity appCompatActivity, String url, boolean enabled) {
        if (appCompatActivity.getSupportActionBar() != null) {
            ImageView imageView = (ImageView) appCompatActivity.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_logo);

            if (imageView != null) {
                if (enabled) {
                    imageView.setVisibility(View.VISIBLE);
                    // A CircularImageView gets a zero border before loading so the header logo is
                    // drawn without a ring; other ImageViews are left as they are.
                    if (imageView instanceof CircularImageView) {
                        CircularImageView circularImageView = (CircularImageView) imageView;
                        circularImageView.setBorderWidth(0);
                    }
                    // Downloading and displaying the image are left to
                    // AppUtils.setDownloadedImage; this method only controls visibility and the
                    // border.
                    AppUtils.setDownloadedImage(url, imageView);

                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    static public void setCustomHeaderTitle(AppCompatActivity appCompatActivity, int stringId, boolean enabled) {
        if (appCompatActivity.getSupportActionBar() != null) {
            // This overload uses the same lookup and has the same custom view requirement as the
            // String overload, but takes a string resource id.
            TextView customHeaderTitleTextView = (TextView) appCompatActivity.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_title);
            if (customHeaderTitleTextView != null) {
                if (enabled) {
                    customHeaderTitleTextView.setVisibility(View.VISIBLE);
                    customHeaderTitleTextView.setText(stringId);
                } else {
                    customHeaderTitleTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    static public void setDisplayShowTitleEnabled(AppCompatActivity appCompatActivity, boolean value) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(value);
        }
    }

    static public void hide(AppCompatActivity appCompatActivity) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().hide();
        }
    }

    static public void show(AppCompatActivity appCompatActivity) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().show();
        }
    }

    static public void setDisplayHomeAsUpEnabled(AppCompatActivity appCompatActivity, boolean value) {
        // The home button, the up indicator and home display are switched together, so passing
        // false turns off all three.
        androidx.appcompat.app.ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(value);
            actionBar.setDisplayHomeAsUpEnabled(value);
            actionBar.setDisplayShowHomeEnabled(value);
        }
    }

    static public void setHomeButtonEnabled(AppCompatActivity appCompatActivity, boolean value) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    static public void setTitle(AppCompatActivity appCompatActivity, String value) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setTitle(value);
        }
    }

    static public void setTitle(AppCompatActivity appCompatActivity, int resId) {
        // The resource is resolved first and then passed on, so a missing bar is handled by the
        // String overload, while an unknown id throws from getString.
        setTitle(appCompatActivity, appCompatActivity.getString(resId));
    }

    static public void setBackgroundDrawable(AppCompatActivity appCompatActivity, Drawable drawable) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setBackgroundDrawable(drawable);
        }
    }

    static public int getHeight(AppCompatActivity appCompatActivity) {
        if (appCompatActivity.getSupportActionBar() != null) {
            // A missing bar yields 0, the same value as a bar with no height, so callers cannot
            // tell the two apart.
            return appCompatActivity.getSupportActionBar().getHeight();
        }
        return 0;
    }

    static public void setCustomView(AppCompatActivity appCompatActivity, View view) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setCustomView(view);
        }
    }

    static public void setDisplayShowCustomEnabled(AppCompatActivity appCompatActivity, boolean enabled) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayShowCustomEnabled(enabled);
        }
    }

    static public void setLogo(AppCompatActivity appCompatActivity, boolean enabled) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setLogo(R.drawable.obvomex_menubar);
        }
    }

    static public void setNavigationMode(AppCompatActivity appCompatActivity, int value) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setNavigationMode(value);
        }
    }

    static public void setSubtitle(AppCompatActivity appCompatActivity, String value) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setSubtitle(value);
        }
    }

    static public void setColor(AppCompatActivity appCompatActivity, String value) {
        if (appCompatActivity.getSupportActionBar() != null) {
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", so "#80000000" gives black at
            // about half opacity; it throws IllegalArgumentException for a string it cannot parse.
            appCompatActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(value)));
        }
    }

    static public void disableShowHideAnimation(AppCompatActivity appCompatActivity) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            try {
                // getDeclaredMethod looks only at methods declared on the bar's exact runtime
                // class, not inherited ones; if that lookup or the call fails, the fallback below
                // edits fields instead.
                Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
                method.invoke(actionBar, false);
            } catch (Exception e) {
                // Fall back to reflecting into the wrapped action bar's fields
                try {
                    // The fallback reads the mActionBar field declared on the bar class's
                    // superclass, then, on that object, turns off mShowHideAnimationEnabled and
                    // clears mCurrentShowAnim; any missing field or access failure is only logged,
                    // leaving the animation as it was.
                    Field actionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                    actionBarField.setAccessible(true);
                    Object icsActionBar = actionBarField.get(actionBar);
                    Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                    mShowHideAnimationEnabledField.setAccessible(true);
                    mShowHideAnimationEnabledField.set(icsActionBar, false);
                    Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                    mCurrentShowAnimField.setAccessible(true);
                    mCurrentShowAnimField.set(icsActionBar, null);
                } catch (Exception e1) {
                    L.e(e1);
                }
            }
        }
    }

    static public LayerDrawable getBgPattern( int color, Drawable drawable){
        // The empty colour array is replaced by setColor, giving a solid fill, and at index 0 of
        // the layer list it is drawn first, with the passed drawable painted over it.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{});
        bg.setColor(color);
        LayerDrawable actionbarBG = new LayerDrawable(new Drawable[]{
                bg,drawable});
        return actionbarBG;
    }


    /**
     * makeActionBarThemeColored
     *
     * @param appCompatActivity activity whose action bar gets a black background
     */
    static public void makeActionBarThemeColored(AppCompatActivity appCompatActivity) {
        Drawable logo = appCompatActivity.getResources().getDrawable(R.drawable.imgpsh_fullsize);

        // "#000000" parses to opaque black, so the bar fully covers whatever lies behind it.
        int bgColor = Color.parseColor("#000000");

        androidx.appcompat.app.ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
    }

    static public void makeActionBarTransparent(final AppCompatActivity appCompatActivity){
        if (appCompatActivity.getSupportActionBar() != null) {
            final androidx.appcompat.app.ActionBar actionBar = appCompatActivity.getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            // android.R.color.transparent lets the content behind the bar show through, and the
            // title is hidden first so no title text is drawn over that content.
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(appCompatActivity, android.R.color.transparent)));
        }
    }

}
