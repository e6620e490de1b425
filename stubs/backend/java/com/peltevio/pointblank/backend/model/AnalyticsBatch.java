// Stand-in for the app's REST backend, which can't be had here: one upload of the app's older,
// encrypted analytics queue, kept as received.
package com.peltevio.pointblank.backend.model;

public class AnalyticsBatch {

    /**
     * The account signed in when it was sent, or null.
     */
    public final String userId;
    public final byte[] data;
    public final long receivedAt;

    public AnalyticsBatch(String userId, byte[] data, long receivedAt) {
        this.userId = userId;
        this.data = data;
        this.receivedAt = receivedAt;
    }
}
