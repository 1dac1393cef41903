/*
 * Shows a title, a message and a row of buttons built from fragment arguments. The Builder
 * collects the title, message, tag, cancelable flag and button descriptions into a Bundle.
 * showDialog then instantiates the fragment with that Bundle, attaches the listener and shows it
 * under the tag. onCreateDialogView reads the arguments back to fill the layout. Each button click
 * dismisses the dialog and reports the button's tag to the listener.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ButtonDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {

	/**
	 * Describes a dialog button. It is parcelable so it can be stored in the
	 * fragment arguments.
	 */
	private static class DialogButton implements Parcelable {

		private String tag;
		private String text;

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public DialogButton(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are written tag first and then text, and the Parcel constructor must read them
		 * back in that same order.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(tag);
			parcel.writeString(text);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public DialogButton createFromParcel(Parcel in) {
				return new DialogButton(in);
			}

			public DialogButton[] newArray(int size) {
				return new DialogButton[size];
			}
		};

		public DialogButton(Parcel in) {
			tag = in.readString();
			text = in.readString();
		}
	}

	@Override
	public View onCreateDialogView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dialog_button,
				container, false);

		// Replaces the cancelable value set by setDialogListener. Bundle.getBoolean gives false
		// when the Builder never called setCancelable.
		this.setCancelable(getArguments().getBoolean("cancelable"));

		TextView titleTextView = (TextView) rootView.findViewById(R.id.frg_dialog_title);
		titleTextView.setText(getArguments().getString("title"));
		
		
		// Icon for the title layout
		
		int iconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  18, getResources()
			.getDisplayMetrics());
	
		Drawable icon = getResources().getDrawable(android.R.drawable.ic_dialog_info);
		
		icon.setBounds(0, 0, iconSizePx, iconSizePx);
		titleTextView.setCompoundDrawables(icon, null, null, null);

		TextView textMsg = (TextView) rootView
				.findViewById(R.id.frg_dialog_msg);
		textMsg.setText(getArguments().getString("msg"));

		ArrayList<DialogButton> buttons = getArguments()
				.getParcelableArrayList("buttons");

		if (buttons != null && buttons.size() > 0) {
			LinearLayout contentButtons = (LinearLayout) rootView
					.findViewById(R.id.frg_dialog_buttons_content);

			for (DialogButton btn : buttons) {
				Button b = (Button) inflater.inflate(R.layout.dialog_button,
						container, false);
				b.setText(btn.text);
				// This tag is the value onClick later hands to the listener as the button tag.
				b.setTag(btn.tag);
				b.setOnClickListener(this);

				// XXX: Can be changed to match parents width
				b.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

				contentButtons.addView(b);

			}
		}

		return rootView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the action is dispatched. A button without a tag reports
		// null.
		this.dismiss();

		dispatchDialogAction(v.getTag() != null ? v.getTag().toString() : null);
	}

	public static class Builder {
		Bundle mArgs;
		/**
		 * The listener is held weakly, so the Builder does not keep it alive. If it has been
		 * collected before showDialog, null is passed on and the dialog falls back to the no-op
		 * callback.
		 */
		WeakReference<IDialogListener> mReferenceListener;

		public Builder() {
			// 4 is only an initial capacity, and more keys can still be added.
			this.mArgs = new Bundle(4);
			this.mReferenceListener = new WeakReference<IDialogListener>(null);
		}

		public Builder(String title, String msg) {
			this();

			this.mArgs.putString("title", title);
			this.mArgs.putString("msg", msg);
		}

		public Builder(String title, String msg, String tag) {
			this();

			this.mArgs.putString("title", title);
			this.mArgs.putString("msg", msg);
			this.mArgs.putString("tag", tag);
		}

		public Builder setTitle(String title) {
			this.mArgs.putString("title", title);
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.mArgs.putBoolean("cancelable", cancelable);
			return this;
		}

		public Builder setMsg(String msg) {
			this.mArgs.putString("msg", msg);
			return this;
		}

		public Builder setTag(String tag) {
			this.mArgs.putString("tag", tag);
			return this;
		}

		/**
		 * Each call appends one button, so buttons appear in the order they were added. The list
		 * is put back into the Bundle after the append.
		 */
		public Builder addButton(String tag, String text) {
			ArrayList<DialogButton> buttons = mArgs
					.getParcelableArrayList("buttons");

			if (buttons == null) {
				buttons = new ArrayList<DialogButton>();
				mArgs.putParcelableArrayList("buttons", buttons);
			}

			buttons.add(new DialogButton(tag, text));
			mArgs.putParcelableArrayList("buttons", buttons);

			return this;
		}

		public Builder setListener(IDialogListener listener) {
			this.mReferenceListener = new WeakReference<IDialogListener>(
					listener);
			return this;
		}

		public ButtonDialogFragment showDialog(FragmentActivity activity) {

                // While the flag is set, no fragment is created and null is returned, so callers
                // must handle a null result.
                if (!AppDelegate.isVideoActivity){
                    ButtonDialogFragment fragment = (ButtonDialogFragment) Fragment
                            .instantiate(activity,
                                    ButtonDialogFragment.class.getName(), this.mArgs);
                    fragment.setDialogListener(mReferenceListener.get());
                    fragment.show(activity.getSupportFragmentManager(),
                            this.mArgs.getString("tag"));

                    return fragment;
                }
               return null;


		}
	}
}
