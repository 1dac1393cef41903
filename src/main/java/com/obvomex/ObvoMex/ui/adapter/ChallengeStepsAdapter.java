/*
 * Binds challenge steps to list rows showing the step number, title, caption, completion state, an
 * optional image and the action controls its type calls for. Every button and the row itself pass
 * the step and its position to redirectToSubItemClick from the base adapter, so one handler
 * outside the adapter decides what each click does. A code typed into a row is stored on the step
 * itself when submitted, which lets it survive row recycling and reach that handler. getAll and
 * getChallengeStepById read the same items the list displays.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ChallengeStep;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChallengeStepsAdapter extends BaseListAdapter<ChallengeStep> {

	public ChallengeStepsAdapter(Context mContext) {
		super(mContext);
	}

	/**
	 * Copies the items in display order into a new list, so changing the returned list does not
	 * change the adapter.
	 */
	public List<ChallengeStep> getAll() {
		List<ChallengeStep> steps = new ArrayList<ChallengeStep>();
		for (int i = 0; i < getCount(); i++) {
			ChallengeStep step = getItem(i);
			steps.add(step);
		}
		return steps;
	}

	/**
	 * Linear search that returns the first step whose id matches. It throws a RuntimeException
	 * when no item has that id, so callers should pass only ids already in the list.
	 */
	public ChallengeStep getChallengeStepById(int challengeStepId) {
		for (int i = 0; i < getCount(); i++) {
			ChallengeStep step = getItem(i);
			if (step.getId() == challengeStepId) {
				return step;
			}
		}
		throw new RuntimeException("no challengestep found");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_challenge_step, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ChallengeStep challengeStep = getItem(position);
		// Numbers are one-based from the row position, so the first row reads as step 1 whatever
		// the step's own id is.
		viewHolder.tvStepNumber.setText(getContext().getString(R.string.text_challenge_step_number,
				position + 1));
		viewHolder.tvStepTitle.setText(challengeStep.getTitle());
		viewHolder.tvStepCaption.setText(challengeStep.getCaption());

		// Set on every bind so a recycled row shows this step's stored code, not text typed into
		// another step.
		viewHolder.tvChallengeCode.setText(challengeStep.getProvidedChallengeCode());

		// The call-to-action button appears only when the step has a non-blank URL. It uses the
		// same redirect as the other controls, so the handler tells them apart by the view passed
		// in.
		if (!StringUtils.isBlank(challengeStep.getUrl())) {
			viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
			viewHolder.btnCallToAction.setText(challengeStep.getCallToAction());
			viewHolder.btnCallToAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					redirectToSubItemClick(v, challengeStep, position);
				}
			});
		} else {
			viewHolder.btnCallToAction.setVisibility(View.GONE);
		}

		viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, challengeStep, position);
			}
		});

		// The step type must be non-null here. Geolocation, Scan and AugmentedReality steps get
		// the action button with their own label, the last one taken from the step; any other type
		// hides the button.
		if (challengeStep.getType().equals("Geolocation")) {
			viewHolder.btnAction.setVisibility(View.VISIBLE);
			viewHolder.btnAction.setText(getContext().getString(R.string.text_checkin));
		} else if (challengeStep.getType().equals("Scan")) {
			viewHolder.btnAction.setVisibility(View.VISIBLE);
			viewHolder.btnAction.setText(getContext().getString(R.string.text_scan_barcode));
		} else if (challengeStep.getType().equals("AugmentedReality")) {
			viewHolder.btnAction.setVisibility(View.VISIBLE);
			viewHolder.btnAction.setText(challengeStep.getAr_cta_wording());
		} else {
			viewHolder.btnAction.setVisibility(View.GONE);
		}

		// Both labels are hidden first so a recycled row never keeps the one shown for its
		// previous step.
		viewHolder.tvStepCompleted.setVisibility(View.GONE);
		viewHolder.tvStepNotCompleted.setVisibility(View.GONE);
		if (challengeStep.isCompleted()) {
			viewHolder.tvStepCompleted.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvStepNotCompleted.setVisibility(View.VISIBLE);
		}

		viewHolder.challengeCodeLayout.setVisibility(View.GONE);
		// The code entry shows for a SingleUseCode step whether or not it is completed, and for a
		// MultipleUseCode step only until it is completed. For example, a completed
		// MultipleUseCode step hides it.
		if ((!challengeStep.isCompleted() && challengeStep.getType().equals("MultipleUseCode"))
				|| challengeStep.getType().equals("SingleUseCode")) {
			viewHolder.challengeCodeLayout.setVisibility(View.VISIBLE);
		}

		viewHolder.challengeStepLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, challengeStep, position);
			}
		});

		// Final copy so the listeners below can reach this row's holder.
		final ViewHolder vh = viewHolder;
		viewHolder.btnSubmitChallengeCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the typed code on the step before redirecting. The handler then reads it
				// from the step, and the next bind puts it back in the text field.
				challengeStep.setProvidedChallengeCode(vh.tvChallengeCode.getText().toString());
				redirectToSubItemClick(v, challengeStep, position);
			}
		});

		// Display image
		if (challengeStep.getImages() != null && challengeStep.getImages().getImage() != null
				&& !StringUtils.isBlank(challengeStep.getImages().getImage().getOriginalUrl())) {
			// The progress bar shows while loading. A failed or cancelled load hides both the bar
			// and the image, while a completed one hides only the bar.
			ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					vh.pb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					vh.pb.setVisibility(View.GONE);
					vh.ivStepImage.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					vh.pb.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					vh.pb.setVisibility(View.GONE);
					vh.ivStepImage.setVisibility(View.GONE);
				}
			};
			// Made visible again before loading because an earlier failure on this recycled row
			// may have hidden it.
			viewHolder.ivStepImage.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImageWithListener(challengeStep.getImages().getImage()
					.getOriginalUrl(), viewHolder.ivStepImage, imageLoadingListener);
		} else {
			// Without an image URL the row shows neither the image nor the progress bar.
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.ivStepImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row's views, looked up once per inflated row and stored in its tag.
	 */
	private class ViewHolder {

		TextView	tvStepNumber;
		TextView	tvStepTitle;
		TextView	tvStepCaption;
		TextView	tvStepNotCompleted;
		TextView	tvStepCompleted;
		View		challengeCodeLayout;
		View		challengeStepLayout;
		Button		btnSubmitChallengeCode;
		ImageView	ivStepImage;
		TextView	tvChallengeCode;
		Button		btnAction;
		Button		btnCallToAction;
		ProgressBar	pb;

		ViewHolder(View view) {
			tvStepNumber = (TextView) view.findViewById(R.id.tvStepNumber);
			tvStepTitle = (TextView) view.findViewById(R.id.tvStepTitle);
			tvStepCaption = (TextView) view.findViewById(R.id.tvStepCaption);
			tvStepNotCompleted = (TextView) view.findViewById(R.id.tvStepNotCompleted);
			tvStepCompleted = (TextView) view.findViewById(R.id.tvStepCompleted);
			challengeCodeLayout = view.findViewById(R.id.challengeCodeLayout);
			challengeStepLayout = view.findViewById(R.id.challengeStepLayout);
			btnSubmitChallengeCode = (Button) view.findViewById(R.id.btnSubmitChallengeCode);
			ivStepImage = (ImageView) view.findViewById(R.id.ivStepImage);
			tvChallengeCode = (TextView) view.findViewById(R.id.tvChallengeCode);
			btnAction = (Button) view.findViewById(R.id.btnAction);
			btnCallToAction = (Button) view.findViewById(R.id.btnCallToAction);
			pb = (ProgressBar) view.findViewById(R.id.pbImageLoading_challengeStep);
		}
	}
}
