/*
 * A start and end integer pair, which Link holds to place its span.
 */
package com.peltevio.pointblank.model.feed;

import java.io.Serializable;

public class Indices implements Serializable {
    int start;
    int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
