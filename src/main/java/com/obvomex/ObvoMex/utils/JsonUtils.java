/*
 * Reads the bundled asset video_config.json as UTF-8 text and turns each entry of its
 * live_animations array into a VideoAnimationItem, copying only the fields present. Read or parse
 * failures end in a null result instead of an exception.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.obvomex.ObvoMex.api.model.response.obvomex.VideoAnimationItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Package-private; returns the whole asset as a string, or null if it cannot be opened or
     * read.
     */
    static String loadJSONFromAsset(Context ctx) {
        String json;
        try {
            InputStream is;
            is = ctx.getAssets().open("video_config.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    public static ArrayList<VideoAnimationItem> parseVideoConfig(Context ctx) {
        String videoConfigJson = loadJSONFromAsset(ctx);
        JSONObject object;
        try {
            object = new JSONObject(videoConfigJson);
            // A document without live_animations yields null rather than an empty list, while an
            // empty array yields an empty list.
            if(object.has("live_animations")) {
                ArrayList<VideoAnimationItem> items = new ArrayList<>();
                JSONArray liveAnimationArr = object.getJSONArray("live_animations");
                for(int i = 0; i < liveAnimationArr.length(); i++) {
                    VideoAnimationItem videoInfo = new VideoAnimationItem();
                    JSONObject infoObj = liveAnimationArr.getJSONObject(i);
                    // Each key is optional and a missing one leaves the item's default, but a
                    // value that cannot be converted throws and makes the whole call return null.
                    if(infoObj.has("_id")) {
                        videoInfo.set_id(infoObj.getInt("_id"));
                    }
                    if(infoObj.has("name")) {
                        videoInfo.setName(infoObj.getString("name"));
                    }
                    if(infoObj.has("video_enabled")) {
                        videoInfo.setVideo_enabled(infoObj.getBoolean("video_enabled"));
                    }
                    if(infoObj.has("video_name")) {
                        videoInfo.setVideo_name(infoObj.getString("video_name"));
                    }
                    // Items keep the array's order.
                    items.add(videoInfo);
                }
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
