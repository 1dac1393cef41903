package com.obvomex.ObvoMex;

import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * The user's coin balance: the quantity of the user's swag of the coins type on the community server.
 * Sync methods block (call them off the UI thread); the async ones run them on a thread and answer on the UI thread.
 */
public final class CoinManager {
    private static final String TAG = "CoinManager: %s";

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private CoinManager() {
    }

    /**
     * Gets the current user's swags, among them the coins swag.
     */
    public static Response getUserBalance() {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(getUser().getId());
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserSwags, b.build());
        updateMainUserBalance(response);
        return response;
    }

    public static void getUserBalanceAsync(final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(getUserBalance(), resultListener);
            }
        }).start();
    }

    /**
     * The coin balance held by a response of {@link #getUserBalance()} or of a balance change; 0 if it holds none.
     */
    public static int getUserBalanceFromResponse(Response response) {
        if (response == null || !response.isSuccess()) {
            return 0;
        }
        if (response instanceof UserSwagContent) {
            return ((UserSwagContent) response).getQuantity();
        }
        if (response instanceof ResponseList) {
            for (Object item : (ResponseList<?>) response) {
                if (item instanceof UserSwagContent && isCoinsSwag((UserSwagContent) item)) {
                    return ((UserSwagContent) item).getQuantity();
                }
            }
        }
        return 0;
    }

    public static Response incrementUserBalance(int coins, boolean isSubstract) {
        return incrementUserBalance(coins, 0, isSubstract);
    }

    /**
     * Adds coins to the current user's balance.
     * @param cmsCoins the coins the client's content gives
     * @param aftyCoins the points the community server gives by itself for the same action (a like, a comment)
     * @param isSubstract true when the community server already gave aftyCoins, so only the rest is added
     */
    public static Response incrementUserBalance(int cmsCoins, int aftyCoins, boolean isSubstract) {
        int coins = isSubstract ? cmsCoins - aftyCoins : cmsCoins;
        Response response = awardPoints(getUser().getId(), coins);
        updateMainUserBalance(response);
        return response;
    }

    public static Response decrementUserBalance(int coins) {
        Response response = awardPoints(getUser().getId(), -coins);
        updateMainUserBalance(response);
        return response;
    }

    public static void incrementUserBalanceAsync(final int coins, final boolean isSubstract,
                                                 final OnResultListener<Response> resultListener) {
        incrementUserBalanceAsync(coins, 0, isSubstract, resultListener);
    }

    public static void incrementUserBalanceAsync(final int cmsCoins, final int aftyCoins, final boolean isSubstract,
                                                 final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(incrementUserBalance(cmsCoins, aftyCoins, isSubstract), resultListener);
            }
        }).start();
    }

    /**
     * Adds coins to another user's balance (the referrer of the referral programme).
     */
    public static void incrementUserBalanceAsync(final MainUser user, final int coins,
                                                 final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(awardPoints(user.getId(), coins), resultListener);
            }
        }).start();
    }

    public static void decrementUserBalanceAsync(final int coins, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(decrementUserBalance(coins), resultListener);
            }
        }).start();
    }

    /**
     * Rewards the current user (sharing, posting) with coins.
     */
    public static void rewardCoinsAsync(int coins, boolean isSubstract, OnResultListener<Response> resultListener) {
        incrementUserBalanceAsync(coins, 0, isSubstract, resultListener);
    }

    /**
     * Rewards the current user with the referral programme's coins.
     */
    public static void rewardReferralCoinsAsync(int coins, OnResultListener<Response> resultListener) {
        incrementUserBalanceAsync(coins, 0, false, resultListener);
    }

    private static Response awardPoints(String userId, int points) {
        L.d(TAG, "award " + points + " coins to user " + userId);
        RequestBuilder.SwagBuilder b = RequestBuilder.getSwagBuilder();
        b.setPathIds(userId);
        b.setPoints(points);
        return AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, b.build());
    }

    private static boolean isCoinsSwag(UserSwagContent userSwag) {
        return userSwag.getSwag() != null && userSwag.getSwag().getType() == RestContext.OBVOMEX_SWAG_COIN_TYPE;
    }

    private static void updateMainUserBalance(Response response) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && response != null && response.isSuccess()) {
            mainUser.setCoinBalance(getUserBalanceFromResponse(response));
        }
    }

    private static MainUser getUser() {
        return AppDelegate.getUserManager().getUser();
    }

    private static void deliver(final Response response, final OnResultListener<Response> resultListener) {
        if (resultListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onResult(response);
                }
            });
        }
    }
}
