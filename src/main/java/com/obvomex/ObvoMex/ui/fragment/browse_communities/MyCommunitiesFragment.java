/*
 * Shows the main user's subscribed communities from AppSession in a grid, with an edit mode in
 * which a tap unsubscribes instead of opening the community. Two receivers listen for the same
 * COMMUNITY_SUBSCRIPTIONS action. One, registered from onCreate to onDestroy, rebuilds the grid
 * from the current subscriptions. The other, registered from onStart to onStop, dismisses the wait
 * dialog and refreshes the rows. Browse requests and community taps go to the host activity
 * through MyCommunitiesFragmentListener, or to a no-op listener when the host does not implement
 * it.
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
import android.widget.GridView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.CommunityAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyCommunitiesFragment extends BaseFragment implements View.OnClickListener, OnSubItemClickListener<Community> {

    private static String TAG_GET_COMMUNITY = "communitiesfragment_get_community";

    private WeakReference<MyCommunitiesFragmentListener> listener;

    private GridView mCommunitiesGrid;

    private Button mBrowseButton;

    private TextView tvEdit;

    private TextView tvCancelEdit;

    private CommunityAdapter mCommunityAdapter;

    public interface MyCommunitiesFragmentListener {

        /**
         * No-op listener used when the host activity does not implement the interface.
         */
        MyCommunitiesFragmentListener NULL = new MyCommunitiesFragmentListener() {

            @Override
            public void onBrowseRequested() {
            }

            @Override
            public void onCommunitySelected(Community community) {}
        };

        public void onBrowseRequested();

        public void onCommunitySelected(Community community);
    }

    /**
     * Stays registered while the fragment is stopped, so the grid is already current when it
     * returns to the screen.
     */
    private BroadcastReceiver mCommunitySubscriptionsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateCommunities();
        }
    };

    /**
     * Needed only while started: it closes the wait dialog opened by removeUserCommunity and
     * redraws the rows.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            mCommunityAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike the other fragments, this checks the activity parameter itself.
        if (activity instanceof MyCommunitiesFragmentListener) {
            listener = new WeakReference<>((MyCommunitiesFragmentListener) activity);
        } else {
            listener = new WeakReference<>(MyCommunitiesFragmentListener.NULL);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommunityAdapter = new CommunityAdapter(getActivity(), true);
        mCommunityAdapter.setOnSubItemClickListener(this);

        populateCommunities();

        // Registered here and unregistered in onDestroy; the two must stay paired, or
        // unregisterReceiver throws for a receiver that is not registered.
        IntentFilter filter = new IntentFilter("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS");
        getActivity().getApplicationContext().registerReceiver(mCommunitySubscriptionsChangedReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS");
        getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    private void populateCommunities() {
        mCommunityAdapter.clear();

        List<Community> existingSubscriptions = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
        // A null subscription list leaves the grid empty instead of failing.
        if (existingSubscriptions != null) {
            mCommunityAdapter.addAll(existingSubscriptions);
        }

        mCommunityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext().unregisterReceiver(mCommunitySubscriptionsChangedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_communities, container, false);
        mCommunitiesGrid = (GridView) view.findViewById(R.id.gvCommunities);
        mBrowseButton = (Button) view.findViewById(R.id.btnBrowse);
        tvEdit = (TextView) view.findViewById(R.id.tvEdit);
        tvCancelEdit = (TextView) view.findViewById(R.id.tvCancelEdit);

        mBrowseButton.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvCancelEdit.setOnClickListener(this);

        mCommunitiesGrid.setAdapter(mCommunityAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tvEdit:
                // Edit mode is held in the adapter; setEditButtonState reads it back to swap the
                // Edit and Cancel labels.
                mCommunityAdapter.setEditMode(true);
                setEditButtonState();
                break;
            case R.id.tvCancelEdit:
                mCommunityAdapter.setEditMode(false);
                setEditButtonState();
                break;
            case R.id.btnBrowse:
                // Browsing is handled by the host activity.
                listener.get().onBrowseRequested();
                break;
        }
    }

    @Override
    public void onClick(View v, Community item, int position) {
        // In edit mode a tap removes the community; otherwise the community is requested through
        // RestContext and the host is told which one was picked.
        if(mCommunityAdapter.isEditMode()) {
            removeUserCommunity(item);
        } else {
            RestContext.requestCommunity(item.getId());

            listener.get().onCommunitySelected(item);
        }
    }

    private void removeUserCommunity(Community community) {
        List<Community> currentSubscriptions = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
        // Removing the last subscription is refused with a warning; e.g. with one left nothing is
        // sent, and with two the request goes out and the dialog waits for the broadcast.
        if (currentSubscriptions.size() == 1) {
            getBaseActivity().showWarningDialog(R.string.warning_msg_select_one_community);
        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.removeUserCommunity(community);
        }
    }

    /**
     * Public so the host can leave edit mode; the view must exist, since setEditButtonState
     * touches the labels.
     */
    public void cancelEdit() {
        mCommunityAdapter.setEditMode(false);
        setEditButtonState();
    }

    /**
     * Exactly one of Edit and Cancel is visible at a time, matching the adapter's mode.
     */
    private void setEditButtonState() {
        if(mCommunityAdapter.isEditMode()) {
            tvEdit.setVisibility(View.GONE);
            tvCancelEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            tvCancelEdit.setVisibility(View.GONE);
        }
    }
}
