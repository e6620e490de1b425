/*
 * Declares a fixed set of constants naming app screens, lists and views; each constant carries
 * only its name and ordinal, with no other state.
 */
package com.peltevio.pointblank.util.Analytics;

public enum AnalyticsEnum {
    ANSWER_VIEW,
    ASK_AGAIN,
    ASK_COMPOSE,
    ASK_NEARBY,
    ASK_PROFILE,
    FEED,
    FOLLOWERS_LIST,
    FOLLOWING_LIST,
    INBOX,
    LIKERS_LIST,
    NEARBY,
    NEW,
    NOTIFICATIONS,
    MESSAGES,
    OWN_PROFILE,
    POPULAR,
    POST_VIEW,
    PROFILE,
    QUESTION_VIEW,
    RECOMMENDED_PEOPLE,
    SEARCH,
    SHARERS_LIST,
    MEDIA_GALLERY,
    MEDIA_GRID,
    ASKERS_LIST
}
