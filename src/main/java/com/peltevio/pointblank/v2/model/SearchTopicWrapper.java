package com.peltevio.pointblank.v2.model;

import com.peltevio.pointblank.model.Topic;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The topic autocomplete response: the matching topics plus whether one of them is the query
 * itself.
 */
public class SearchTopicWrapper {
    SearchTopicData topics;

    public SearchTopicData getData() {
        return topics;
    }

    public static class SearchTopicData {
        List<Topic> data;
        /**
         * False when no topic has exactly the searched name, so the caller may offer to create it.
         */
        @SerializedName("found_exact_match") boolean foundExactMatch;

        public List<Topic> getData() {
            return data;
        }

        public void setData(List<Topic> data) {
            this.data = data;
        }

        public boolean getFoundExactMatch() {
            return foundExactMatch;
        }
    }
}
