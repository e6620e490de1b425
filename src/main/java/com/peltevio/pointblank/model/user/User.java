/*
 * Wraps a user's JSON and builds its Profile lazily on the first getProfile call.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.JSONBackedObject;

import org.json.JSONObject;

public class User extends JSONBackedObject {

	private Profile profile;

	public User(JSONObject jo) {
		super(jo);
	}

	public Profile getProfile(){
		if(profile == null){
			// Uses the nested "profile" object when present, else the whole user object; the
			// result is cached for later calls.
			profile = new Profile(jsonObject.optJSONObject("profile") == null ? jsonObject : jsonObject.optJSONObject("profile"));
		}
		return profile;
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}
}
