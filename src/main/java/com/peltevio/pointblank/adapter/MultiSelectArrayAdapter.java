/*
 * Shows a list of people (SearchItem) with optional checkboxes, text filtering and a trailing
 * loading row for paging. Two lists are kept: originalList holds every known item and is what
 * filtering and returnSelectedPeople read, while list is what getView and getCount show; a
 * published filter result replaces list, and updateSearchItems replaces both. When paging is on
 * and more pages remain, getCount adds one row past the end, and binding that row asks the
 * callback for the next page using the last shown item's max id; callInFlight then stays set until
 * updateSearchItems or noMorePosts runs. Filter text that matches no username exactly appends a
 * synthetic item marked as added through search, and checking or unchecking that item adds it to
 * or removes it from originalList.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.model.SearchItem;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectArrayAdapter extends ArrayAdapter<SearchItem> {

    private final Activity context;
    /**
     * Items currently shown. It starts as the caller's list object, the same one handed to
     * ArrayAdapter, and is later replaced by publishResults and updateSearchItems.
     */
    private List<SearchItem> list;
    /**
     * Every known item, including checked search-added ones. Filtering and the checkbox listener
     * lock on the adapter while they touch it.
     */
    private List<SearchItem> originalList;
    private PersonFilter personFilter;
    private boolean multiSelectEnabled;
    /**
     * Can be turned off by a filter result; pagingAllowed keeps the constructor value so an
     * unfiltered result can turn it back on.
     */
    private boolean pagingEnabled;
    private final boolean pagingAllowed;
    /**
     * Cleared only by noMorePosts and never set back to true here, so once cleared the loading row
     * is gone for good.
     */
    private boolean morePages = true;
    /**
     * Stops the loading row from requesting the same page again each time it is rebound while a
     * page is loading.
     */
    private boolean callInFlight = false;
    private final boolean supressProfileClick;
    private Callback callback;

    /**
     * Lets the host react to selection changes and clicks on search-added items, and fetch the
     * next page using the max id of the last shown item.
     */
    public interface Callback {
        void onUserFromSearchClicked(final SearchItem element,
                                     final ViewHolder holder);
        void onUserAdded();
        void onUserRemoved();
        void onFetchPage(Long maxId);
    }

    /**
     * Views of one row. getView builds a fresh holder on every call and stores it as the row
     * view's tag.
     */
    public static class ViewHolder {
        public CheckBox checkbox;
        protected TextView fullname;
        protected ProfilePhotoView profPic;
        protected TextView username;
        protected View layout;
        protected View loadingView;
        protected View contentView;
    }

    /**
     * originalList is a separate copy of list, so items added to it from search stay out of the
     * shown list until a filter result is published. defaultAllOn marks every initial item
     * selected, and pagingEnabled also fixes pagingAllowed for later filters.
     */
    public MultiSelectArrayAdapter(Activity context, List<SearchItem> list,
                                   boolean multiSelectEnabled,
                                   boolean supressProfileClick,
                                   boolean defaultAllOn,
                                   boolean pagingEnabled,
                                   Callback callback) {
        super(context, R.layout.search_list_item, list);
        this.supressProfileClick = supressProfileClick;
        this.context = context;
        this.list = list;
        originalList = new ArrayList<>(list);
        this.multiSelectEnabled = multiSelectEnabled;
        this.callback = callback;
        this.pagingEnabled = pagingEnabled;
        this.pagingAllowed = pagingEnabled;
        if(defaultAllOn) {
            for(SearchItem item : originalList) {
                item.setSelected(true);
            }
        }
    }

    /**
     * Same as the full constructor with paging off.
     */
    public MultiSelectArrayAdapter(Activity context, List<SearchItem> list,
                                   boolean multiSelectEnabled,
                                   boolean supressProfileClick,
                                   boolean defaultAllOn,
                                   Callback callback) {
        this(context, list, multiSelectEnabled, supressProfileClick, defaultAllOn, false, callback);

    }

    /**
     * No callback and no paging. Every use of callback is null-checked, so the adapter still works
     * without one.
     */
    public MultiSelectArrayAdapter(Activity context, List<SearchItem> list,
                                   boolean multiSelectEnabled,
                                   boolean supressProfileClick,
                                   boolean defaultAllOn){
        this(context, list, multiSelectEnabled, supressProfileClick, defaultAllOn, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchItem listItem = null;
        // list.size() is one past the last item; it is reached only through the extra loading row
        // that getCount adds, and that row has no item.
        if(position == list.size()) {
            listItem = null;
        } else {
            listItem = list.get(position);
        }
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.search_list_item, null);
        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.checkbox.setTag(listItem);
        }

        // A new holder is built even for a recycled view, and profPic.recycle() clears the
        // previous photo before this row is bound.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fullname = (TextView) view.findViewById(R.id.search_row_fullname_TextView);
        viewHolder.username = (TextView) view.findViewById(R.id.search_row_username_TextView);
        viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
        viewHolder.layout = view.findViewById(R.id.ask_search_list_row_RelativeLayout);
        viewHolder.contentView = view.findViewById(R.id.content_view);
        viewHolder.loadingView = view.findViewById(R.id.loading_view);
        viewHolder.profPic = (ProfilePhotoView) view.findViewById(R.id.search_row_profPic);
        viewHolder.profPic.recycle();
        view.setTag(viewHolder);

        if(listItem == null) {
            // this is the loading view
            if(!callInFlight) {
                // The flag is set before the request so that rebinding while loading does not fire
                // it again. With no callback or an empty list no request is sent, but the flag
                // still stays set until updateSearchItems or noMorePosts.
                callInFlight = true;
                if (callback != null && list != null && !list.isEmpty()) {
                    // The max id of the last shown item is the cursor for the next page.
                    callback.onFetchPage(list.get(list.size() - 1).getMaxId());
                }
            }
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            return view;
        }

        viewHolder.contentView.setVisibility(View.VISIBLE);
        viewHolder.loadingView.setVisibility(View.GONE);

        if(multiSelectEnabled) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The item is read from the checkbox tag when the event fires, not captured at
                    // bind time, so a recycled row acts on whichever item it shows now.
                    SearchItem element = (SearchItem) viewHolder.checkbox.getTag();

                    // Acts only when the new state differs from the item's selection. This skips
                    // the setChecked from binding, so rebinding does not re-add or remove the item
                    // or fire onUserAdded or onUserRemoved.
                    if(element.isSelected() != isChecked) {
                        element.setSelected(buttonView.isChecked());
                        // A checked search-added item goes into originalList once, with no
                        // duplicates, so returnSelectedPeople and later filters see it. Unchecking
                        // removes it again and redraws the rows.
                        if(element.isAddedThroughSearch()) {
                            if(buttonView.isChecked()) {
                                synchronized (MultiSelectArrayAdapter.this) {
                                    if(!originalList.contains(element)) {
                                        originalList.add(element);
                                    }
                                }
                                if(callback != null) {
                                    callback.onUserFromSearchClicked(element, viewHolder);
                                }
                            } else {
                                if(callback != null) {
                                    callback.onUserRemoved();
                                }
                                synchronized (MultiSelectArrayAdapter.this) {
                                    originalList.remove(element);
                                }
                                notifyDataSetChanged();
                            }
                        } else {
                            // Items already in the list only report that the selection grew or
                            // shrank.
                            if(callback != null) {
                                if(isChecked) {
                                    callback.onUserAdded();
                                } else {
                                    callback.onUserRemoved();
                                }
                            }
                        }
                    }
                }
            });

            // Tapping anywhere on the row flips the checkbox, and that goes through the change
            // listener above.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchItem element = (SearchItem) viewHolder.checkbox.getTag();
                    if(element.isSelected()) {
                        viewHolder.checkbox.setChecked(false);
                    } else {
                        viewHolder.checkbox.setChecked(true);
                    }
                }
            });
        } else {
            // Without multi-select a tap opens the user's profile. A search-added item only has
            // the typed name, so it goes to the callback instead. supressProfileClick turns off
            // both.
            viewHolder.checkbox.setVisibility(View.GONE);
            final SearchItem item = listItem;
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!supressProfileClick) {
                        if(item.isAddedThroughSearch()) {
                            if(callback != null) {
                                callback.onUserFromSearchClicked(item, viewHolder);
                            }
                        } else {
                            ProfileActivity.launchProfileActivity(context, item.getUserName());
                        }
                    }
                }
            });
        }

        viewHolder.checkbox.setTag(listItem);
        viewHolder.fullname.setText(listItem.getFullName());
        // Search-added items carry only the normalized typed text, so the username line and the
        // photo are hidden.
        if(list.get(position).isAddedThroughSearch()) {
            viewHolder.username.setText("");
            viewHolder.username.setVisibility(View.GONE);
            viewHolder.profPic.setVisibility(View.GONE);
        } else {
            viewHolder.username.setText(listItem.getUserName());
            viewHolder.username.setVisibility(View.VISIBLE);
            viewHolder.profPic.setVisibility(View.VISIBLE);
        }
        boolean selected = listItem.isSelected();
        viewHolder.checkbox.setChecked(selected);
        if(listItem != null && listItem.getProfile() != null) {
            viewHolder.profPic.setProfile(listItem.getProfile());
        }

        return view;
    }


    /**
     * Example: 10 items with paging on and more pages left gives 11 rows, the 11th being the
     * loading row. A null list gives 0.
     */
    @Override
    public int getCount() {
        if(list == null) {
            return 0;
        }
        if(pagingEnabled && morePages) {
            return list.size() + 1;
        }
        return list.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later filter.
        if (personFilter == null)
            personFilter = new PersonFilter();

        return personFilter;
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults on
     * the main thread.
     */
    private class PersonFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = originalList;
                // An empty constraint publishes originalList itself, so afterwards list and
                // originalList are the same object.
                results.count = originalList.size();
            }
            else {
                // We perform filtering operation
                List<SearchItem> nPersonList = new ArrayList<SearchItem>();
                boolean addSearchedUsername = true;

                synchronized (MultiSelectArrayAdapter.this) {
                    for (SearchItem p : originalList) {
                        // Case-insensitive substring match against either the full name or the
                        // username.
                        if (p.getFullName().toUpperCase().contains(constraint.toString().toUpperCase()) || p.getUserName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            nPersonList.add(p);
                            // An exact username match after lowercasing and stripping non-word
                            // characters suppresses the synthetic entry. Example: typing "JoDoe"
                            // matches username "jodoe" and normalizes to "jodoe", so nothing is
                            // added. Typing "jo" matches too, but normalizes to "jo", so a
                            // synthetic "jo" is still appended.
                            if(p.getUserName().equals(constraint.toString().toLowerCase().replaceAll("\\W", ""))) {
                                addSearchedUsername = false;
                            }
                        }
                    }
                }

                if(addSearchedUsername) {
                    // Example: "Jane D." becomes "janed". That text is used as both the full name
                    // and the username of the synthetic item.
                    String usernameToSearch = constraint.toString().toLowerCase().replaceAll("\\W", "");
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("fullname", usernameToSearch);
                        jo.put("username", usernameToSearch);
                    } catch (JSONException e) {
                        // A JSON error is only logged, and the item is still built from whatever
                        // fields were stored.
                        ErrorReporter.logException(e);
                    }
                    SearchItem searchedUsername = new SearchItem(jo);
                    searchedUsername.setAddedThroughSearch(true);
                    nPersonList.add(searchedUsername);
                }

                results.values = nPersonList;
                results.count = nPersonList.size();

            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            list = (List<SearchItem>) results.values;

            // Paging follows the value given to the constructor only when the result is as long
            // as originalList, i.e. the unfiltered view, so a filtered list has no loading row.
            if(list.size() == originalList.size()) {
                pagingEnabled = pagingAllowed;
            } else {
                // Any result whose size differs from originalList counts as filtered, so it gets
                // no loading row.
                pagingEnabled = false;
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Reads originalList, not the filtered list, so items hidden by the current filter still
     * count, and so do checked search-added items. The result is a new list in originalList order.
     */
    public List<SearchItem> returnSelectedPeople() {
        List<SearchItem> checkedPeople = new ArrayList<>();
        for(SearchItem p : originalList) {
            if(p.isSelected()) {
                checkedPeople.add(p);
            }
        }
        return checkedPeople;
    }

    /**
     * Both fields take the given list object directly, without a copy, and the pending page
     * request is marked finished.
     */
    public void updateSearchItems(List<SearchItem> searchItemsList) {
        callInFlight = false;
        originalList = searchItemsList;
        list = searchItemsList;
        notifyDataSetChanged();
    }

    /**
     * Marks the pending page request finished and removes the loading row from getCount.
     */
    public void noMorePosts() {
        callInFlight = false;
        morePages = false;
        notifyDataSetChanged();
    }

}
