/*
 * Fills one text view with the app's build details and calls closeActivity on a tap anywhere in
 * its layout.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.BuildConfig;
import com.obvomex.ObvoMex.R;

/**
 * Shows the build of the app (version, build number, build type and flavor); a tap closes it.
 */
public class ObvoMexBuildInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obvomex_build_info, container, false);
        TextView tvBuildInfo = (TextView) view.findViewById(R.id.build_info_text);
        // The string resource receives, in this order, the client name, version name, version
        // code, build type and flavor; its placeholders must follow that order.
        tvBuildInfo.setText(getString(R.string.build_info_text, getString(R.string.client_name),
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.BUILD_TYPE, BuildConfig.FLAVOR));
        // The listener sits on the root view, so any tap on the layout reaches it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        return view;
    }
}
