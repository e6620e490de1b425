/*
 * Lets the user pick phone contacts to invite, either during onboarding or from another screen. On
 * resume it subscribes to KiwiAPIManager and ContactsManager and, when no adapter exists yet,
 * shows a wait dialog and asks ContactsManager to fetch contacts. The CONTACTS_FETCHED event then
 * builds the list adapter, hooks the search box to the adapter's name filter and sets up the
 * select-all button. Row taps and select-all change the adapter's selected set. The done menu item
 * either shows a popup or passes the contacts and selection to KiwiAPIManager.inviteContacts,
 * whose success event finishes onboarding or goes back. Both subscriptions are removed in onPause.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.IOnboardingActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ContactsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.model.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvitePhoneContactsFragment extends AbstractPointBlankFragment implements AbstractManager.UpdateListener {
	
	/**
	 * Null until contacts have been fetched; onResume uses that to decide whether to start a
	 * fetch, and most handlers below assume it is set.
	 */
	ContactsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_invite_facebook, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The invite button is hidden, so invites here start only from the done menu item.
		getView().findViewById(R.id.inviteFriends_button).setVisibility(View.GONE);
		((EditText)getView().findViewById(R.id.askSearchBox_EditText)).setHint(R.string.search_contacts);
		// Clearing the adapter whenever the activity is created, recreation included, makes the
		// next onResume fetch the contacts again.
		adapter = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		KiwiAPIManager.getInstance().subscribe(this);
		// Only fetch when there is no list yet, so coming back from a pause keeps the current
		// list, filter and selection.
		if (adapter == null) {
			showPleaseWaitDialog(true);
			ContactsManager.getInstance().fetchContacts();
		}
		ContactsManager.getInstance().subscribe(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		KiwiAPIManager.getInstance().remove(this);
		ContactsManager.getInstance().remove(this);
	}
	
	/**
	 * Label and click action follow the selection count versus the full list size: with 5 contacts
	 * and 5 selected the button reads "unselect all" and clears the selection. Each click calls
	 * this method again, so the button flips to the other state.
	 */
	private void refreshButton() {
		if (adapter.selectedContacts.size() == adapter.contacts.size()) {
			((TextView)getView().findViewById(R.id.selectAll_button)).setText(getString(R.string.unselect_all));
			getView().findViewById(R.id.selectAll_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					adapter.selectAll(false);
					refreshButton();
				}
			});
		} else {
			((TextView)getView().findViewById(R.id.selectAll_button)).setText(getString(R.string.select_all));
			getView().findViewById(R.id.selectAll_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					adapter.selectAll(true);
					refreshButton();
				}
			});
		}
	}
	
	/**
	 * Only the three events below are handled; any other event is ignored.
	 */
	public void update(UpdateEvent e, Object data) {
		if (e == UpdateEvent.PHONE_INVITE_SUCCESS) {
			showPleaseWaitDialog(false);
			if (getActivity() instanceof IOnboardingActivity) {
				((IOnboardingActivity)getActivity()).onBoardingFindFriendsFinished();
			} else {
				getActivity().onBackPressed();
			}
		} else if (e == UpdateEvent.PHONE_INVITE_FAILED) {
			showPleaseWaitDialog(false);
		} else if (e == UpdateEvent.CONTACTS_FETCHED) {
			showPleaseWaitDialog(false);
			// A null or empty contact list skips the screen in the same way a successful invite
			// does.
			if (data == null || ((List<Contact>)data).isEmpty()) {
				if (getActivity() instanceof IOnboardingActivity) {
					((IOnboardingActivity)getActivity()).onBoardingFindFriendsFinished();
				} else {
					getActivity().onBackPressed();
				}
			} else {
				setupContacts((List<Contact>) data);
			}
		}
	}
	
	/**
	 * Each call replaces the adapter and adds another search-box watcher; each watcher reads the
	 * adapter field when it runs, so it always filters the newest adapter.
	 */
	private void setupContacts(List<Contact> contacts) {
		ContactsManager.getInstance().subscribe(this);
		adapter = new ContactsAdapter(getActivity(), contacts);
		// When this experiment is on, every contact starts out selected.
		if (ExperimentManager.getInstance().contactFriendsPreselected()) {
			adapter.selectAll(true);
		}
		ListView lv = ((ListView)getView().findViewById(R.id.askSearch_listView));
		lv.setAdapter(adapter);
		((EditText)getView().findViewById(R.id.askSearchBox_EditText)).addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit filters by name. Android's Filter does the work on a worker thread,
				// and the result reaches the list through publishResults.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable editable) {}
			
		});
		refreshButton();
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.find_friends);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.onboarding_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.done:
				// The popup appears only when the experiment flag is on, nothing is selected and
				// the host is an onboarding activity. In every other case the invite goes straight
				// out, even when nothing is selected.
				if (ExperimentManager.getInstance().showContactInvitePopup() && adapter.getSelectedFriends().size() == 0 && getActivity() instanceof IOnboardingActivity) {
					showInvitePopUp();
				} else {
					if (adapter.getSelectedFriends() != null && adapter.getSelectedFriends().size() > 0) {
						// The analytics event is sent only when at least one contact is selected.
						AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "Inviting Contacts non popup");
					}
					showPleaseWaitDialog(true);
					KiwiAPIManager.getInstance().inviteContacts(adapter.getContacts(), adapter.getSelectedFriends());
				}	
				return true;
			default:
				return false;
		}
	}
	
	private void showInvitePopUp() {
	    AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "Invite Contacts Popup Shown", "OnboardingInviteFriendsFragment");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Yes selects every contact and invites them without showing the wait dialog; No ends the
		// step. Because the dialog cannot be cancelled, the user must choose one of the two.
		builder.setMessage(getActivity().getString(R.string.kiwi_is_much_better_with_your_friends) + " " + getActivity().getString(R.string.can_we_invite_them_to_improve_your_experience))
		       .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    adapter.selectAll(true);
		       			KiwiAPIManager.getInstance().inviteContacts(adapter.getContacts(), adapter.getSelectedFriends());
		           }
		       })
		       .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    if (getActivity() instanceof IOnboardingActivity) {
		       			((IOnboardingActivity)getActivity()).onBoardingFindFriendsFinished();
		        	    } else {
		        	    	getActivity().onBackPressed();
		        	    }
		           }
		       })
		       .setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * contacts holds the full list and shownContacts the current filtered view. selectedContacts
	 * is kept apart from both, so choices made under one search are kept when the filter changes;
	 * membership depends on Contact's equals and hashCode.
	 */
	public class ContactsAdapter extends ArrayAdapter<Contact> implements Filterable {
		
		List<Contact> shownContacts;
		
		List<Contact> contacts;
		
		Set<Contact> selectedContacts;
		
		Filter filter;
		
		public ContactsAdapter(Context context, List<Contact> contacts) {
			// No backing list is passed to the superclass; getItem and getCount read shownContacts
			// instead.
			super(context, R.layout.contact_list_item);
			this.contacts = contacts;
			this.shownContacts = contacts;
			this.selectedContacts = new HashSet<Contact>();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.contact_list_item, null);
			}
			
			final CheckBox box = ((CheckBox)convertView.findViewById(R.id.checkbox));
			
			final Contact contact = getItem(position);
			// Recycled rows keep their old check state, so the box is set from the selection set
			// every time.
			if (selectedContacts.contains(contact)) {
				box.setChecked(true);
			} else {
				box.setChecked(false);
			}
			
			((TextView)convertView.findViewById(R.id.username_textView)).setText(contact.getName());
			((TextView)convertView.findViewById(R.id.phoneNumber_textView)).setText(contact.getNumber());

			// The whole row toggles the box. The listener is set again on each bind, so a recycled
			// row acts on the contact it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					box.setChecked(!box.isChecked());
					if (box.isChecked()) {
						selectedContacts.add(contact);
					} else {
						selectedContacts.remove(contact);
					}
					refreshButton();
				}
			});
			
			return convertView;
		}
		
		@Override
		public Contact getItem(int position) {
			return this.shownContacts.get(position);
		}
		
		@Override
		public int getCount() {
			return this.shownContacts == null ? 0 : this.shownContacts.size();
		}

		@Override
		public Filter getFilter() {
		    // The filter is built once, on first use, and reused after that.
		    if (filter == null) filter = new Filter() {
		        @Override
		        @SuppressWarnings("unchecked")
		        protected void publishResults(CharSequence constraint, FilterResults results) {
		            // Only the view list changes here; contacts and the selection stay as they
		            // are.
		            shownContacts = (List<Contact>) results.values;
		            notifyDataSetChanged();
		        }

		        @Override
		        protected FilterResults performFiltering(CharSequence constraint) {
		            FilterResults results = new FilterResults();
		            // The match is a case-insensitive substring test on the name: "an" matches
		            // "Daniel" and "ANNA". An empty query brings back the full list.
		            if (constraint != null && !constraint.toString().isEmpty()) {
		            	List<Contact> filteredContacts = new ArrayList<Contact>();
		            	for (Contact c : contacts) {
		            		if (c.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
		            			filteredContacts.add(c);
		            		}
		            	}
		                results.count = filteredContacts.size();
		                results.values = filteredContacts;
		            } else {
		                results.count = contacts.size();
		                results.values = contacts;
		            }
		            return results;

		        }
		    };
		    return filter;
		}

		public Set<Contact> getSelectedFriends() {
			return selectedContacts;
		}
		public List<Contact> getContacts() {
			return contacts;
		}

		/**
		 * true adds every contact, hidden ones included. false swaps in a new empty set, so a set
		 * returned earlier by getSelectedFriends keeps its old entries.
		 */
		public void selectAll(boolean all) {
			if (all) {
				if (contacts == null) return;
				selectedContacts.addAll(contacts);
			} else {
				selectedContacts = new HashSet<Contact>();
			}
			notifyDataSetChanged();
		}
	}
}
