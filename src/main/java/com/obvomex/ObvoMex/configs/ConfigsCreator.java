package com.obvomex.ObvoMex.configs;

/**
 * Where the app gets its Configs (the hosts it talks to).
 * The Java system property "obvomex.host" (host:port, e.g. 127.0.0.1:45678) points the app at a backend on that machine:
 * the community API at http://host:port/core, the client API at http://host:port/client, S3 at http://host:port/s3,
 * the live socket at http://host:(port+1)/ and the Vimeo player at http://host:port/vimeo.
 * Without it the app keeps its own hosts (DebugConfigs).
 */
public final class ConfigsCreator {
    public static final String HOST_PROPERTY = "obvomex.host";
    // the client/content API beside the community API of DebugConfigs
    private static final String DEFAULT_CLIENT_HOST = "https://staging.backend.example/client";
    private static final String DEFAULT_VIMEO_PLAYER_HOST = "https://player.vimeo.com";

    private ConfigsCreator() {
    }

    public static Configs getConfigs() {
        String host = getHostSetting();
        // The property is read again on every call, so changing it affects only later calls.
        return host == null ? new DebugConfigs() : new LocalConfigs(host);
    }

    /**
     * @return the URL of the client/content API (the OAuth one)
     */
    public static String getClientHost() {
        String host = getHostSetting();
        return host == null ? DEFAULT_CLIENT_HOST : "http://" + host + "/client";
    }

    /**
     * @return the Vimeo player host, which serves a video's config JSON at /video/ID/config
     */
    public static String getVimeoPlayerHost() {
        String host = getHostSetting();
        return host == null ? DEFAULT_VIMEO_PLAYER_HOST : "http://" + host + "/vimeo";
    }

    private static String getHostSetting() {
        String host = System.getProperty(HOST_PROPERTY);
        // A blank or whitespace-only value counts as unset; otherwise surrounding spaces are
        // stripped.
        return host == null || host.trim().length() == 0 ? null : host.trim();
    }

    private static final class LocalConfigs implements Configs {
        private final String host;

        private LocalConfigs(String host) {
            this.host = host;
        }

        @Override
        public String getCoreHost() {
            return "http://" + host + "/core";
        }

        @Override
        public String getAWSHost() {
            return "http://" + host + "/s3";
        }

        @Override
        public String getAWSBucket() {
            // Local mode serves S3 from the local host but keeps the debug bucket name.
            return new DebugConfigs().getAWSBucket();
        }

        @Override
        public String getSocketHost() {
            int colon = host.lastIndexOf(':');
            int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
            return "http://" + (colon < 0 ? host : host.substring(0, colon)) + ":" + (port + 1) + "/";
        }
    }
}
