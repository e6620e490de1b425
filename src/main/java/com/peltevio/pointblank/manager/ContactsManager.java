package com.peltevio.pointblank.manager;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.model.Contact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Reads the phone's contacts. fetchContacts publishes CONTACTS_FETCHED with a List of Contact
 * (empty when the contacts cannot be read) and keeps their numbers under FRIENDS_NUMBERS, which
 * find friends and auto-follow send to the API.
 */
public class ContactsManager extends AbstractManager {

	private static volatile ContactsManager instance = null;

	public static ContactsManager getInstance() {
		if (instance == null) {
			synchronized (ContactsManager.class) {
				if (instance == null) {
					instance = new ContactsManager();
				}
			}
		}
		return instance;
	}

	private ContactsManager() {

	}

	/**
	 * Reads on a background thread and publishes on the main thread, so a listener that subscribes
	 * right after this call still gets the result.
	 */
	public void fetchContacts() {
		Observable.defer(new Func0<Observable<List<Contact>>>() {
			@Override
			public Observable<List<Contact>> call() {
				return Observable.just(readContacts());
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<Contact>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// No permission to read contacts ends here: the screens treat it as no
						// contacts.
						Timber.e(e, "Handled Error");
						publish(UpdateEvent.CONTACTS_FETCHED, new ArrayList<Contact>());
					}

					@Override
					public void onNext(List<Contact> contacts) {
						List<String> numbers = new ArrayList<String>();
						for (Contact contact : contacts) {
							if (!numbers.contains(contact.getNumber())) {
								numbers.add(contact.getNumber());
							}
						}
						PrefManager.getInstance().setPref(PrefManager.Keys.FRIENDS_NUMBERS, numbers);
						publish(UpdateEvent.CONTACTS_FETCHED, contacts);
					}
				});
	}

	/**
	 * One Contact per phone number, ordered by name. The same name with the same number (a number
	 * stored twice) is listed once.
	 */
	private List<Contact> readContacts() {
		Set<Contact> contacts = new LinkedHashSet<Contact>();
		Cursor cursor = PointBlankApplication.getInstance().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			try {
				int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				while (cursor.moveToNext()) {
					String number = cursor.getString(numberIndex);
					if (number == null || number.trim().isEmpty()) {
						continue;
					}
					String name = cursor.getString(nameIndex);
					contacts.add(new Contact(name != null ? name : number, number.trim()));
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<Contact>(contacts);
	}
}
