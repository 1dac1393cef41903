/*
 * Shows the end-of-quiz result screen. On creation it colours the header bar from the stored
 * theme, or black when no colour is stored, asks the hosting QuizFlowActivity to save the points,
 * and fills in the points, right-answer count and coin name from that activity and AppSession. The
 * quiz image loads asynchronously, and the loaded bitmap is kept so the share button can hand it
 * back to the activity. Share, done and take-another-quiz clicks all go through this fragment's
 * onClick to the activity, so the fragment must be hosted by a QuizFlowActivity because
 * getActivity() is cast to it.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class QuizFlowCompletedFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = QuizFlowCompletedFragment.class.getSimpleName();
	public static final String EXTRA_QWIZ_TOTAL_QUESTION = "quiz_detail_totalquestion";
	public static final String EXTRA_QWIZ_RIGHTANSWERS = "quiz_detail_rightanswers";
	public static final String EXTRA_QWIZ_POINTS = "quiz_detail_points";

	private TextView tvpoints;
	private TextView tvRightAnswer;
	private Button btnShare;
	private ProgressBar pbImageLoading;
	private ImageView ivImage;
	/**
	 * Set in onCreateView; onClick relies on it, so clicks before the view exists have no activity
	 * to call.
	 */
	private QuizFlowActivity qa;
	private RelativeLayout imageView_layout;
	/**
	 * Stays null until the image finishes loading, so a share tap before then, or after a failed
	 * or blank image, passes null to the activity.
	 */
	private Bitmap bitmapimage;
	private TextView tvDone;
	private RelativeLayout actionBar;
	private Button takeAnotherQuizButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_quiz_flow_completed, null, false);

		tvpoints = (TextView) view.findViewById(R.id.tvpointsCompleted);
		tvRightAnswer = (TextView) view.findViewById(R.id.tvQuestionCorrect);
		btnShare = (Button) view.findViewById(R.id.btnShareQuizPoint);
		takeAnotherQuizButton = (Button) view.findViewById(R.id.btnTakeAnotherQuiz);
		pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading_quiz_completed);
		ivImage = (ImageView) view.findViewById(R.id.ivImage_quiz_completed);
		imageView_layout = (RelativeLayout) view.findViewById(R.id.image_view_layout_completed);
		tvDone = (TextView) view.findViewById(R.id.quiz_flow_completed_done);
		actionBar = (RelativeLayout) view.findViewById(R.id.quiz_flow_completed_actionbar);
		FeaturedFeeds mainFeedThemeInfo = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
		// the stored header colour must be a valid colour string.
		if (mainFeedThemeInfo != null && !StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color())));
		} else {
			final int bgColor = Color.parseColor("#000000");
			actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
		}
		qa = (QuizFlowActivity) getActivity();
		// The save is requested before the labels are filled, and the points shown below are read
		// back from the activity afterwards.
		qa.savePointsOnserver();
		Log.e("in page", "after save function finished");
		// For example, 30 points and a coin name of "Coins" give "30 Coins".
		tvpoints.setText(qa.getPoints() + " " + AppSession.getInstance().getObvoMexClient().getCoins_name());
		// The format arguments are the right-answer count first and the total question count
		// second.
		tvRightAnswer.setText(getString(R.string.and_got_correct_amswer, qa.getRightAnswersNo(), qa.getTotalQuestions()));
		takeAnotherQuizButton.setText(getString(R.string.earn_more_take_another_quiz, AppSession.getInstance().getObvoMexClient()
				.getCoins_name()));
		populateImage(qa.getImageUrl());
		btnShare.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		takeAnotherQuizButton.setOnClickListener(this);
		takeAnotherQuizButton.setVisibility(View.VISIBLE);
		// Match the share button's width to the "take another quiz" button once laid out
		takeAnotherQuizButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Log.e("in page", "in tree observer");
				// The listener removes itself on its first call so the width is copied once; left
				// in place, it would run again on every layout pass.
				takeAnotherQuizButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// The other button's width is only known after layout, which is why this runs in a
				// layout listener; requestLayout makes the new width take effect.
				btnShare.getLayoutParams().width = takeAnotherQuizButton.getWidth();
				btnShare.requestLayout();
			}
		});
		Log.e("in page", "end of page");
		return view;
	}

	private void populateImage(String imageUrl) {
		// The spinner starts hidden and only appears once the loader reports that loading has
		// started.
		pbImageLoading.setVisibility(View.GONE);
		if (!StringUtils.isBlank(imageUrl)) {
			ivImage.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(imageUrl, ivImage, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					pbImageLoading.setVisibility(View.VISIBLE);
					ivImage.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure only the image is hidden, while its surrounding container stays
					// visible.
					pbImageLoading.setVisibility(View.GONE);
					ivImage.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					pbImageLoading.setVisibility(View.GONE);
					ivImage.setVisibility(View.VISIBLE);
					// Kept for the share action in onClick.
					bitmapimage = loadedImage;
					Log.e("in page", "in  populate image loading complete");

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					pbImageLoading.setVisibility(View.GONE);
					ivImage.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// With a blank URL the whole image container is hidden, not just the image.
			imageView_layout.setVisibility(View.GONE);
			ivImage.setVisibility(View.GONE);
		}
		Log.e("in page", "after populate image");
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so the three clickable views must have distinct ids.
		if (v.getId() == btnShare.getId()) {
			qa.onShareButtonClicked(bitmapimage);
		} else if (v.getId() == tvDone.getId()) {
			// This screen passes true to the activity, while the question screen passes false.
			qa.onDoneButtonClicked(true);

		} else if (v.getId() == takeAnotherQuizButton.getId()) {
			qa.onErnMorePointsButtonClicked();
		}
	}

}
