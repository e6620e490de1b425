// Stand-in for the app's REST backend, which can't be had here: one message sent through the
// app's feedback screen, as the server keeps it.
package com.peltevio.pointblank.backend.model;

public class Feedback {

    /**
     * The account that sent it.
     */
    public final String userId;
    /**
     * The text as the app sent it: "<email>:<feedback> <device details as JSON>".
     */
    public final String text;
    public final long createdAt;

    public Feedback(String userId, String text, long createdAt) {
        this.userId = userId;
        this.text = text;
        this.createdAt = createdAt;
    }
}
