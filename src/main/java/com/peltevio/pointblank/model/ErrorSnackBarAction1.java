package com.peltevio.pointblank.model;

import android.widget.Toast;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.event.DisplayErrorEvent;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.manager.AnalyticsManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

public class ErrorSnackBarAction1 implements Action1<Throwable>{

    String methodName;

    public ErrorSnackBarAction1(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Same handling as ErrorAction1Handler, except that an APIException also builds a
     * DisplayErrorEvent from its display message and passes it to EventBus.getDefault().post. An HttpException
     * shows the generic server-error toast on the main thread. Other throwables get no event or
     * UI.
     */
    @Override
    public void call(Throwable throwable) {
        Timber.e(throwable);
        if(throwable instanceof APIException){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "API call:" + methodName);
            String displayErrorMessage = ((APIException)throwable).getDisplayErrorMessage();
            DisplayErrorEvent event = new DisplayErrorEvent(displayErrorMessage);
            EventBus.getDefault().post(event);
        } else if(throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "NETWORK call:" + methodName + "error code: " + httpException.code());
            PointBlankApplication.getInstance().getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PointBlankApplication.getInstance(), PointBlankApplication.getInstance().getString(R.string.an_internal_server_error_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
