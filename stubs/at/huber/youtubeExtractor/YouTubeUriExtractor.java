// Stand-in for the YouTube extractor (at.huber.youtubeExtractor, not served here): YouTube can't be reached, so it reads the video id and reports no streams.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, String> {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/v/)([\\w-]{11})");

    public YouTubeUriExtractor(Context context) {
    }

    /** Called on the main thread with the video's id (null if the URL has none); ytFiles is null: no streams. */
    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(urls[0]);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    protected void onPostExecute(String videoId) {
        onUrisAvailable(videoId, null, null);
    }
}
