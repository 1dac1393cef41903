/*
 * Plays a looping raw-resource video only while its pager page is selected. onCreate reads the
 * page index and compares it with the activity's static pos, so the first page starts as soon as
 * its view is built. After that the host must call onPageSelected on every page change. onPause
 * stops playback when the fragment leaves the screen.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.VideoAnimationActivity;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * A page of the live animations: plays, looping, the app's video named "priority" (a raw resource)
 * while its page ("position") is the selected one.
 */
public class VideoFragment extends Fragment {

    private static final String TAG = "VideoFragment: %s";

    private VideoView videoView;
    private int position;
    private boolean selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        // Needed for the first display, before any onPageSelected call arrives.
        selected = position == VideoAnimationActivity.pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = (VideoView) view.findViewById(R.id.video_fragment_video);
        String videoName = getArguments().getString("priority");
        // getIdentifier returns 0 when the package has no raw resource with that name.
        int videoId = getResources().getIdentifier(videoName, "raw", getActivity().getPackageName());
        if (videoId == 0) {
            L.w(TAG, "no video " + videoName);
        } else {
            videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + videoId));
            // Looping can only be set on the MediaPlayer, which exists once the video is prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
            if (selected) {
                videoView.start();
            }
        }
        return view;
    }

    /**
     * Plays the video when its page is the selected one, pauses it otherwise.
     */
    public void onPageSelected(int selectedPosition) {
        // Every page gets this call, so each one compares the new index with its own.
        selected = selectedPosition == position;
        // The view is null until onCreateView has run; the stored flag still lets playback start
        // there.
        if (videoView != null) {
            if (selected) {
                // Rewinds so the video starts from the beginning each time its page is selected.
                videoView.seekTo(0);
                videoView.start();
            } else if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses here; playback starts again on the next onPageSelected for this page or in a
        // new onCreateView.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
