package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.configs.Configs;
import com.obvomex.ObvoMex.configs.ConfigsCreator;

public final class Constants {
    private static final Configs CONFIGS = ConfigsCreator.getConfigs();

    // the client/content API (OAuth), used by ObvoMexAPISetting
    public static final String OBVOMEX_API_HOST_URL = ConfigsCreator.getClientHost();
    // the live socket, used by SocketIOService
    public static final String API_SOCKET_HOST = CONFIGS.getSocketHost();

    // S3: public objects are named by id ("<id>.jpg", "<id>_thumb.jpg", "<id>_full.jpg", as AWSImageManager uploads them)
    private static final String S3_HOST = CONFIGS.getAWSHost();
    public static final String S3_PUBLIC_FORMAT_URL = S3_HOST + "/%s.jpg";
    public static final String S3_PUBLIC_FORMAT_SWAG_URL_PNG = S3_HOST + "/swag/%s.png";
    public static final String S3_PUBLIC_FORMAT_SWAG_THUMB_URL = S3_HOST + "/swag/%s_thumb.png";
    public static final String S3_PUBLIC_FORMAT_ASSETS_URL_PNG = S3_HOST + "/assets/%s.png";
    // promotion images are "<S3_ADS_URL>/<id>.jpg"
    public static final String S3_ADS_URL = S3_HOST + "/ads";

    // the app serves one community (not an umbrella app over many)
    public static final boolean IS_UMBRELLA_APP = false;
    public static final String DEFAULT_COMMUNITY_ID = "5a1c0f1e2b3d4c5e6f708192";

    // the live socket is the plain WebSocket (websocket.WebSocketObvoMex), not the old socket.io server
    public static final boolean IS_AFTY_SERVER_ENABLE = false;
    public static final boolean IS_HOME_ENABLED = true;
    public static final boolean IS_TAB_BAR_ENABLED = true;
    public static final boolean IS_LIVE_ANIMATION_ENABLED = true;

    public static final String SUPPORT_EMAIL = "support@support.example";

    private Constants() {
    }

    public static final class S3PublicURL {

        private S3PublicURL() {
        }

        /**
         * @return the base URL of the public S3 objects (an uploaded object is at "<base>/<key>")
         */
        public static String getS3PublicURL() {
            return S3_HOST;
        }
    }
}
