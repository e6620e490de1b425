/*
 * Shaped as an RxJava 1 retryWhen handler. Each upstream error is flatMapped into a timer, and
 * resubscription happens when the timer fires. The delay grows as a power of the base until the
 * counter reaches the limit, after which the error is passed on.
 */
package com.peltevio.pointblank.communication;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    public static final int RETRY_DELAY_DEFAULT_SEC = 2;
    public static final int RETRY_MAX_COUNT = 5;

    private final int mMaxRetries;
    private final int mRetryDelaySec;
    /**
     * Counts errors for this instance and is never reset, so a reused instance keeps counting from
     * where it stopped.
     */
    private int mRetryCount;

    public RetryWithDelay(final int maxRetries, final int retryDelaySec) {
        mMaxRetries = maxRetries;
        mRetryDelaySec = retryDelaySec;
        mRetryCount = 0;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                // wait retryDelaySec^retryCount seconds, or give up after the last retry
                return (++mRetryCount < mMaxRetries)
                        ? Observable.timer(powerUp(mRetryDelaySec, mRetryCount), TimeUnit.SECONDS)
                        : Observable.error(throwable);
            }
        });
    }

    /**
     * Computes start^power by repeated multiplication. With maxRetries 5 and delay 2, the first
     * four errors wait 2, 4, 8 and 16 seconds, and the fifth error is emitted.
     */
    private long powerUp(int start, int power) {
        int result = 1;
        for (int i = 0; i < power; i++) {
            result *= start;
        }
        return result;
    }
}
