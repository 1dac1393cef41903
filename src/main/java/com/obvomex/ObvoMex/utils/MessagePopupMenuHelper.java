/*
 * Builds and shows a themed popup menu for one discussion message, with Facebook, Twitter, email
 * and SMS sharing plus a report action. The click handler formats a share text from the author
 * name, the processed message text and the client name, then hands it to SharingUtils or
 * SmsSender. After each share it grants a coin reward when the session client has a coin
 * configuration, and it records a "Shared" analytics event tagged with the channel. Reporting only
 * sends the message's object id through RestContext. getPopupMenu supplies a style wrapper and
 * turns on item icons through reflection.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import androidx.appcompat.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

@Deprecated
public class MessagePopupMenuHelper {
    /**
     * Activity used for string lookup, sharing calls and as the base of the themed popup context.
     */
    private final BaseActivity mContext;
    /**
     * User read from the user manager once, when the helper is built.
     */
    private final MainUser mUser;

    public MessagePopupMenuHelper(BaseActivity context) {
        mContext = context;
        mUser = AppDelegate.getUserManager().getUser();
    }

    @Deprecated
    public void showPopupMenu(View view, final UserDiscussionGroup discussionGroup, final DiscussionMessage discussionMessage, final NewsFeedItem newsFeedItem) {
        PopupMenu popupMenu = getPopupMenu(view);
        popupMenu.inflate(R.menu.message_popup_menu);

        // Owned messages hide the report entry, so users are not offered a report of their own
        // message.
        if (discussionMessage.getIsOwned()) {
            popupMenu.getMenu().findItem(R.id.menu_report).setVisible(false);
        }

        final String userName = discussionMessage.getCreatedByUsername();
        // Author, text and photo URL are read once here, so every click shares the message as it
        // was when the menu opened.
        final String messageText = DiscussionMessageAdapter.setMessageText(discussionMessage.getText());

        final String attachedImageUrl = discussionMessage.getPhotoUrl();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String sharedMessageText;
                int i = item.getItemId();
                if (i == R.id.menu_facebook) {
                    // Template arguments are, in order, author name, message text and the client
                    // name string.
                    sharedMessageText = mContext.getString(R.string.share_fb_chat, userName, messageText, mContext.getString(R.string.client_name));
                    shareFacebookMessage(sharedMessageText, attachedImageUrl);
                    //rewarding code
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        // All four share channels grant the same share amount from the client's
                        // coin configuration. No reward is given when that configuration is null,
                        // and reporting never rewards.
                        CoinManager
                                .rewardCoinsAsync(AppSession.getInstance()
                                        .getObvoMexClient().getCoin_earned()
                                        .getShare(), false, null);

                    }

                    // Props come from the group, message and feed item, then gain the channel name
                    // so one Shared event can be split by channel.
                    final HashMap<String, Object> props = AppUtils.getEventProps(discussionGroup, discussionMessage, newsFeedItem);
                    props.put("Shared Via", "Facebook");
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);

                } else if (i == R.id.menu_twitter) {
                    sharedMessageText = mContext.getString(R.string.share_twitter_chat, userName, messageText, mContext.getString(R.string.client_name));
                    shareTwitterMessage(sharedMessageText, attachedImageUrl);

                    //rewarding code
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        CoinManager
                                .rewardCoinsAsync(AppSession.getInstance()
                                        .getObvoMexClient().getCoin_earned()
                                        .getShare(), false, null);

                    }
                    final HashMap<String, Object> props = AppUtils.getEventProps(discussionGroup, discussionMessage, newsFeedItem);
                    props.put("Shared Via", "Twitter");
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);

                } else if (i == R.id.menu_mail) {
                    // Email and SMS use the same template; email also passes the photo URL, while
                    // SMS sends the text alone.
                    sharedMessageText = mContext.getString(R.string.share_email_sms_chat, userName, messageText, mContext.getString(R.string.client_name));
                    SharingUtils.shareViaEmail(sharedMessageText, attachedImageUrl, mContext);
                    //rewarding code
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        CoinManager
                                .rewardCoinsAsync(AppSession.getInstance()
                                        .getObvoMexClient().getCoin_earned()
                                        .getShare(), false, null);

                    }
                    final HashMap<String, Object> props = AppUtils.getEventProps(discussionGroup, discussionMessage, newsFeedItem);
                    props.put("Shared Via", "Email");
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);

                } else if (i == R.id.menu_sms) {
                    sharedMessageText = mContext.getString(R.string.share_email_sms_chat, userName, messageText, mContext.getString(R.string.client_name));
                    SmsSender.sendSmsWithNewActivity(sharedMessageText, mContext);
                    //rewarding code
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        CoinManager
                                .rewardCoinsAsync(AppSession.getInstance()
                                        .getObvoMexClient().getCoin_earned()
                                        .getShare(), false, null);

                    }
                    final HashMap<String, Object> props = AppUtils.getEventProps(discussionGroup, discussionMessage, newsFeedItem);
                    props.put("Shared Via", "SMS");
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                } else if (i == R.id.menu_report) {
                    // Only the object id is sent, with no share text, reward or analytics event.
                    reportMessageRequest(discussionMessage.getObjectId());

                }
                // Returning false tells PopupMenu the click was not consumed by this listener.
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Anchors the menu to the view, using a context wrapped with popupMenuStyle so the menu takes
     * that style rather than the plain activity theme.
     */
    private PopupMenu getPopupMenu(View view) {
        Context context = new ContextThemeWrapper(mContext, R.style.popupMenuStyle);

        PopupMenu popupMenu = new PopupMenu(context, view);

        // Force the popup to show item icons via the hidden helper's setForceShowIcon
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Only a declared field named mPopup is used. If it is absent the loop ends with
                // no change, and any reflection failure is caught and printed, so the menu is
                // still returned, just without forced icons.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // The method is looked up on the helper object's runtime class, and getMethod
                    // finds public methods only.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupMenu;
    }

    /**
     * Passes the group text and attachment to SharingUtils with this activity as context.
     */
    public void shareFacebookGroup(String group, String attachFile) {
        SharingUtils.shareViaFBGroup(mContext, group, attachFile);
    }

    public void shareTwitterGroup(String group, String attachFile) {
        SharingUtils.shareViaTwitterGroup(mContext, group, attachFile);
    }

    public void shareFacebookMessage(String message, String attachFile) {
        SharingUtils.shareViaFBMessage(mContext, message, attachFile);
    }

    /**
     * Unlike the Facebook variant, SharingUtils takes the context as the last argument here.
     */
    public void shareTwitterMessage(String message, String attachFile) {
        SharingUtils.shareViaTwitterMessage(message, attachFile, mContext);
    }

    private void reportMessageRequest(final String messageId) {
        RestContext.reportMessage(messageId);
    }
}
