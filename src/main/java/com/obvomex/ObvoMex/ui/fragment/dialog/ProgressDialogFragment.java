/*
 * Shows a modal spinner with a title and counts how many callers are still waiting on it, so
 * overlapping tasks can share one dialog. Each successful show and each showUpdate adds one to the
 * count, and each attemptDismiss takes one away. The dialog closes only when the count reaches
 * zero. The title lives in the arguments bundle under "title" and is copied into the view on
 * resume and on every showUpdate.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.widget.ProgressWheel;

public class ProgressDialogFragment extends BaseDialogFragment {


    private TextView mTitleView;
    private ProgressWheel mProgress;
    /**
     * Number of open requests. For example, show followed by showUpdate makes it 2; the first
     * attemptDismiss leaves 1 and returns false, and the second reaches 0 and dismisses.
     */
    private int mNumberOfLaunches;

    public static final ProgressDialogFragment show(FragmentActivity activity, int title) {

        Bundle args = new Bundle(2);
        args.putString("title", activity.getString(title));

        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) show(activity, ProgressDialogFragment.class, args, "progress", false);
        return dialogFragment;

    }

    @Override
    public void show(FragmentManager manager, String tag) {


        mNumberOfLaunches++;

        try {

            super.show(manager, tag);

        } catch (IllegalStateException e){

            // Undo the increment when the framework refuses to show the dialog, so the count
            // covers only launches that took effect.
            mNumberOfLaunches--;

        }

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {


        // Stays 0 when the superclass throws.
        int show = 0;

        mNumberOfLaunches++;

        try {

            show = super.show(transaction, tag);

        } catch (IllegalStateException e){

            mNumberOfLaunches--;

        }

        return show;

    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dialog_progress, container, false);

        mTitleView = (TextView) rootView.findViewById(R.id.frg_dialog_title);
        mProgress = (ProgressWheel) rootView.findViewById(R.id.progress);

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();

        updateView();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Stop the animation before the view references are cleared. Afterwards updateView skips
        // both views because they are null.
        mProgress.stopSpinning();
        mProgress = null;
        mTitleView = null;

    }

    private void updateView() {

        if (mTitleView != null) {

            mTitleView.setText(getArguments().getString("title"));

        }


        if (mProgress != null) {

            mProgress.spin();

        }

    }

    public void showUpdate(int title) {

        Bundle args = getArguments();

        // Ignored until the fragment is added and has arguments, so it never adds a count for a
        // dialog that is not showing.
        if (args != null && isAdded()) {

            mNumberOfLaunches++;

            args.putString("title", getString(title));

            updateView();

        }

    }

    public boolean attemptDismiss() {

        // The count is decremented before the test, so a count of 1 reaches 0 and dismisses. A
        // count already at or below zero also dismisses.
        boolean dismiss = --mNumberOfLaunches <= 0;

        if (dismiss) {

            dismissAllowingStateLoss();

        }

        return dismiss;

    }

}
