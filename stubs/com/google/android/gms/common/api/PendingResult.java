// Stand-in for Google Play services' PendingResult: a request's result, awaited or handed to a callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;
    private volatile boolean canceled;

    public PendingResult(R result) {
        this.result = result;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Cancels the request: a callback set on it is not called. */
    public void a() {
        canceled = true;
    }

    /** The result; the stand-in's requests are answered at once, so this never waits. */
    public R await(long time, TimeUnit unit) {
        return result;
    }

    /** Hands the result to the callback on the main thread, unless the request is cancelled first. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onResult(result);
                }
            }
        });
    }
}
