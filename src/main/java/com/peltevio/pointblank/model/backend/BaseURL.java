/*
 * Keeps web and api references, but the constructor fills only api, using the branch string as its
 * ref. getApiURL therefore returns that same string.
 */
package com.peltevio.pointblank.model.backend;

public class BaseURL {
    Ref web;
    Ref api;

    public BaseURL(String branch) {
        api = new Ref(branch);
    }

    public String getApiURL() {
        return api.getRef();
    }

    class Ref {
        String ref;
        String path;

        public Ref(String ref) {
            this.ref = ref;
        }

        public String getRef() {
            return ref;
        }

        public String getPath() {
            return path;
        }
    }
}
