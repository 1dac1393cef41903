/*
 * Keeps one client-credentials access token in static fields and reuses it until its computed
 * expiry; otherwise it asks the client API for a new one. The check and the request run under the
 * class lock, so concurrent callers wait and then reuse the token the first caller stored. The
 * async variant runs the same lookup on a new thread and posts the result to the main looper.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * The client-credentials token of the client/content API: requested once, kept until it expires, renewed after.
 * {@link #getAccessToken()} blocks (call it off the UI thread); {@link #getAccessTokenAsync} answers on the UI thread.
 */
public final class ObvoMexOAuthManager {
    private static final String TAG = "ObvoMexOAuthManager: %s";
    private static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Only a successful response with a non-null access token is stored here; a failure leaves
     * this null, so the next call asks again.
     */
    private static OAuthAccessToken accessToken;
    // 0 when the token came without an expiry
    private static long expiresAt;

    private ObvoMexOAuthManager() {
    }

    /**
     * @return the kept token while it is valid, otherwise a new one; on failure a token response holding the error
     */
    public static synchronized OAuthAccessToken getAccessToken() {
        // A kept token with expiresAt 0 is reused with no time limit; any other kept token is
        // reused until the clock reaches expiresAt.
        if (accessToken != null && (expiresAt == 0 || System.currentTimeMillis() < expiresAt)) {
            return accessToken;
        }
        // Dropped before the request, so a failed renewal does not leave the expired token in
        // place.
        accessToken = null;

        Context context = AppDelegate.getInstance().getContext();
        String clientId = context.getString(R.string.OBVOMEX_OAUTH_IDENTIFIER);
        String clientSecret = context.getString(R.string.OBVOMEX_OAUTH_SECRET);

        RequestBuilder.ObvoMexOAuthBuilder b = RequestBuilder.getObvoMexOAuthBuilder();
        // The grant type, client id and secret go both into the path ids and into the request's
        // own fields.
        b.setPathIds(GRANT_TYPE_CLIENT_CREDENTIALS, clientId, clientSecret);
        b.setGrantType(GRANT_TYPE_CLIENT_CREDENTIALS);
        b.setClientId(clientId);
        b.setClientSecret(clientSecret);

        // Taken before the request, so the computed expiry falls earlier than the server's by
        // however long the request takes.
        long requestedAt = System.currentTimeMillis();
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.RequestObvoMexToken, b.build());

        OAuthAccessToken token;
        if (response instanceof OAuthAccessToken) {
            token = (OAuthAccessToken) response;
        } else {
            // A response that is not a token gets wrapped in a token object carrying its error, so
            // callers always get an OAuthAccessToken.
            token = new OAuthAccessToken();
            token.setRequestType(RequestType.RequestObvoMexToken);
            token.setRestError(response.getRestError());
        }

        if (token.isSuccess() && token.getAccessToken() != null) {
            accessToken = token;
            // Example: expiresIn 3600 gives requestedAt plus 3,600,000 ms. An expiresIn of 0 or
            // below stores 0, which the check above treats as no expiry.
            expiresAt = token.getExpiresIn() > 0 ? requestedAt + token.getExpiresIn() * 1000 : 0;
            L.d(TAG, "new access token, expires in " + token.getExpiresIn() + " s");
        } else {
            L.w(TAG, "access token request failed: " + token.getHttpStatusMsg());
        }
        return token;
    }

    public static void getAccessTokenAsync(final OnResultListener<OAuthAccessToken> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OAuthAccessToken token = getAccessToken();
                // With a null listener the token is still fetched and stored, just not delivered.
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(token);
                        }
                    });
                }
            }
        }).start();
    }
}
