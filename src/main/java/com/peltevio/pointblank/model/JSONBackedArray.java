/*
 * Wraps a JSONArray and turns each element into a JSONBackedObject subclass by reflection when it
 * is read. Nothing is cached, so each get call builds a new wrapper, and getAsList calls get once
 * per element.
 */
package com.peltevio.pointblank.model;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSONArray backed array, which returns wrapper classes
 */
public class JSONBackedArray<T extends JSONBackedObject> {

    protected final JSONArray jsonArray;
    private final Class<T> clazz;

    /**
     * T must declare a constructor taking exactly one JSONObject, as FacebookInvitableFriend does.
     * isEmpty, length and getAsList treat a null array as empty.
     */
    public JSONBackedArray(JSONArray ja, Class<T> clazz) {
        this.jsonArray = ja;
        this.clazz = clazz;
    }

    @Override
    public String toString() {
        return jsonArray.toString();
    }

    /**
     * Returns null if the object is not valid
     */
    public T get(int i) {
        T foundObj = null;
        try {
            // A String element is parsed as JSON text first. Any other element is passed as it is,
            // so an element that is not an object makes construction fail.
            if (jsonArray.get(i) instanceof String) {
                foundObj = clazz.getDeclaredConstructor(JSONObject.class)
                        .newInstance(new JSONObject((String) jsonArray.get(i)));
            } else {
                foundObj = clazz.getDeclaredConstructor(JSONObject.class)
                        .newInstance(jsonArray.get(i));
            }
        } catch (Exception e) {
            // Any failure, such as a bad index, a missing constructor or text that will not parse,
            // is logged and yields null.
            Timber.e(e);
        }

        return foundObj;
    }
    
    /**
     * Returns true if this jsonArray is missing or has zero elements
     */
    public boolean isEmpty(){
        return jsonArray == null || jsonArray.length() == 0;
    }

    public int length() {
        return jsonArray != null ? jsonArray.length() : 0;
    }

    public List<T> getAsList() {
        List<T> ret = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Nulls from get are kept, so the list's size always equals length().
                ret.add(get(i));
            }
        }
        return ret;
    }
}
