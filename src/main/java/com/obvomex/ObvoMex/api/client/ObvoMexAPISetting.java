/*
 * Supplies the server base URL from Constants and a null device identifier for APIClient settings.
 */
package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.Constants;

public class ObvoMexAPISetting implements APIClient.APISetting {
    @Override
    public String getUDID() {
        return null;
    }

    @Override
    public String getWebServerUrl() {
        return Constants.OBVOMEX_API_HOST_URL;
    }
}
