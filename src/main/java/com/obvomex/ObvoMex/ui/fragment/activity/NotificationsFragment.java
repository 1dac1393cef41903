/*
 * Lists the user's interactions from the local store and opens what each one points at. fetchData
 * asks the server only for interactions newer than the newest one shown, and the loader reloads on
 * the interactions broadcast. A tap marks the item read the first time, then opens its discussion
 * when it names a group. Otherwise it opens the author's profile, unless the author is the user
 * themself.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.InteractionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * The user's notifications (interactions: likes, replies, follows, gifts, coins...), from the local database.
 * A notification opens its discussion, or the profile of the user who made it.
 */
public class NotificationsFragment extends BaseListFragment<Interaction> implements OnSubItemClickListener<Interaction> {

    private InteractionAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mAdapter = new InteractionAdapter(getActivity(), true);
        mAdapter.setOnSubItemClickListener(this);
        setAdapter(mAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.notifications_fragment_no_content);
    }

    @Override
    protected void fetchData() {
        startRefreshing();
        // The newest creation time among the loaded items, in milliseconds: items dated 1000 and
        // 5000 give 5000, and an empty list or only null dates give 0.
        long lastSync = 0;
        for (Interaction interaction : mAdapter.getAllItems()) {
            if (interaction.getCreateDate() != null) {
                lastSync = Math.max(lastSync, interaction.getCreateDate().getTime());
            }
        }
        RestContext.getInteractions(lastSync);
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps share the sub-item path, so both mark the item read and navigate the same way.
        onClick(view, mAdapter.getItem(position), position);
    }

    @Override
    public void onClick(View v, Interaction item, int position) {
        // Saved and redrawn only on the first tap; later taps only navigate.
        if (!item.getHasRead()) {
            item.setHasRead(true);
            AppDelegate.getDataContext().updateInteraction(item);
            mAdapter.notifyDataSetChanged();
        }
        // A group id wins over the author. An interaction created by the signed-in user with no
        // group opens nothing.
        if (!StringUtils.isBlank(item.getGroupId())) {
            showDiscussion(item.getGroupId());
        } else if (!StringUtils.isBlank(item.getCreatedById())
                && !item.getCreatedById().equals(AppDelegate.getUserManager().getUser().getId())) {
            showUser(item.getCreatedById());
        }
    }

    private void showDiscussion(final String groupId) {
        showProgressDialog(R.string.dialog_msg_wait);
        // RestContext.getGroup is called synchronously, so it runs on a new thread. The result is
        // handed back to the UI thread, where the wait dialog closes before the group opens or the
        // error shows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response result = RestContext.getGroup(groupId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (result.isSuccess()) {
                            // A successful answer is the Group itself.
                            ApplicationPager.openDiscussionChatOnly(getActivity(), (Group) result);
                        } else {
                            showResponseError(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void showUser(String userId) {
        RestContext.getUserAsync(userId, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // Skips an answer that arrives after the fragment is gone.
                if (isAlive()) {
                    if (result.isSuccess()) {
                        ApplicationPager.openProfile(getActivity(), ((GuestUser) result).toBundle());
                    } else {
                        showResponseError(result);
                    }
                }
            }
        });
    }

    @Override
    public Loader<List<Interaction>> onCreateLoader(int id, Bundle args) {
        return new InteractionsLoader(getActivity());
    }

    private static class InteractionsLoader extends BaseLoader<Interaction> {

        InteractionsLoader(Context context) {
            super(context);
        }

        @Override
        public List<Interaction> loadInBackground() {
            // Reads the local store; server results reach it through the ACTION_INTERACTIONS
            // observer below.
            return AppDelegate.getDataContext().getInteractions();
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<List<Interaction>>(this, RestContext.ACTION_INTERACTIONS);
        }
    }
}
