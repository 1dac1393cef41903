/*
 * Wraps the Universal Image Loader singleton and a set of prebuilt display profiles, each fixing
 * the placeholder shown while loading, for an empty URI and on failure, plus caching and EXIF
 * handling. initImageLoader must run before any other method, since it both initializes the loader
 * and builds the option fields used later; calling a display method first dereferences a null
 * loader. The display methods are thin null-guarded wrappers that pick one profile and hand the
 * URL and target to the loader, which loads in the background and fills the view. The remaining
 * methods expose cache lookup, synchronous loading and pause, resume and stop control.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.R;

import java.io.File;

public class ImageHelper {

    /**
     * Set by initImageLoader to the library's process-wide instance; null until then.
     */
    static ImageLoader sImageLoader;

    /**
     * Package-visible profiles filled in by initImageLoader; they hold no per-call state, so every
     * view sharing a profile gets the same placeholders and caching.
     */
    static DisplayImageOptions sDefaultImageOption,
                               sCarousalImageOption, sMyDiscussionDefaultImageOption,
                               sProfileDefaultImageOption, sAVPDefaultImageOption,
                               sAvatarImageOption, sAvatarHomeImageOption,
                               sRectAvatarImageOption,
                               sPhotoImageOption,
                               sBadgeImageOption,
                               sGroupImageOption;

    /**
     * Public so other code can pass it straight to the loader; unlike most profiles it sets no
     * placeholders.
     */
    public static DisplayImageOptions sAudioWaveOption;

    private ImageHelper(){}

    public static void initImageLoader(Context context) {

        sImageLoader = ImageLoader.getInstance();

        // Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3; the memory cache keeps one
        // decoded size per URI; disk files are named by the MD5 of the URI; the disk cache is
        // capped at 40 * 1024 * 1024 = 41,943,040 bytes; LIFO makes the most recently requested
        // images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(40 * 1024 * 1024) // 40 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // init ignores a new configuration once the loader is already initialized, so only the
        // first call's settings apply, while the option fields below are rebuilt on every call.
        sImageLoader.init(config);

        // Generic stub for all three states, memory and disk caching, and rotation from EXIF data
        // applied on decode.
        sDefaultImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub_default)
                .showImageForEmptyUri(R.drawable.ic_stub_default)
                .showImageOnFail(R.drawable.ic_stub_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Same settings as the default profile, held in its own field for the carousel method.
        sCarousalImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub_default)
                .showImageForEmptyUri(R.drawable.ic_stub_default)
                .showImageOnFail(R.drawable.ic_stub_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        Drawable default_chat_icon = context.getResources().getDrawable(R.drawable.default_mydiscussion_image);
        // SRC_IN keeps the icon's alpha and replaces its colour with the primary colour, so the
        // stub is tinted before serving as all three placeholders.
        default_chat_icon.setColorFilter(context.getResources().getColor(R.color.obvomex_primary_color),
                                         PorterDuff.Mode.SRC_IN);

        // EXACTLY decodes the image scaled down to the exact target view size rather than by a
        // power-of-two factor.
        sMyDiscussionDefaultImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_chat_icon)
                .showImageForEmptyUri(default_chat_icon)
                .showImageOnFail(default_chat_icon)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Profile screens get a background-style placeholder instead of the generic stub.
        sProfileDefaultImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_default_background)
                .showImageForEmptyUri(R.drawable.profile_default_background)
                .showImageOnFail(R.drawable.profile_default_background)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Video thumbnails show the video_thumb drawable until the real image loads or when it
        // fails.
        sAVPDefaultImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.video_thumb)
                .showImageForEmptyUri(R.drawable.video_thumb)
                .showImageOnFail(R.drawable.video_thumb)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // getDimensionPixelSize converts the dimension to whole pixels for the device, so for
        // example 24dp at density 2.0 yields a radius of 48.
        int userThumbRadius = context.getResources().getDimensionPixelSize(R.dimen.user_thumb_radius);
        Bitmap stub = BitmapFactory.decodeResource(context.getResources(), R.drawable.stub_avatar);
        // Rounds the stub bitmap with the same radius as loaded avatars and a margin of 0, so
        // placeholder and final image share a shape.
        RoundedBitmapDisplayer.RoundedDrawable stubUserThumb = new RoundedBitmapDisplayer
                .RoundedDrawable(stub, userThumbRadius, 0);
        // ADD sums the secondary colour into each pixel, lightening the stub rather than replacing
        // its colours.
        stubUserThumb.setColorFilter(context.getResources().getColor(R.color.secondary), PorterDuff.Mode.ADD);


        // RoundedBitmapDisplayer rounds each loaded bitmap with userThumbRadius when it is shown,
        // matching the rounded stub.
        sAvatarImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(stubUserThumb)
                .showImageForEmptyUri(stubUserThumb)
                .showImageOnFail(stubUserThumb)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(userThumbRadius))
                .build();

        // Same rounded stub as the avatar profile, but loaded images use the default displayer, so
        // only the placeholder has rounded corners.
        sRectAvatarImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(stubUserThumb)
                .showImageForEmptyUri(stubUserThumb)
                .showImageOnFail(stubUserThumb)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Photos use their own stub drawable for all three states.
        sPhotoImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_stub_photo)
                .showImageForEmptyUri(R.drawable.img_stub_photo)
                .showImageOnFail(R.drawable.img_stub_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        sGroupImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub_default)
                .showImageForEmptyUri(R.drawable.ic_stub_default)
                .showImageOnFail(R.drawable.ic_stub_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        /* MISC */

        sBadgeImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Sets neither placeholders nor EXIF handling, so images are shown in their stored
        // orientation.
        sAudioWaveOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void removeAvatarImage(String thumbImgUrl, ImageView ivUserPicture) {


    }

    /**
     * A null view makes the call a no-op; the null listener means no loading callbacks.
     */
    public static void displayDefaultImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sDefaultImageOption, null);
        }
    }

    /**
     * Same profile as displayDefaultImage, but the listener receives the loader's start,
     * completion, failure and cancel events.
     */
    public static void displayDefaultImageWithListener(String imgUrl, ImageView imageView, ImageLoadingListener
            loadingListener) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sDefaultImageOption,loadingListener);
        }
    }

    public static void displayMyDiscussionDefaultImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sMyDiscussionDefaultImageOption, null);
        }
    }

    public static void displayProfileDefaultImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sProfileDefaultImageOption, null);
        }
    }

    public static void displayAvpDefaultImage(String url, ImageView mVideoThumb) {
        if (mVideoThumb != null) {
            sImageLoader.displayImage(url,mVideoThumb,sAVPDefaultImageOption,null);
        }
    }

    /**
     * Carousel profile with an optional listener; a null view skips loading and the listener is
     * never called.
     */
    public static void displayCarousalImage(String imgUrl, ImageView imageView, ImageLoadingListener loadingListener) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sCarousalImageOption, loadingListener);
        }
    }

    public static void displayDefaultImage(String imgUrl, ImageView imageView, ImageLoadingListener loadingListener) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sDefaultImageOption, loadingListener);
        }
    }

    /**
     * The ImageAware overload lets the loader target any image wrapper, not only an ImageView; no
     * listener is attached.
     */
    public static void displayDefaultImage(String imgUrl, ImageAware imageAware) {
        if (imageAware != null) {
            sImageLoader.displayImage(imgUrl, imageAware, sDefaultImageOption);
        }
    }

    /**
     * Shows the rounded stub but leaves loaded images unrounded.
     */
    public static void displayRectAvatarImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sRectAvatarImageOption);
        }
    }

    /**
     * Both the stub and the loaded image are shown with rounded corners.
     */
    public static void displayAvatarImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sAvatarImageOption);
        }
    }

    public static void displayPhotoImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sPhotoImageOption);
        }
    }



    public static void displayHomeAvatarImage(String url, ImageView imageView) {
        sImageLoader.displayImage(url,imageView ,sAvatarHomeImageOption);
    }

    public static void displayBadgeImage(String imgUrl, ImageView imageView) {
        if (imageView != null) {
            sImageLoader.displayImage(imgUrl, imageView, sBadgeImageOption);
        }
    }

    /**
     * loadImageSync blocks the calling thread until the image is fetched and decoded, so it must
     * not run on the main thread.
     */
    public static Bitmap getBitMapFromUrl(String imgUrl) {
        return sImageLoader.loadImageSync(imgUrl);
    }

    /**
     * Only looks up the disk cache; nothing is downloaded by this call.
     */
    public static File getFileFromCache(String imgUrl){
        return sImageLoader.getDiskCache().get(imgUrl);
    }

    /**
     * Empties the disk cache and then the memory cache, so images shown afterwards are fetched
     * again.
     */
    public static void clear() {
        sImageLoader.clearDiskCache();
        sImageLoader.clearMemoryCache();
    }

    /**
     * Suspends loading tasks until resume is called, for example while a list is being flung.
     */
    public static void pause() {
        sImageLoader.pause();
    }

    public static void resume() {
        sImageLoader.resume();
    }

    /**
     * Cancels running and pending display tasks.
     */
    public static void stop() {
        sImageLoader.stop();
    }
}
