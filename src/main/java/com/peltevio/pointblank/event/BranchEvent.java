/*
 * Holds link data whose fields are mapped by Gson, including a serialized-name flag. It turns the
 * actions string, expected to hold a JSON array, into a list of APIAction objects when asked.
 */
package com.peltevio.pointblank.event;

import com.peltevio.pointblank.model.APIAction;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;
import org.json.JSONArray;
import org.json.JSONException;

public class BranchEvent {
	@SerializedName("+clicked_branch_link")
	Boolean clickedBranchLink;
	String screen;
	String actions;
	String link;

	public String getLink() {
		return link;
	}

	/**
	 * The string is first checked with org.json's JSONArray, then decoded with the shared Gson
	 * instance. Returns null when actions is null, empty or rejected by JSONArray; a rejection is
	 * also logged.
	 */
	public List<APIAction> getActions() {
		if (actions != null && actions.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(actions);
				Type listType = new TypeToken<List<APIAction>>() {}.getType();
				return ReactiveAPIService.getInstance().getGson().fromJson(jsonArray.toString(), listType);
			} catch (JSONException e) {
				Throwable throwable = new Throwable("bad actions");
				Timber.e(throwable);
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getScreen() {
		return screen;
	}

	/**
	 * A null flag counts as false.
	 */
	public boolean clickedBranchLink() {
		return clickedBranchLink != null && clickedBranchLink;
	}
}
