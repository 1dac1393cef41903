package com.obvomex.ObvoMex.api.model.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of one REST call: query parameters, headers, JSON body, path ids and metadata. Builder
 * fills it and collects validation errors.
 */
public final class APIRequest {

    /**
     * Constant for the pid query parameter
     */
    public static final String KEY_PID = "pid";


    /**
     * the default empty request
     */
    public static final APIRequest EMPTY_REQUEST = new APIRequest();

    /**
     * a map of query parameters
     */
    Map<String, String> mQueryParameters = Collections.emptyMap();
    /**
     * Both maps start as the shared immutable empty map and are replaced by a HashMap on the first
     * put.
     */
    Map<String, String> mHeaders = Collections.emptyMap();

    /**
     * the request payload body
     */
    JSONObject mPayload = new JSONObject();

    /**
     * the path ids of the Command
     */
    Object[] mPathIds;

    /**
     * the meta data from the user to pass a data through the request without additional data storage
     */
    Bundle mRequstMetadata;

    /**
     * @return the body of the request
     */
    public final JSONObject getPayload() {
        return mPayload;
    }

    /**
     * @param pPathIds
     *            id's which represent the path parameters, in the same order as in the path
     */
    protected final void setPathIds( Object... pPathIds ) {
        mPathIds = pPathIds;
    }

    /**
     * @return the path ids of the Command
     */
    public Object[] getPathIds() {
        return mPathIds;
    }

    /**
     * @return the mRequstMetadata
     */
    public Bundle getMetadata() {
        return mRequstMetadata;
    }

    public Map<String, String> getHeaderParameters() {
        return mHeaders;
    }

    protected final void setQueryParameter( String pKey, String pValue ) {
        // An identity check against the shared empty map. That map is immutable, so a real map
        // must exist before the first write.
        if ( mQueryParameters == Collections.EMPTY_MAP )
            mQueryParameters = new HashMap<>( 3 );
        // an array parameter ("key[]") keeps each value, one a line
        if ( pKey.endsWith( "[]" ) && mQueryParameters.containsKey( pKey ) )
            pValue = mQueryParameters.get( pKey ) + "\n" + pValue;
        // For example, setting "ids[]" to "1" and then "2" stores "1\n2". Any other key is simply
        // overwritten.
        mQueryParameters.put( pKey, pValue );
    }

    protected final void setHeaderParameter(String pKey, String pValue) {
        if (mHeaders == Collections.EMPTY_MAP)
            mHeaders = new HashMap<>();
        mHeaders.put( pKey, pValue );
    }

    /**
     * @return the query parameters
     */
    public Map<String, String> getQueryParameters() {
        return mQueryParameters;
    }

    /**
     * set a body post parameter with Object value of the rest request
     */
    protected final void setKeyValue( final String pKey, final Object pValue ) {
        // If put rejects the key or value, the call is ignored and the payload is unchanged.
        try {
            mPayload.put( pKey, pValue );
        } catch ( JSONException e ) {
        }
    }

    /**
     * set a body post parameter with JSONArray value of the rest request
     */
    protected final void setKeyValue( final String pKey, JSONArray pValue ) {
        try {
            mPayload.put( pKey, pValue );
        } catch ( JSONException e ) {
        }
    }

    /**
     * set a body post parameter with Map value of the rest request
     */
    protected final void setKeyValue( String pKey, Map pValue ) {
        try {
            final JSONObject dataJsonObject = new JSONObject( pValue );

            mPayload.put( pKey, dataJsonObject );
        } catch ( JSONException e ) {
        }
    }

    /**
     * @param pKey
     * @return the value for the given key
     */
    protected final <T> T getValue( String pKey ) {

        // Unchecked cast, so a wrong T fails with ClassCastException at the caller. An absent key
        // gives null.
        return (T) mPayload.opt( pKey );

    }

    public static APIRequest fromBundle( Bundle pBundle ) {

        final APIRequest restCommandData = (APIRequest) ConversionHelper.objectFromBundle( pBundle );
        try {
            // Restores the body from the JSON string that toBundle stored under this key. If
            // parsing fails, the payload stays as objectFromBundle left it.
            restCommandData.mPayload = new JSONObject( pBundle.getString( "mPayLoadJSONObject" ) );
        } catch ( JSONException e ) {
        }

        return restCommandData;
    }

    /**
     * converts the object to bundle
     *
     * @return the bundle
     */
    public Bundle toBundle() {

        final JSONObject payLoadJSONObject = mPayload;

        // the payload is stored separately as a JSON string
        mPayload = null;
        final Bundle bundle = ConversionHelper.bundleFromObject( this );
        bundle.putString( "mPayLoadJSONObject", payLoadJSONObject.toString() );
        // Restored before returning, so the request keeps its body after being bundled.
        mPayload = payLoadJSONObject;

        return bundle;
    }

    /**
     * check if the request has any data
     *
     * @return if the body is empty or not
     */
    public boolean isEmpty() {
        // Looks only at the body. Query parameters, headers and path ids do not count.
        return mPayload.length() == 0;
    }

    @Override
    public String toString() {
        final JSONObject json = this.getPayload();
        return json == null ? "null" : json.toString();
    }

    /**
     * Builder of a specified APIRequest
     */
    public static class Builder {

        protected APIRequest mAPIRequest;
        protected ErrorFilling mErrorFilling;

        /**
         * Package-private, so subclasses of Builder must be in this package.
         */
        Builder() {
            mAPIRequest = new APIRequest();
        }

        /**
         * The first error creates the ErrorFilling and later ones are appended, so build reports
         * every collected error at once.
         */
        protected final void catchError( InvalidData pInvalidData ) {
            if ( mErrorFilling == null ) {
                mErrorFilling = new ErrorFilling( pInvalidData );
            } else {
                mErrorFilling.addError( pInvalidData );
            }
        }

        public void setPid( CharSequence pPid ) {
            setQueryParameter( KEY_PID, pPid );
        }

        public final void setPathIds( Object... pPathIds ) {
            mAPIRequest.setPathIds( pPathIds );
        }

        public final void setMetadata( Bundle pData ) {
            mAPIRequest.mRequstMetadata = pData;
        }

        /**
         * A null or empty key or value throws NullPointerException instead of being stored.
         */
        public final void setQueryParameter( String pKey, CharSequence pValue ) {
            if ( TextUtils.isEmpty( pKey ) || TextUtils.isEmpty( pValue ) )
                throw new NullPointerException( "key and value should not be NULL!" );
            mAPIRequest.setQueryParameter( pKey, pValue.toString() );
        }

        public final APIRequest build() {

            // Any collected validation error aborts the build by throwing the ErrorFilling, which
            // is an IllegalArgumentException.
            if ( mErrorFilling != null ) {

                throw mErrorFilling;

            }

            return mAPIRequest;
        }
    }

}
