/*
 * Checks a decoded response's return code inside an Rx chain.
 */
package com.peltevio.pointblank.model.v2;

import com.peltevio.pointblank.exception.APIException;

import rx.Observable;
import rx.functions.Func1;

public class ErrorCodeFunc1<T extends BaseResponse> implements Func1<T, Observable<T>> {

    @Override
    public Observable<T> call(T wrapper) {
        // A return code of 0 passes the response on; any other code ends the stream with an
        // APIException carrying the response's error text.
        return (wrapper.returnCode == 0) ? Observable.just(wrapper) : Observable.error(new APIException(wrapper.error));
    }
}
