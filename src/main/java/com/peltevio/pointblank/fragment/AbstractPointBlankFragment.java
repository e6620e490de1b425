package com.peltevio.pointblank.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import crash.reporting.ErrorReporter;

import com.talmetec.service.tracking.event.ScreenLoadedEvent;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;

public abstract class AbstractPointBlankFragment extends Fragment {

    public static final int REFRESH_DELAY = 100;

    /**
     * Both flags must be true for onResumeAndVisible to fire. Each is set by its own callback, and
     * either callback may arrive first.
     */
    private boolean isVisible;
    private boolean isResumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only report the screen load on a fresh creation, not on state restore
        if (savedInstanceState == null) {
            if (getActivity() instanceof AbstractPointBlankActivity) {
                (ReactiveAPIService.getInstance()).sendBatchedEventV2(new ScreenLoadedEvent(((AbstractPointBlankActivity) getActivity()).getCurrentScreen()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard tied to this view's window before the view is gone.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void showPleaseWaitDialog(boolean bool) {
        if (getActivity() instanceof AbstractPointBlankActivity) {
            ((AbstractPointBlankActivity) getActivity()).showPleaseWaitDialog(bool);
        } else {
            ErrorReporter.logException(new Exception("Can only call showPleaseWaitDialog from AbstractPointBlankActivity"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // setUserVisibleHint may have run before resume, so the visible check is repeated here.
        if (isVisible && isResumed) {
            onResumeAndVisible();
        }
        if (isResumed && !isVisible) {
            onHidden();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Time on screen is sent on every pause, whether or not the fragment was visible.
        AnalyticsMap.sendTimeOnScreen();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible && isResumed) {
            onResumeAndVisible();
        }
        if (isResumed && !isVisible) {
            onHidden();
        }
    }

    protected void onResumeAndVisible() {
        if (isAdded() && getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
            PointBlankApplication.getInstance().setCurrentFragmentName(getClass().getSimpleName());
        }
        AnalyticsMap.updateTimeOnScreen();
    }

    protected void onHidden() {
        AnalyticsMap.sendTimeOnScreen();
    }

    public boolean getIsResumedAndVisible() {
        return isResumed && isVisible;
    }

    /**
     * Empty by default; subclasses override this to title the action bar when shown.
     */
    public String getActionBarTitle() {
        return "";
    }
}
