package com.peltevio.pointblank.model;

import android.support.annotation.NonNull;

import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import java.util.Arrays;
import java.util.HashSet;

import rx.Observable;
import rx.functions.Func1;

/**
 * Parse error code inside {@link DataWrapper} for object on the same level.
 */
public class ParseErrorCodeFunc1<T> implements Func1<DataWrapper<T>, Observable<DataWrapper<T>>> {

    /**
     * Hash set for error codes which do not required any alert when the corresponding exception is wrapped.
     */
    static final HashSet<Integer> TOAST_IGNORED_ERROR_CODES = new HashSet<>(Arrays.asList(
            33,
            1000));

    /**
     * Only this code counts as success. Any other value turns the wrapper into an error.
     */
    private static final int RETURN_CODE_OK = 0;

    /**
     * Passes the wrapper on unchanged when its error code is 0. Any other code ends the stream
     * with an APIException that carries the wrapper's message.
     */
    @NonNull
    static <R> Observable<DataWrapper<R>> parseDataWrapper(@NonNull final DataWrapper<R> wrapper) {
        return wrapper.getErrorCode() != RETURN_CODE_OK ? Observable.<DataWrapper<R>>error(new APIException(wrapper.getMessage())) :
                Observable.just(wrapper);
    }

    @Override
    public Observable<DataWrapper<T>> call(@NonNull final DataWrapper<T> wrapper) {
        return parseDataWrapper(wrapper);
    }

}
