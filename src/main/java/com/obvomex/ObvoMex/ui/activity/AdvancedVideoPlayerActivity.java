/*
 * Plays one video address in a VideoView with a media controller and lists news feed cards under
 * it, highlighting the one that is playing. onCreate wires the prepared and error listeners, adds
 * the card from the extras, and calls play with the "url" extra. play shows the progress view and
 * sets the URI; onPrepared hides the progress view and starts playback, and onError hides it and
 * shows a warning. Choosing another row in the list plays that card's content address. Playback
 * pauses in onPause and stops when the activity is destroyed.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Plays the video of a news feed card: the extras "newsfeeditem" (the card's bundle) and "url"
 * (the playable address of its video), with the card listed under the player.
 */
public class AdvancedVideoPlayerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "AdvancedVideoPlayerActivity: %s";

    private VideoView mVideoView;
    private View mProgress;
    private AdvancedVideoPlayerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_video_player);

        mVideoView = (VideoView) findViewById(R.id.avp_video_view);
        mProgress = findViewById(R.id.avp_progress);
        ListView listView = (ListView) findViewById(R.id.avp_video_list);

        MediaController mediaController = new MediaController(this);
        // Anchors the controller's play, pause and seek bar to the video view.
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        // setVideoURI only starts preparing; playback starts here, once the player is ready.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgress.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        // Returning true marks the error as handled, so the VideoView does not go on to its own
        // error handling.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.w(TAG, "cannot play the video: " + what + "/" + extra);
                mProgress.setVisibility(View.GONE);
                showWarningDialog(R.string.avp_error_message);
                return true;
            }
        });

        mAdapter = new AdvancedVideoPlayerAdapter(this);
        // The theme colour marks the row of the current video.
        mAdapter.setHighlightedColor(getThemeColor());
        mAdapter.setRowColor(Color.BLACK);
        mAdapter.setDividerColor(Color.DKGRAY);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        Bundle itemBundle = getIntent().getBundleExtra("newsfeeditem");
        // Without the bundle the list stays empty, but the "url" extra is still played.
        NewsFeedItem item = itemBundle != null ? ConversionHelper.<NewsFeedItem>objectFromBundle(itemBundle) : null;
        if (item != null) {
            mAdapter.add(item);
            // Marks the one card as current, so tapping it does not restart the video.
            mAdapter.setCurrentVideoPosition(0);
        }
        play(getIntent().getStringExtra("url"));
    }

    private void play(String url) {
        // A blank address shows the warning and leaves the progress view as it was.
        if (StringUtils.isBlank(url)) {
            showWarningDialog(R.string.avp_error_message);
            return;
        }
        // The progress view stays visible until onPrepared or onError hides it.
        mProgress.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the current row does nothing; another row becomes current before play, so the
        // highlight moves even when that card has no address and play only shows the warning.
        if (position != mAdapter.getCurrentVideoPosition()) {
            NewsFeedItem item = mAdapter.getItem(position);
            mAdapter.setCurrentVideoPosition(position);
            play(item.getContent() != null ? item.getContent().getUrl() : null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused only while playing; playback is not resumed when the activity returns.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onActivityDestroyed() {
        // stopPlayback stops the video and releases its player when the activity goes away.
        mVideoView.stopPlayback();
    }
}
