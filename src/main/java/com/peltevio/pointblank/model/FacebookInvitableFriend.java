/*
 * Wraps one friend JSON object and reads its picture, id and name, trying a second key when the
 * first gives nothing. Two UI flags are held on the object, outside the JSON.
 */
package com.peltevio.pointblank.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInvitableFriend extends JSONBackedObject {
    /**
     * This selection state lives only in this object and never reaches the backing JSON.
     */
    private boolean selected;
    private boolean addedThroughSearch;

    public FacebookInvitableFriend(JSONObject jo) {
        super(jo);
    }

    public String getPictureURL() {
        String pictureURL = null;
        try {
            // A missing picture or data object throws JSONException, which is printed and leaves
            // the url null, so the photo key is tried next.
            pictureURL = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // If neither key yields a value, the result stays null.
        if(pictureURL == null || pictureURL.isEmpty()) {
        	if(!jsonObject.optString("photo", "").isEmpty()) {
        		pictureURL = jsonObject.optString("photo", "");
        	}
        }
        
        return pictureURL;
    }

    public String getId() {
    	// optString returns an empty string for a missing key, so the uid key is tried next. E.g.
    	// {"uid":"42"} gives "42", and with neither key the result is an empty string.
    	String id = jsonObject.optString("id");
    	
    	if(id == null || id.isEmpty()) {
    		if(!jsonObject.optString("uid", "").isEmpty()) {
    			id = jsonObject.optString("uid", "");
    		}
    	}
    	
    	return id;
    }

    public String getName() {
    	// Same rule as getId, falling back from name to text.
    	String name = jsonObject.optString("name");
    	
    	if(name == null || name.isEmpty()) {
    		if(!jsonObject.optString("text", "").isEmpty()) {
    			name = jsonObject.optString("text", "");
    		}
    	}
    	
    	return name;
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
}
