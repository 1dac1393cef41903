/*
 * Sends direct and discussion messages as a started Android service. The static launchers pack the
 * recipient, text, photo path, thumbnail path and local id into an Intent with an action;
 * onStartCommand reads them back and dispatches on that action to a private sender. When a photo
 * is given, the sender derives two object names, starts uploads of the thumbnail and full image
 * through AWSImageManager, and passes the full image's public URL to RestContext with the text and
 * local id. The URL is sent without waiting for the uploads. A receiver registered in onCreate
 * hears upload-completion broadcasts.
 */
package com.obvomex.ObvoMex.data;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.logs.L;

import java.util.Arrays;

public class MessagesService extends Service {
    private final static String TAG = MessagesService.class.getSimpleName();

    private final static String SEND_DIRECT_MESSAGE_ACTION = "com.obvomex.ObvoMex.intent.action.SEND_DIRECT_MESSAGE";
    private final static String SEND_DISCUSSION_MESSAGE_ACTION = "com.obvomex.ObvoMex.intent.action.SEND_DISCUSSION_MESSAGE";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_PHOTO = "photo";
    private static final String EXTRA_THUMB = "thumb";
    private static final String EXTRA_LOCAL_ID = "localId";

    /**
     * Static, so it is shared by every instance in the process and goes up by one for each photo
     * name. Two photos with the same recipient and path still get distinct names.
     */
    private static int uploadCount = 0;
    /**
     * Static flag telling whether a receiver is registered, kept across service instances so
     * onCreate can detect a leftover registration.
     */
    private static boolean registered = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers must go through the static launchers, which use
        // startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null action skips all work. An action other than the two known ones
        // is read and logged but ignored.
        if(intent != null) {
            String action = intent.getAction();
            if(action != null) {
                String text = intent.getStringExtra(EXTRA_TEXT);
                String to = intent.getStringExtra(EXTRA_TO);
                String photo = intent.getStringExtra(EXTRA_PHOTO);
                String thumb = intent.getStringExtra(EXTRA_THUMB);
                String localId = intent.getStringExtra(EXTRA_LOCAL_ID);

                L.d(TAG, "onStartCommand() --- (action) " + action);
                L.d(TAG, "onStartCommand() --- (to) " + to);
                L.d(TAG, "onStartCommand() --- (text) " + text);
                L.d(TAG, "onStartCommand() --- (photo) " + photo);
                L.d(TAG, "onStartCommand() --- (thumb) " + thumb);
                L.d(TAG, "onStartCommand() --- (localId) " + localId);

                if(action.equals(SEND_DIRECT_MESSAGE_ACTION)) {
                    sendDirectMessage(to, text, photo, thumb, localId);
                } else if(action.equals(SEND_DISCUSSION_MESSAGE_ACTION)) {
                    sendDiscussionMessage(to, text, photo, thumb, localId);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public void onCreate() {
        super.onCreate();
        // If the flag is still set from an earlier instance, it tries to unregister first. Any
        // exception, such as the receiver not being registered with this context, is logged and
        // swallowed so that registration below still happens.
        if (registered) {
            try {
                unregisterReceiver(photoUploadReceiver);
            } catch (Exception e) {
                L.w(e);
            }
        }
        registerReceiver(photoUploadReceiver, new IntentFilter("com.obvomex.ObvoMex.intent.action.UPLOAD_ATTACHMENT_COMPLETED"));
        registered = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is cleared before unregistering so a later onCreate does not try to unregister
        // again.
        registered = false;
        unregisterReceiver(photoUploadReceiver);
    }

    private void sendDiscussionMessage(String to, String text, String photo, String thumb, String localId) {
        String photoUrl = null;
        if(photo != null) {
            // Index 0 is the thumbnail name and index 1 the full image name; only the full image
            // URL goes into the message.
            String[] photoName = getPhotoName(to, photo);
            L.d(TAG, "sendDiscussionMessage() --- (photoName) " + Arrays.toString(photoName));
            photoUrl = Constants.S3PublicURL.getS3PublicURL() + "/" + photoName[1];

            AWSImageManager.uploadAttachment(this, thumb, photoName[0]);
            AWSImageManager.uploadAttachment(this, photo, photoName[1]);
        }
        // photoUrl stays null when no photo was attached, which sends a text-only message.
        RestContext.sendDiscussionMessage(to, text, photoUrl, localId);
    }

    /**
     * Same steps as sendDiscussionMessage, but the final call goes to
     * RestContext.sendDirectMessage.
     */
    private void sendDirectMessage(String to, String text, String photo, String thumb, String localId) {
        String photoUrl = null;
        if(photo != null) {
            String[] photoName = getPhotoName(to, photo);
            L.d(TAG, "sendDirectMessage() --- (photoName) " + Arrays.toString(photoName));
            photoUrl = Constants.S3PublicURL.getS3PublicURL() + "/" + photoName[1];

            AWSImageManager.uploadAttachment(this, thumb, photoName[0]);
            AWSImageManager.uploadAttachment(this, photo, photoName[1]);
        }
        RestContext.sendDirectMessage(to, text, photoUrl, localId);
    }

    /**
     * Builds a base name from the absolute hash codes of the recipient and the photo path, plus
     * the counter. For example, hashes 123 and -456 with the counter at 0 give
     * "123_456_0_thumb.jpg" and "123_456_0.jpg". The recipient must be non-null whenever a photo
     * is given.
     */
    private String[] getPhotoName(String to, String photo) {
        String imageName = String.format("%d_%d_%d", Math.abs(to.hashCode()),
                Math.abs(photo.hashCode()), uploadCount++);
        return new String[] {imageName + "_thumb.jpg", imageName + ".jpg"};
    }

    /**
     * Reads the uploaded object key from the "amz_img_key" extra and builds its public URL, which
     * is only logged.
     */
    private final BroadcastReceiver photoUploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String photoName = intent.getStringExtra("amz_img_key");
            L.d(TAG, "uploadedPhoto() --- (photoName) " + photoName);

            String photoUrl = Constants.S3PublicURL.getS3PublicURL() + "/" + photoName;
            L.d(TAG, "uploadedPhoto() --- (photoUrl) " + photoUrl);
        }
    };

    // ==================================**     Service Launcher     **========================================

    public static void sendDirectMessage(Context context, String to, String text, String photo, String thumb,
                                         String localId) {
        // Extras may be null; a text-only message passes null for the photo and thumbnail.
        context.startService(new Intent(context, MessagesService.class)
                .setAction(SEND_DIRECT_MESSAGE_ACTION)
                .putExtra(EXTRA_TO, to)
                .putExtra(EXTRA_TEXT, text)
                .putExtra(EXTRA_PHOTO, photo)
                .putExtra(EXTRA_THUMB, thumb)
                .putExtra(EXTRA_LOCAL_ID, localId));
    }

    public static void sendDiscussionMessage(Context context, String to, String text, String photo, String thumb,
                                             String localId) {
        L.d(TAG, "sendDiscussionMessage() --- (text) " + text);

        context.startService(new Intent(context, MessagesService.class)
                .setAction(SEND_DISCUSSION_MESSAGE_ACTION)
                .putExtra(EXTRA_TO, to)
                .putExtra(EXTRA_TEXT, text)
                .putExtra(EXTRA_PHOTO, photo)
                .putExtra(EXTRA_THUMB, thumb)
                .putExtra(EXTRA_LOCAL_ID, localId));
    }

}
