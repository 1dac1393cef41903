/*
 * Shows a swipeable pager with one VideoFragment per selected video, plus previous, next and close
 * buttons and a caption with the current item's name. onCreate parses the local video config and
 * then fills `priority`. It uses the session's live animation list matched to the config by id, or
 * only the enabled config entries when the live list can't be reached or the build throws. init
 * then wires the pager, which reads `priority` directly. Each page change updates the static
 * `pos`, the caption and the button tints, and passes the position to every fragment gathered in
 * `listeners`.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.VideoAnimationItem;
import com.obvomex.ObvoMex.ui.fragment.VideoFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.JsonUtils;

import java.util.ArrayList;

public class VideoAnimationActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private ViewPager viewPager;
	private ImageView mNextBtn;
	private ImageView mPrevBtn;
	/**
	 * Fragments the adapter has created or restored. Each one receives every page selection; init
	 * replaces the list before the adapter exists.
	 */
	private ArrayList<VideoFragment> listeners;
	/**
	 * Index of the last selected page. It is static, so it outlives the activity; onCreate resets
	 * it to 0.
	 */
	public static int pos = 0;
	/**
	 * Ordered items shown as pages. The adapter holds this same list, so its page count and
	 * captions follow what is added here.
	 */
	private ArrayList<VideoAnimationItem> priority = new ArrayList<VideoAnimationItem>();
	private int productionVideoId = 5;
	private TextView videoName;
	ArrayList<VideoAnimationItem> defaultVideoAnimationList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_video_animations);
		mNextBtn = (ImageView) findViewById(R.id.btn_video_next);
		mPrevBtn = (ImageView) findViewById(R.id.btn_video_previous);
		
		// Needed because the static value may still hold the page of an earlier instance.
		pos = 0;
		
		// When disabled, no list is built and init never runs; the dialog's OK button closes the
		// activity.
		if (Constants.IS_LIVE_ANIMATION_ENABLED) {
			getDefaultVideoList();
			getPriorityList();
		}
		else {
			showResponseError("No Live Animation available");
		}
	}
	
	private void getDefaultVideoList(){
		defaultVideoAnimationList = JsonUtils.parseVideoConfig(getBaseContext());
	}
	
	/**
	 * Fallback path: copies config entries that are enabled, have a name and are named video_1 to
	 * video_5, in config order. A null or empty config leaves `priority` empty, and init then
	 * shows the error dialog.
	 */
	private void getVideoListFromConfig(){
		if(defaultVideoAnimationList != null && defaultVideoAnimationList.size() > 0){
			for (int index = 0; index < defaultVideoAnimationList.size(); index++) {
				if (defaultVideoAnimationList.get(index).getVideo_name() != null && defaultVideoAnimationList.get(index).isVideo_enabled()) {
					String videoName = defaultVideoAnimationList.get(index).getVideo_name();
					if (videoName.equals("video_1") || videoName.equals("video_2")|| videoName.equals("video_3") || videoName.equals("video_4")
							|| videoName.equals("video_5")) {
						priority.add(defaultVideoAnimationList.get(index));
					}
				}
			}
		}
	}
	
	/**
	 * For each live item, searches the config for an entry with the same id. If the live item is
	 * enabled and that entry's name is one of the five, the live item is appended, so page order
	 * follows the live list. Any exception, including a null config list reaching the inner loop,
	 * switches to the config-only path.
	 */
	private void getPriorityList(){
		try {
			if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null  
					&& AppSession.getInstance().getObvoMexClient().getLiveAnimation() != null) {
				ArrayList<VideoAnimationItem> liveAnimationList = AppSession.getInstance().getObvoMexClient().getLiveAnimation().getLive_animations();
				for (int i = 0; i < liveAnimationList.size(); i++) {
					int liveAnimationId = liveAnimationList.get(i).getId();
					String name = liveAnimationList.get(i).getName();
					Log.e("ANIM", "::::" + liveAnimationId + ":::::::" + name);
					for (int j = 0; j < defaultVideoAnimationList.size(); j++) {
						int productionVideoId = defaultVideoAnimationList.get(j).getId();
						if (liveAnimationList.get(i).isVideo_enabled() && productionVideoId == liveAnimationId) {
							String videoName = defaultVideoAnimationList.get(j).getVideo_name();
							if (videoName.equals("video_1")
									|| videoName.equals("video_2")
									|| videoName.equals("video_3")
									|| videoName.equals("video_4")
									|| videoName.equals("video_5")) {
								VideoAnimationItem item = liveAnimationList.get(i);
								// The config's name replaces the live item's, because the adapter
								// passes this name to the fragment as "priority".
								item.setVideo_name(videoName);
								priority.add(item);
							}
							// Stops at the first config entry matching an enabled item, so each
							// live item is added at most once, even if config ids repeat.
							break;
						}
					}
				}
				// init runs on every path, so the pager and error handling are set up even when
				// nothing matched.
				init();
			} else {
				getVideoListFromConfig();
				init();
			}
		}
		catch (Exception e) {
			getVideoListFromConfig();
			init();
		}
	}
	
	private void init() {
		try {
		// Must exist before the adapter is set, because getItem and instantiateItem add to it.
		listeners = new ArrayList<VideoFragment>();
		viewPager = (ViewPager) findViewById(R.id.video_view_pager);
		setListeners();
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), priority);
		viewPager.setAdapter(adapter);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		findViewById(R.id.video_anim_bottom_bar).setVisibility(View.VISIBLE);
		videoName = ((TextView) findViewById(R.id.text_video_name));
		// With no pages, all buttons are hidden and detached, and the error dialog finishes the
		// activity.
		if (priority.size() == 0) {
			findViewById(R.id.btn_video_previous).setOnClickListener(null);
			findViewById(R.id.btn_video_next).setOnClickListener(null);
			findViewById(R.id.btn_video_previous).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_video_close).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_video_close).setOnClickListener(null);
			findViewById(R.id.btn_video_next).setVisibility(View.INVISIBLE);
			showResponseError("No Live Animation available");
		}
		// Previous starts dimmed because the pager opens on page 0.
		mPrevBtn.setColorFilter(getResources().getColor(R.color.video_next_prev_disable));

		if (priority.size() > 1) {
			videoName.setGravity(Gravity.CENTER);
			videoName.setText(priority.get(0).getName());
			viewPager.setCurrentItem(0);
			mNextBtn.setColorFilter(getResources().getColor(R.color.discussion_footer_background));
		} else if (priority.size() == 1){
			videoName.setText(priority.get(0).getName());
			// With a single page no page change happens, so the fragment is told directly. The
			// guard skips this if the pager hasn't created its fragment yet.
			if (listeners != null && listeners.size() > 0) {
				listeners.get(0).onPageSelected(0);
			}
			findViewById(R.id.btn_video_previous).setOnClickListener(null);
			findViewById(R.id.btn_video_next).setOnClickListener(null);
			findViewById(R.id.btn_video_previous).setVisibility(View.GONE);
			findViewById(R.id.btn_video_next).setVisibility(View.GONE);
		}
		}
		catch (Exception e) {
			
		}
	}
	
		
	private void setListeners(){
		viewPager.setOnPageChangeListener(this);
		// Keeps up to five pages on each side of the current one alive, so their fragments stay
		// registered and keep getting selection calls.
		viewPager.setOffscreenPageLimit(5);
		findViewById(R.id.btn_video_close).setOnClickListener(this);
		findViewById(R.id.btn_video_previous).setOnClickListener(this);
		findViewById(R.id.btn_video_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_close:
			finish();
			break;
		case R.id.btn_video_previous:
			// ViewPager clamps the index, so previous on the first page and next on the last do
			// nothing.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			break;
		case R.id.btn_video_next:
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;
		}
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<VideoAnimationItem> priority = new ArrayList<VideoAnimationItem>();

		public ViewPagerAdapter(FragmentManager fm, ArrayList<VideoAnimationItem> priority) {
			super(fm);
			this.priority = priority;
		}

		/**
		 * Called only when the FragmentManager has no fragment for this position. The arguments
		 * carry the page index and the item's video name.
		 */
		public VideoFragment getItem(int position) {
			Fragment fragment = new VideoFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			data.putString("priority", priority.get(position).getVideo_name());
			fragment.setArguments(data);
			listeners.add((VideoFragment) fragment);
			return ((VideoFragment) fragment);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// Fragments restored by the FragmentManager skip getItem, so they are registered here.
			// The contains check stops fragments that getItem just added from being added twice.
			if (item instanceof VideoFragment && !listeners.contains(item)) {
				listeners.add((VideoFragment) item);
			}
			return item;
		}
		
		public String getName(int position){
			return priority.get(position).getName();
		}
		
		@Override
		public int getCount() {
			return priority.size();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int position) {
		pos = position;
		videoName.setText(((ViewPagerAdapter) viewPager.getAdapter()).getName(position));
		// Checks the last page first. With 3 items: position 2 dims next, position 0 dims
		// previous, and position 1 leaves both active.
		if(position == priority.size() - 1){
			mNextBtn.setColorFilter(getResources().getColor(R.color.video_next_prev_disable));
			mPrevBtn.setColorFilter(getResources().getColor(R.color.discussion_footer_background));
		}
		else if(position == 0){
			mPrevBtn.setColorFilter(getResources().getColor(R.color.video_next_prev_disable));
			mNextBtn.setColorFilter(getResources().getColor(R.color.discussion_footer_background));
		}
		else{
			mNextBtn.setColorFilter(getResources().getColor(R.color.discussion_footer_background));
			mPrevBtn.setColorFilter(getResources().getColor(R.color.discussion_footer_background));
		}
		
		// Every registered fragment is told, including off-screen ones, with the same position.
		if (listeners != null) {
			for (int index = 0; index < listeners.size(); index++) {
				if (listeners.get(index) != null)
					listeners.get(index).onPageSelected(position);
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	
	}
	
	public final void showResponseError(final String text) {
		// Posted to the UI thread so it can be called from any thread; OK finishes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(
						"Warning", text, "ButtonDialogFragment");
				dialogBuilder.addButton("ok", getString(R.string.button_ok))
						.setListener(new IDialogListener() {

							@Override
							public void onDialogAction(String tag,
									String buttonTag) {
								finish();
							}
						}).showDialog(VideoAnimationActivity.this);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks through AppDelegate whether this screen is in the foreground.
		AppDelegate.isVideoActivity = false;
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		AppDelegate.isVideoActivity = true;
	}
}
