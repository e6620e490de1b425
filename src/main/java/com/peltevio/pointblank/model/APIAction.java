/*
 * Pairs a KiwiAPIManager request type with a URL and exposes both through getters.
 */
package com.peltevio.pointblank.model;

import com.peltevio.pointblank.manager.KiwiAPIManager;

public class APIAction {
    KiwiAPIManager.RequestType type;
    String url;

    public KiwiAPIManager.RequestType getType(){return type;}
    public String getUrl(){return url;}
}
