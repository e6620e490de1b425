/*
 * Orders links by the start index of their indices, smallest first; links that are null or have no
 * indices sort first and count as equal to each other.
 */
package com.peltevio.pointblank.util;

import com.peltevio.pointblank.model.feed.Link;

import java.util.Comparator;

public class LinkComparator implements Comparator<Link> {

    @Override
    public int compare(Link link1, Link link2) {
        if (link1 == null || link1.getIndices() == null) {
            return (link2 != null && link2.getIndices() != null) ? -1 : 0;
        }
        if (link2 == null || link2.getIndices() == null) {
            return 1;
        }
        // For example, starts of 4 and 10 give -6, so the first link sorts earlier.
        return link1.getIndices().getStart() - link2.getIndices().getStart();
    }
}
