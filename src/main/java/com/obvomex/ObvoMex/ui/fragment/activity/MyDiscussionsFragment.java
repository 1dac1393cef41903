/*
 * Lists the user's discussion groups from the local store and opens one in the chat-only view.
 * fetchData asks RestContext for the user's discussions. The loader reloads on the group-list
 * broadcast and on discussion-message broadcasts. Row taps and the adapter's sub-item clicks both
 * go to showDiscussion.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.MyDiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;

import java.util.List;

/**
 * The discussions the user takes part in, with their last message, from the local database.
 */
public class MyDiscussionsFragment extends BaseListFragment<UserDiscussionGroup> implements OnSubItemClickListener<UserDiscussionGroup> {

    private MyDiscussionAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mAdapter = new MyDiscussionAdapter(getActivity());
        mAdapter.setOnSubItemClickListener(this);
        setAdapter(mAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.my_discussions_fragment_no_content);
    }

    @Override
    protected void fetchData() {
        startRefreshing();
        RestContext.getUserDiscussions(true);
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDiscussion(mAdapter.getItem(position));
    }

    @Override
    public void onClick(View v, UserDiscussionGroup item, int position) {
        // Any sub-item click opens the same discussion as a row tap; the clicked view is not
        // checked.
        showDiscussion(item);
    }

    private void showDiscussion(UserDiscussionGroup group) {
        // The group goes in as a nested bundle under the key "group"; openDiscussionChatOnly
        // receives only this wrapper.
        Bundle bundle = new Bundle();
        bundle.putBundle("group", group.toBundle());
        ApplicationPager.openDiscussionChatOnly(getActivity(), bundle);
    }

    @Override
    public Loader<List<UserDiscussionGroup>> onCreateLoader(int id, Bundle args) {
        return new DiscussionsLoader(getActivity());
    }

    private static class DiscussionsLoader extends BaseLoader<UserDiscussionGroup> {

        DiscussionsLoader(Context context) {
            super(context);
        }

        @Override
        public List<UserDiscussionGroup> loadInBackground() {
            return AppDelegate.getDataContext().getDiscussions();
        }

        @Override
        protected BroadcastReceiver createObserver() {
            BaseObserver<List<UserDiscussionGroup>> observer =
                    new BaseObserver<List<UserDiscussionGroup>>(this, RestContext.ACTION_USER_DISCUSSION_GROUPS);
            // Discussion-message broadcasts also reload the list, through the same receiver as the
            // group-list action.
            getContext().registerReceiver(observer, new IntentFilter(RestContext.ACTION_DISCUSSION_MESSAGES));
            return observer;
        }
    }
}
