/*
 * Pairs a Profile with per-list flags (selected, added through search) and a paging id, and gives
 * each item its identity by username alone.
 */
package com.peltevio.pointblank.model;

import com.peltevio.pointblank.model.user.Profile;

import org.json.JSONObject;

public class SearchItem {
    private Profile prof;
    private boolean selected;
    private boolean addedThroughSearch;
    private Long maxId;

    /**
     * Both constructors start the item unselected, and addedThroughSearch starts false with maxId
     * null.
     */
    public SearchItem(JSONObject profile) {
        prof = new Profile(profile);
        selected = false;
    }

    public SearchItem(Profile prof) {
        this.prof = prof;
        selected = false;
    }

    /**
     * Replacing the profile can change the username, and with it equals and hashCode, so avoid it
     * while the item sits in a hash-based collection.
     */
    public void setProfile(JSONObject profile) {
        prof = new Profile(profile);
    }

    public Profile getProfile() {
        return prof;
    }

    public String getFullName() {
        return prof.getFullNameWithoutEmoji();
    }

    public String getUserName() {
        return prof.getUsername();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAddedThroughSearch() {
        return addedThroughSearch;
    }

    public void setAddedThroughSearch(boolean addedThroughSearch) {
        this.addedThroughSearch = addedThroughSearch;
    }

    public Long getMaxId() {
        return maxId;
    }

    public void setMaxId(Long maxId) {
        this.maxId = maxId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when the other's username is non-null and matches this one's.
        // Selection, flags and maxId are ignored, so items for the same user compare equal.
        if (obj instanceof SearchItem) {
            SearchItem si = (SearchItem) obj;
            if( si.getUserName() == null){
                return false;
            }
            return si.getUserName().equals(this.getUserName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        String userName = getUserName();
        // A null username hashes to 0, which keeps the hash tied to username-only equality.
        return userName == null ? 0 : userName.hashCode();
    }
}
