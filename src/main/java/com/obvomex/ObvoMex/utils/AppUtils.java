/*
 * Static helpers used across the app: count, number and time formatting, dp and pixel conversion,
 * analytics property maps, supporter-level and VIP lookups read from the AppSession client,
 * drawable and progress-bar styling, image loading, a support email and video playback. For video,
 * playVideo is the entry point: it checks connectivity, then sends Vimeo and YouTube URLs through
 * their extractors, whose async callbacks can end in launchAdvancedVideoPlayer, and passes other
 * URLs straight to it. Many methods read shared state from AppSession and AppDelegate, and the
 * supporter-level helpers sort the session's level list in place. Static state is a debug flag, a
 * shared number formatter and a lazily built drawable map.
 */
package com.obvomex.ObvoMex.utils;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.ClientSupporterLevel;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains helper methods for Android application development.
 */
public class AppUtils {
    /**
     * Gate for printErrorLog; while it is false those messages are dropped.
     */
    private static boolean doDebug = false;
    /**
     * Footer for support emails; the two %s slots take the user id and then the device id, in that
     * order.
     */
    private static final String EMAIL_FOOTER_TEMPLATE = "----------------------------------\nUser ID: %s\nDevice ID: %s\nPlatform: Android";
    /**
     * Shared formatter behind getFormattedNumber; it groups digits in threes using the default
     * locale's separator.
     */
    private static DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Built on the first getCategoryDrawableByType call and reused on later calls.
     */
    private static Map<String, Integer> drawableMap = null;
    public static final String TAG = "DebugLog";


    /**
     * get formatted message count
     * @param count
     * @return
     */
    public static String getMsgCount(int count) {
        // Picks a scale by range: plain below 1000, one decimal in thousands below 100,000, whole
        // thousands below a million, then millions with one decimal. For example 1234 gives
        // "1.2k", 150000 gives "150k" and 2500000 gives "2.5M". Values are rounded, so 99999 gives
        // "100.0k". Locale.US keeps the decimal point a dot.
        String countStr;
        if (count < 1000) {
            countStr = String.format(Locale.US, "%s",count);
        } else if (count < 100000) {
            countStr = String.format(Locale.US, "%1.1fk", (double) count / 1000);
        } else if (count < 1000000) {
            countStr = String.format(Locale.US, "%1.0fk", (double) count / 1000);
        } else {
            countStr = String.format(Locale.US, "%1.1fM", (double) count / 1000000);
        }
        return countStr;
    }


    /**
     * get formatted people count
     * @param count
     * @return
     */
    public static String getPeopleCount(int count) {
        // Uses the same ranges as getMsgCount but has no millions tier, so 2500000 gives "2500k".
        String countStr;
        if (count < 1000) {
            countStr = String.format(Locale.US, "%s",count);
        } else if (count < 100000) {
            countStr = String.format(Locale.US, "%1.1fk", (double) count / 1000);
        } else {
            countStr = String.format(Locale.US, "%1.0fk", (double) count / 1000);
        }
        return countStr;
    }

   public static int getPixels(Context context,int unit) {
        Resources r = context.getResources();
        // applyDimension scales dp by the display density and the cast truncates; at density 1.5,
        // 3 dp is 4.5 and becomes 4.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                unit,
                r.getDisplayMetrics());
        return px;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the density factor relative to the 160 dpi baseline; at 480 dpi, 10
        // dp becomes 30 px, with no rounding.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Use in event property call for common properties.
     */
    public static HashMap<String, Object> getEventProps(UserDiscussionGroup userDiscussionGroup, DiscussionMessage discussionMessage,NewsFeedItem newsFeedItem) {
        HashMap<String, Object> props = new HashMap<>();
        // The session community must be set, since its name is read without a null check; every
        // returned map carries this key.
        props.put("Community", AppSession.getInstance().getCommunity().getName());

        if (userDiscussionGroup != null) {
            props.put("Discussion Name", userDiscussionGroup.getName());
        }
        if(newsFeedItem != null){
            props.put("Content Type",newsFeedItem.getType());
            props.put("Post Name",newsFeedItem.getDisplayTitle());
            // Content Restriction is added only when the item has access data; the other item keys
            // are added whenever the item is non-null.
            if(newsFeedItem.getAccess()!=null)
            props.put("Content Restriction",newsFeedItem.getAccess().getAccessLevelDisplayText());
        }

        return props;
    }

    /**
     * Variant for a Group: the map holds only the community key and, when the group is non-null,
     * the discussion name.
     */
    public static HashMap<String, Object> getEventProps(Group userDiscussionGroup) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Community", AppSession.getInstance().getCommunity().getName());

        if (userDiscussionGroup != null) {
            props.put("Discussion Name", userDiscussionGroup.getName());
        }

        return props;
    }

    /**
     * Get app version code.
     *
     * @return current package version. If any error found then -1 will return.
     */
    public static int getPackageVersion() {
        int code = -1;
        try {
            Context context = AppDelegate.getInstance().getContext();
            // Reads the running app's own package info; if the lookup fails, code stays -1.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return code;
    }


    public static PopupMenu getPopupMenuWithIconsEnabled(Context context, View view) {

        // The wrapper applies popupMenuStyle to the menu built on it.
        Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, view);
        try {
            // Reflection finds the private field named mPopup and calls setForceShowIcon(true) on
            // its helper so menu icons show. If the field is absent or any step throws, the stack
            // trace is printed and the popup is returned with default icon behaviour.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return popup;
    }

    public static String getSupporterLevelDisplay(String display, String displayLevel) {
        // Reads the session client's level list; the cast requires the returned object to be an
        // ArrayList.
        ArrayList<ClientSupporterLevel> supporterLevels = (ArrayList<ClientSupporterLevel>) AppSession.getInstance().getObvoMexClient().getClient_supporter_levels();
        // Without levels, the caller's fallback text comes back unchanged.
        if (supporterLevels == null) {
            return displayLevel;
        }
        // Sorts the list object the client returned in place by ascending position, so index 0 is
        // the lowest tier and other readers of that list see it sorted afterwards.
        Collections.sort(supporterLevels, new Comparator<ClientSupporterLevel>() {
            @Override
            public int compare(ClientSupporterLevel o1, ClientSupporterLevel o2) {
                return o1.getPosition() == o2.getPosition() ? 0 : o1.getPosition() < o2.getPosition() ? -1 : 1;
            }
        });
        // Maps the tier key to a sorted index: bronze 0, silver 1, gold 2, platinum 3, each used
        // only if the list is long enough, while vip always yields "VIP". Any other key, or a list
        // that is too short, keeps displayLevel; with three levels, "platinum" returns
        // displayLevel. display must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (display) {
            case "bronze":
                if (supporterLevels.size() > 0) {
                    displayLevel = supporterLevels.get(0).getName();
                }
                break;
            case "silver":
                if (supporterLevels.size() > 1) {
                    displayLevel = supporterLevels.get(1).getName();
                }
                break;
            case "gold":
                if (supporterLevels.size() > 2) {
                    displayLevel = supporterLevels.get(2).getName();
                }
                break;
            case "platinum":
                if (supporterLevels.size() > 3) {
                    displayLevel = supporterLevels.get(3).getName();
                }
                break;
            case "vip":
                displayLevel = "VIP";
                break;
        }
        return displayLevel;
    }
    /**
     * Get Client SupporterLevel Display Text
     * @param display
     * @return
     */
    public static String getSupporterLevelDisplayForHomeScreen(String display) {
        // Unlike getSupporterLevelDisplay, the fallback here is the key itself and there is no vip
        // case. A level with a blank name is skipped, so the key is returned; a null or empty list
        // also returns the key.
        ArrayList<ClientSupporterLevel> supporterLevels = (ArrayList<ClientSupporterLevel>) AppSession.getInstance().getObvoMexClient().getClient_supporter_levels();
        if (supporterLevels != null && supporterLevels.size() > 0) {
            Collections.sort(supporterLevels, new Comparator<ClientSupporterLevel>() {
                @Override
                public int compare(ClientSupporterLevel o1, ClientSupporterLevel o2) {
                    return o1.getPosition() == o2.getPosition() ? 0 : o1.getPosition() < o2.getPosition() ? -1 : 1;
                }
            });
            switch (display) {
                case "bronze":
                    // No size check is needed here, because the outer condition already guarantees
                    // at least one level.
                    if(!StringUtils.isBlank(supporterLevels.get(0).getName())){
                        display = supporterLevels.get(0).getName();
                    }
                    break;
                case "silver":
                    if(supporterLevels.size() > 1 && !StringUtils.isBlank(supporterLevels.get(1).getName())){
                        display = supporterLevels.get(1).getName();
                    }
                    break;
                case "gold":
                    if(supporterLevels.size() > 2 && !StringUtils.isBlank(supporterLevels.get(2).getName())){
                        display = supporterLevels.get(2).getName();
                    }
                    break;
                case "platinum":
                    if(supporterLevels.size() > 3 && !StringUtils.isBlank(supporterLevels.get(3).getName())){
                        display = supporterLevels.get(3).getName();
                    }
                    break;
            }
        }
        return display;
    }


    public static ArrayList<ClientSupporterLevel> getSupporterLevelDisplayNames() {
        ArrayList<ClientSupporterLevel> supporterLevels = (ArrayList<ClientSupporterLevel>) AppSession.getInstance().getObvoMexClient().getClient_supporter_levels();
        // Returns the list object the client getter returned, sorted in place by position, or null
        // when it is missing or empty; changes made through the result land on that same object.
        if (supporterLevels != null && supporterLevels.size() > 0) {
            Collections.sort(supporterLevels, new Comparator<ClientSupporterLevel>() {
                @Override
                public int compare(ClientSupporterLevel o1, ClientSupporterLevel o2) {
                    return o1.getPosition() == o2.getPosition() ? 0 : o1.getPosition() < o2.getPosition() ? -1 : 1;
                }
            });

                return supporterLevels;
        } else {
            return null;
        }
    }




    public static int getCategoryDrawableByType(String type) {
        // Fills the map once, on first use.
        if (drawableMap == null) {
            drawableMap = new HashMap<>();
            drawableMap.put("socialitem", R.drawable.ic_social);
            drawableMap.put("video", R.drawable.ic_cat_video);
            drawableMap.put("product", R.drawable.ic_cat_deals);
            drawableMap.put("clientchallenge", R.drawable.ic_cat_challange);
            drawableMap.put("reward", R.drawable.ic_cat_reward);
            drawableMap.put("audiotrack", R.drawable.ic_cat_audio);
            drawableMap.put("article", R.drawable.ic_cat_article);
            drawableMap.put("photo", R.drawable.ic_cat_photo);
            drawableMap.put("comic", R.drawable.ic_cat_comic);
            drawableMap.put("poll", R.drawable.ic_cat_polls);
            drawableMap.put("quiz", R.drawable.ic_cat_trivia);
        }

        // Unknown or null types yield 0 instead of a resource id.
        Integer drawable = drawableMap.get(type);
        return drawable == null ? 0 : drawable;
    }

    // formats a number with thousands separators
    public static String getFormattedNumber(int coinValue) {
        // For example 1234567 becomes 1,234,567 where the default locale groups with commas;
        // larger values keep grouping in threes.
        return formatter.format(coinValue);
    }


    /**
     * send support email with device and user information
     *
     * @param context application context
     * @param userId null if user is unkonwn. otherwise send user id
     */
    public static void sendSupportEmail(Context context, String userId) {

        // A null userId falls back to the signed-in user's id, or to "unknown" when nobody is
        // signed in; a non-null id is used as given.
        if (userId == null) {
            userId = "unknown";
            if (AppDelegate.getUserManager().getUser() != null) {
                userId = AppDelegate.getUserManager().getUser().getId();
            }
        }
        String UDID = AppDelegate.getUserManager().getUDID();
        String body = String.format(EMAIL_FOOTER_TEMPLATE, userId, UDID);

        Community community = AppSession.getInstance().getCommunity();
        // The subject embeds the current community name, so a session community must exist.
        String subject = context.getString(R.string.email_support_subject, community.getName());

        Intent intent = new Intent(Intent.ACTION_SEND);
        // A text/plain ACTION_SEND aimed at the support address lets the user pick any app that
        // handles it.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // With no matching app, the launch throws ActivityNotFoundException, which is shown to the
        // user as a toast instead of crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.no_email_app), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * set event data for reach 10k points
     * @param context
     * @param availablepoints
     */
    public static void adjustEventReach10KPoint(Context context,double availablepoints){

       try{
           // The flag defaults to false and is only set to true here, once points strictly exceed
           // 10000; exactly 10000 does not count. Any exception from the preferences is printed
           // and ignored.
           boolean isReach10KPoints =  SharedPref.getInstance(context).getValueByKey("is_reached_10k_points",false);
           if(availablepoints >10000 && !isReach10KPoints){
               SharedPref.getInstance(context).setValueByKey("is_reached_10k_points",true);
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }
    }

    /**
     * Creates a new drawable that can be used as a background
     *
     * @param color1  background color
     * @param color2  border color
     * @param pattern pattern to overlay on background color
     * @return a new drawable that can be used as a background
     */
    public static Drawable getFillDrawable(Context context, int color1, int color2, Drawable pattern) {

        GradientDrawable background = null;
        // Both gradient stops share color1, and setColor then makes the fill solid.
        background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color1});
        background.setColor(color1);
        background.setShape(GradientDrawable.RECTANGLE);
        // The border width comes from an integer resource, read as dp and converted to pixels.
        int strokeWidth = getPxFromDip(context, context.getResources().getInteger(R.integer.home_stroke_size));
        background.setStroke(strokeWidth, color2);
        Drawable backgroundDr = background;

        if (pattern != null) {

            // The pattern sits above the background and is inset by the stroke width on every
            // side, so it stays inside the border; with a 2 px stroke it starts 2 px in from each
            // edge.
            LayerDrawable ld = new LayerDrawable(new Drawable[]{background, pattern});
            backgroundDr = ld;
            ld.setLayerInset(0, 0, 0, 0, 0);
            ld.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        }

        return backgroundDr;
    }

    /**
     * Animate progress bar
     *
     * @param progressBar progress bar
     * @param rate        update
     */
    public static void progressBarAnimation(ProgressBar progressBar, int rate) {
        // ObjectAnimator drives the bar's progress property from 0 up to rate over 1500 ms at
        // constant speed; the bar's max still caps the value shown.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, rate);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /**
     * Set progress bar drawable
     *
     * @param progressBar      progress bar
     * @param backgroundDrawed drawabale bar should be render on back ground
     * @param progressDrawed   drawable bar should be render on progress
     */
    public static void setProgressDrawable(ProgressBar progressBar, int backgroundDrawed, int progressDrawed) {
        Drawable background = new ColorDrawable(backgroundDrawed);
        Drawable secondarydrawable = new ColorDrawable(0x00000000);   // if you don't have secondary progress , make it transparent
        // With width scale 1 and height scale -1, the ScaleDrawable grows from the left edge as
        // the ProgressBar raises its level, and keeps its full height.
        Drawable progressDrawable = new ScaleDrawable(new ColorDrawable(progressDrawed), Gravity.LEFT, 1f, -1f);
        LayerDrawable resultdrawable = new LayerDrawable(new Drawable[]{background, secondarydrawable, progressDrawable});

        // Setting ids so the progress bar finds its layers
        resultdrawable.setId(0, android.R.id.background);
        resultdrawable.setId(1, android.R.id.secondaryProgress);
        resultdrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(resultdrawable);

    }

    public static int getPxFromDip(Context context, int dip) {
        // Same conversion as getPixels: dp scaled by display density, then truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static String getMiliTimetoMinSec(int intVal) {
        String convertVal = "";
        try {
            // Takes whole minutes, then the seconds left after those minutes; 125000 ms gives
            // "02:05". Minutes are not capped at 59, so 3725000 ms gives "62:05". Any exception
            // leaves the empty string.
            convertVal = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) intVal), TimeUnit.MILLISECONDS.toSeconds((long) intVal) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) intVal)));
        } catch (Exception ex) {

        }

        return convertVal;
    }


    /**
     * This method return true if after adding code and requestcode  then you got same request code
     *
     * @param requestCode
     * @param codeValue
     * @return
     */
    public static boolean isEncodedRequestCode(int requestCode, int codeValue) {
        boolean isIt = false;
        // Returns true when requestCode equals codeValue plus tmpCode times 65536, for some
        // tmpCode from 0 to 99. For codeValue 5, requestCode 131077 matches at tmpCode 2 and
        // requestCode 5 matches at tmpCode 0.
        for (int tmpCode = 0; tmpCode < 100; tmpCode++) {
            if (requestCode - (tmpCode << 16) == codeValue) {
                isIt = true;
                break;
            }
        }
        return isIt;

    }


    public static String getPackageId() {
        String packageId = null;
        try {
            Context context = AppDelegate.getInstance().getContext();
            // Same lookup as getPackageVersion; returns null if the package info can't be read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageId = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageId;
    }

    /**
     * Use to calculate difference of time between current time.
     *
     * @param currTime
     * @param saveTme
     * @return
     */
    public static boolean isTimeIsGreatorThanThreeMinute(long currTime, long saveTme) {
        // True only when more than 180000 ms have passed. Exactly three minutes gives false, and a
        // saveTme later than currTime gives a negative gap and false.
        return ((currTime - saveTme) > (3 * 60 * 1000));
    }

    public static String getVIPName(Context context) {
        SubscriptionControlBean subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        String program_name;
        // Uses the configured program name when subscription controls exist and the name is not
        // blank; otherwise it uses the VIP string resource.
        if (subscription_controls != null && !StringUtils.isBlank(subscription_controls.getSubscription_program_name())) {
            program_name = subscription_controls.getSubscription_program_name();
        } else {
            program_name = context.getString(R.string.VIP);
        }
        return program_name;

    }

    public static void setVIPIconSmall(ImageView imageView) {
        SubscriptionControlBean subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // When no small icon is configured, the image view is left as it was.
        if (subscription_controls != null && !StringUtils.isBlank(subscription_controls.getSubscription_small_icon())) {
            ImageHelper.displayDefaultImage(subscription_controls.getSubscription_small_icon(), imageView);
        }
    }

    public static void setVIPIconLarge(ImageView imageView){
        SubscriptionControlBean subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // When no large icon is configured, the image view keeps its current image.
        if (subscription_controls != null && !StringUtils.isBlank(subscription_controls.getSubscription_icon())) {
            ImageHelper.displayDefaultImage(subscription_controls.getSubscription_icon(), imageView);
        }
    }


    /**
     * Starts the activity for result from the parent fragment
     * if the given fragment is nested.
     *
     * @param fragment
     * @param intent
     * @param requestCode
     */
    public static void startActivity(Fragment fragment, Intent intent, int requestCode) {
        // When the fragment is nested, launching from its parent routes the result to the parent's
        // onActivityResult rather than to this fragment's.
        if (fragment.getParentFragment() != null) {
            fragment.getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }

    }


    /**
     * get app version name from manifest file.
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context){
        PackageInfo pInfo = null;
        try {
            // If the lookup fails, the trace is printed and the method returns an empty string
            // instead of a version.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "";
        if(pInfo!=null){
            version = pInfo.versionName;
        }

        return version;
    }

    public static void setDownloadedImage(String urlPath, final ImageView imageView){
        // Loads asynchronously through the shared ImageLoader and sets the bitmap only on
        // completion; failure and cancellation leave the view unchanged.
        ImageLoader.getInstance().loadImage(urlPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public static void setDownloadedImageWithLoader(String urlPath, final ImageView imageView, final View progressBar){
        // The progress view is hidden on failure, completion and cancellation but not shown on
        // start, so the caller makes it visible before calling.
        ImageLoader.getInstance().loadImage(urlPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dismisses the caller's progress dialog, then starts the player with the item bundle under
     * "newsfeeditem" and the stream URL under "url". The context must be a BaseActivity because of
     * the cast. A null fragment launches from the context; otherwise the fragment launches it.
     */
    public static void launchAdvancedVideoPlayer(NewsFeedItem newsFeedItem, Context context, Fragment fragment, String newpipeURL){
        ((BaseActivity)context).dismissProgressDialog();
        Intent intent = new Intent(context, AdvancedVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBundle("newsfeeditem",newsFeedItem.toBundle());
        bundle.putString("url",newpipeURL);
        intent.putExtras(bundle);
        if (fragment == null) {
            context.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }
    }
    /**
     * Offline, it shows a warning and dismisses the dialog. Online, it routes by substrings of the
     * content URL, and the item's content must be non-null. The context must be a BaseActivity for
     * the cast calls.
     */
    public static void playVideo(final NewsFeedItem newsFeedItem, final Context context, final Fragment fragment){
        if (!AppDelegate.getInstance().isOnline()) {
            ((BaseActivity)context).showWarning(R.string.warning_msg_undefined_error);
            ((BaseActivity)context).dismissProgressDialog();
        }else{
            String url = newsFeedItem.getContent().getUrl();
            // A URL containing both vimeo and youtube takes the Vimeo path, because that test runs
            // first.
            if (url.contains("vimeo")){
                playVimeoVideo(newsFeedItem,context,fragment,url);
            }else if(url.contains("youtube") || url.contains("youtu.be")){
                playYouTubeVideo(newsFeedItem,context,fragment,url);
            }else{
                launchAdvancedVideoPlayer(newsFeedItem,context,fragment,url);
            }
        }
    }


    /**
     * play youtubeUrl using YouTubeUriExtractor
     * pass newpipeUrl to AdvancedVideoPlayerActivity
     */

   private static void playYouTubeVideo(final NewsFeedItem newsFeedItem,final Context context,final Fragment fragment,String url){
       // Extraction runs asynchronously after execute; onUrisAvailable receives files keyed by
       // integer, or null when extraction failed.
       YouTubeUriExtractor ytEx = new YouTubeUriExtractor(context) {
           @Override
           public void onUrisAvailable(String videoId, String videoTitle,
                                       SparseArray<YtFile> ytFiles) {
               if (ytFiles != null) {
                   String streamUrl = null;
                   // Prefers the entry keyed 22; without it, getItem picks the first mp4 entry. If
                   // neither gives a URL, the player is not launched.
                   if(ytFiles.get(22)==null){
                       streamUrl = getItem(ytFiles);
                   }else {
                       int itag = 22;
                       YtFile ytfile = ytFiles.get(itag);
                       streamUrl = ytfile.getUrl();
                   }
                   if(streamUrl != null){
                       launchAdvancedVideoPlayer(newsFeedItem,context,fragment,streamUrl);
                   }
               } else {
                   // The warning and dismissal are guarded, so a context that is not a
                   // BaseActivity only logs the exception message.
                   try{
                       ((BaseActivity)context).showWarning(R.string.video_not_available);
                       ((BaseActivity)context).dismissProgressDialog();
                   }catch (Exception ex){
                       Log.d("APPutils",ex.getMessage());
                   }
               }
           }
       };
       ytEx.execute(url);
   }

    public static String getItem(SparseArray<YtFile> ytFiles){
        String streamUrl = null;
        // SparseArray iterates keys in ascending order, so the mp4 with the smallest key wins, and
        // null comes back when none has that extension. Each entry needs meta data, as
        // getMeta().getExt() is read without a null check.
        for(int i=0; i<ytFiles.size();i++){
            int key = ytFiles.keyAt(i);
            YtFile obj = ytFiles.get(key);
            if(obj.getMeta().getExt().equals("mp4")) {
                streamUrl = obj.getUrl();
                break;
            }
        }

        return streamUrl;
    }

    /**
     *
     * @param newsFeedItem
     * @param context
     * @param fragment
     * @param url
     * To play vimeoVideo with default 360p
     */
   private static void playVimeoVideo(final NewsFeedItem newsFeedItem, final Context context, final Fragment fragment, String url){
       // Fetches the video's stream map asynchronously. On success only the "360p" entry is used,
       // and if it is absent nothing else happens.
       VimeoExtractor.getInstance().fetchVideoWithURL(url,null, new OnVimeoExtractionListener() {
           @Override
           public void onSuccess(VimeoVideo video) {
               String stream360p = video.getStreams().get("360p");
               if (stream360p != null) {
                   launchAdvancedVideoPlayer(newsFeedItem, context, fragment,stream360p);
               }
           }

           @Override
           public void onFailure(Throwable throwable) {
               // On failure the error is logged, the user is warned and the progress dialog is
               // dismissed.
               Log.e("AppUtils", throwable.getMessage(), throwable);
               ((BaseActivity)context).showWarning(R.string.video_not_available);
               ((BaseActivity)context).dismissProgressDialog();

           }
       });

   }

    /**
     * This method is used to get the color that are darker than the given
     * colour
     *
     * @return a color that will be darker than the given colour
     */
    public static int getDarkerColor(int color, int factor) {
        // Splits the colour into channels, darkens red, green and blue by factor, and keeps alpha
        // as it was.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int alpha = Color.alpha(color);
        r = darkColor(r, factor);
        g = darkColor(g, factor);
        b = darkColor(b, factor);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Subtracts factor and clamps results below zero to 0, except that a channel already at 0
     * becomes factor. With factor 20, 200 becomes 180, 10 becomes 0 and 0 becomes 20.
     */
    private static int darkColor(int color, int factor) {
        if (color - factor < 0)
            return (color == 0) ? color + factor : 0;
        else
            return color - factor;
    }

    /**
     * this will return the substringwithHashTag from post
     * @param stringWithHashTags
     * @return
     */
    public static ArrayList<String> getSubStringWithHashTag(String stringWithHashTags) {
       // Splits on # and, for each piece after the first, keeps the word right after the #. A
       // blank piece or one starting with a space is skipped, a bracketed token such as [a.b] cuts
       // the piece at its first [, and the rest is cut at the first space. For "Go #team #win[a.b]
       // now" the result is ["team", "win"].
       ArrayList<String> hashKeywords = new ArrayList<>();
        int i = 0;
        if(StringUtils.isBlank(stringWithHashTags))return hashKeywords;
        if(!stringWithHashTags.contains("#"))return hashKeywords;
        String[] subStringArrays = stringWithHashTags.split("\\#");
        // Text before the first # is never a tag; when the input starts with #, that first piece
        // is empty and is skipped the same way.
        if(subStringArrays.length>1){
            //skip the text before the first hashtag
            i = 1;
        }
        for(;i<subStringArrays.length;i++) {
            if(StringUtils.isBlank(subStringArrays[i]))continue;
            String temp = subStringArrays[i];

            if (isFirstCharacterIsSpace(temp)) continue;
            // The duplicate check compares against the trimmed whole piece, not against the word
            // that is finally added.
            if (!hashKeywords.contains(temp.trim())) {
                // Matches a bracketed token of the form [x.y] or [x.y z], where y has no spaces or
                // brackets.
                Pattern pattern = Pattern.compile("\\[([^\\.]+)\\.([^\\[\\]\\s]+)( [^\\]\\s]+)?\\]");
                Matcher match = pattern.matcher(temp);
                if (match.find()) {
                    String[] splitStr = temp.split("\\[");
                    temp = splitStr[0];
                }
                if (temp.contains(" ")) {
                    String[] splitStringConcat = temp.split(" ");
                    String fullString = splitStringConcat[0];
                    hashKeywords.add(fullString);
                } else {
                    hashKeywords.add(temp.trim());
                }
            }
        }

        return hashKeywords;
    }


    /**
     * use to check first string is space or not.
     * @param temp
     * @return
     */
    public static boolean isFirstCharacterIsSpace(String temp){
        // The string must be non-empty, since charAt(0) throws on an empty one;
        // getSubStringWithHashTag skips blank pieces before calling.
        if(temp.charAt(0)==' ')return true;
        return false;
    }

    /**
     * this method is used to return array of index Integer
     * for the given string and  substring of that string
     * @param thisString
     * @param subString
     * @return
     */
    public static ArrayList<Integer> getIndexOfSubString(String thisString,String subString){
        // Each search restarts one past the previous hit, so overlapping matches are found: "aaa"
        // with "aa" gives [0, 1].
        ArrayList<Integer> arrayList = new ArrayList<>();
        int temp =-1;
        while(true){
             temp  =  thisString.indexOf(subString,temp+1);
            if(temp ==-1)break;
            arrayList.add(temp);
        }
        return arrayList;
    }

    public static void printErrorLog(String logMsg){
        // Logs under TAG only while doDebug is true.
        if(doDebug){
            Log.e(TAG,logMsg);
        }
    }

    /**
     * Null stays null and empty gives empty. Otherwise only the first character is upper-cased, in
     * the default locale, and the rest is kept, so "hello world" gives "Hello world".
     */
    public static String makeFirstCharacterCapitalize(String str)
    {
        if (str == null)
            return null;

        else if (str.length() == 1)
            return str.toUpperCase();

        else if (str.length() > 1)
            return str.substring(0, 1).toUpperCase() + str.substring(1);

        else
            return "";
    }



}
