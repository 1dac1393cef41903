/*
 * Builds one page of a pager-based featured-feeds strip. Each page shows up to three feed cards,
 * taken from a shared list by page index, with left and right arrows that step the ViewPager
 * supplied through setViewPager. getInstance stores the list in a field and puts the page index
 * and page count in the arguments, which onCreateView reads before styling the title and arrows
 * from the session theme and filling the card row. Tapping a card opens the feed only after
 * userHasAccess returns true. Coin-locked cards instead go through unlockCoinCard's dialogs and
 * then the asynchronous requestUnlockCard, whose callback is guarded by isAlive.
 */
package com.obvomex.ObvoMex.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.custom.FeedImageView;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenSlidePageFragment extends Fragment {
    /**
     * The argument key for the page this fragment represents.
     */
    private static final String POSITION = "position";
    /**
     * Argument key for the total page count; used with POSITION to decide which arrows to hide.
     */
    private static final String NUM_PAGES = "pageNumber";
    /**
     * Zero-based page position read from the arguments; it selects which slice of
     * featuredFeedsList this page shows.
     */
    int index;
    /**
     * Shared list of all featured feeds, set by getInstance. It is held only in this field and not
     * in the arguments, so it is null unless the fragment was built through getInstance.
     */
    List<FeaturedFeeds> featuredFeedsList;
    /**
     * Pager the arrows move; it must be set through setViewPager before an arrow is tapped.
     */
    private ViewPager mViewPager;
    /**
     * Cards per page: page n shows items n*3 through n*3+2.
     */
    private final int MAX_VISIBLE = 3;
    private int mNumPages;
    private Map<String, Integer> iconCategoryMap = new HashMap<>();

    /**
     * Theme font colour string kept for the card labels. It stays null when the session has no
     * theme, so the label parse fails and falls back to grey.
     */
    private String fontColor;
    
    private BaseActivity baseActivity;


    public void setViewPager(ViewPager mViewPager_) {
        this.mViewPager = mViewPager_;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.layout_featured_feeds, container, false);

        Bundle args = getArguments();
        // Without arguments, index and mNumPages stay 0. The left arrow is then hidden, and the
        // right arrow stays visible because 0 never equals -1.
        if (getArguments() != null) {
            index = args.getInt(POSITION);
            mNumPages = args.getInt(NUM_PAGES);
        }
        // The page needs a BaseActivity for its progress dialogs, guest checks and error display,
        // so any other host fails at once.
        if (getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
        } else {
            throw new RuntimeException("Parent activity must be BaseActivity here.");
        }
        TextView txt_title = (TextView) rootView.findViewById(R.id.textView1);
        ImageView left_arrow = (ImageView) rootView.findViewById(R.id.left_arrow);
        ImageView right_arrow = (ImageView) rootView.findViewById(R.id.right_arrow);
        FTThemeBean ftThemeBean = AppSession.getInstance().getFtThemeBean();
        if(ftThemeBean != null){
            fontColor = ftThemeBean.getFtFont();
            if(!StringUtils.isBlank(ftThemeBean.getFtTitle())){
                txt_title.setText(ftThemeBean.getFtTitle());
            }
            // Grey default; any exception from parsing the theme colour, such as a malformed or
            // null string, leaves it in place.
            int color = Color.parseColor("#A9A9A9");
            try{
                color = Color.parseColor(ftThemeBean.getFtFont());
            }catch (Exception ex){
            }

            txt_title.setTextColor(color);

            left_arrow.setColorFilter(color);
            right_arrow.setColorFilter(color);

        }



        // The first page has nothing to its left and the last page nothing to its right; with a
        // single page both arrows are hidden.
        if (index == 0) {
            left_arrow.setVisibility(View.INVISIBLE);
        }
        if (index == (mNumPages - 1)) {
            right_arrow.setVisibility(View.INVISIBLE);
        }

        LinearLayout feedContainer = (LinearLayout) rootView.findViewById(R.id.feeds_container);

        left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager one page back with smooth scrolling; relies on mViewPager having
                // been set.
                int cur = mViewPager.getCurrentItem();
                cur--;
                mViewPager.setCurrentItem(cur, true);
            }
        });

        right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager one page forward with smooth scrolling.
                int cur = mViewPager.getCurrentItem();
                cur++;
                mViewPager.setCurrentItem(cur, true);
            }
        });

        initFeedsContainer(feedContainer, inflater);

        return rootView;
    }

    private void initFeedsContainer(final ViewGroup container, final LayoutInflater inflater) {
        // A null list leaves the container as inflated from the layout.
        if (featuredFeedsList != null) {
            container.removeAllViews();
            // each page shows the slice of up to MAX_VISIBLE feeds for its index
            int end = ((index + 1) * MAX_VISIBLE);
            // Worked example: index 1 with five feeds gives end 6 and start 3, then end is clamped
            // to 5, so items 3 and 4 are shown. A start at or past the list size adds no cards.
            int start = end - MAX_VISIBLE;
            if (end > featuredFeedsList.size()) {
                end = featuredFeedsList.size();
            }

            // Two density-independent pixels converted to pixels from the system display metrics,
            // e.g. 6 px at density 3.0.
            final int marginPaddingSize = (int) (2 * Resources.getSystem().getDisplayMetrics().density);

            for (int i = start; i < end; i++) {
                final View view = inflater.inflate(R.layout.featured_feeds_item, container, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();

                // Equal weight makes the cards share the row's spare width evenly.
                params.weight = 1.0f;

                if (end == MAX_VISIBLE && i == 1) {
                    params.setMargins(marginPaddingSize, 0, marginPaddingSize, 0);
                }

                final FeaturedFeeds feedBean = featuredFeedsList.get(i);
                FeedImageView image = (FeedImageView) view.findViewById(R.id.image1);
                // A feed with id -1 and no logo shows the community icon instead.
                if ((feedBean.get_id()== -1) &&(StringUtils.isBlank(feedBean.getLogo_image()))) {
                    image.setImage(AppSession.getInstance().getCommunity().getIconUrl());
                } else {
                    image.setImage(feedBean.getLogo_image());
                }
                TextView txt_name = (TextView) view.findViewById(R.id.text1);
                FTThemeBean ftThemeBean= AppSession.getInstance().getFtThemeBean();
                {
                    try {
                        // fontColor comes from the theme read in onCreateView; a failed parse
                        // falls back to the same grey as the title.
                        txt_name.setTextColor(Color.parseColor(fontColor));

                    }catch (Exception ex)
                    {
                    txt_name.setTextColor(Color.parseColor("#A9A9A9"));
                    }

                }

                txt_name.setText(feedBean.getName());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing unless the tab bar flag is on.
                        if(Constants.IS_TAB_BAR_ENABLED) {
                            // Id -1 opens FeedActivity directly, with no access check.
                            if (feedBean.get_id()== -1) {
                                Intent intent = new Intent(baseActivity, FeedActivity.class);
                                startActivity(intent);
                            } else {
                                // userHasAccess may show a dialog and return false; the feed opens
                                // only when it returns true.
                                if (userHasAccess(feedBean)) {
                                    Intent intent = new Intent(baseActivity, FeaturedFeedActivity.class);
                                    // The feed id and name are passed under these keys, with
                                    // HomeActivity's class name as the source.
                                    intent.putExtra("selected_featured_feed_id", feedBean.get_id());
                                    intent.putExtra("selected_featured_feed_name", feedBean.getName());
                                    intent.putExtra("extra_from_class", HomeActivity.class.getName());
                                    intent.setFlags(android.R.id.background);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });

                container.addView(view);
            }
        }
    }

    /**
     * Decides whether a card may open now. A guest on an age- or gender-restricted item gets the
     * guest check's result. Otherwise unlock types 1 to 4 each show a dialog when the guest check
     * passes and return false, while any other type returns true. Example: a non-guest tapping a
     * type 3 item sees the not-enough-status message, and the feed does not open.
     */
    private boolean userHasAccess(final FeaturedFeeds item) {
        boolean returnValue = false;
        final MainUser mainUser = AppSession.getInstance().getMainUser();

        if (mainUser.isGuest() && item.isRestrictedByAgeOrGender()) {
            returnValue = baseActivity.checkGuestUserWithWarning();
        } else {
            int unlockType = item.getUnlockType();
            // Type 4 opens the VIP upgrade dialog with the item's data as extras; type 2 opens it
            // without extras.
            if (unlockType == 4) {
                // show VIP Upgrade Dialog
                if (baseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(BecomeVIPFragment.class)
                            .withExtras(item.toBundle())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }

            } else if (unlockType == 2) {
                if (baseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
            } else if (unlockType == 1) {
                if (baseActivity.checkGuestUserWithWarning()) {
                    // Coin-locked card: the unlock runs through dialogs and an async request, so
                    // this path still returns false.
                    unlockCoinCard(item);
                }

            } else if (unlockType == 3) {
                String coinLabel = "coins";

                // Uses the client's coin name only when the client exists and the name is not
                // blank; otherwise the word coins.
                if ((AppSession.getInstance().getObvoMexClient() != null) && (!StringUtils.isBlank((AppSession.getInstance().getObvoMexClient().getCoins_name())))) {
                    coinLabel = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                if (baseActivity.checkGuestUserWithWarning()) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.warning_msg_not_enough_status, coinLabel))
                            .setNeutralButton(R.string.button_ok, null).show();
                    // The button exists only after show(), so it is tinted after the dialog is
                    // displayed.
                    Button neutralBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutralBtn != null) {
                        neutralBtn.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                    }
                }
            } else {
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * Shows either a shortfall dialog or a spend confirmation for the item's coin cost. A cost
     * equal to the balance counts as enough.
     */
    private void unlockCoinCard(final FeaturedFeeds item) {

        String coinName = "coins";
        // Unlike userHasAccess, this takes the client's coin name even when it is blank.
        if (AppSession.getInstance().getObvoMexClient() != null)
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();

        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Example: cost 50 against a balance of 30 goes to the shortfall branch; cost 30 against
        // 30 goes to confirmation.
        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()){
            String msg;
            // Captured as final so the OK listener can decide whether to open the coin purchase
            // screen.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                msg = getString(R.string.warning_msg_not_enough_coins, coinName);
            } else {
                msg = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When purchases are allowed, OK leads to the profile screen with the
                            // show_purchase_coin action; otherwise it only closes the dialog.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // Cancel is offered only when OK leads somewhere.
            if (canPurchaseCoins) {
                alertBuilder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = alertBuilder.show();

            Button neutralBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralBtn != null) {
                neutralBtn.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }

            Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeBtn != null) {
                negativeBtn.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        } else {
            // The cost is formatted with the default locale's grouping, e.g. 1500 as 1,500 in a US
            // locale. OK starts the unlock request, and Cancel does nothing.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format((item.getAccess().getCoinAccessCost())), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Deducts the coin cost asynchronously behind a progress dialog. On success it records the
     * item as unlocked on the local user, sends an UnlockContent request with the user and item
     * ids without waiting for its result, and logs a Coins Spent analytics event. On failure it
     * shows the response error. The feed itself is not opened here.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        baseActivity.showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment is detached; in that case the dialog
                // and user updates are skipped.
                if (isAlive()) {
                    dismissProgressDialog();

                    if (!response.isSuccess()) {
                        baseActivity.showResponseError(response);
                    } else {
                        final MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.addUnlockedContent(String.valueOf(item.get_id()));

                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(mainUser.getId(), item.get_id());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                        HashMap<String, Object> props = new HashMap<>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Amount Coins", item.getAccess().getCoinAccessCost());
                        props.put("Post Name", item.getName());
                        props.put("Type", "unlock_feedtopic");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
                    }
                }
            }
        });
    }


    /**
     * Does nothing when the fragment is no longer attached.
     */
    public final void dismissProgressDialog() {
        if (isAlive()) {
            baseActivity.dismissProgressDialog();
        }
    }

    /**
     * True only while the fragment is added and has a host activity; it guards work done after
     * async results.
     */
    private boolean isAlive() {
        return isAdded() && getActivity() != null;
    }


    /**
     * Factory for a page: the list goes into a field, while position and page count go into the
     * arguments bundle that onCreateView reads.
     */
    public static ScreenSlidePageFragment getInstance(int position, List<FeaturedFeeds> featureFeedList, int numPages) {
        ScreenSlidePageFragment f = new ScreenSlidePageFragment();
        f.setList(featureFeedList);
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putInt(NUM_PAGES, numPages);
        f.setArguments(args);
        return f;
    }

    private void setList(List<FeaturedFeeds> _list) {
        featuredFeedsList = _list;
    }

}
