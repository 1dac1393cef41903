/*
 * Binds a list of Interaction records to notification rows, each showing a styled sentence, a
 * relative time and an image, with unread rows highlighted. getView reuses or inflates a row.
 * setImage then picks the picture by interaction type, and actionStringStyled builds HTML text
 * that Html.fromHtml turns into styled spans. Both lean on creator_name for the actor label. Coin
 * wording and the coin icon come from the client held by AppSession when one is set. Clicks on the
 * row layout or the image hand the item and position to redirectToSubItemClick from the base
 * adapter.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class InteractionAdapter extends BaseListAdapter<Interaction> {

    /**
     * Kept so the referral sentence can read a stored referrer name through SharedPref.
     */
    private Context context;

    public InteractionAdapter(Context context, boolean reallyVisible) {
        super(context);
        this.context = context;
    }

    /**
     * Replaces rather than merges: the base list is cleared first, so items missing from the new
     * batch disappear and an empty list empties the adapter.
     */
    public void addOrUpdateItems(List<Interaction> items) {
        super.clear();
        super.addOrUpdateItems(items);

    }

    /**
     * Binds one row. A recycled view is reused only if its tag is a ViewHolder; any other view, or
     * none, causes a fresh inflation of item_notification, so the holder casts below cannot fail.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    /*
     * Create a new view to return
     */
        View row = convertView;
        final ViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            row = View.inflate(getContext(), R.layout.item_notification, null);

            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) row.findViewById(R.id.date_textview);
            viewHolder.title = (TextView) row.findViewById(R.id.title_textview);
            viewHolder.ivNotification = (ImageView) row.findViewById(R.id.ivNotification);
            viewHolder.notificationLayout = (View) row.findViewById(R.id.notificationLayout);
            // Storing the holder as the tag lets later binds skip the findViewById lookups.
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        final Interaction item = getItem(position);
        // Text, time and image are rewritten on every bind because a recycled row still shows the
        // previous item's content.
        viewHolder.title.setText(actionStringStyled(item));
        viewHolder.date.setText(DateUtils.timeDiffBetweenNow(item.getCreateDate(), false));
        setImage(item, viewHolder);

        // Both branches set a colour; otherwise a recycled row that was unread would keep its
        // highlight while showing a read item.
        if (item.getHasRead()) {
            row.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        } else {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.highlight));
        }
        // Listeners are replaced on every bind because they capture this bind's item and position;
        // old ones would report the wrong item for a recycled row.
        viewHolder.notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });
        viewHolder.ivNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        return row;
    }

    /**
     * Caches the four child views of one row so binding does not search the view tree each time.
     */
    private static class ViewHolder {
        public TextView date;
        public TextView title;
        public ImageView ivNotification;
        public View notificationLayout;
    }

    /**
     * Chooses the row image by type. Gifts show the gift's own image, and the four coin-award
     * types show the client's large coin icon. Daily sessions show the bundled default avatar, and
     * every other type shows the creator's thumbnail. For coin types with no client in AppSession,
     * the image view is left as it was.
     */
    private void setImage(Interaction interaction, ViewHolder viewHolder) {
        InteractionType interactionType = interaction.getDeclaredType();
        if (interactionType == InteractionType.InteractionTypeGift) {

            Log.i("OBVOMEX", "gift image url : " + interaction.getSwag().getImgUrl());
            ImageHelper.displayAvatarImage(interaction.getSwag().getImgUrl(), viewHolder.ivNotification);
        } else if ((interactionType == InteractionType.InteractionTypeUserScoreCoin)
                || (interactionType == InteractionType.InteractionTypeCoinAwardKarma)
                || (interactionType == InteractionType.InteractionShareCoin)
                || (interactionType == InteractionType.InteractionTypeCoinAwardShare)) {
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon_large(), viewHolder.ivNotification);
            }
        } else if (interactionType == InteractionType.InteractionTypeDailySession) {
            viewHolder.ivNotification.setImageResource(R.drawable.profile_default_avatar);
        } else {
            ImageHelper.displayAvatarImage(interaction.getCreatedByUser().getPhotoThumbUrl(), viewHolder.ivNotification);
        }
    }

    /**
     * Plain-text form of the action sentence for a subset of types, using the fixed word Coins;
     * any type not listed returns null. Example: CoinAwardShare with quantity 3 gives "You got 3
     * Coins for sharing.", and with quantity 1 gives "You got a Coin for sharing."
     */
    private String actionString(Interaction item) {
        String actionString = null;

        // The like-with-comment case must be tested before the bare like case, or every like would
        // match the shorter sentence and drop the quoted comment.
        if (item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage && item.getComment() != null) {
            actionString = String.format("%s likes your comment \"%s\".", creator_name(item), item.getComment());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage) {
            actionString = String.format("%s likes your comment.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeLikeComment) {
            actionString = String.format("%s likes your reply.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeComment) {
            actionString = String.format("%s replied to your post.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMention) {
            actionString = String.format("%s mentioned you in a post.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeDirectMessage) {
            actionString = String.format("%s sent a direct message.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFollow) {
            actionString = String.format("%s followed you.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFollowBack) {
            actionString = String.format("%s is now your friend.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeNewOwnedGroup) {
            actionString = String.format("%s created the discussion %s.", creator_name(item), item.getGroupName());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardShare) {
            String coins = item.getQuantity() > 1 ? String.format("%d Coins", item.getQuantity()) : "a Coin";
            actionString = String.format("You got %s for sharing.", coins);
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardKarma && item.getMilestone() > 0) {
            String coins = item.getQuantity() > 1 ? String.format("%d Coins", item.getQuantity()) : "a Coin";
            actionString = String.format("You got %s for reaching %d Karma.", coins, item.getMilestone());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardKarma) {
            String coins = item.getQuantity() > 1 ? String.format("%d Coins", item.getQuantity()) : "a Coin";
            actionString = String.format("You got %s for earning Karma.", coins);
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeNewFriendGroup) {
            actionString = String.format("%s created the discussion %s.", creator_name(item), item.getGroupName());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeDailySession) {
            actionString = String.format("%s got your daily dose of Karma.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMatchRequest) {
            actionString = String.format("%s is matching you with a roleplay partner, standby for greatness.", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMatchReceived) {
            actionString = String.format("%s put you in %s", creator_name(item), item.getGroupName());
        }
        return actionString;
    }

    /**
     * Builds the row sentence as HTML with the actor in bold, then converts it with Html.fromHtml.
     * The coin word defaults to "coins" and is replaced by the client's own coin name when
     * AppSession holds a client. It covers more types than actionString, including invites, share
     * coins, gifts, group likes and user-score coins.
     */
    private Spanned actionStringStyled(Interaction item) {
        String actionString = null;
        String coins = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // Ordered as in actionString: the comment variant of a like is checked first.
        if (item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage && item.getComment() != null) {
            actionString = String.format("<font color=black><b>%s</b> likes your comment </font> <font color=black> \"%s\"</font> <font color=black>.</font> <font algin=\"right\">+5</font>", creator_name(item),
                    item.getComment());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage) {
            actionString = String.format("<font color=black><b>%s</b> likes your comment.</font>", creator_name(item));

        } else if (item.getDeclaredType() == InteractionType.InteractionTypeLikeComment) {
            actionString = String.format("<font color=black><b>%s</b> likes your reply.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeComment) {
            actionString = String.format("<font color=black><b>%s</b> replied to your post.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMention) {
            actionString = String.format("<font color=black><b>%s</b> mentioned you in a post.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeDirectMessage) {
            actionString = String.format("<font color=black><b>%s</b> sent a direct message.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFollow) {
            actionString = String.format("<font color=black><b>%s</b> followed you.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFollowBack) {
            actionString = String.format("<font color=black><b>%s</b> is now your friend.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeNewOwnedGroup) {
            actionString = String.format("<font color=black><b>%s</b> created the discussion </font> <font color=black>%s</font> <font color=black>.</font>", creator_name(item),
                    item.getGroupName());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardShare) {
            // A quantity above 1 prints the count followed by the coin name, as in "4 coins"; a
            // quantity of 1 or less gives "a" followed by the name.
            String coinsArg;
            if (item.getQuantity() > 1) {
                coinsArg = String.format("%d " + coins, item.getQuantity());
            } else {
                coinsArg = "a " + coins;
            }
            actionString = String.format("<font color=black><b>You</b> got %s for sharing.</font>", coinsArg);
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardKarma && item.getMilestone() > 0) {
            String coinsArg;
            if (item.getQuantity() > 1) {
                coinsArg = String.format("%d " + coins, item.getQuantity());
            } else {
                coinsArg = "a " + coins;
            }
            actionString = String.format("<font color=black><b>You</b> got %s for reaching %d Karma. </font>", coinsArg, item.getMilestone());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardKarma) {

            // Starts from the single-coin wording and overrides it only when the quantity exceeds
            // 1, which gives the same result as the if/else blocks above.
            String coinsArg = "a " + coins;
            if (item.getQuantity() > 1) {
                coinsArg = String.format("%d " + coins, item.getQuantity());
            }
            actionString = String.format("<font color=black><b>You</b> got %s for earning Karma.</font>", coinsArg);
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeNewFriendGroup) {
            actionString = String.format("<font color=black><b>%s</b> created the discussion </font> <font color=black>%s</font> <font color=black> . </font>", creator_name(item), item.getGroupName());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeDailySession) {
            actionString = String.format("<font color=black><b>%s</b> got your daily dose of Karma.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMatchRequest) {
            actionString = String.format("<font color=black><b>%s</b> is matching you with a roleplay partner, standby for greatness.</font>", creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMatchReceived) {
            actionString = String.format("<font color=black><b>%s</b> put you in </font> <font color=black>%s</font><font color=black>.</font>", creator_name(item), item.getGroupName());
        } else if (item.getDeclaredType() == InteractionType.InteractionInviteContact) {
            // Invite awards print the raw quantity with a fixed "coin(s)" word rather than the
            // client's coin name.
            actionString = String.format("<font color=black><b>You</b> were awarded %d coin(s) for inviting friends</font>", item.getQuantity());
        } else if (item.getDeclaredType() == InteractionType.InteractionShareCoin) {
            actionString = String.format("<font color=black><b>You</b> were awarded 1 coin for sharing</font>");
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeGift) {
            // Gift and group-like sentences use the stored creator username directly instead of
            // creator_name, so they never show "You" and are not capitalised.
            actionString = String.format("<font color=black><b>%s</b> sent you a gift.</font>", item.getCreatedByUsername());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeGroupLike) {
            actionString = String.format("<font color=black><b>%s</b> liked your group.</font>", item.getCreatedByUsername());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeUserScoreCoin) {
            // Action codes 1 to 4 select the reason, and any other code yields a fixed fallback
            // sentence. The amount comes from getFormattedCoins, which reads the user's points
            // rather than the quantity field.
            switch (item.getAction()) {
                case 1:
                    actionString = String.format("<font color=black><b>You</b> received %s %s for creating an account.</font>", getFormattedCoins(item), coins);
                    break;
                case 2:
                    actionString = String.format("<font color=black><b>You</b> received %s %s for logging in.</font>", getFormattedCoins(item), coins);
                    break;
                case 3:
                    actionString = String.format("<font color=black><b>You</b> received %s %s for creating a discussion.</font>", getFormattedCoins(item), coins);
                    break;
                case 4:
                    // When the interaction carries no referrer, the name saved in SharedPref is
                    // used instead.
                    actionString = String.format("<font color=black><b>You</b> earned %s %s for being referred by %s.</font>", getFormattedCoins(item), coins, item.getReferer() == null ? SharedPref
                            .getInstance(context).getRefererName() : item.getReferer());

                    break;
                default:
                    actionString = "Unknown interaction action";
                    break;
            }
        }
        return Html.fromHtml(actionString);
    }

    /**
     * Formats the interaction's user points through AppUtils for the user-score sentences.
     */
    private String getFormattedCoins(Interaction interaction) {
        return AppUtils.getFormattedNumber(interaction.getUserPoints());
    }

    /**
     * Actor label for the sentences. Match-request and match-received interactions always show the
     * fixed name Friend Finder. For other types, the creator id is compared, ignoring case, with
     * the current user's id from the user manager. A match gives "You"; otherwise the creator's
     * username is shown with a capital first letter.
     */
    private String creator_name(Interaction item) {
        if (item.getDeclaredType() == InteractionType.InteractionTypeMatchRequest || item.getDeclaredType() == InteractionType.InteractionTypeMatchReceived) {
            return "Friend Finder";
        } else {
            return item.getCreatedById().equalsIgnoreCase(AppDelegate.getUserManager().getUser().getId()) ? "You"
                    : StringUtils.capitalizeFirstLetter(item.getCreatedByUser().getUsername());
        }
    }

    private static class UserActionPrettyText {
        private SpannableStringBuilder builder = new SpannableStringBuilder();

        private void appendText(String input) {

        }

    }

    private enum PrettyText {
        USER, ACTION, TARGET
    }
}
