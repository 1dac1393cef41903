/*
 * A Gson-filled model of a promotion: its title, summary, link, type, active flag and an ad
 * network code from the AD_NETWORK_* constants. The image URL is derived from the id rather than
 * sent by the server.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.Constants;

public class Promotion extends Response {

    public static final int AD_NETWORK_UNKNOWN = 0;
    public static final int AD_NETWORK_ADCOLONY = 1;
    public static final int AD_NETWORK_SHARETHROUGH = 2;
    public static final int AD_NETWORK_MOPUB = 3;
    public static final int AD_NETWORK_NONE = 5;

    /**
     * A placeholder promotion used for debugging, with adNetwork set to AD_NETWORK_NONE. The
     * double-brace initializer makes it an anonymous subclass.
     */
    public static final Promotion DEBUG_OBJECT = new Promotion() {{
        // This is default debug object
        this._id = "53bb8ec32a3fceea618e644";
        this.summary = "Over 75 amazing stories await a roleplay experience. Give it a try!";
        this.title = "New Roleplay Friend Finder Scenes Added";
        this.url = "http://support.example/customer/portal/articles/1617243-what-is-roleplay-friend-finder-";
        this.adNetwork = AD_NETWORK_NONE;
    }};

    @Expose
    protected boolean active;

    /**
     * Holds one of the AD_NETWORK_* codes. When the JSON omits it, the int defaults to 0, which
     * equals AD_NETWORK_UNKNOWN.
     */
    @Expose
    protected int adNetwork;

    @Expose
    protected String summary;

    @Expose
    protected String title;

    @Expose
    protected String url;

    @Expose
    protected String _id;

    @Expose
    protected String _create_date;

    @Expose
    protected String type;

    public final String getId() {
        return _id;
    }

    public final String getCreateDate() {
        return _create_date;
    }

    public final String getSummary() {
        return summary;
    }

    public final String getImgUrl() {
        // Builds the URL from the ads base URL and the id. For example, id p1 gives the base URL
        // followed by /p1.jpg. A null id is formatted as the text null.
        return String.format("%s/%s.jpg", Constants.S3_ADS_URL, _id);
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isActive() {
        return active;
    }

    public int getAdNetwork() {
        return adNetwork;
    }

    public String getType()
    {
        return type;
    }
}
