/*
 * Image-loading listener for Universal Image Loader that swaps a progress bar and an image view.
 * While loading, the spinner is shown and the image is removed from layout. On completion, failure
 * or cancellation the spinner is hidden and the image view shown again. Both views must be set,
 * through the two-argument constructor or the setters, before any callback runs, or the callback
 * throws a NullPointerException.
 */
package com.obvomex.ObvoMex.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressWarnings("deprecation")
public class ProgressBarImageLoadingListener implements ImageLoadingListener {

    private ProgressBar progressBar;
    private ImageView imageView;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Leaves both views null; call both setters before the listener is used.
     */
    public ProgressBarImageLoadingListener() {
    }

    public ProgressBarImageLoadingListener(ProgressBar progressBar, ImageView imageView) {
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the image takes no layout space while the spinner shows.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
        // On failure the image view is still shown, keeping whatever it already displayed.
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}
