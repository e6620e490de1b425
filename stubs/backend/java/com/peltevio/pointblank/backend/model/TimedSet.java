// Stand-in for the app's REST backend, which can't be had here: a set of user ids (followers,
// likers, sharers) that also keeps when each id was added, so the notifications and the feed can
// date the follow, the like or the share. Each add gets a later time than the one before it.
package com.peltevio.pointblank.backend.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class TimedSet extends LinkedHashSet<String> {

    private static long lastTime;

    private final Map<String, Long> addedAt = new HashMap<>();

    @Override
    public boolean add(String id) {
        boolean added = super.add(id);
        if (added) {
            addedAt.put(id, nextTime());
        }
        return added;
    }

    /**
     * When the id was last added, in epoch milliseconds; 0 when it is not in the set.
     */
    public long addedAt(String id) {
        Long time = contains(id) ? addedAt.get(id) : null;
        return time == null ? 0L : time;
    }

    private static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
