/*
 * Describes a sticker by its item name and an int resource id. Its pack name falls back to
 * "default" when unset.
 */
package com.peltevio.pointblank.model.sticker;

import java.io.Serializable;

public class Sticker implements Serializable {

    String pack;
    String item;
    int resource_id;
    /**
     * The constructor sets neither pack nor default_url, so a constructed sticker has default_url
     * 0 and reports its pack as "default".
     */
    int default_url;

    public Sticker(String item, int resource_id) {
        this.item = item;
        this.resource_id = resource_id;
    }

    public String getPack() {
        return pack == null ? "default" : pack;
    }

    public String getItem() {
        return item;
    }

    public int getResID() {
        return resource_id;
    }

    public int getURL() {
        return default_url;
    }
}
