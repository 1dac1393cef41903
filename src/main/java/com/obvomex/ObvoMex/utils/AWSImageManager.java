/*
 * Uploads local image files to storage addressed by a server-issued URL, and opens stored images
 * in a viewer, all from a background service. Static helpers pack a file path, a storage key and a
 * delete flag into an intent and start the service, and onHandleIntent routes each intent by its
 * action to uploadS3 or showImage. uploadS3 queues an S3KeyRequest for the key and blocks up to 60
 * seconds for the server's string reply. It then PUTs the file to that string as a URL through
 * UploadObject and broadcasts a completion action carrying the key. Both request paths share the
 * Volley queue created in onCreate.
 */
package com.obvomex.ObvoMex.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * As an IntentService, it handles intents one at a time on a worker thread, which is why uploadS3
 * can block on the Volley future without stalling the UI.
 */
public class AWSImageManager extends IntentService {
    public static final String TAG = "AWSImageManager";

    public static final String EXTRA_IMG_PATH = "img_path";
    public static final String EXTRA_IMG_AMZ_KEY = "amz_img_key";
    /**
     * This flag is read with a default of false, so intents built by the static uploadAttachment,
     * which never sets it, keep the file.
     */
    public static final String EXTRA_DELETE_FILE_ON_COMPLETE = "file_delete_on_complete";

    public static final String ACTION_UPLOAD_IMAGE = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE";
    public static final String ACTION_UPLOAD_OBJECT = "com.obvomex.ObvoMex.intent.action.UPLOAD_OBJECT";

    public static final String ACTION_UPLOAD_ATTACHMENT = "com.obvomex.ObvoMex.intent.action.UPLOAD_ATTACHMENT";
    public static final String ACTION_UPLOAD_ATTACHMENT_COMPLETED = "com.obvomex.ObvoMex.intent.action.UPLOAD_ATTACHMENT_COMPLETED";

    public static final String ACTION_UPLOAD_IMAGE_COMPLETED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED";

    public static final String ACTION_GET_IMAGE = "com.obvomex.ObvoMex.intent.action.GET_IMAGE";

    /**
     * Both values go into the key request payload and again into the PUT's Content-Type and
     * x-amz-acl headers, so changing one changes both requests.
     */
    private static final String FILE_CONTENT_TYPE = "image/jpeg";
    private static final String FILE_ACL = "public-read";

    /**
     * The queue is created once per service instance in onCreate, before any intent reaches
     * onHandleIntent, and both uploadS3 and showImage add to it.
     */
    private RequestQueue requestQueue;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"OnCreate");
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    public static void uploadImageForId(String filePath,String userId){
        uploadImageForId(filePath, userId, false);
    }

    public static void uploadImageForId(String filePath,String userId,boolean deleteOnCompleted){
        // The key is the user id plus a suffix: for userId "42" this gives "42.jpg", while the
        // full and thumb variants below give "42_full.jpg" and "42_thumb.jpg".
        uploadImage(AppDelegate.getInstance().getContext(), filePath, String.format("%s.jpg", userId),deleteOnCompleted);
    }

    public static void uploadImageFullForId(String filePath,String userId){
        uploadImageFullForId(filePath, userId, false);
    }

    public static void uploadImageFullForId(String filePath,String userId,boolean deleteOnCompleted){
        uploadImage(AppDelegate.getInstance().getContext(), filePath, String.format("%s_full.jpg",userId),deleteOnCompleted);
    }

    public static void uploadImageThumbForId(String filePath,String userId){
        uploadImage(AppDelegate.getInstance().getContext(), filePath, String.format("%s_thumb.jpg",userId));
    }

    public static void uploadImage(Context context,String filePath, String amzImageName){
        uploadImage(context,filePath,amzImageName,false);
    }

    public static void uploadImage(Context context,String filePath, String amzImageName,boolean deleteOnCompleted){
        Intent intent = new Intent(context,AWSImageManager.class);
        intent.setAction(ACTION_UPLOAD_IMAGE);
        intent.putExtra(EXTRA_IMG_AMZ_KEY,amzImageName);
        intent.putExtra(EXTRA_IMG_PATH,filePath);
        intent.putExtra(EXTRA_DELETE_FILE_ON_COMPLETE,deleteOnCompleted);
        // This only queues the work: the upload runs later on the service thread, and the caller
        // learns of success only through the ACTION_UPLOAD_IMAGE_COMPLETED broadcast.
        context.startService(intent);
    }

    public static void uploadAttachment(Context context, String filePath, String amzImageName){
        Intent intent = new Intent(context,AWSImageManager.class);
        intent.setAction(ACTION_UPLOAD_ATTACHMENT);
        intent.putExtra(EXTRA_IMG_AMZ_KEY, amzImageName);
        intent.putExtra(EXTRA_IMG_PATH,filePath);
        context.startService(intent);
    }

    public AWSImageManager() {
        super(AWSImageManager.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        // Null intents, intents without an action and unknown actions fall through and are
        // ignored; action matching ignores case.
        if( intent != null){
            String action = intent.getAction();
            if(action != null){
                if(action.equalsIgnoreCase(ACTION_UPLOAD_IMAGE)){
                    uploadImage(intent.getStringExtra(EXTRA_IMG_PATH),intent.getStringExtra(EXTRA_IMG_AMZ_KEY),intent.getBooleanExtra(EXTRA_DELETE_FILE_ON_COMPLETE,false));
                } else if(action.equalsIgnoreCase(ACTION_UPLOAD_ATTACHMENT)){
                    uploadAttachment(intent.getStringExtra(EXTRA_IMG_PATH),intent.getStringExtra(EXTRA_IMG_AMZ_KEY),intent.getBooleanExtra(EXTRA_DELETE_FILE_ON_COMPLETE,false));
                } else if(action.equalsIgnoreCase(ACTION_GET_IMAGE)){
                    showImage(intent.getStringExtra(EXTRA_IMG_AMZ_KEY));
                }
            }
        }
    }

    private synchronized void uploadImage(final String filePath,String amzImgName,boolean deleteOnCompleted){
        Log.d(TAG,"uploadImage");
        uploadS3(filePath,amzImgName,ACTION_UPLOAD_IMAGE_COMPLETED,deleteOnCompleted);
    }

    private synchronized void uploadAttachment(final String filePath, String amzImgName){
        uploadAttachment(filePath,amzImgName,false);
    }

    private synchronized void uploadAttachment(final String filePath, String amzImgName, boolean deleteOnCompleted){
        Log.d(TAG,"uploadAttachment");
        // A null or empty path is skipped silently, so no request is sent and no broadcast
        // follows.
        if(filePath != null && !filePath.isEmpty()){
            uploadS3(filePath,amzImgName,ACTION_UPLOAD_ATTACHMENT_COMPLETED,deleteOnCompleted);
        }
    }

    private synchronized void uploadS3(final String filePath, final String amzImgName, final String completeAction){
        uploadS3(filePath, amzImgName, completeAction,false);
    }

    private synchronized void uploadS3(final String filePath, final String amzImgName, final String completeAction, final boolean deleteOnCompleted){
        Log.d(TAG,"uploadS3 web server url: "+ AppDelegate.getUserManager().getWebServerUrl());
        // Build the payload before creating the request
        RequestBuilder.S3KeyBuilder signedPayload = RequestBuilder.getS3KeyBuilder();
        signedPayload.setContentType(FILE_CONTENT_TYPE);
        signedPayload.setAcl(FILE_ACL);
        signedPayload.setKey(amzImgName);

        // The future serves as both the success and the error listener of the request, so a Volley
        // failure surfaces from get as an ExecutionException rather than through a callback.
        RequestFuture<String> future = RequestFuture.newFuture();

        S3KeyRequest request = S3KeyRequest.createS3KeyRequest(signedPayload, future,future);

        // This listener only logs the error and, when present, the raw response body; the catch
        // blocks below call it with their exception wrapped in a VolleyError.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "error get presigned url:" + error.toString());
                if(error.networkResponse != null && error.networkResponse.data != null){
                    String msg = new String(error.networkResponse.data);
                    Log.w(TAG, "error get presigned url:" + msg);
                }
            }
        };

        requestQueue.add(request);
        try {
            // This blocks the worker thread for at most 60 seconds, and the returned string is
            // used directly as the URL for the PUT.
            String response =  future.get(60, TimeUnit.SECONDS); // this will block
            // We got the response succesfully.
            Log.d(TAG,"response:" + response);
            // Pass on a pre-signed URL to upload the file without having AWS credentials.

            try {
                // For a given signed URL and bucket, upload the file specified.
                UploadObject(response,
                        FILE_CONTENT_TYPE,
                        FILE_ACL,
                        new File(filePath),
                        new IoUtils.CopyListener() {
                            // The listener only logs the byte counts and always returns true.
                            @Override
                            public boolean onBytesCopied(int current, int total) {
                                L.d(TAG,current+" of "+total);
                                return true;
                            }
                        });
                // The broadcast is reached only when UploadObject returned without throwing, that
                // is after a 2xx status; an IOException skips it and is only logged.
                Bundle extra = new Bundle(1);
                extra.putString(EXTRA_IMG_AMZ_KEY, amzImgName);
                sendBroadcast(new Intent(completeAction).putExtras(extra));
                L.d(TAG, "uploadCompleted: " + amzImgName);
            } catch (IOException e) {
                Log.w(TAG,e.getMessage(),e);
            }

        } catch (InterruptedException e) {
            Log.e(TAG, "Retrieve cards api call interrupted.", e);
            // This restores the interrupt flag that InterruptedException cleared, so the thread's
            // owner can still see it.
            Thread.currentThread().interrupt();
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e(TAG, "Retrieve cards api call failed.", e);
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e(TAG, "Retrieve cards api call timed out.", e);
            errorListener.onErrorResponse(new VolleyError(e));
        } finally {
            // This runs whether the upload succeeded, failed or timed out, so with the flag set
            // the local file is removed even when nothing was stored.
            if(deleteOnCompleted){
                File fileToDelete = new File(filePath);
                fileToDelete.delete();
            }
        }
    }

    // Handles upload to S3 bucket with a given signed URL.
    public static void UploadObject(String signedURL, String contentType, String acl, InputStream is,IoUtils.CopyListener listener) throws IOException {
        // Instantiate a url/connection to the bucket.
        URL url = new URL(signedURL);
        // openConnection sends nothing yet, so the headers and the PUT method below must be set
        // before connect.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("x-amz-acl", acl);
        connection.setRequestMethod("PUT");
        connection.connect();

        // Stream out the file
        Log.d(TAG,"post connect");
        try {
            // The whole stream is copied into the request body, with progress reported to the
            // listener after each chunk.
            IoUtils.copyStream(is, connection.getOutputStream(),listener);
            Log.d(TAG,"post copyStream");
        }finally {
            IoUtils.closeSilently(connection.getOutputStream());
            Log.d(TAG,"post closeSilently");
        }

        // Reading the response is necessary to proceed with the call
        int response_code = connection.getResponseCode();
        Log.d(TAG,"Service returned response code " + response_code);
        if (response_code < 200 || response_code >= 300) {
            throw new IOException("Service returned response code " + response_code);
        }
        Log.d(TAG, "Upload Object done");
    }

    // Handles upload to S3 bucket with a given signed URL.
    public static void UploadObject(String signedURL, String contentType, String acl, File file,IoUtils.CopyListener listener) throws IOException {
        // A missing file throws FileNotFoundException, which is an IOException, so uploadS3
        // handles it like any other upload failure.
        FileInputStream is = new FileInputStream(file);
        UploadObject(signedURL,contentType,acl,is,listener);
    }

    /**
     * Start activity to show image given in fileId from Amazon S3
     */
    private void showImage(String fileId){
        // Build the payload before creating the request
        RequestBuilder.S3KeyBuilder signedPayload = RequestBuilder.getS3KeyBuilder();
        signedPayload.setContentType(FILE_CONTENT_TYPE);
        signedPayload.setAcl(FILE_ACL);
        signedPayload.setKey(fileId);

        // Unlike uploadS3, this does not block: the listeners run later, when Volley delivers the
        // result, and the reply string is opened as a URI.
        S3KeyRequest request = S3KeyRequest.createS3KeyRequest(signedPayload,
                new Response.Listener<String>(){

                    @Override
                    public void onResponse(String response) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // service context, not from an activity.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w(TAG, "error get presigned url:" + error.toString());
                        if(error.networkResponse != null && error.networkResponse.data != null){
                            String msg = new String(error.networkResponse.data);
                            Log.w(TAG, "error get presigned url:" + msg);
                        }
                    }
                });
        requestQueue.add(request);
    }
}
