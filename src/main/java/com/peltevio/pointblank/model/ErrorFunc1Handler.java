/*
 * Deprecated step for flatMap that hands a data wrapper to ParseErrorCodeFunc1.parseDataWrapper
 * and returns that observable with one added side effect. When the observable errors, the user
 * sees the wrapper's own message as a toast, unless its error code is in
 * TOAST_IGNORED_ERROR_CODES.
 */
package com.peltevio.pointblank.model;

import android.widget.Toast;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

/**
 * Handler to process the error code from a data wrapper
 * and generate an error observable if there is an issue
 */
@Deprecated
public class ErrorFunc1Handler<T> implements Func1<DataWrapper<T>, Observable<DataWrapper<T>>>{

    public ErrorFunc1Handler(){}

    @Override
    public Observable<DataWrapper<T>> call(final DataWrapper<T> tDataList) {
        // doOnError only observes, so the error still reaches downstream subscribers.
        return ParseErrorCodeFunc1.parseDataWrapper(tDataList)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(!ParseErrorCodeFunc1.TOAST_IGNORED_ERROR_CODES.contains(tDataList.getErrorCode())) {
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PointBlankApplication.getInstance(),
                                            tDataList.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            };
                            // The error can be signalled off the main thread, so the toast goes
                            // through the application's main-thread handler.
                            PointBlankApplication.getInstance().getMainThreadHandler().post(myRunnable);
                        }
                    }
                });
    }
}
