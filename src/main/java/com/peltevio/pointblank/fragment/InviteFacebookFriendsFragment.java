/*
 * Shows the user's Facebook invitable friends as a searchable, selectable list and sends Facebook
 * invites to the chosen ones, either inside an onboarding flow or elsewhere in the app.
 * onCreateView builds the adapter, the search filter and the button handlers, and picks the linked
 * or unlinked layout. onResume subscribes to FacebookManager and loads friends, either from the
 * hosting onboarding activity or through a fetch guarded by a 4.5 second timer, and update
 * receives the result. The counters numSelected and totalUsers are shared by the adapter
 * callbacks, refreshButtons and setupFriendsList to decide whether the select-all button selects
 * or clears.
 */
package com.peltevio.pointblank.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.onboarding.IOnboardingActivity;
import com.peltevio.pointblank.adapter.FacebookInvitableFriendAdapter;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.model.FacebookInvitableFriend;
import com.peltevio.pointblank.model.FacebookInvite;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.EditTextBackEvent;
import com.peltevio.pointblank.util.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements UpdateListener so FacebookManager can deliver fetch and send events, but only while
 * subscribed, which is from onResume until onPause.
 */
public class InviteFacebookFriendsFragment extends AbstractPointBlankFragment implements AbstractManager.UpdateListener {

	private EditTextBackEvent searchBox;
	private ListView listView;
	private FacebookInvitableFriendAdapter adapter;
	/**
	 * Backing list for the adapter, replaced as a whole in setupFriendsList; onResume and update
	 * only load friends while it is empty.
	 */
	private List<FacebookInvitableFriend> searchItemsList = new ArrayList<FacebookInvitableFriend>();
	/**
	 * Friend count from the last setupFriendsList; refreshButtons compares numSelected against it.
	 */
	int totalUsers;
	/**
	 * Running count kept in step with the adapter through its add and remove callbacks and the
	 * select-all handlers; it is never read back from the adapter.
	 */
	int numSelected = 0;
	/**
	 * Read from the arguments in onCreateView; when true, several paths cast the host activity to
	 * IOnboardingActivity, so that host must implement it.
	 */
	boolean fromOnboarding = false;
	/**
	 * Created in onResume only when a fetch starts, and cancelled on pause or when any fetch
	 * result arrives.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	private static final String EXTRA_FROM_ONBOARDING = "EXTRA_FROM_ONBOARDING";

	/**
	 * Carries the onboarding flag in the arguments bundle, so it survives when the system
	 * re-creates the fragment.
	 */
	public static InviteFacebookFriendsFragment newInstance(boolean fromOnboarding) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_FROM_ONBOARDING, fromOnboarding);
		InviteFacebookFriendsFragment frag = new InviteFacebookFriendsFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_invite_facebook, container, false);
		// Missing arguments count as not from onboarding.
		fromOnboarding = getArguments() != null ? getArguments().getBoolean(EXTRA_FROM_ONBOARDING, false) : false;
		if (fromOnboarding) {
			AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "facebook preselect:" + (ExperimentManager.getInstance().facebookFriendsPreselected() ? "on" : "off"));
			AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "facebook popup:" + (ExperimentManager.getInstance().showFacebookInvitePopup() ? "on" : "off"));
			AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "Invite Facebook Friends Fragment Seen");
			// During onboarding the done item of the options menu takes the place of the invite
			// button.
			rootView.findViewById(R.id.inviteFriends_button).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.inviteFriends_button).setVisibility(View.VISIBLE);
		}
		// Only the onboarding case gets the done menu.
		setHasOptionsMenu(fromOnboarding);
        listView = (ListView)rootView.findViewById(R.id.askSearch_listView);
        
        // The adapter shares searchItemsList by reference until setupFriendsList hands it a new
        // list; the preselect experiment flag is passed so rows can start out selected.
        adapter = new FacebookInvitableFriendAdapter(getActivity(), searchItemsList, true, true, ExperimentManager.getInstance().facebookFriendsPreselected(), true, new FacebookInvitableFriendAdapter.Callback() {

			@Override
			public void onUserFromSearchClicked(FacebookInvitableFriend item, FacebookInvitableFriendAdapter.ViewHolder mH) {
			}

			@Override
			public void onUserAdded(int numAdded) {
				// For example, with two friends already chosen, selecting one more makes
				// numSelected 3 before the select-all button is refreshed.
				numSelected += numAdded;
				((Button) rootView.findViewById(R.id.inviteFriends_button)).setText(numSelected == 0 ?  getString(R.string.invite_friends) : (getString(R.string.invite_friends)));
				// Clearing the search box fires onTextChanged, which runs the filter with an empty
				// string.
				searchBox.setText("");
				refreshButtons(rootView);
			}

			@Override
			public void onUserRemoved(int numRemoved) {
				numSelected -= numRemoved;
				((Button) rootView.findViewById(R.id.inviteFriends_button)).setText(numSelected == 0 ?  getString(R.string.invite_friends) : (getString(R.string.invite_friends)));
				searchBox.setText("");
				refreshButtons(rootView);
			}

			@Override
			public void onFetchPage(Long pageId) {
				
			}
        	
        });
        listView.setAdapter(adapter);
        
        searchBox = (EditTextBackEvent)rootView.findViewById(R.id.askSearchBox_EditText);
        // Each change of text re-runs the adapter's filter with the full current text.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The back key while the keyboard is up only drops focus from the search box; the typed
        // text and the filter stay.
        searchBox.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
            	searchBox.clearFocus();
            }
        });
        
        rootView.findViewById(R.id.inviteFriends_button).setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		List<FacebookInvitableFriend> selectedPeople = adapter.returnSelectedPeople();
        		// With nothing selected a toast is shown and no invites are sent.
        		if(selectedPeople.size() == 0) {
        			Utilities.showToastAtTop(getActivity(), getString(R.string.please_select_at_least_1_friend), Toast.LENGTH_SHORT);
        		} else {
            		sendInvites();
        		}
        	}
        });
        
        rootView.findViewById(R.id.linkFacebook_button).setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
				// Two attempt events are logged before login; the callback below logs the outcome.
				AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.LINK_FACEBOOK.toString()));
				AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "LINK_FACEBOOK_TAPPED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
				FacebookManager.getInstance().openSession((AbstractPointBlankActivity) getActivity(), true, new FacebookManager.LoginCallback() {
					
					@Override
					public void onLoginFailed(Exception error) {
						AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.LINK_FACEBOOK.toString()));
						AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_ACCOUNT_LINK_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), error));
						Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onLoginCanceled() {
						AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.LINK_FACEBOOK.toString()));
					}
					
					@Override
					public void onLogin() {
						AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.LINK_FACEBOOK.toString()));
						AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_ACCOUNT_LINK_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
						// The wait dialog shown here is hidden by update when a fetch succeeds or
						// fails, or by onPause; no timer guards this path.
						showPleaseWaitDialog(true);
						rootView.findViewById(R.id.authed_layout).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.unauthed_layout).setVisibility(View.GONE);
					}
				});
        	}
        });
        
        // The first layout follows the current link state; a successful login in the handler above
        // switches it later.
        if(FacebookManager.getInstance().isAuthed()) {
        	rootView.findViewById(R.id.authed_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.unauthed_layout).setVisibility(View.GONE);
			AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "INVITE_FRIENDS_DISPLAYED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
        } else {
        	rootView.findViewById(R.id.authed_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.unauthed_layout).setVisibility(View.VISIBLE);
			AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "LINK_FACEBOOK_DISPLAYED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
        }
        return rootView;
	}
	
	/**
	 * Builds one FacebookInvite per selected friend, marked NOT_SENT, and hands them to
	 * FacebookManager. With the background-invite experiment on it leaves the screen at once;
	 * otherwise it stays until update receives FACEBOOK_INVITES_SENT.
	 */
	private void sendInvites() {
		List<FacebookInvitableFriend> selectedPeople = adapter.returnSelectedPeople();
		ArrayList<FacebookInvite> invites = new ArrayList<FacebookInvite>();
		for(FacebookInvitableFriend friend : selectedPeople) {
			invites.add(new FacebookInvite(friend.getId(), FacebookInvite.InviteStatus.NOT_SENT, friend.getName()));
		}
		// The action tells onboarding apart from other entry points, the label marks the non-popup
		// path, and the value is the invite count, e.g. 3 for three selected friends.
		AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.INVITES, fromOnboarding ? "Invite Facebook Friends Clicked" : "Invite Facebook Friends Clicked - NON-ONBOARDING", "non-popup", (long) invites.size());
		FacebookManager.getInstance().sendRequest(invites, (AbstractPointBlankActivity) getActivity());
		if (ExperimentManager.getInstance().facebookBackgroundInvite()) {
			if (fromOnboarding) {
				((IOnboardingActivity) getActivity()).onBoardingFindFriendsFinished();
			} else {
				getActivity().onBackPressed();
			}
		}
	}
	
    /**
     * Works like sendInvites but invites every friend in the adapter's list whatever the
     * selection, and logs the popup label; the popup's yes button calls it.
     */
    private void sendInvitesToAll() {
    	List<FacebookInvitableFriend> selectedPeople = adapter.getList();
		ArrayList<FacebookInvite> invites = new ArrayList<FacebookInvite>();
		for(FacebookInvitableFriend friend : selectedPeople) {
			invites.add(new FacebookInvite(friend.getId(), FacebookInvite.InviteStatus.NOT_SENT, friend.getName()));
		}
		AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.INVITES, fromOnboarding ? "Invite Facebook Friends Clicked" : "Invite Facebook Friends Clicked - NON-ONBOARDING", "popup", (long) invites.size());
		FacebookManager.getInstance().sendRequest(invites, (AbstractPointBlankActivity) getActivity());
		if (ExperimentManager.getInstance().facebookBackgroundInvite()) {
			if (fromOnboarding) {
				((IOnboardingActivity) getActivity()).onBoardingFindFriendsFinished();
			} else {
				getActivity().onBackPressed();
			}
		}
	
	}
	
	/**
	 * Rebinds both the label and the click handler of the select-all button on each call. With 5
	 * friends and 5 selected it shows unselect all; a tap clears the adapter, sets the count to 0
	 * and recurses, which rebinds it to select all.
	 */
	private void refreshButtons(final View view) {
		// With an empty list, 0 >= 0 holds, so the button reads unselect all.
		if(numSelected >= totalUsers) {
			((TextView) view.findViewById(R.id.selectAll_button)).setText(getString(R.string.unselect_all));
			view.findViewById(R.id.selectAll_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adapter.deselectAll();
					numSelected = 0;
					refreshButtons(view);
				}
			});
		} else {
			((TextView) view.findViewById(R.id.selectAll_button)).setText(getString(R.string.select_all));
			view.findViewById(R.id.selectAll_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adapter.selectAll();
					numSelected = totalUsers;
					refreshButtons(view);
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FacebookManager.getInstance().subscribe(this);
		// Loading runs only while no friends are held, so coming back to the fragment keeps the
		// existing list and selection.
		if(searchItemsList == null || searchItemsList.isEmpty()) {
			List<FacebookInvitableFriend> friendsList = null;
			// An onboarding host may already hold a fetched friends list.
			if (getActivity() instanceof IOnboardingActivity) {
				friendsList = ((IOnboardingActivity) getActivity()).getFacebookFriendsList();
			}
			if(friendsList != null) {
				setupFriendsList(friendsList);
			} else if(FacebookManager.getInstance().isAuthed()) {
				showPleaseWaitDialog(true);
				// After 4500 ms without a result the task hides the wait dialog; it runs on the
				// Timer's own thread and skips the call once the fragment is detached.
				timer = new Timer();
				timerTask = new TimerTask() {
					
					@Override
					public void run() {
						AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "find friends timed out", null, null);
						if (isAdded()) {
							showPleaseWaitDialog(false);
						}
					}
				};
				timer.schedule(timerTask, 4500);
				// During onboarding no new fetch starts while the host reports a fetch already in
				// progress, so two are not started at once.
				if (!fromOnboarding || !((IOnboardingActivity) getActivity()).isFetchingFriends()) {
					FacebookManager.getInstance().openSessionAndFetchInvitableFriends((AbstractPointBlankActivity) getActivity());
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		// Unsubscribing here stops update calls while paused; the dialog and timer are dropped
		// too, so the next resume starts again if the list is still empty.
		FacebookManager.getInstance().remove(this);
		showPleaseWaitDialog(false);
		cancelTimer();
		super.onPause();
	}
	
	/**
	 * A cancelled Timer cannot schedule again, which is why onResume builds a new one for each
	 * fetch.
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
		inflater.inflate(R.menu.onboarding_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void update(UpdateEvent event, Object data) {
		// Fetch results stop the timeout and hide the wait dialog, whether they succeed or fail.
		switch (event) {
		case FACEBOOK_FETCH_INVITABLE_SUCCEEDED:
			cancelTimer();
			showPleaseWaitDialog(false);
			// The data for this event is taken to be the list of invitable friends.
			List<FacebookInvitableFriend> results = (List<FacebookInvitableFriend>) data;
			// A result is ignored once a list is loaded, e.g. one taken from the onboarding host
			// first.
			if(searchItemsList == null || searchItemsList.isEmpty()) {
				setupFriendsList(results);
			}
			break;
		case FACEBOOK_FETCH_INVITABLE_FAILED:
			cancelTimer();
			showPleaseWaitDialog(false);
			break;
		case FACEBOOK_INVITES_SENT:
			// After invites are sent the screen is left through the same two exits as the
			// background-invite path.
			if (fromOnboarding) {
				((IOnboardingActivity) getActivity()).onBoardingFindFriendsFinished();
			} else {
				getActivity().onBackPressed();
			}
		default:
			break;
		}
	}
	
	/**
	 * Uses the adapter and getView, so it has to run after onCreateView. With preselect on and 12
	 * friends, all rows are selected and numSelected becomes 12, so the button reads unselect all.
	 */
	private void setupFriendsList(List<FacebookInvitableFriend> friendsList) {
		searchItemsList = friendsList;
		adapter.updateFacebookInvitableFriends(searchItemsList);
		totalUsers = friendsList.size();
		adapter.noMorePosts();
		if(ExperimentManager.getInstance().facebookFriendsPreselected()) {
			adapter.selectAll();
			numSelected = friendsList.size();
		}
		refreshButtons(getView());
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.invite_from_facebook);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled here; other items go to the superclass.
        switch (item.getItemId()) {
                case R.id.done:
                	AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "find friends done clicked", null, null);
                	List<FacebookInvitableFriend> selectedPeople = adapter.returnSelectedPeople();
					// With nothing selected, the popup appears only when its experiment is on, the
					// screen came from onboarding and Facebook is linked; otherwise the skip is
					// logged and onboarding finishes.
					if(selectedPeople.size() == 0) {
						if (ExperimentManager.getInstance().showFacebookInvitePopup() && fromOnboarding && FacebookManager.getInstance().isAuthed()) {
							AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "INVITE_FRIENDS_SKIPPED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
							AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "Invite Popup Shown", null, null);
							AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "INVITE_FRIENDS_POPUP_DISPLAYED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
							// The dialog cannot be cancelled, so the user must choose: yes invites
							// every listed friend, and no finishes onboarding.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							    builder.setMessage(getActivity().getString(R.string.kiwi_is_much_better_with_your_friends) + " " + getActivity().getString(R.string.can_we_invite_them_to_improve_your_experience))
							           .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int id) {
							            	   FlurryAgent.logEvent("Invite Facebook Friends Onboarding - Popup");
							            	   AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "INVITE_FRIENDS_POPUP_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), true));
							            	   AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "Invite FB Clicked", null, null);
							            	   sendInvitesToAll();
							               }
							           })
							           .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int id) {
							            	   AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "INVITE_FRIENDS_POPUP_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), true));
							            	   
							            	   // The activity may be gone by the time the button is
							            	   // tapped.
							            	   if (getActivity() != null) {
							            		   ((IOnboardingActivity) getActivity()).onBoardingFindFriendsFinished();
							            	   }
							               }
							           })
							           .setCancelable(false);
							    AlertDialog dialog = builder.create();
							    dialog.show();
							    return true;
						} else {
							AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "LINK_FACEBOOK_SKIPPED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
							((IOnboardingActivity) getActivity()).onBoardingFindFriendsFinished();
						}
					} else {
						// With at least one friend selected, both analytics events carry the count
						// before sendInvites builds and sends the invites.
						AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "INVITE_FRIENDS_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), true, (long) selectedPeople.size()));
						AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "Invite FB Friends non popup", "count", (long) selectedPeople.size());
						sendInvites();
					}
                    break;
                default:
                	return super.onOptionsItemSelected(item);
        }
        // The done item counts as handled on every path that reaches this line.
        return true;
	}
}
