/*
 * Models a named, ordered tag that Gson decodes under the server's key names, and also serves UI
 * selection through Checkable. As a Parcelable it can pass between Android components, and the
 * checked flag is written and read with the data fields. PARSER_OF_ARRAY decodes the whole
 * response into TagsList in one Gson call and copies its items out. Equality looks at id alone,
 * and clone copies the four data fields but leaves checked false.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONObject;

public class Tag extends Response implements Parcelable, Checkable, Cloneable {
    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("_create_date")
    private String createDate;

    /**
     * Stays 0 when the JSON has no "order" key.
     */
    @SerializedName("order")
    private int order = 0;

    /**
     * Selection state for Checkable; it starts false and takes no part in equals or clone.
     */
    private boolean checked = false;

    public Tag() {
    }

    public Tag(String id, String name, String createDate, int order) {
        this.id = id;
        this.name = name;
        this.createDate = createDate;
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        boolean rtn = false;
        // instanceof also admits subclasses. Only ids are compared, so id must be non-null on this
        // instance.
        if (o != null && o instanceof Tag) {
            Tag obj = (Tag) o;
            rtn = id.equals(obj.id);
        }
        return rtn;
    }

    public static final APIParsingModule<ResponseList<Tag>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Tag>>() {
        @Override
        public final ResponseList<Tag> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError) {
            final ResponseList<Tag> results = new ResponseList<Tag>();
            results.setRestError(restError);

            if (restError == null && null != jsonResponse) {

                // Maps the entire response text in one pass; TagsList binds its "wrap_array" key
                // to the items list.
                TagsList tagList = (new Gson()).fromJson(jsonResponse.toString(), TagsList.class);
                // A response without "wrap_array" leaves items null, and the result is an empty
                // list.
                if (tagList != null && tagList.items != null) {
                    results.addAll(tagList.items);
                }
            }
            return results;
        }
    };

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(this.createDate);
    }

    public int getOrder(){
        return order;
    }

    @Override
    public Tag clone() {
        // Goes through the public constructor, so the clone starts unchecked whatever this tag's
        // state.
        Tag clonedTag = new Tag(id, name, createDate, order);
        return clonedTag;
    }

    public String getDisplayName() {
        // Prefixes '#' and strips literal spaces only, so "Road Trip" becomes "#RoadTrip" while
        // tabs and other whitespace stay. name must be non-null.
        return String.format("#%s", name.replaceAll(" ", ""));
    }

    // *********************************************************************************************
    // Mutators and Accessors
    // *********************************************************************************************

    public void setName(String name) {
        this.name = name;
    }

    // *********************************************************************************************
    //                                      Parcelling
    // *********************************************************************************************

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match the private Parcel constructor exactly: id, name,
        // createDate, order, then checked as one byte.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(createDate);
        parcel.writeInt(order);
        parcel.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    private Tag(Parcel in) {
        id = in.readString();
        name = in.readString();
        createDate = in.readString();
        order = in.readInt();
        // Any byte other than 1 reads as unchecked.
        checked = in.readByte() == 1;
    }


    /*
    * Checkable impl
    * */

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        checked = !checked;
    }
}
