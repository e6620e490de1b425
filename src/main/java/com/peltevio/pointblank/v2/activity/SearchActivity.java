package com.peltevio.pointblank.v2.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.adapter.SearchPagerAdapter;
import com.peltevio.pointblank.v2.fragment.AutocompleteFragment;

/**
 * Search screen opened from MainActivity's search menu item. The text typed in the toolbar goes to
 * the tab on screen (questions, answers, topics or people), whose AutocompleteFragment debounces it
 * and runs its own search. A tab selected later is handed the current text.
 */
public class SearchActivity extends AbstractPointBlankActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;
    private ViewPager viewPager;
    private SearchPagerAdapter adapter;
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The base onCreate ran before this Toolbar existed, so the Up button is enabled here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The tab shown now catches up with what was typed while another tab was shown.
                // onQueryChanged ignores a text the fragment already has.
                sendQuery(position, false);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The pager adapter has no page titles: each tab takes its label from TABS.
        for (SearchPagerAdapter.TABS tab : SearchPagerAdapter.TABS.values()) {
            TabLayout.Tab t = tabLayout.getTabAt(tab.ordinal());
            if (t != null) {
                t.setText(tab.getStringResId());
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                adapter.onClick(tab.getPosition());
            }
        });

        // Listened to once the pager is set up, since every text change is handed to a page.
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText;
        sendQuery(viewPager.getCurrentItem(), false);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        query = text;
        sendQuery(viewPager.getCurrentItem(), true);
        // Drops the focus so the keyboard goes away and the results can be seen.
        searchView.clearFocus();
        return true;
    }

    /**
     * A fragment takes the text only once its view exists: its handler and adapter are made in
     * onCreate and onCreateView. A page not built yet is handed the text when it is selected.
     */
    private void sendQuery(int position, boolean submitted) {
        AutocompleteFragment fragment = adapter.getItem(position);
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        if (submitted) {
            fragment.onQuerySubmitted(query);
        } else {
            fragment.onQueryChanged(query);
        }
    }

    @Override
    public String getCurrentScreen() {
        return "SEARCH";
    }
}
