/*
 * Shows a preview of a recorded audio, photo or video file passed in the intent extras, collects a
 * title and a description for it, and uploads it as a multipart POST. onCreate stores the extras
 * in fields and builds the preview. onClick gathers the form into an ordered map and runs upload
 * on a new thread, then reports on the UI thread and closes the screen on success. upload gets an
 * OAuth token, builds the client's create_vip_file URL and streams the fields and then the file,
 * counting any 2xx answer as published.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.SelfPublishData;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last step of self-publishing: the recorded audio ("Type" 1), the photo (2) or the video (3) of "File_path"
 * gets a title and a description and is uploaded, with the access levels of "AccessLevel"
 * (bronze, silver, gold, platinum, coins) and the feed category chosen, as a new card of the client.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PublishActivity: %s";
    /**
     * The server splits the body on this marker, so it must not occur in any field value or in the
     * file bytes.
     */
    private static final String BOUNDARY = "ObvoMexSelfPublishBoundary";

    private int type;
    private String filePath;
    private ArrayList<String> accessLevel;
    private int feedCategoryId;
    private EditText etTitle;
    private EditText etDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);

        // With no "Type" extra the file is treated as a photo, both for the preview and for the
        // uploaded Content-Type.
        type = getIntent().getIntExtra("Type", SelfPublishDialogs.PHOTO);
        filePath = getIntent().getStringExtra("File_path");
        accessLevel = getIntent().getStringArrayListExtra("AccessLevel");
        int categoryId = getIntent().getIntExtra("feedCategoryID", 0);
        // A category id above 0 in the intent wins; otherwise the one chosen in SelfPublishData is
        // used, and if that is not above 0 either, onClick sends no feedTopicId.
        feedCategoryId = categoryId > 0 ? categoryId : SelfPublishData.getInstance().getSelectedFeedCategoryId();

        etTitle = (EditText) findViewById(R.id.publish_title);
        etDescription = (EditText) findViewById(R.id.publish_description);
        findViewById(R.id.publish_button).setOnClickListener(this);

        ImageView preview = (ImageView) findViewById(R.id.publish_preview);
        TextView info = (TextView) findViewById(R.id.publish_info);
        info.setVisibility(View.GONE);
        // The audio preview comes from a fixed file in external storage, not from filePath;
        // filePath is still what gets uploaded.
        if (type == SelfPublishDialogs.AUDIO) {
            // the waveform that AudioFragment stored
            preview.setImageBitmap(BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "sp_wave.jpeg").getPath()));
            // The extra is read as a plain Object so that any numeric type is accepted; a missing
            // or non-numeric value leaves the info line hidden.
            Object recordTime = getIntent().getExtras().get("RecordTime");
            if (recordTime instanceof Number) {
                info.setText(getString(R.string.publish_activity_record_time, ((Number) recordTime).intValue()));
                info.setVisibility(View.VISIBLE);
            }
        } else if (type == SelfPublishDialogs.VIDEO) {
            preview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            // Decoding happens in two passes: the first reads only the size, the second decodes a
            // downsampled copy. A 4000x3000 photo gets inSampleSize 4 and is decoded at 1000x750.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 480, 480);
            options.inJustDecodeBounds = false;
            preview.setImageBitmap(BitmapFactory.decodeFile(filePath, options));
        }
    }

    @Override
    public void onClick(View v) {
        KeyBoard.hide(this);
        // LinkedHashMap keeps insertion order, so the parts go out as title, description,
        // vip_access, access levels, feedTopicId.
        final Map<String, String> fields = new LinkedHashMap<>();
        fields.put("title", etTitle.getText().toString().trim());
        fields.put("description", etDescription.getText().toString().trim());
        fields.put("vip_access", "true");
        // Access fields are sent only with at least five entries, in the order bronze, silver,
        // gold, platinum, coin cost. coin_access is "true" when the cost is above 0: "25" gives
        // "true" and "0" gives "false".
        if (accessLevel != null && accessLevel.size() >= 5) {
            fields.put("bronze_access", accessLevel.get(0));
            fields.put("silver_access", accessLevel.get(1));
            fields.put("gold_access", accessLevel.get(2));
            fields.put("platinum_access", accessLevel.get(3));
            fields.put("coin_access", String.valueOf(Integer.parseInt(accessLevel.get(4)) > 0));
            fields.put("coin_access_cost", accessLevel.get(4));
        }
        if (feedCategoryId > 0) {
            fields.put("feedTopicId", String.valueOf(feedCategoryId));
        }
        // The network call must stay off the main thread; the dialog shown here is dismissed in
        // the runnable posted back by the worker.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean published = upload(fields);
                // Dialogs and finish touch the UI, so the result is handed back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (published) {
                            showWarning(R.string.publish_activity_published);
                            finish();
                        } else {
                            showWarningDialog(R.string.publish_activity_failed);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the file and the fields as multipart/form-data to the client's "create_vip_file".
     */
    private boolean upload(Map<String, String> fields) {
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        // Without a usable token no request is made, and the caller shows the failure dialog.
        if (!token.isSuccess()) {
            return false;
        }
        File file = new File(filePath);
        // Audio is sent as WAV and video as MP4; a photo or any other type is sent as JPEG.
        String contentType = type == SelfPublishDialogs.AUDIO ? "audio/wav"
                : type == SelfPublishDialogs.VIDEO ? "video/mp4" : "image/jpeg";
        // The client id is appended to the path unescaped, while the token is encoded as a query
        // parameter.
        String url = Uri.parse(Constants.OBVOMEX_API_HOST_URL).buildUpon()
                .appendEncodedPath("api/v3/clients/" + AppDelegate.getInstance().getClientId() + "/create_vip_file")
                .appendQueryParameter("oauth_token", token.getAccessToken())
                .build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // With chunk length 0 the default size is used, so the body is sent as it is written
            // instead of being buffered whole in memory, which matters for large videos.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Each part is a boundary line, a header, a blank line, the UTF-8 value and a CRLF.
            // writeBytes keeps only the low byte of each char, so field names must stay ASCII.
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.writeBytes("--" + BOUNDARY + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                out.write(field.getValue().getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            // The file is the last part, carrying its name and the content type chosen above.
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: " + contentType + "\r\n\r\n");
            // The file stream is closed even when the copy fails; the IOException then reaches the
            // outer catch.
            InputStream in = new FileInputStream(file);
            try {
                IoUtils.copyStream(in, out, null);
            } finally {
                IoUtils.closeSilently(in);
            }
            // The leading CRLF ends the file bytes, and the trailing "--" marks the end of the
            // whole body.
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            // This waits for the server's answer; a non-2xx status returns false without an
            // exception.
            int status = connection.getResponseCode();
            L.d(TAG, "upload answered " + status);
            return status >= 200 && status < 300;
        } catch (IOException e) {
            L.w(TAG, e);
            return false;
        } finally {
            // connection stays null if building the URL or opening the connection fails, hence the
            // check.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
