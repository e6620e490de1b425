/*
 * Supplies the four search tabs of a view pager, one AutocompleteFragment subclass per TABS
 * constant, with positions given by the order the constants are declared. getItem creates each
 * tab's fragment once and caches it in a field. instantiateItem then overwrites that field with
 * the instance the fragment manager actually returns. After state is restored that may be a
 * restored fragment rather than the cached one, so this keeps the fields pointing at the fragments
 * on screen.
 */
package com.peltevio.pointblank.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.v2.fragment.AnswerSearchFragment;
import com.peltevio.pointblank.v2.fragment.AutocompleteFragment;
import com.peltevio.pointblank.v2.fragment.PeopleSearchFragment;
import com.peltevio.pointblank.v2.fragment.QuestionSearchFragment;
import com.peltevio.pointblank.v2.fragment.TopicSearchFragment;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

	private AutocompleteFragment questionsFragment;
	private AutocompleteFragment answersFragment;
	private AutocompleteFragment topicsFragment;
	private AutocompleteFragment peopleFragment;

	public SearchPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		// One page per TABS constant; a new constant adds a page, but getItem would return null
		// for it and instantiateItem would not cache it unless both switches handle it.
		return TABS.values().length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
		TABS tab = TABS.values()[position];
		// The parent reuses an existing or restored fragment when it has one and calls getItem
		// only when it has none.
		Object ret = super.instantiateItem(container, position);

		switch (tab) {
			case QUESTIONS:
				questionsFragment = (AutocompleteFragment)ret;
				break;
			case ANSWERS:
				answersFragment = (AutocompleteFragment)ret;
				break;
			case TOPICS:
				topicsFragment = (AutocompleteFragment)ret;
				break;
			case PEOPLE:
				peopleFragment = (AutocompleteFragment)ret;
				break;
		}
		return ret;
	}

	@Override
	public AutocompleteFragment getItem(int position) {
		TABS tab = TABS.values()[position];
		AutocompleteFragment frag = null;

		switch (tab) {
			case QUESTIONS:
				if (questionsFragment == null) {
					questionsFragment = new QuestionSearchFragment();
				}
				frag = questionsFragment;
				break;
			case ANSWERS:
				if (answersFragment == null) {
					answersFragment = new AnswerSearchFragment();
				}
				frag = answersFragment;
				break;
			case TOPICS:
				if (topicsFragment == null) {
					topicsFragment = new TopicSearchFragment();
				}
				frag = topicsFragment;
				break;
			case PEOPLE:
				if (peopleFragment == null) {
					peopleFragment = new PeopleSearchFragment();
				}
				frag = peopleFragment;
				break;
		}

		return frag;
	}

	public void onClick(int position) {
		TABS tab = TABS.values()[position];
		switch (tab) {
			case QUESTIONS:
				break;
			case ANSWERS:
				break;
			case TOPICS:
				break;
			case PEOPLE:
				break;
		}
	}

	/**
	 * Declaration order fixes each tab's position in the pager; value repeats that index, and
	 * getStringResId returns the tab's string resource.
	 */
	public static enum TABS {
		QUESTIONS(0, R.string.questions),
		ANSWERS(1, R.string.answers),
		TOPICS(2, R.string.topics),
		PEOPLE(3, R.string.people);

		public final int value;
		private final int stringRes;

		private TABS(int val, int stringRes) {
			this.value = val;
			this.stringRes = stringRes;
		}

		public int getStringResId() {
			return stringRes;
		}
	}

	public interface SearchListener {
		void onQueryChanged(String query);
		void onQuerySubmitted(String query);
	}

}
