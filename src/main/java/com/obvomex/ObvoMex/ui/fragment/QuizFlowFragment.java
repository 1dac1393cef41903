/*
 * Shows one quiz question, read from a JSON fragment argument, with its number, title, point
 * value, optional image and one inflated row per answer option. onCreateView builds all of this.
 * populateImage and populateImageforoption switch progress bars, image containers and the fallback
 * title as the image loader reports start, success, failure or cancellation. The first tap on an
 * option row sets the shared isClicked flag, tells the hosting QuizFlowActivity, passes it the
 * points for a correct pick and then marks every row. Done and Next taps go to the same activity,
 * since every activity call here casts getActivity() to QuizFlowActivity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.QuizDetailOption;
import com.obvomex.ObvoMex.api.model.response.QuizDetailQuestion;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class QuizFlowFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = QuizFlowFragment.class.getSimpleName();
	public static final String EXTRA_QWIZ_ID = "quiz_detail_quiz_id";
	public static final String EXTRA_QWIZ_CARD_ID = "qwiz_card_id";
	/**
	 * Key of the question JSON that onCreateView turns into quizDetailQuestion.
	 */
	public static final String EXTRA_QWIZ_OPTION = "quiz_detail_option";
	public static final String EXTRA_QWIZ_FEED_ITEM = "extra_quiz_feed_item";
	public static final String EXTRA_QUIZ_COMPLETED_IMAGE = "quiz_completed_image";
	private Button btnNext;
	private TextView tvDone;
	private TextView tvQuestionTitle;
	private TextView tvQuestion_no;
	private TextView tvQuestionTitle_wimage;
	private TextView tvPoints;
	private ProgressBar pbImageLoading;
	private ImageView ivImage;
	private RelativeLayout actionBar;
	private LinearLayout quizOptionLayout;
	/**
	 * Set once in onCreateView and read again by the option handler and the Next button.
	 */
	private QuizDetailQuestion quizDetailQuestion;
	private ImageView ivChallengeCoinIcon;
	private RelativeLayout imageView_layout;
	/**
	 * Set true by the first option tap and never reset in this class, so later taps on any row
	 * change nothing.
	 */
	private boolean isClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the returned view is attached by the fragment system, not
		// here.
		final View view = inflater.inflate(R.layout.fragment_quiz_flow, null, false);
		String questionItemJson = (String) getArgument(EXTRA_QWIZ_OPTION);
		// Every later step reads this object, so a null result fails at the first getter below.
		quizDetailQuestion = ConversionHelper.objectFromJson(questionItemJson, QuizDetailQuestion.class);
		actionBar = (RelativeLayout) view.findViewById(R.id.quiz_flow_actionbar);
		FeaturedFeeds mainFeedThemeInfo = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();

		// Uses the saved theme header colour when one exists and is not blank; otherwise the bar
		// is black. Color.parseColor throws IllegalArgumentException on a colour string it cannot
		// parse.
		if (mainFeedThemeInfo != null && !StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color())));
		} else {
			final int bgColor = Color.parseColor("#000000");
			actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
		}
		final View transparentview = view.findViewById(R.id.quiz_title_tranparentbg);
		tvQuestion_no = (TextView) view.findViewById(R.id.quiz_no_text);
		tvDone = (TextView) view.findViewById(R.id.quiz_flow_done);
		tvQuestionTitle = (TextView) view.findViewById(R.id.quiz_title_text);
		tvQuestionTitle_wimage = (TextView) view.findViewById(R.id.quiz_title_text_wimage);
		tvPoints = (TextView) view.findViewById(R.id.tvChallengeCoinAmount);
		btnNext = (Button) view.findViewById(R.id.btnNextQuiz);
		pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading_quiz);
		ivImage = (ImageView) view.findViewById(R.id.ivImage_quiz);
		imageView_layout = (RelativeLayout) view.findViewById(R.id.image_view_layout);
		quizOptionLayout = (LinearLayout) view.findViewById(R.id.quiz_option_layout);
		ivChallengeCoinIcon = (ImageView) view.findViewById(R.id.ivChallengeCoinIcon);
		tvDone.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		populateImage(quizDetailQuestion.getImage());
		// With seq_no 2 and total_no 5 this reads "Question 2 of 5".
		tvQuestion_no.setText("Question " + quizDetailQuestion.getSeq_no() + " of " + quizDetailQuestion.getTotal_no());
		tvQuestionTitle.setText(quizDetailQuestion.getTitle());
		tvQuestionTitle_wimage.setText(quizDetailQuestion.getTitle());
		// Points and coin icon are set only when the session has a client; otherwise these views
		// keep their layout defaults.
		if (AppSession.getInstance().getObvoMexClient() != null) {
			tvPoints.setText(quizDetailQuestion.getPoints() + " " + AppSession.getInstance().getObvoMexClient().getCoins_name());
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), ivChallengeCoinIcon);
		}

		final List<QuizDetailOption> quizDetailOptionlist = quizDetailQuestion.getOptions();

		// Clearing first keeps child index i equal to option list index i, which the click handler
		// depends on.
		if (quizOptionLayout.getChildCount() > 0)
			quizOptionLayout.removeAllViews();
		for (int i = 0; i < quizDetailOptionlist.size(); i++) {

			final QuizDetailOption quizDetailOption = quizDetailOptionlist.get(i);
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View quizoptionView = layoutInflater.inflate(R.layout.item_quiz_option_layout, null);
			// The option's id, parsed as an integer, becomes the row's view id, and the click
			// handler finds the tapped row by comparing ids. A non-numeric id throws
			// NumberFormatException, and rows with equal ids would all be treated as the tapped
			// one.
			quizoptionView.setId(Integer.valueOf(quizDetailOption.get_id()));
			TextView optionName = (TextView) quizoptionView.findViewById(R.id.tvquiz_option_name);
			ImageView image = (ImageView) quizoptionView.findViewById(R.id.ivImage_quiz_option);
			ProgressBar pb = (ProgressBar) quizoptionView.findViewById(R.id.pbImageLoading_quiz_option);
			RelativeLayout imageLayout1 = (RelativeLayout) quizoptionView.findViewById(R.id.videoLayout_quiz);
			optionName.setText(quizDetailOption.getDescription());
			// Added at position i so that getChildAt(i) matches quizDetailOptionlist.get(i).
			quizOptionLayout.addView(quizoptionView, i);
			// Layout params exist only after addView, so the height is set here. The height is
			// 90dp in pixels: at density 2.0 it is 180px.
			quizoptionView.getLayoutParams().height = (int) (getActivity().getResources().getDisplayMetrics().density * 90);
			populateImageforoption(quizDetailOption.getImage(), image, pb, imageLayout1);

			((LinearLayout.LayoutParams) quizoptionView.getLayoutParams()).setMargins(0, 0, 0, 5);

			final ImageView view2 = (ImageView) quizoptionView.findViewById(R.id.quiz_option_tick_image);
			quizoptionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the first selection counts; afterwards reveal the correct answer
					if (!isClicked) {
						// Walks every row. The tapped row gets a green tick or a red cross. Each
						// other row is greyed and shows a green tick if it is correct and a blank
						// tick if not, so the right answer is always shown.
						for (int i = 0; i < quizOptionLayout.getChildCount(); i++) {
							View view = quizOptionLayout.getChildAt(i);
							if (v.getId() == view.getId()) {
								isClicked = true;
								((QuizFlowActivity) getActivity()).setIsAnswerOptionSelected(isClicked);
								// The correct option's stored flag decides the result. The
								// question's points string is parsed to an Integer, so "10"
								// reaches refreshPoints as 10.
								if (quizDetailOption.isCorrect()) {
									((QuizFlowActivity) getActivity()).refreshPoints(Integer.valueOf(quizDetailQuestion.getPoints()));

									ImageView im = (ImageView) view.findViewById(R.id.quiz_option_tick_image);
									im.setImageResource(R.drawable.tick_green);
								} else {
									ImageView im = (ImageView) view.findViewById(R.id.quiz_option_tick_image);
									im.setImageResource(R.drawable.red_cross);
								}

							} else {
								view.setBackgroundColor(Color.parseColor("#e9e9e9"));
								// Finds this row's option by its position, which works because
								// rows were added in list order.
								QuizDetailOption quizDetailOption1 = quizDetailOptionlist.get(i);
								if (quizDetailOption1.isCorrect())
									((ImageView) view.findViewById(R.id.quiz_option_tick_image)).setImageResource(R.drawable.tick_green);
								else
									((ImageView) view.findViewById(R.id.quiz_option_tick_image)).setImageResource(R.drawable.blank_tick);
							}
						}
					}
				}
			});

		}
		// Size the transparent background to the question title once laid out
		tvQuestionTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Log.e("in page", "in tree observer");
				// Removed on the first callback, so the overlay is sized once and does not follow
				// later changes to the title height.
				tvQuestionTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Makes the transparent background under the title exactly as tall as the title
				// text.
				transparentview.getLayoutParams().height = tvQuestionTitle.getHeight();
				transparentview.requestLayout();
			}
		});

		return view;
	}

	/**
	 * Starts with the spinner hidden. A blank URL hides the image area and shows the title version
	 * meant for questions without an image. Failure or cancellation falls back to that same
	 * layout, and only success hides it.
	 */
	private void populateImage(String imageUrl) {
		pbImageLoading.setVisibility(View.GONE);
		if (!StringUtils.isBlank(imageUrl)) {
			imageView_layout.setVisibility(View.VISIBLE);
			ivImage.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(imageUrl, ivImage, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The spinner takes the image's place while the download runs.
					pbImageLoading.setVisibility(View.VISIBLE);
					ivImage.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					pbImageLoading.setVisibility(View.GONE);
					imageView_layout.setVisibility(View.GONE);
					ivImage.setVisibility(View.GONE);
					tvQuestionTitle_wimage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					pbImageLoading.setVisibility(View.GONE);
					tvQuestionTitle_wimage.setVisibility(View.GONE);
					imageView_layout.setVisibility(View.VISIBLE);
					ivImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					pbImageLoading.setVisibility(View.GONE);
					imageView_layout.setVisibility(View.GONE);
					ivImage.setVisibility(View.GONE);
					tvQuestionTitle_wimage.setVisibility(View.VISIBLE);
				}
			});
		} else {
			imageView_layout.setVisibility(View.GONE);
			ivImage.setVisibility(View.GONE);
			tvQuestionTitle_wimage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same loading pattern for one option row, but its views are passed in because each row has
	 * its own.
	 */
	private void populateImageforoption(String imageUrl, final ImageView optionImage, final ProgressBar optionProgress,
			RelativeLayout optionImageLayout) {
		// Failure or cancellation here hides the spinner and leaves the option image visible. The
		// option's image layout is hidden only when the URL is blank.
		optionProgress.setVisibility(View.GONE);
		if (!StringUtils.isBlank(imageUrl)) {
			optionImage.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(imageUrl, optionImage, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					optionProgress.setVisibility(View.VISIBLE);
					optionImage.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					optionProgress.setVisibility(View.GONE);
					optionImage.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					optionProgress.setVisibility(View.GONE);
					optionImage.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					optionProgress.setVisibility(View.GONE);
					optionImage.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Hides the whole image area of the row, not only the ImageView.
			optionImageLayout.setVisibility(View.GONE);
			optionImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Exceptions from the activity casts or callbacks are caught and printed, so these two
		// buttons do not crash the screen.
		try {
			if (v.getId() == R.id.quiz_flow_done) {
				Log.e("clicked", "in buttton clicked");
				((QuizFlowActivity) getActivity()).onDoneButtonClicked(false);
			} else if (v.getId() != R.id.ivImage && v.getId() == R.id.btnNextQuiz) {
				((QuizFlowActivity) getActivity()).onNextButtonClicked(quizDetailQuestion.getSeq_no());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
