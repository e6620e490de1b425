/*
 * Defines key names for passing a screen and a link, plus integer screen identifiers.
 */
package com.peltevio.pointblank.model.screen;

public class ScreenConstants {
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_LINK = "link";
    /**
     * -1 marks an undefined screen; the real screens are numbered from 1 upward with no gaps.
     */
    public static final int UNDEFINED = -1,
            NEARBY_RECENT = 1,
            FEED = 2,
            INBOX = 3,
            NOTIFICATIONS = 4,
            PROFILE = 5,
            RECENT_FEED = 6,
            NEARBY_FEED = 7,
            TOP_FEED = 8,
            NEARBY_TOP = 9,
            CONVERSATION_LIST = 10,
            CHAT_ACTIVITY = 11,
            DISCOVER = 12;
}
