/*
 * Builds a full-screen, untitled share dialog with a transparent background that shows a message,
 * a fixed title and an underlined link. The object passed to setListener decides the behaviour.
 * When it is a ReferralDetailActivity, the text comes from that activity's static body and link,
 * and the positive button calls its onFacebookShareClick. facebookPostListener lets the sharing
 * code show the progress view while posting, then hide it and dismiss the dialog on success.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.utils.FacebookPostListener;

public class CustomFacebookDialog extends DialogFragment{

	private Typeface mediumTypface;
	private String body;
	private String link;
	private Object context;
	
	private View progressView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog (getActivity());
        
		// When this branch runs, it replaces any text given through setBodyAndLinkText.
		if (context instanceof ReferralDetailActivity) {
		body = ReferralDetailActivity.body;
		link = ReferralDetailActivity.link;
		}
        
        mediumTypface = Typeface.createFromAsset( getActivity().getAssets(), "font/Helvetica_medium.ttf" );
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_custom_facebook_share);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressView = dialog.findViewById(R.id.loaderView);
        // Brought to the front so the loader covers the content once it is made visible.
        progressView.bringToFront();
        setText ( (TextView) dialog.findViewById(R.id.message),body );
        setText ( (TextView) dialog.findViewById(R.id.title),"Share on Facebook" );
        setText ( (TextView) dialog.findViewById(R.id.link),"" );
        ((TextView)dialog.findViewById(R.id.link)).setText(Html.fromHtml("<u>" + link +"<\\u>"));
        
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (context instanceof ReferralDetailActivity) {
						((ReferralDetailActivity)context).onFacebookShareClick();
					}
				}
			});

        return dialog;
	}

	private void setText (TextView text, String body){

	  if (text != null) {
	      text.setText(body);
	      text.setTypeface( mediumTypface );
	  }
	}

	/**
	 * progressView is only assigned in onCreateDialog, so these callbacks expect the dialog to
	 * have been created first.
	 */
	public FacebookPostListener facebookPostListener = new FacebookPostListener() {

	    @Override
	    public void sharePost() {
	        progressView.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onPostSuccessfull() {
	        // dismiss can throw IllegalStateException, for example after the activity has saved
	        // its state. Here it is logged instead of propagating.
	        try {
	            progressView.setVisibility(View.GONE);
	            dismiss();

	        } catch (IllegalStateException ex) {
	            Log.d("TAG", ex.getMessage());

	        }
	    }
	};

	public void setListener(Object context) {
		this.context = context;		
	}

	public void setBodyAndLinkText(String body, String link) {
		this.body = body;
		this.link = link;
	}
	
	
}
