/*
 * Gives a menu item a custom badge action view and updates its count; setBadgeView must run before
 * setNotificationCount, which looks up the count view inside that action view.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import androidx.core.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

public class MenuUtils {

    private MenuUtils(){};

    public static void setNotificationCount(MenuItem menuItem, int notificationCount) {
        TextView tvNotificationCount = (TextView) menuItem.getActionView().findViewById(R.id.notification_count);
        // Zero or negative counts hide the badge instead of showing a number.
        if (notificationCount > 0) {
            tvNotificationCount.setVisibility(View.VISIBLE);
            tvNotificationCount.setText(String.valueOf(notificationCount));
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }
    }

    public static void setBadgeView(final Activity activity, final MenuItem menuItem) {

        MenuItemCompat.setActionView(menuItem, R.layout.action_bar_notification_icon);

        View view = menuItem.getActionView();
        // An item with a custom action view does not deliver clicks to the menu callbacks itself,
        // so the click is forwarded through onMenuItemSelected.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
            }
        });
    }


}
