// Stand-in for the YouTube extractor (at.huber.youtubeExtractor, not served here): one stream of a video (none is reported here).
package at.huber.youtubeExtractor;

public class YtFile {

    private final Meta meta;
    private final String url;

    public YtFile(Meta meta, String url) {
        this.meta = meta;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Meta getMeta() {
        return meta;
    }

    /** What a stream is, e.g. its file extension "mp4". */
    public static class Meta {
        private final String ext;

        public Meta(String ext) {
            this.ext = ext;
        }

        public String getExt() {
            return ext;
        }
    }
}
