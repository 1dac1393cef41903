/*
 * Runs a chat with one other user, whose object id also serves as the conversation id. Messages
 * come from the local database through MessagesLoader. fetchData asks RestContext for a server
 * refresh, and the ACTION_DIRECT_MESSAGES observer reloads the list; loadMore raises the shared
 * mOffset and forces a reload to get older messages. While the fragment is started, a receiver
 * adds single incoming messages. A sent message is shown at once under a local id, which the
 * server's answer later matches.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.View;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.adapter.DirectMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

/**
 * The direct messages between the main user and the user of the arguments (a GuestUser bundle, as
 * ApplicationPager.openConversationChat hands it on).
 */
public class ConversationChatFragment extends BaseChatFragment<DirectMessage> {

	/**
	 * The other user, converted against the main user in onCreate; used for the title, the loader
	 * and the broadcast filter.
	 */
	private User mTo;
	private DirectMessageAdapter mAdapter;
	/** The messages already shown when older ones are asked for (loadMore); 0 for the latest. */
	private int mOffset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GuestUser user = ConversionHelper.objectFromBundle(getArguments());
		mTo = DaoConverter.convert(User.class, user, AppSession.getInstance().getMainUser());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Built here because onCreate has already set mTo, and handed to the base class before the
		// base class's own onActivityCreated runs.
		mAdapter = new DirectMessageAdapter(getActivity(), mTo,
				AppDelegate.getDataContext().getLocalUser());
		setAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so new messages are only added while the
		// screen is visible; the two calls must stay paired.
		getActivity().registerReceiver(mMessageReceiver,
				new IntentFilter(RestContext.ACTION_DIRECT_MESSAGE_ADDED));
		// connect to socket.io if not opened
		if (!SocketIOService.isSocketConnected()) {
			SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected CharSequence getTitle() {
		return mTo.getUsername();
	}

	@Override
	protected void fetchData() {
		// Goes back to the newest page before the server refresh.
		mOffset = 0;
		startRefreshing();
		RestContext.getDirectMessages();
	}

	@Override
	protected boolean loadMore() {
		// Stops when nothing is shown, or when the count has not grown since the last call. With
		// 20 rows the first call sets the offset to 20; if the reload still leaves 20 rows, the
		// next call returns false.
		if (mAdapter == null || mAdapter.isEmpty() || mAdapter.getCount() == mOffset) {
			return false;
		}
		mOffset = mAdapter.getCount();
		startRefreshing();
		// Loader 0 is the one onCreateLoader builds. Forcing a content change makes it reload, and
		// it reads the new offset through OffsetCounter.
		getLoaderManager().getLoader(0).onContentChanged();
		return true;
	}

	@Override
	public void onSendMessage(String text, String photoUrl, String thumbUrl, Bitmap localBitmapImage) {
		// The message is shown at once under a local id. That id is sent along, so the answer
		// broadcast can be matched to this entry.
		String localId = mAdapter.addLocalMessage(text, localBitmapImage);
		MessagesService.sendDirectMessage(getActivity(), mTo.getObjectId(), text, photoUrl, thumbUrl, localId);
	}

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String localId = intent.getStringExtra("localId");
			DirectMessage message = DirectMessage.formBundle(intent.getBundleExtra("message"));
			// Compared with the main user's id to spot messages this user wrote.
			boolean isMyMessage = message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId());
			// my own message comes back twice: as the answer to its sending (with the local id) and over the socket
			if (mTo.getObjectId().equals(message.getConversationId()) && (!isMyMessage || localId != null)) {
				tvNoContent.setVisibility(View.GONE);
				// Passes the broadcast's localId, so the adapter can tie an answer to its local
				// entry.
				mAdapter.addOrUpdateRemoteItem(message, localId);
				animateScrollListToBottom();
			}
		}
	};

	@Override
	public Loader<List<DirectMessage>> onCreateLoader(int id, Bundle args) {
		// The loader is static, so at each load it reads the fragment's current mOffset through
		// this callback rather than a value fixed when it was built.
		return new MessagesLoader(getActivity(), mTo.getObjectId(), new OffsetCounter() {
			@Override
			public int getOffset() {
				return mOffset;
			}
		});
	}

	private interface OffsetCounter {
		int getOffset();
	}

	private static class MessagesLoader extends BaseLoader<DirectMessage> {
		private final String mConversationId;
		private final OffsetCounter offset;

		public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
			super(context);
			mConversationId = conversationId;
			this.offset = offset;
		}

		@Override
		public List<DirectMessage> loadInBackground() {
			// Reads the local store only; network results reach this loader only through its
			// observer.
			return AppDelegate.getDataContext().getDirectMessages(mConversationId, offset.getOffset());
		}

		@Override
		protected BroadcastReceiver createObserver() {
			// Ties reloads to the ACTION_DIRECT_MESSAGES broadcast.
			return new BaseObserver<List<DirectMessage>>(this, RestContext.ACTION_DIRECT_MESSAGES);
		}
	}
}
