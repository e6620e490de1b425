/*
 * Describes one backend action by its action name, ref, path and method strings, each exposed
 * read-only.
 */
package com.peltevio.pointblank.model.backend;

public class Action {
    String action;
    String ref;
    String path;
    String method;

    public String getAction() {
        return action;
    }

    public String getRef() {
        return ref;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }
}
