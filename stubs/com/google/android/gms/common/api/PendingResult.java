// Stand-in for Google Play services (host app absent here): the result of a call; here every result is ready at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The timeout is ignored and the result comes back at once; Play services waits up to that
     * long.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
