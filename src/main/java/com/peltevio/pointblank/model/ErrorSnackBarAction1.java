package com.peltevio.pointblank.model;

import android.widget.Toast;

import c.a.a_2;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.event.DisplayErrorEvent;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.manager.AnalyticsManager;

import org.greenrobot.eventbus.c_2;

import retrofit2.adapter.rxjava.HttpException;

import rx.b.b_2;

public class ErrorSnackBarAction1 implements b_2<Throwable>{

    String methodName;

    public ErrorSnackBarAction1(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Same handling as ErrorAction1Handler, except that an APIException also builds a
     * DisplayErrorEvent from its display message and passes it to c_2.a().d. An HttpException
     * shows the generic server-error toast on the main thread. Other throwables get no event or
     * UI.
     */
    @Override
    public void call(Throwable throwable) {
        a_2.a(throwable);
        if(throwable instanceof APIException){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "API call:" + methodName);
            String displayErrorMessage = ((APIException)throwable).getDisplayErrorMessage();
            DisplayErrorEvent event = new DisplayErrorEvent(displayErrorMessage);
            c_2.a().d(event);
        } else if(throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "NETWORK call:" + methodName + "error code: " + httpException.a());
            PointBlankApplication.getInstance().getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PointBlankApplication.getInstance(), PointBlankApplication.getInstance().getString(R.string.an_internal_server_error_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
