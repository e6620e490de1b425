/*
 * Groups the start, stop and restart Actions of a backend branch, and any of them may be null.
 */
package com.peltevio.pointblank.model.backend;

public class ActionWrapper {
    Action start;
    Action stop;
    Action restart;

    public Action getRestart() {
        return restart;
    }

    public Action getStart() {
        return start;
    }

    public Action getStop() {
        return stop;
    }
}
