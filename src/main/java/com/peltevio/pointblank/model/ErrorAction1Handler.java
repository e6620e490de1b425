/*
 * Logs a failed call through Timber and records an analytics error event tagged with the method
 * name given to the constructor. An API exception gets only that event. An HTTP exception's event
 * also carries its status code, and the user sees a generic server-error toast. Any other
 * throwable is only logged.
 */
package com.peltevio.pointblank.model;

import android.widget.Toast;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.manager.AnalyticsManager;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

/**
 * Handler to report and track errors from API and network calls
 */
public class ErrorAction1Handler implements Action1<Throwable>{

    String methodName;

    public ErrorAction1Handler(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void call(Throwable throwable) {
        Timber.e(throwable);
        if(throwable instanceof APIException){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "API call:" + methodName);
        } else if(throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // E.g. methodName getFeed with code 500 produces "NETWORK call:getFeederror code:
            // 500".
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "NETWORK call:" + methodName + "error code: " + httpException.code());
            // Posted to the main-thread handler because this action can run on a background
            // scheduler, where a toast cannot be shown.
            PointBlankApplication.getInstance().getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PointBlankApplication.getInstance(), PointBlankApplication.getInstance().getString(R.string.an_internal_server_error_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
