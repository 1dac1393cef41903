/*
 * Turns a Vimeo page or player URL into its MP4 streams. The numeric id is read on the calling
 * thread, then a new thread downloads the player config JSON for that id and maps each progressive
 * stream's quality to its URL inside a VimeoVideo. Success and failure both reach the listener
 * through a Handler on the main looper. So the listener runs only on the main thread, even for a
 * bad URL found before any thread starts. The shared instance holds no per-request state, so
 * several fetches can run at once, each on its own thread.
 */
package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.configs.ConfigsCreator;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the MP4 streams of a Vimeo video: fetches the player's config JSON of the video
 * (<player host>/video/ID/config) and reads request.files.progressive[] (quality -> url).
 */
public class VimeoExtractor {
    /**
     * A format for L, where the logged exception's text takes the place of %s.
     */
    private static final String TAG = "VimeoExtractor: %s";
    private static final String CONFIG_PATH = "/video/%s/config";
    // vimeo.com/ID, vimeo.com/channels/NAME/ID, player.vimeo.com/video/ID
    private static final Pattern ID_PATTERN = Pattern.compile("vimeo\\.com/(?:[^?#]*/)?(\\d+)");

    private static VimeoExtractor instance;

    /**
     * Bound to the main looper so every listener call is posted to the main thread, whichever
     * thread finishes the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VimeoExtractor() {
    }

    /**
     * Synchronized so two threads calling first at the same time still share one instance.
     */
    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * @param videoURL the video's page or player URL
     * @param referer  the Referer to send (embed-only videos need the embedding page), or null
     * @param listener hears the video or the failure, on the main thread
     */
    public void fetchVideoWithURL(final String videoURL, final String referer, final OnVimeoExtractionListener listener) {
        Matcher matcher = ID_PATTERN.matcher(videoURL == null ? "" : videoURL);
        if (!matcher.find()) {
            // Posted, not called directly, so the listener never runs inside fetchVideoWithURL
            // itself.
            deliverFailure(listener, new IllegalArgumentException("Not a Vimeo video URL: " + videoURL));
            return;
        }
        final String identifier = matcher.group(1);
        // Android does not allow network calls on the main thread, so the request runs on its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network, status and JSON errors all end in the catch below and reach
                    // onFailure.
                    final VimeoVideo video = new VimeoVideo(parseStreams(fetchConfig(identifier, referer)));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(video);
                        }
                    });
                } catch (Exception e) {
                    L.w(TAG, e);
                    deliverFailure(listener, e);
                }
            }
        }, "vimeo-extractor").start();
    }

    private void deliverFailure(final OnVimeoExtractionListener listener, final Throwable throwable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(throwable);
            }
        });
    }

    private static String fetchConfig(String identifier, String referer) throws IOException {
        // Joins the configured player host with the id, e.g. host + "/video/123456/config".
        URL url = new URL(ConfigsCreator.getVimeoPlayerHost() + String.format(CONFIG_PATH, identifier));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (referer != null) {
                connection.setRequestProperty("Referer", referer);
            }
            // A status other than 200 becomes an IOException, e.g. "Vimeo answered 404 for video
            // 123456".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Vimeo answered " + code + " for video " + identifier);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is read into memory before it is decoded as UTF-8.
                IoUtils.copyStream(in, out, null);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // The inner finally closes the stream. The outer one disconnects even when the
                // status check throws.
                IoUtils.closeSilently(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Map<String, String> parseStreams(String config) throws IOException {
        Map<String, String> streams = new LinkedHashMap<>();
        // Text that is not valid JSON, or a root that is not an object, throws here. The caller's
        // catch turns that into a failure.
        JsonObject root = JsonParser.parseString(config).getAsJsonObject();
        JsonObject request = root.getAsJsonObject("request");
        // A missing "request" or "files" carries null down, so one check covers all three levels.
        JsonObject files = request == null ? null : request.getAsJsonObject("files");
        JsonArray progressive = files == null ? null : files.getAsJsonArray("progressive");
        if (progressive == null) {
            throw new IOException("The video's config has no progressive streams");
        }
        for (JsonElement element : progressive) {
            JsonObject stream = element.getAsJsonObject();
            // Entries missing either key are skipped, so the map can be empty. If a quality
            // repeats, its later URL replaces the earlier one but keeps the first one's place in
            // the order.
            if (stream.has("quality") && stream.has("url")) {
                streams.put(stream.get("quality").getAsString(), stream.get("url").getAsString());
            }
        }
        return streams;
    }
}
