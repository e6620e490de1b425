/*
 * Shows the onboarding list of recommended users, where the user picks some or all of them to
 * follow, or skips. onCreateView binds the views and wires the adapter, which reports selection
 * changes back through onSelected to update the follow button and the select-all label. onResume
 * fetches recommendations on an IO thread only while the adapter is empty, showing a wait dialog.
 * That dialog is hidden when the request ends, on pause, or by a 4.5-second timer. Following and
 * skipping both hand control to the hosting activity, which is cast to IOnboardingActivity.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.IOnboardingActivity;
import com.peltevio.pointblank.adapter.RecUsersAdapter;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.network.ReactiveAPIService;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * The Fragment where the user sees recommended users to follow.
 */
public class RecommendedUsersFragment extends AbstractPointBlankFragment implements RecUsersAdapter.SelectedCountListener {

	@Bind(R.id.recommended_rv)
	RecyclerView mRecyclerView;

	@Bind(R.id.follow_btn)
	FrameLayout mFollowBtn;

	@Bind(R.id.follow_btn_tv)
	TextView mFollowText;

	@Bind(R.id.select_btn)
	TextView mSelectBtn;

	/**
	 * Created in onResume for each load; the task runs once after the delay unless cancelTimer
	 * stops it when the request terminates.
	 */
	private Timer timer;
	private TimerTask timerTask;

	RecUsersAdapter mAdapter;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called and the skip item never appears.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_recommended_users, container, false);
		ButterKnife.bind(this, view);

		AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Recommended users seen");

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Passing this registers the fragment as the SelectedCountListener, so selection changes
		// arrive in onSelected.
		mAdapter = new RecUsersAdapter(getActivity(), false, this);
		mRecyclerView.setAdapter(mAdapter);

		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips clicks that arrive while detached, since the activity cast would fail on
				// null; the follow request is issued before the activity moves on.
				if (getActivity() != null) {
					mAdapter.followSelected();
					((IOnboardingActivity) getActivity()).onBoardingRecommendedFinished();
				}
			}
		});

		mSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter.getAllSelected()) {
					AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Deselecting all recommended users");
					mAdapter.deselectAll();
				} else {
					AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Selecting all recommended users");
					mAdapter.selectAll();
				}
				updateSelectAllText();
			}
		});

		// Starts disabled because nothing is selected yet; onSelected enables it once the count is
		// above zero.
		mFollowBtn.setEnabled(false);

		return view;
	}

	void updateSelectAllText() {
		if (mAdapter.getAllSelected()) {
			mSelectBtn.setText(getActivity().getString(R.string.unselect_all));
		} else {
			mSelectBtn.setText(getActivity().getString(R.string.select_all));
		}
	}

	@Override
	public void onSelected(int count) {
		if (count > 0) {
			mFollowBtn.setEnabled(true);
			// With 3 users selected the label reads the follow string plus " (3)"; at zero the
			// suffix is dropped and the button is disabled again.
			mFollowText.setText(getActivity().getString(R.string.follow) + " (" + count + ")");
		} else {
			mFollowBtn.setEnabled(false);
			mFollowText.setText(getActivity().getString(R.string.follow));
		}
		updateSelectAllText();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only when the adapter has no data, so returning to this fragment with a list
		// already shown does not refetch.
		if (mAdapter.getData() == null || mAdapter.getData().isEmpty()) {
			showPleaseWaitDialog(true);

			ReactiveAPIService.getInstance()
					.getUserRecommendations()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnTerminate(new Action0() {
						@Override
						public void call() {
							showPleaseWaitDialog(false);
							cancelTimer();
						}
					})
					.subscribe(mAdapter.getSubscriber());

			// Hide the wait dialog if loading takes too long
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Recommended users timed out");
					// Skips hiding the dialog once the fragment is no longer attached to an
					// activity.
					if (isAdded()) {
						showPleaseWaitDialog(false);
					}
				}
			};
			// 4500 ms delay; the timeout event is logged only if the request has not terminated by
			// then.
			timer.schedule(timerTask, 4500);
		}
	}

	/**
	 * The null checks cover resumes that skipped loading and so never created the timer or task.
	 */
	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_recommended, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.skip && getActivity() != null) {
			AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Skipping recommended users");
			((IOnboardingActivity) getActivity()).onBoardingRecommendedFinished();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.recommended);
	}

	@Override
	public void onPause() {
		// Hides the dialog so it does not stay up after the fragment leaves the screen; the
		// subscription is not unsubscribed here.
		showPleaseWaitDialog(false);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
}
