/*
 * Holds the suggested tag strings returned by a suggest call, read by Gson.
 */
package com.peltevio.pointblank.network.riffsy;

import java.util.ArrayList;

public class SuggestResponse {
    private ArrayList<String> results;

    public ArrayList<String> getResults() {
        return results;
    }
}
