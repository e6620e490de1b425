/*
 * Groups two pages of feed elements, children and parents, each with its own cursor, returned as
 * stored and possibly null.
 */
package com.peltevio.pointblank.model.post;

import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.paging.PgList;

import java.io.Serializable;

public class Replies implements Serializable{

    PgList<AbsFeedElt> children;
    PgList<AbsFeedElt> parents;

    public PgList<AbsFeedElt> getChildren() {
        return children;
    }

    public PgList<AbsFeedElt> getParents() {
        return parents;
    }
}
