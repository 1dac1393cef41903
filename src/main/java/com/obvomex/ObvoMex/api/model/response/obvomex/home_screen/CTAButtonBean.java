/*
 * Holds one home-screen call-to-action button as mapped from JSON, with two parsers: PARSER turns
 * one JSON object into a bean through parseGson, and PARSER_OF_ARRAY walks the "cta_buttons" array
 * of a response and hands each element to PARSER. The @Expose fields carry the JSON key names as
 * they stand, and the getters only read them back. isRestrictedByAgeOrGender folds the nested age
 * and gender objects into one flag.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AgeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenderBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTAButtonBean extends Response {

    /**
     * Parses a whole response into a list that always carries the incoming RestError; when there
     * is an error or no response body, the list comes back empty rather than null.
     */
    public static final APIParsingModule<ResponseList<CTAButtonBean>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<CTAButtonBean>>() {
        @Override
        public ResponseList<CTAButtonBean> parse(RequestType requestType, JSONObject response, RestError restError) {
            ResponseList<CTAButtonBean> itemList = new ResponseList<>();
            itemList.setRestError(restError);
            if (restError == null && response != null) {
                JSONArray array = response.optJSONArray("cta_buttons");
                // A missing or non-array "cta_buttons" key also yields an empty list.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject objectJSON = array.optJSONObject(i);
                        // Beans are added in array order, one per element, each through the
                        // single-object parser with the same request type.
                        itemList.add(CTAButtonBean.PARSER.parse(requestType, objectJSON, restError));
                    }
                }
            }
            return itemList;
        }
    };

    public static final APIParsingModule<CTAButtonBean> PARSER = new APIParsingModule<CTAButtonBean>() {
        @Override
        public final CTAButtonBean parse(final RequestType requestType, final JSONObject response, final RestError error) {
            return parseGson(response, error, CTAButtonBean.class);
        }
    };

    @Expose
    private String ic_title;
    @Expose
    private String ic_background_color;
    @Expose
    private String ic_text_color;


    @Expose
    private String button_type;
    @Expose
    private String title;
    @Expose
    private String background_image;
    @Expose
    private String content_type;
    @Expose
    private String external_link_url;
    /**
     * A primitive, so it reads false when the key is absent.
     */
    @Expose
    private boolean use_external_browser;
    @Expose
    private String markdown_content;
    @Expose
    private NewsFeedItem card;
    @Expose
    private GenderBean gender;
    @Expose
    private AgeBean age;
    public String getIc_title() {
        return ic_title;
    }

    public String getIc_background_color() {
        return ic_background_color;
    }

    public String getIc_text_color() {
        return ic_text_color;
    }




    public String getButton_type() {
        return button_type;
    }

    public String getTitle() {
        return title;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getExternal_link_url() {
        return external_link_url;
    }

    public boolean isUse_external_browser() {
        return use_external_browser;
    }

    public String getMarkdown_content() {
        return markdown_content;
    }

    public NewsFeedItem getCard() {
        return card;
    }
    public GenderBean getGender() {
        return gender;
    }
    public AgeBean getAge() {
        return age;
    }
    /**
     * The && pairs bind before ||, so the result is true when age is present and restricted by
     * age, or gender is present and restricted by gender. A null age or gender counts as no
     * restriction: age null with gender restricted gives true, and both null gives false.
     */
    public boolean isRestrictedByAgeOrGender()
    {
        if(age!=null&&age.isRestrictedByage()==true||gender!=null&&gender.isRestrictedByGender()==true)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
