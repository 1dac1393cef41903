/*
 * Draws a check image, tinted with the primary color, that flips its state on touch and reports
 * each refresh to an optional listener. init must be called before anything is drawn, because the
 * constructor loads no bitmaps.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.OnCheckedChangeListener;

public class CustomCheckbox extends ImageView {
	private Bitmap check;
	private Bitmap uncheck;
	/**
	 * Static, so all instances share one tint, and the most recent init call sets it.
	 */
	private static int appColor;
	private boolean isChecked;
	private OnCheckedChangeListener onCheckedChangeListener;

	public CustomCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void init(Context context, int type) {
		appColor = context.getResources().getColor(R.color.obvomex_primary_color);
		// Type 2 uses checkbox images, any other type uses radio images
		if (type == 2) {
			check = BitmapFactory.decodeResource(context.getResources(), R.drawable.check);
			uncheck = BitmapFactory.decodeResource(context.getResources(), R.drawable.uncheck);
		} else {
			check = BitmapFactory.decodeResource(context.getResources(), R.drawable.radio_check);
			uncheck = BitmapFactory.decodeResource(context.getResources(), R.drawable.radio_uncheck);
		}
		refreshImage();
	}

	/**
	 * The state flips as soon as the finger goes down, after performClick, and the event is
	 * consumed. Every other action goes to ImageView's own handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			performClick();
			setChecked(!isChecked);
		} else {
			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * The listener is told the current state on every refresh, including the first one from init
	 * and calls that do not change the value.
	 */
	private void refreshImage() {
		if (isChecked) {
			setImageBitmap(check);
		} else {
			setImageBitmap(uncheck);
		}
		setColorFilter(appColor);
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChange(isChecked);
		}
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		refreshImage();
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	/**
	 * Sets the state and the image without reapplying the tint and without notifying the listener,
	 * unlike setChecked.
	 */
	public void enable(boolean isChecked) {
		this.isChecked = isChecked;
		if (isChecked) {
			setImageBitmap(check);
		} else {
			setImageBitmap(uncheck);
		}
	}

	public void setImageType(int type) {
	}
}
