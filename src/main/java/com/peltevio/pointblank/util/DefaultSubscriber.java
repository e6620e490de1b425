package com.peltevio.pointblank.util;

import rx.Subscriber;
import timber.log.Timber;

/**
 * Subscriber that ignores the results and only logs errors. Subclasses override the callbacks
 * they need and may call super.onError to keep the logging.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    public DefaultSubscriber() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "Handled Error");
    }

    @Override
    public void onNext(T t) {
    }
}
