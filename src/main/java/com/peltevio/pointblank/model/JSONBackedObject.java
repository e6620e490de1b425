/*
 * Wraps an org.json JSONObject so it can pass through an Android Parcel. The object is flattened
 * to its JSON text when written and parsed back from that text when read. Subclasses reach the
 * wrapped object through the protected field.
 */
package com.peltevio.pointblank.model;

import android.os.Parcel;
import android.os.Parcelable;

import crash.reporting.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBackedObject implements Parcelable {

    protected final JSONObject jsonObject;

    public static JSONBackedObject newInstance(JSONObject jsonObject) {
        return new JSONBackedObject(jsonObject);
    }

    public JSONBackedObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }


    /**
     * Reads the one-element string array that writeToParcel writes, and this array's length must
     * match the written length. If the text fails to parse, the error is reported and the wrapped
     * object is left null.
     */
    public JSONBackedObject(Parcel in) {
        String[] strArr = new String[1];
        in.readStringArray(strArr);
        JSONObject jsonTempObj;

        try {
            jsonTempObj = new JSONObject(strArr[0]);
        } catch (JSONException e) {
            jsonTempObj = null; ErrorReporter.report(e);
        }

        jsonObject = jsonTempObj;
    }

    @Override
    public String toString() {
        // Prints "null" instead of failing when the wrapped object is absent.
        return jsonObject != null ? jsonObject.toString() : "null";
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] strArr = new String[1];
        strArr[0] = jsonObject.toString();
        dest.writeStringArray(strArr);

    }

    public static final Parcelable.Creator<JSONBackedObject> CREATOR
            = new Parcelable.Creator<JSONBackedObject>() {
        @Override
        public JSONBackedObject createFromParcel(Parcel in) {
            return new JSONBackedObject(in);
        }

        @Override
        public JSONBackedObject[] newArray(int size) {
            return new JSONBackedObject[size];
        }
    };
}
