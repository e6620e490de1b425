/*
 * Value object for a media suggestion query that compares and hashes by query, limit and scroll
 * id.
 */
package com.peltevio.pointblank.model.media;

import com.peltevio.pointblank.manager.ExperimentManager;

public class SuggestedMediaRequest {
    public String query;
    public int limit;
    public int scrollId;

    public SuggestedMediaRequest(String query, int scrollId) {
        // A null query becomes an empty string, so equals and hashCode never dereference null.
        this.query = query == null ? "" : query;
        this.scrollId = scrollId;
        // The limit is read from ExperimentManager at construction and takes part in equality, so
        // requests with the same query built under different limits are not equal.
        limit = ExperimentManager.getInstance().getMediaSuggestionSearchLimit();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuggestedMediaRequest that = (SuggestedMediaRequest) o;

        return limit == that.limit
                && scrollId == that.scrollId
                && query.equals(that.query);

    }

    @Override
    public int hashCode() {
        int result = query.hashCode();
        result = 31 * result + limit;
        result = 31 * result + scrollId;
        return result;
    }
}
