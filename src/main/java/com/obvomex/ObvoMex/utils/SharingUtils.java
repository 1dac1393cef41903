/*
 * Starts shares of app and community content to Facebook, Twitter, email and SMS, filling in text,
 * links and subjects from the current community held by AppSession. Facebook and Twitter shares go
 * through ApplicationPager with a goal tag. The default variants share a string resource with the
 * community download URL as the link. Group variants pass the caller's text and media with an
 * empty link, and message variants pass no goal. Email shares build a ShareIntent whose files go
 * in the application directory supplied through a FileHolder. Helpers also save a remote image to
 * external storage and URL-encode text.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.sharing.ShareIntent;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.SocialSharingActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SharingUtils {

    private static final String EMAIL_TYPE = "vnd.android.cursor.dir/email";
    /**
     * Goal tag passed with the coin-page default shares; GROUP_SHARE_GOAL tags the group shares.
     */
    public static String COIN_PAGE_SHARE_GOAL = "coin_page_share_goal";
    public static String GROUP_SHARE_GOAL = "group_share_goal";

    public static void shareViaFBDefault(Context context) {
        Community community = AppSession.getInstance().getCommunity();
        ApplicationPager.shareFacebook(context, context.getString(R.string.share_fb_default), "", COIN_PAGE_SHARE_GOAL,
                community.getName(), community.getDownloadUrl());
    }

    public static void shareViaFBGroup(Context context, String default_text, String mediaUrl) {
        Community community = AppSession.getInstance().getCommunity();
        ApplicationPager.shareFacebook(context, default_text, mediaUrl, GROUP_SHARE_GOAL,
                community.getName(), "");
    }

    public static void shareViaFBMessage(Context context, String text, String imageUrl) {
        ApplicationPager.shareFacebook(context, text, imageUrl, null, AppSession.getInstance()
                        .getCommunity().getName(), "");
    }

    public static void shareViaTwitterDefault(Context context) {
        Community community = AppSession.getInstance().getCommunity();
        ApplicationPager.shareTwitter(context, context.getString(R.string.share_twitter_default),
                "", COIN_PAGE_SHARE_GOAL, community.getName(), community.getDownloadUrl());
    }

    public static void shareViaTwitterGroup(Context context, String default_text, String mediaUrl) {
        Community community = AppSession.getInstance().getCommunity();
        ApplicationPager.shareTwitter(context, default_text,
                mediaUrl, GROUP_SHARE_GOAL, community.getName(), "");
    }

    public static void shareViaTwitterMessage(String text, String imageUrl, Context context) {
        ApplicationPager.shareTwitter(context, text, imageUrl, null, AppSession.getInstance()
                .getCommunity().getName(), "");
    }

    public static void shareViaEmail(Group group, final BaseActivity context) {
        String communityName = AppSession.getInstance().getCommunity().getName();
        // Spaces in the community name become '+', so "Fan Club" becomes "Fan+Club", before the
        // name goes into the forum card share URL together with the group id.
        if (communityName.contains(" ")) {
            communityName = communityName.replaceAll(" ", "+");
        }
        // In this variant the subject is the community name and the group's full image URL is the
        // file to attach.
        final ShareIntent.Builder builder = new ShareIntent.Builder(context.getString(R.string.forum_card_share_url, communityName, group.getId()))
                .setFile(group.getImgFullUrl()).setSubject(AppSession.getInstance()
                        .getCommunity().getName()).setType(EMAIL_TYPE);
        final ShareIntent shareIntent = builder
                .build();
        // directory() tells the share where local files belong: the application directory from
        // StorageUtils.
        shareIntent.share(context, new ShareIntent.FileHolder() {
            @Override
            public File directory() {
                return StorageUtils.getApplicationDirectory(context);
            }
        });
    }

    public static void shareViaEmail(String text, String imageUrl, Context context) {
        // A null subject makes the full overload fall back to the community name, and the download
        // link is appended to the text.
        shareViaEmail(null, text, imageUrl, context);
    }

    public static void shareViaEmail(String subject, String text, String imageUrl, Context context) {
        shareViaEmail(subject, text, imageUrl, context, true);
    }

    public static void shareViaEmail(String subject, String text, String imageUrl, final Context context, boolean adddownloadText) {

        Community community = AppSession.getInstance().getCommunity();

        // With adddownloadText set, "Join us" becomes "Join us " followed by the download URL;
        // without it the text is used as given.
        String string = adddownloadText ? (text + " " + community.getDownloadUrl()) : text;
        final ShareIntent.Builder builder = new ShareIntent.Builder(string)
                .setFile(imageUrl).setSubject(subject == null ? community.getName()
                        : subject).setType(EMAIL_TYPE);
        final ShareIntent shareIntent = builder
                .build();
        shareIntent.share(context, new ShareIntent.FileHolder() {
            @Override
            public File directory() {
                return StorageUtils.getApplicationDirectory(context);
            }
        });
    }

    public static void shareViaSMS(String text, String imageUrl, ParentBaseActivity context) {
        String string = text;
        // Appends the image URL after a space only when one is given, because the SMS carries text
        // alone.
        if (!StringUtils.isBlank(imageUrl)) {
            string += (" " + imageUrl);
        }
        SmsSender.sendSmsWithNewActivity(string, context);
    }

    public static String getDownloadText(Context context) {
        Community community = AppSession.getInstance().getCommunity();
        String downloadAppText = context.getString(R.string.download_app);
        // download_app is a format string, filled with the client name first and the download URL
        // second.
        return String.format(downloadAppText, context.getString(R.string.client_name), community.getDownloadUrl());
    }


    /**
     * Opens SocialSharingActivity for a result under requestCode, with the Twitter action and the
     * text, image, community name and app hero link as extras; the caller receives the outcome in
     * onActivityResult.
     */
    public static void shareReferralViaTwitterMessage(String text, String imageUrl, Activity context, int requestCode) {
        Community community = AppSession.getInstance().getCommunity();
        context.startActivityForResult(new Intent(context, SocialSharingActivity.class)
                .setAction("com.obvomex.ObvoMex.intent.action.TWITTER")
                .putExtra("text", text)
                .putExtra("file", imageUrl)
                .putExtra("name", community.getName())
                .putExtra("link", AppDelegate.getInstance()
                        .getAppHeroLink()), requestCode);
    }

    /**
     * Downloads imgUrl into one fixed file, downloadedFile.png, at the root of external storage,
     * so each call overwrites the previous image. Returns the file's absolute path, or null when
     * any exception is thrown before the copy finishes.
     */
    public static String saveImageForSharing(String imgUrl) {
        String filepath = null;
        try {
            File SDCardRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();
            String filename = "downloadedFile.png";
            Log.i("Local filename:", "" + filename);
            File file = new File(SDCardRoot,filename);
            // createNewFile leaves an existing file in place, and the output stream opened with
            // append false then truncates it.
            file.createNewFile();
            URL url = new URL(imgUrl);

            URLConnection ucon = url.openConnection();
            ucon.connect();

            // Input
            InputStream input = new BufferedInputStream(ucon.getInputStream());
            // Output
            OutputStream output = new FileOutputStream(file, false);

            byte data[] = new byte[1024];

            int count;
            // Copies in 1 KB chunks; read returns -1 at the end of the stream, and only the count
            // bytes actually read from each chunk are written.
            while ((count = input.read(data)) != -1) {
                // writing to output
                output.write(data, 0, count);

            }

            // flushing output
            output.flush();

            // closing streams

            output.close();
            input.close();
            // Reached only after both streams are closed, so a non-null path means the whole
            // download was written.
            filepath = file.getAbsolutePath();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            filepath = null;
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }


    public static String urlEncode(String userInput) {
        // A single space is returned if encoding throws.
        String encoded = " ";

        try {
            // Uses form encoding: spaces become '+' and reserved characters are percent-escaped,
            // so "a b&c" becomes "a+b%26c".
            encoded = URLEncoder.encode(userInput, "utf-8");

        } catch (UnsupportedEncodingException e) {

            Log.e("", e.toString());
        }
        return  encoded;
    }
}
