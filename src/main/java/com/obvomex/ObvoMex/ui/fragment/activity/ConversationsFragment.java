/*
 * Lists one row per direct-message conversation from the local store and routes taps on it.
 * fetchData asks RestContext for fresh messages. The loader's observer reloads the list on the
 * full-refresh broadcast and on single new-message broadcasts. A row tap marks the conversation
 * read and opens its chat with the other user's GuestUser bundle; a row's more button offers
 * deletion, and its avatar opens the other user's profile.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.ConversationAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.List;

/**
 * The user's direct-message conversations (the latest message of each), from the local database.
 */
public class ConversationsFragment extends BaseListFragment<DirectMessage> implements OnSubItemClickListener<DirectMessage> {

    private ConversationAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mAdapter = new ConversationAdapter(getActivity(), true);
        mAdapter.setOnSubItemClickListener(this);
        setAdapter(mAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.conversations_fragment_no_content);
    }

    @Override
    protected void fetchData() {
        startRefreshing();
        RestContext.getDirectMessages();
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        DirectMessage conversation = mAdapter.getItem(position);
        // Marked read both in the database and on the in-memory item, so the row updates now
        // without waiting for a reload.
        AppDelegate.getDataContext().markAsReadConversation(conversation.getConversationId());
        conversation.setHasRead(true);
        mAdapter.notifyDataSetChanged();
        // The owner becomes the GuestUser bundle that ConversationChatFragment reads as its
        // arguments.
        ApplicationPager.openConversationChat(getActivity(), GuestUser.from(conversation.getOwner()).toBundle());
    }

    @Override
    public void onClick(View v, final DirectMessage item, int position) {
        switch (v.getId()) {
            case R.id.message_more:
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                // The menu has one item, so any click on it means delete.
                popupMenu.getMenu().add(R.string.conversations_fragment_delete);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Removed from the database and from the adapter, so the list is correct
                        // before any reload.
                        AppDelegate.getDataContext().deleteConversation(item);
                        mAdapter.remove(item);
                        return true;
                    }
                });
                popupMenu.show();
                break;
            case R.id.user_avatar:
                showUser(item);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the profile of the other user of the conversation.
     */
    private void showUser(DirectMessage conversation) {
        RestContext.getUserAsync(conversation.getOwner().getObjectId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The answer comes asynchronously; isAlive skips it if the fragment is gone by
                // then.
                if (isAlive()) {
                    if (result.isSuccess()) {
                        // A successful answer is a GuestUser, and its bundle opens the profile.
                        ApplicationPager.openProfile(getActivity(), ((GuestUser) result).toBundle());
                    } else {
                        showResponseError(result);
                    }
                }
            }
        });
    }

    @Override
    public Loader<List<DirectMessage>> onCreateLoader(int id, Bundle args) {
        return new ConversationsLoader(getActivity());
    }

    private static class ConversationsLoader extends BaseLoader<DirectMessage> {

        ConversationsLoader(Context context) {
            super(context);
        }

        @Override
        public List<DirectMessage> loadInBackground() {
            return AppDelegate.getDataContext().getConversations();
        }

        @Override
        protected BroadcastReceiver createObserver() {
            BaseObserver<List<DirectMessage>> observer = new BaseObserver<List<DirectMessage>>(this, RestContext.ACTION_DIRECT_MESSAGES);
            // The same receiver also listens for single added messages, so one new message reloads
            // the list. It is registered on the loader's context here, in addition to the action
            // passed to BaseObserver.
            getContext().registerReceiver(observer, new IntentFilter(RestContext.ACTION_DIRECT_MESSAGE_ADDED));
            return observer;
        }
    }
}
