/*
 * Only nests a callback interface taking the JSON response on success or failure.
 */
package com.peltevio.pointblank.communication;

import org.json.JSONObject;

public class APIResponseHandler {
    public interface APICallback {
        void onSuccess(JSONObject response);
        void onFailure(JSONObject response);
    }
}
