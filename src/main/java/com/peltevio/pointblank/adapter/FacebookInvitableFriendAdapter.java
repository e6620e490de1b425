/*
 * Backs an Android list of friend items that can be browsed, filtered by name and, with
 * multi-select on, checked or unchecked. Two lists are kept: originalList holds every loaded item
 * and feeds filtering and selection queries, while list holds what is shown and is replaced by the
 * filter or by updateFacebookInvitableFriends. While paging is on and more pages remain, getCount
 * adds one row past the end of list, which getView draws as a loading row. Selection changes reach
 * the host through Callback as counts, so it can keep a running total.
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
import com.peltevio.pointblank.model.FacebookInvitableFriend;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInvitableFriendAdapter extends ArrayAdapter<FacebookInvitableFriend> {
    private final boolean supressProfileClick;
    private final Activity context;
    /**
     * Items currently displayed; getView and getCount read this, not the list given to the
     * superclass.
     */
    private List<FacebookInvitableFriend> list;
    private boolean multiSelectEnabled;
    private PersonFilter personFilter;
    /**
     * Every loaded item regardless of the current filter; selection queries and select/deselect
     * counts run over this list.
     */
    private List<FacebookInvitableFriend> originalList;
    private Callback callback;
    private boolean pagingEnabled;
    /**
     * Remembers the constructor's paging choice so publishResults can restore it once a filter no
     * longer narrows the list.
     */
    private final boolean pagingRequested;
    /**
     * Cleared only by noMorePosts, which drops the extra loading row from getCount.
     */
    private boolean morePages = true;
    /**
     * Set when a loading row is first drawn and cleared when new data or the end of paging
     * arrives, so that step runs once per page.
     */
    private boolean callInFlight = false;

    public FacebookInvitableFriendAdapter(Activity context, List<FacebookInvitableFriend> list,
                                          boolean multiSelectEnabled, boolean supressProfileClick, boolean defaultallOn, boolean pagingEnabled, Callback callback) {
        super(context, R.layout.search_list_item, list);
        this.supressProfileClick = supressProfileClick;
        this.context=context;
        this.list=list;
        // A separate copy, so adding or removing search items in originalList does not change the
        // list being displayed.
        this.originalList = new ArrayList<FacebookInvitableFriend>(list);
        this.multiSelectEnabled = multiSelectEnabled;
        this.callback = callback;
        this.pagingEnabled = pagingEnabled;
        this.pagingRequested = pagingEnabled;

        // Marks every item selected up front without firing the callback, so the host's count does
        // not include these.
        if (defaultallOn){
            for (FacebookInvitableFriend item:originalList){
                item.setSelected(true);
            }
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //the position just past the end of the list has no item and shows a loading row

        final FacebookInvitableFriend listItem = position == list.size() ? null : list.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.search_list_item, null);
        } else{
            ((ViewHolder)view.getTag()).checkbox.setTag(listItem);
        }
        // A fresh holder is built on every call and replaces the view's tag, so each view lookup
        // runs on every bind.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.fullname = (TextView) view.findViewById(R.id.search_row_fullname_TextView);
        viewHolder.username = (TextView) view.findViewById(R.id.search_row_username_TextView);
        viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
        viewHolder.layout = view.findViewById(R.id.ask_search_list_row_RelativeLayout);
        viewHolder.contentView = view.findViewById(R.id.content_view);
        viewHolder.loadingView = view.findViewById(R.id.loading_view);
        viewHolder.profPic = (ProfilePhotoView) view.findViewById(R.id.search_row_profPic);

        // Swaps out any listener left from the row's previous item so that setChecked further down
        // cannot report to that item.
        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
            }
        });

        // Called on every bind, before a new photo URL may be set at the end of this method.
        viewHolder.profPic.recycle();
        view.setTag(viewHolder);

        if (listItem == null) {


            // Later draws of the loading row skip this until updateFacebookInvitableFriends or
            // noMorePosts clears the flag.
            if (!callInFlight){

                callInFlight = true;
                if (list != null && !list.isEmpty()){
                }
            }
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.VISIBLE);

        }
        else{
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.loadingView.setVisibility(View.GONE);

            if (multiSelectEnabled){
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                // In multi-select, tapping the row only flips the checkbox; the checkbox listener
                // below updates the item and reports to the callback. The item is read from the
                // checkbox tag set further down.
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        FacebookInvitableFriend f = (FacebookInvitableFriend)viewHolder.checkbox.getTag();
                        if (f.isSelected()){
                            viewHolder.checkbox.setChecked(false);
                        }
                        else{
                            viewHolder.checkbox.setChecked(true);
                        }
                    }
                });
            }
            else{
                viewHolder.checkbox.setVisibility(View.GONE);
                final FacebookInvitableFriend friend = listItem;
                // Without multi-select, a tap does something only for items added through search.
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (friend.isAddedThroughSearch() && callback != null){
                            callback.onUserFromSearchClicked(friend, viewHolder);
                        }
                    }
                });

            }
            viewHolder.checkbox.setTag(listItem);
            viewHolder.fullname.setText(listItem.getName());
            viewHolder.username.setVisibility(View.GONE);
            viewHolder.profPic.setVisibility(View.VISIBLE);


            //reflect the item's selection state in the checkbox
            boolean selected = listItem.isSelected();
            // Runs while the no-op listener is still attached, so restoring the saved state
            // reports nothing; the real listener is attached next.
            viewHolder.checkbox.setChecked(selected);
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    FacebookInvitableFriend f = (FacebookInvitableFriend) viewHolder.checkbox.getTag();
                    // An item already selected that is checked again is ignored, so onUserAdded is
                    // not counted twice.
                    if (f.isSelected()){
                        if (b == true)
                            return;
                    }

                    f.setSelected(buttonView.isChecked());
                    // Search items join originalList when checked and leave it when unchecked, so
                    // returnSelectedPeople includes only checked ones; removal also redraws the
                    // list.
                    if (f.isAddedThroughSearch()){
                        if (buttonView.isChecked()){
                            if (!originalList.contains(f)){
                                originalList.add(f);
                            }
                            if (callback != null){
                                callback.onUserFromSearchClicked(f, viewHolder);
                            }                        	}
                        else{
                            if (callback != null){
                                callback.onUserRemoved(1);
                            }
                            originalList.remove(f);
                            notifyDataSetChanged();
                        }
                    }else{
                        // Ordinary items report each change as a count of one.
                        if (b == true){
                            if (callback != null){
                                callback.onUserAdded(1);
                            }
                        }
                        else{
                            if (callback != null){
                                callback.onUserRemoved(1);
                            }
                        }
                    }
                }
            });

            // With no usable URL the photo is left as recycle left it.
            if (listItem != null)
                if (listItem.getPictureURL() != null && !listItem.getPictureURL().isEmpty()){
                    viewHolder.profPic.setPhotoURL(listItem.getPictureURL());
                }

        }



        return view;

    }

    @Override
    public int getCount() {
        if (list == null){
            return 0;
        }
        // The extra position is the loading row; 30 items with paging on and more pages give 31.
        if (pagingEnabled && morePages){
            return list.size() + 1;
        }
        else
            return list.size();
    }

    @Override
    public Filter getFilter() {
        if (personFilter == null) {
            personFilter = new PersonFilter();
        }
        return personFilter;
    }

    /**
     * Walks originalList, so items hidden by the current filter are still returned when selected.
     */
    public List<FacebookInvitableFriend> returnSelectedPeople(){
        List<FacebookInvitableFriend> checkedPeople = new ArrayList<FacebookInvitableFriend>();
        for (FacebookInvitableFriend p : originalList){
            if (p.isSelected()){
                checkedPeople.add(p);
            }
        }
        return checkedPeople;
    }

    private class PersonFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty constraint hands back originalList itself, so after publishing, list and
            // originalList are the same object.
            if (constraint == null || constraint.length() == 0){
                results.values = originalList;
                results.count = originalList.size();
            }
            else{
                List<FacebookInvitableFriend> nPersonList = new ArrayList<FacebookInvitableFriend>();
                boolean addSearchedUsername = false;
                for (FacebookInvitableFriend p : originalList){
                    // Case-insensitive substring match on the name; "ann" matches "Joanna".
                    if (p.getName().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            p.getName().toUpperCase().contains(constraint.toString().toUpperCase())){
                        nPersonList.add(p);
                        if (p.getName().equals(constraint.toString().toLowerCase().replaceAll("\\W", ""))){
                            addSearchedUsername = false;
                        }
                    }
                }
                // Builds a placeholder item whose name fields are the constraint lowercased with
                // non-word characters removed, so "Ann Lee!" becomes "annlee", and flags it as
                // added through search.
                if (addSearchedUsername){
                    String usernameToSearch = constraint.toString().toLowerCase().replaceAll("\\W", "");
                    final JSONObject jo = new JSONObject();
                    try {
                        jo.put("fullname", usernameToSearch);
                        jo.put("username", usernameToSearch);
                    } catch (JSONException e) {
                        ErrorReporter.report(e);
                    }
                    FacebookInvitableFriend searchedUsername = new FacebookInvitableFriend(jo);
                    searchedUsername.setAddedThroughSearch(true);
                    nPersonList.add(searchedUsername);
                }
                results.values = nPersonList;
                results.count = nPersonList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces what is displayed with the filter output.
            list = (List<FacebookInvitableFriend>) results.values;

            // Paging returns only when the result is as long as originalList, as with an empty
            // constraint; any narrowed result hides the loading row so no page load starts
            // mid-filter.
            if (list.size() == originalList.size()){
                pagingEnabled = pagingRequested;
            }
            else{
                pagingEnabled = false;
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Views of one row, stored as the row's tag; the checkbox's own tag holds the bound item,
     * which both click listeners read.
     */
    public static class ViewHolder{
        protected TextView fullname;
        protected TextView username;
        protected ProfilePhotoView profPic;
        protected View layout;
        public CheckBox checkbox;
        protected View contentView;
        protected View loadingView;
    }

    /**
     * Add and remove counts are the number of items whose selection changed in one action.
     */
    public static interface Callback{
        public void onUserRemoved(int numRemoved);
        public void onUserAdded(int numAdded);
        public void onUserFromSearchClicked(FacebookInvitableFriend item, final ViewHolder viewHolder);
        public void onFetchPage(Long page);
    }

    /**
     * Both lists become the passed list, and clearing callInFlight lets the next loading row run
     * its step again. The current filter and paging state are left as they are.
     */
    public void updateFacebookInvitableFriends(List<FacebookInvitableFriend> facebookInvitableFriendsList) {
        callInFlight = false;
        originalList = facebookInvitableFriendsList;
        list = originalList;
        notifyDataSetChanged();
    }

    /**
     * Removes the loading row; nothing shown here sets morePages back to true.
     */
    public void noMorePosts() {
        callInFlight = false;
        morePages = false;
        notifyDataSetChanged();
    }

    /**
     * Only items in originalList that were not yet selected are counted: with 10 items and 4
     * already selected, onUserAdded receives 6. The second loop also marks displayed items without
     * counting them.
     */
    public void selectAll() {
        int numSelected = 0;
        for (FacebookInvitableFriend f : originalList){
            if (!f.isSelected()){
                numSelected++;
                f.setSelected(true);
            }
        }
        for (FacebookInvitableFriend f : list){
            f.setSelected(true);
        }
        if (callback != null){
            callback.onUserAdded(numSelected);
        }
        notifyDataSetChanged();

    }

    /**
     * Counts only items in originalList that were selected; with 4 of 10 selected, onUserRemoved
     * receives 4.
     */
    public void deselectAll() {
        int numSelected = 0;
        for (FacebookInvitableFriend f : originalList){
            if (f.isSelected()){
                numSelected++;
                f.setSelected(false);
            }
        }
        for (FacebookInvitableFriend f : list){
            f.setSelected(false);
        }
        if (callback != null){
            callback.onUserRemoved(numSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the displayed list, which after filtering is the filter's result rather than every
     * loaded item.
     */
    public List<FacebookInvitableFriend> getList() {
        return list;
    }

}
