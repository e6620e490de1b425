/*
 * Holds one page of results plus the next-position string, both read by Gson.
 */
package com.peltevio.pointblank.network.riffsy;

import java.util.ArrayList;

public final class Response {
    private String next;
    private ArrayList<Result> results;

    public String getNext() {
        return next;
    }

    public ArrayList<Result> getResults() {
        return results;
    }
}
