/*
 * Shows NewDiscussionFragment with the launching intent's extras and closes once the fragment
 * reports a new group or a fan-wall post. It also sets ForumActivity's static
 * frompostamessagescreen flag, true for a new group and false on back.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment;

public class NewDiscussionActivity extends BaseActivity implements NewDiscussionFragment.NewDiscussionDelegate{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSegueBuilderTo(NewDiscussionFragment.class)
				.withArgs(getIntent().getExtras())
				.segueTo();
	}

	@Override
	public void onRetriveNewGroup(Group new_group) {
		// The static flag is set before finish, so ForumActivity can read it when it returns to
		// the foreground.
		ForumActivity.frompostamessagescreen= true;
		finish();
	}

	@Override
	public void onFanWallPost() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ForumActivity.frompostamessagescreen= false;
	}
}
