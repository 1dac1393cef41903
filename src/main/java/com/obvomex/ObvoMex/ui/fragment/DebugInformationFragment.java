/*
 * Shows four diagnostic values on one screen and lets each one be copied: the signed-in user's id,
 * the device UDID from the user manager, the GCM registration token and the app's version code.
 * onCreateView binds the text views and row listeners, then setDebugInformation reads the values
 * once into fields and writes them to the views. onClick later copies the field that matches the
 * tapped row, so the clipboard gets the same value that is shown on screen.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.GCMUtils;

public class DebugInformationFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Bound in onCreateView; setDebugInformation writes into them, so it must run after the
	 * binding.
	 */
	TextView mUserIdTextView , mDeviceIdTextView ,mBuildTextView ,mTokenTextView ;
	/**
	 * Cached copies of the shown values, read again by onClick when a row is tapped.
	 */
	String mUserId ,mDeviceId ,mToken ,mBuild ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_debug_information, container, false);
		mUserIdTextView = (TextView) rootView.findViewById(R.id.debug_userid);
		mDeviceIdTextView = (TextView) rootView.findViewById(R.id.debug_deviceid);
		mBuildTextView = (TextView) rootView.findViewById(R.id.debug_build);
		mTokenTextView = (TextView) rootView.findViewById(R.id.debug_token);
		
		rootView.findViewById(R.id.more_debug_userid).setOnClickListener(this);
		rootView.findViewById(R.id.more_debug_deviceid).setOnClickListener(this);
		rootView.findViewById(R.id.more_debug_build).setOnClickListener(this);
		rootView.findViewById(R.id.more_debug_token).setOnClickListener(this);
		
		// Runs only after all four text views are found, since it writes straight into them.
		setDebugInformation();
		return rootView;
	}
	
	private void setDebugInformation()
	{
		mUserId = AppDelegate.getUserManager().getUser().getId();
		mDeviceId = AppDelegate.getUserManager().getUDID();
		mToken = GCMUtils.getRegistrationId(getActivity());
		
		try {
		    // Flag 0 asks for no extra package data, and only versionCode is read. Looking up the
		    // app's own package is not expected to fail, but if it does, the build row shows ERROR
		    // instead of a number.
		    PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    mBuild = String.valueOf(pi.versionCode) ;
		} catch (PackageManager.NameNotFoundException e) {
		    mBuild = "ERROR";
		}
				
		mUserIdTextView.setText(mUserId);		
		mDeviceIdTextView.setText(mDeviceId);
		mBuildTextView.setText(mBuild);		
		mTokenTextView.setText(mToken);
	}
	@Override
	protected CharSequence getTitle()
	{
		return getString(R.string.label_debug_information);
	}
	
	@Override
	public void onClick(View v)
	{
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip ;
		int id = v.getId();
		if (id == R.id.more_debug_userid) {
			// The clip gets an empty label and the cached user id as its text. The toast fills the
			// copied-message format with the name of the copied field, and the other branches
			// repeat this for their own rows.
			clip = ClipData.newPlainText("", mUserId);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_userid) ), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.more_debug_deviceid) {
			clip = ClipData.newPlainText("", mDeviceId);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_deviceid) ), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.more_debug_build) {
			clip = ClipData.newPlainText("", mBuild);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getActivity(),String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_build) ) , Toast.LENGTH_SHORT).show();
		} else if (id == R.id.more_debug_token) {
			clip = ClipData.newPlainText("", mToken);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_token) ), Toast.LENGTH_SHORT).show();
		}
	}
}
