// Stand-in for Google Play services' PendingResult: the stand-in APIs answer from local data at
// once, so the result is ready when the call returns and await hands it back.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Time and unit are ignored; the result returns at once.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
