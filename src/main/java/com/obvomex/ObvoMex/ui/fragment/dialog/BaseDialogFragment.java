package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog base that reports button taps to an IDialogListener as a dialog tag and a button tag.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	private IDialogListener mListener;
	protected final DisplayMetrics mDisplayMetrics;

	public BaseDialogFragment() {
		// A retained instance survives configuration changes, so the listener field is kept across
		// rotation.
		setRetainInstance(true);

		// Starting with the no-op listener means dispatchDialogAction never meets a null listener.
		this.mListener = IDialogListener.NULL_CALLBACK;
		this.mDisplayMetrics = new DisplayMetrics();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	/**
	 * Set the listener for this dialog.
	 * <p/>
	 * You can use this to set your own listener, or <code>null</code> if you
	 * want to detach it.
	 */
	public void setDialogListener(IDialogListener listener) {
		// A null listener installs the no-op one and makes the dialog cancelable. A real listener
		// makes it non-cancelable, so the user has to pick a button.
		if (listener == null) {
			mListener = IDialogListener.NULL_CALLBACK;
			setCancelable(true);
		} else {
			mListener = listener;
			setCancelable(false);
		}

	}

	/**
	 * Implement this method to set up your dialog views, and any additional
	 * views
	 * 
	 * @param inflater
	 *            - The inflater to help you inflate some views
	 * @param container
	 *            - The container
	 * @param savedInstanceState
	 *            - the bundle containing the state of the dialog
	 * @return The View you want to set as the content view.
	 */
	public abstract View onCreateDialogView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		// A BitmapDrawable without a bitmap draws nothing, which leaves the window background
		// clear.
		window.setBackgroundDrawable(new BitmapDrawable((Resources) null,
				(Bitmap) null));

		// This fills mDisplayMetrics before subclasses build their views, so they can size by
		// screen.
		window.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		return onCreateDialogView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After destruction, actions reach only the no-op listener.
		mListener = IDialogListener.NULL_CALLBACK;
	}

	/**
	 * Dispatch an action related to a button that has been tapped by the user
	 * 
	 * @param buttonTag
	 *            The tag of the button
	 */
	protected void dispatchDialogAction(String buttonTag) {
		this.mListener.onDialogAction(getTag(), buttonTag);
	}

	protected static final BaseDialogFragment show(
			FragmentActivity activity,
			Class<? extends BaseDialogFragment> clazz, Bundle args, String tag,
			boolean cancelable) {

		// Fragment.instantiate needs a public no-argument constructor in every subclass.
		BaseDialogFragment fragment = (BaseDialogFragment) Fragment
				.instantiate(activity, clazz.getName(), args);
		fragment.setCancelable(cancelable);
		fragment.show(activity.getSupportFragmentManager(), tag);

		return fragment;
	}


}
