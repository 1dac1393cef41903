/*
 * Lists communities, either from one filter category or merged from all categories, and lets the
 * user join or leave each one with the row's join button. Join and leave go through RestContext
 * behind a wait dialog. A COMMUNITY_SUBSCRIPTIONS broadcast, taken while the fragment is started,
 * dismisses the dialog and refreshes the rows, the Finish button and the progress bar from the
 * main user's subscriptions in AppSession. In onboarding mode Finish needs three subscriptions and
 * opens FeedActivity; otherwise it only closes the host activity.
 */
package com.obvomex.ObvoMex.ui.fragment.browse_communities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.CommunityAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CommunitiesFragment extends BaseFragment implements View.OnClickListener, OnSubItemClickListener<Community> {

    /**
     * Argument key for a Bundle holding one Category; when present, it takes precedence over the
     * all-categories list.
     */
    public static final String EXTRA_FILTER_CATEGORY_BUNDLE = "Communities_categorybundle_filter";

    /**
     * Argument key for a Bundle holding the Category array whose communities are merged when no
     * filter category is given.
     */
    public static final String EXTRA_ALL_CATEGORIES_BUNDLE = "Communities_categorybundle_all";

    public static final String EXTRA_SEARCH_QUERY = "Communities_search_query";

    public static final String EXTRA_IS_ONBOARDING = "communities_is_onboarding";

    private static String TAG_ADD_USER_COMMUNITY = "communitiesfragment_add_user_community";

    private static String TAG_UPDATE_USER_COMMUNITY = "communitiesfragment_update_user_community";

    private static String TAG_GET_COMMUNITY = "communitiesfragment_get_community";

    private WeakReference<CommunitiesFragmentListener> listener;

    private ListView mListView;

    private Button btnFinish;

    private TextView tvInfo;

    private ProgressBar progressBar;

    private CommunityAdapter mCommunityAdapter;

    private Category mFilterCategory;

    private Category[] mAllCategories;

    private String mSearchQuery;

    private boolean onboarding;

    public interface CommunitiesFragmentListener {

        /**
         * No-op listener used when the host activity does not implement the interface.
         */
        CommunitiesFragmentListener NULL = new CommunitiesFragmentListener() {
            @Override
            public void onFollow(Community community) {}

            @Override
            public void onUnFollow(Community community) {}
        };

        public void onFollow(Community community);

        public void onUnFollow(Community community);
    }

    /**
     * Runs for each subscription broadcast between onStart and onStop, and relies on the view
     * existing, since setFinishButtonState and setProgressBar touch btnFinish and progressBar.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            mCommunityAdapter.notifyDataSetChanged();
            setFinishButtonState();
            setProgressBar();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getActivity() instanceof CommunitiesFragmentListener) {
            listener = new WeakReference<>((CommunitiesFragmentListener) getActivity());
        } else {
            listener = new WeakReference<>(CommunitiesFragmentListener.NULL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both category bundles are optional; a null default leaves its field null, and
        // populateCommunities then uses whichever one is set.
        Bundle filterCategoryBundle = (Bundle) getArgument(EXTRA_FILTER_CATEGORY_BUNDLE, null);
        Bundle allCategoriesBundle = (Bundle) getArgument(EXTRA_ALL_CATEGORIES_BUNDLE, null);
        if(filterCategoryBundle != null) {
            mFilterCategory = ((Category) ConversionHelper.objectFromBundle(filterCategoryBundle));
        }
        if(allCategoriesBundle != null) {
            mAllCategories = ((Category[]) ConversionHelper.objectFromBundle(allCategoriesBundle));
        }
        mSearchQuery = (String) getArgument(EXTRA_SEARCH_QUERY, null);

        mCommunityAdapter = new CommunityAdapter(getActivity());
        mCommunityAdapter.setOnSubItemClickListener(this);
        // The onboarding flag is required, because unboxing a null result would throw.
        onboarding = (boolean) getArgument(EXTRA_IS_ONBOARDING);

        // The list is filled before the view exists, so onCreateView attaches an adapter that is
        // already populated.
        populateCommunities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_list, container, false);

        mListView = (ListView) view.findViewById(android.R.id.list);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mListView.setAdapter(mCommunityAdapter);

        btnFinish = (Button) view.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(this);
        setFinishButtonState();

        if(onboarding) {
            tvInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS");
        // Registered on the application context and unregistered in onStop, so updates arrive only
        // while started; the two calls must stay paired, or unregisterReceiver throws for a
        // receiver that is not registered.
        getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the filtered view sets a title; the all-categories view keeps whatever title the
        // activity already shows.
        if(mFilterCategory != null) {
            ActionBarUtils.setTitle(getBaseActivity(), mFilterCategory.getName());
        }
    }

    /**
     * Stores the query, then rebuilds the list from the category arguments.
     */
    public void updateSearchQuery(String query) {
        mSearchQuery = query;
        populateCommunities();
    }

    private void populateCommunities() {
        // Clearing first makes repeated calls rebuild the list instead of appending to it; if
        // neither argument is set, the list ends up empty.
        mCommunityAdapter.clear();
        if(mFilterCategory != null) { // Filter by one category
            mCommunityAdapter.addAll(mFilterCategory.getCommunities());
        } else if(mAllCategories != null) { // Communities of all categories, without duplicates
            Hashtable<Category, List<Community>> categoryToCommunities = new Hashtable<>();
            for(Category category : mAllCategories) {
                List<Community> communities = category.getCommunities();
                for(Community comm : communities) {
                    // Duplicates are found with the adapter's contains, e.g. a community listed
                    // under two categories is added once, at the position of its first category.
                    if(!mCommunityAdapter.contains(comm)) {
                        mCommunityAdapter.add(comm);
                    }
                }
            }
        }
        mCommunityAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v, Community item, int position) {
        switch (v.getId()) {
            case R.id.btnJoin:
                // The join button also leaves: the main user's current subscription to this id
                // decides the direction, and only joining records an analytics event with the
                // community name and username.
                if (AppSession.getInstance().getMainUser().isSubscribed(item.getId())) {
                    removeUserCommunity(item);
                } else {
                    addUserCommunity(item);
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Community", item.getName());
                    props.put("Username", AppSession.getInstance().getMainUser().getUsername());
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Community Joined", props);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                // Onboarding ends by opening the feed before closing the host; browse mode only
                // closes the host.
                if(onboarding) {
                    Intent runMainActivityIntent = new Intent(getActivity(), FeedActivity.class);
                    startActivity(runMainActivityIntent);
                }
                getBaseActivity().finish();
                break;
        }
    }

    private void setFinishButtonState() {
        if(onboarding) { // Require at least 3 selected communities for onboarding
            // e.g. with 2 subscriptions Finish stays disabled, and the broadcast after a third
            // subscription enables it.
            if(AppSession.getInstance().getMainUser().getCommunitySubscriptions().size() < 3) {
                btnFinish.setEnabled(false);
            } else {
                btnFinish.setEnabled(true);
            }
        } else { // Always enable for Browse Communities mode
            btnFinish.setEnabled(true);
        }
    }

    private void setProgressBar() {
        // The bar shows the raw subscription count, so 3 subscriptions set the progress to 3.
        int communityCount = AppSession.getInstance().getMainUser().getCommunitySubscriptions().size();
        progressBar.setProgress(communityCount);
    }

    private void addUserCommunity(Community community) {
        // The dialog stays up until mReceiver dismisses it on the next subscription broadcast.
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.addUserCommunity(community);
    }

    private void removeUserCommunity(Community community) {
        // For Onboarding Mode, always allow user to deselect community
        // For Browse Communities Mode, don't allow user to deselect when there is only one selection left
        if(!onboarding) {
            List<Community> currentSubscriptions = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
            // e.g. in browse mode with one subscription left, only the warning shows and no
            // request is sent.
            if (currentSubscriptions.size() == 1) {
                getBaseActivity().showWarningDialog(R.string.warning_msg_select_one_community);
            } else {
                showProgressDialog(R.string.dialog_msg_wait);
                RestContext.removeUserCommunity(community);
            }
        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.removeUserCommunity(community);
        }
    }
}
