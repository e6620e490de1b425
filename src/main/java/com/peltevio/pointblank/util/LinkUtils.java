package com.peltevio.pointblank.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.SearchResultActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.fragment.ActivityFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.store.LocalDataStore;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;
import com.peltevio.pointblank.v2.activity.TopicActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtils {

    /**
     * Kinds of link that getType can report; NONE is the result when no pattern matches.
     */
    public enum LinkType {
        QUESTION,
        FOLLOWERS,
        UPDATE,
        PROFILE,
        POST,
        SHARE,
        LIKE,
        QUESTION_SEARCH,
        PUBLIC_QUESTION_SEARCH,
        SEARCH,
        RECENT,
        TOP,
        NEARBY,
        REPLY,
        TOPIC,
        URL,
        NONE
    }

    /**
     * Where a link was tapped; it decides which analytics events are sent and which origin value
     * some helpers compute.
     */
    public enum SourceType {
        HEADER,
        MENTION_AND_HASHTAG,
        NONE,
        CAROUSEL_HEADER,
        BRANCH,
        NOTIFICATION
    }

    /**
     * These are used with String.matches, so each must cover the whole link; the literal ones
     * match only that exact string, with no extra path or query.
     */
    private static String updatePattern = "kiwi://update";
    private static String recentPattern = "kiwi://recent";
    private static String topPattern = "kiwi://top";
    private static String nearbyPattern = "kiwi://nearby";
    /**
     * A [\\w]+ segment accepts only letters, digits and underscore, so an id containing '-' or '.'
     * makes the link fail that pattern.
     */
    private static String questionPattern = "(kiwi://profile)/([\\w]+)/questions/([\\w]+)";
    /**
     * Group 3 keeps the leading '?' and needs at least one character after it, so a followers link
     * with no query string is not FOLLOWERS.
     */
    private static String followersPattern = "(kiwi://profile)/([\\w]+)/followers(\\?.+)";
    private static String profilePattern = "(kiwi://profile)/([\\w]+)";
    /**
     * Group 2 takes any number of '#' characters, including none, and group 3 takes the word after
     * them.
     */
    private static String searchPattern = "(kiwi://search)/([\\#]*)([\\w]+)";

    private static String questionSearchPattern = "(kiwi://search/question_id)/([\\w]+)";
    private static String questionPublicSearchPattern = "(kiwi://search/public_question_id)/([\\w]+)";
    private static String postPattern = "(kiwi://profile)/([\\w]+)/posts/([\\w]+)";
    private static String sharePattern = "(kiwi://shares)/([\\w]+)/([\\w]+)";
    private static String likePattern = "(kiwi://profile)/([\\w]+)/posts/([\\w]+)/likes";
    private static String replyPattern = "(kiwi://profile)/([\\w]+)/posts/([\\w]+)/replies";
    private static String topicPattern = "(kiwi://topic)/([\\w]+)";
    /**
     * Only http and https qualify, and the anchors mean any text around the URL breaks the match.
     */
    private static String urlPattern = "^(http|https)://.*$";
    /**
     * Written by every parseLink call and read by openQuestion, openQuestionAnswers and
     * openPublicQuestionAnswers; being static, it holds the source type from the most recent call
     * for all callers.
     */
    private static SourceType mSourceType;

    /**
     * Returns null when link is null, when its type is SHARE or NONE (neither has a case below),
     * or when the chosen helper yields nothing, as openQuestion does while an answer upload is
     * running.
     */
    @Nullable
    public static Intent parseLink(Context context, String link, SourceType sourceType) {
        Intent intent = null;
        if (link != null) {
            LinkType type = getType(link);
            // Set before the switch because some helpers read this field rather than taking
            // sourceType as a parameter.
            mSourceType = sourceType;
            switch (type) {
                case QUESTION:
                    intent = openQuestion(context, link);
                    break;
                case FOLLOWERS:
                    intent = openFollowers(context, link);
                    break;
                case UPDATE:
                    intent = openUpdate(context);
                    break;
                case PROFILE:
                    intent = openProfile(context, link, sourceType);
                    break;
                case POST:
                    intent = openPost(context, link);
                    break;
                case LIKE:
                    intent = openLikes(context, link);
                    break;
                case REPLY:
                    intent = openReply(context, link);
                    break;
                case SEARCH:
                    intent = openSearch(context, link, sourceType);
                    break;
                case QUESTION_SEARCH:
                    intent = openQuestionAnswers(context, link);
                    break;
                case PUBLIC_QUESTION_SEARCH:
                    intent = openPublicQuestionAnswers(context, link);
                    break;
                case RECENT:
                    // Carousel links send an analytics event and open the search result feed for
                    // their FeedType directly, with no pattern groups needed.
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "Recent launched");
                    intent = SearchResultActivity.getLaunchIntent(context, FeedType.RECENT_POSTS);
                    break;
                case NEARBY:
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "Nearby launched");
                    intent = SearchResultActivity.getLaunchIntent(context, FeedType.NEARBY);
                    break;
                case TOP:
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "Top launched");
                    intent = SearchResultActivity.getLaunchIntent(context, FeedType.TOP_POSTS);
                    break;
                case TOPIC:
                    intent = openTopic(context, link);
                    break;
                case URL:
                    // External links use ACTION_VIEW so the system chooses an app to open the URL.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    break;
            }
        }
        return intent;
    }

    public static LinkType getType(String link) {
        return link.matches(updatePattern) ? LinkType.UPDATE :
               link.matches(profilePattern) ? LinkType.PROFILE :
               link.matches(postPattern)    ? LinkType.POST :
               link.matches(sharePattern)   ? LinkType.SHARE   :
               link.matches(likePattern)    ? LinkType.LIKE    :
               link.matches(searchPattern)  ? LinkType.SEARCH  :
               link.matches(questionSearchPattern) ? LinkType.QUESTION_SEARCH :
               link.matches(questionPublicSearchPattern) ? LinkType.PUBLIC_QUESTION_SEARCH :
               link.matches(nearbyPattern)  ? LinkType.NEARBY  :
               link.matches(recentPattern)  ? LinkType.RECENT  :
               link.matches(topPattern)     ? LinkType.TOP     :
               link.matches(questionPattern)? LinkType.QUESTION:
               link.matches(followersPattern)? LinkType.FOLLOWERS:
               link.matches(replyPattern)   ? LinkType.REPLY   :
               link.matches(topicPattern)   ? LinkType.TOPIC   :
               link.matches(urlPattern)     ? LinkType.URL     :
               LinkType.NONE;
    }

    /**
     * Returns the carousel drawable for recent, nearby or top links and -1 for every other type,
     * so callers can test for -1.
     */
    public static int getLinkIcon(String link) {
        int icon;
        switch (getType(link)) {
            case RECENT:
                icon = R.drawable.icn_carousel_recent;
                break;
            case NEARBY:
                icon = R.drawable.icn_carousel_nearby;
                break;
            case TOP:
                icon = R.drawable.icn_carousel_top;
                break;
            default:
                icon = -1;
        }

        return icon;
    }

    /**
     * Same mapping as getLinkIcon but with the see-more drawables, and -1 for any other link.
     */
    public static int getSeeMoreIcon(String link) {
        int icon;

        switch (getType(link)) {
            case RECENT:
                icon = R.drawable.seemore_recent;
                break;
            case NEARBY:
                icon = R.drawable.seemore_nearby;
                break;
            case TOP:
                icon = R.drawable.seemore_top;
                break;
            default:
                icon = -1;
        }

        return icon;
    }

    private static Intent openSearch(Context context, String link, SourceType type) {
        Intent intent = null;
        Pattern pattern = Pattern.compile(searchPattern);
        Matcher matcher = pattern.matcher(link);

        if (matcher.find()) {
            String hashtag = matcher.group(3);
            if (type == SourceType.MENTION_AND_HASHTAG) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.MENTION_HASHTAG, "hashtag clicked");
                intent = SearchResultActivity.getLaunchIntent(context, "#" + hashtag, FeedType.HASHTAG_SEARCH);
            }
            else {
                intent = SearchResultActivity.getLaunchIntent(context, hashtag, IMedia.Type.NONE);
            }
        }

        return intent;
    }

    /**
     * Opens the answers list for the question id in group 2 of a question_id search link. It reads
     * mSourceType, so it relies on parseLink having set it first.
     */
    private static Intent openQuestionAnswers(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(questionSearchPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String questionID = m.group(2);
            String from;
            if (mSourceType.equals(SourceType.NOTIFICATION))
            {
                from = ActivityFragment.ViewType.NOTIFICATION.toString();
            }
            else
            {
                from = AnalyticsUtilities.getKeyForCurrentScreen();
            }
            i = AnswersListActivity.getLaunchIntent(context, questionID, true, false);
        }
        return i;

    }

    /**
     * Like openQuestionAnswers but matches the public_question_id form and passes true as the last
     * flag instead of false.
     */
    private static Intent openPublicQuestionAnswers(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(questionPublicSearchPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String questionID = m.group(2);
            String from;
            if (mSourceType.equals(SourceType.NOTIFICATION))
            {
                from = ActivityFragment.ViewType.NOTIFICATION.toString();
            }
            else
            {
                from = AnalyticsUtilities.getKeyForCurrentScreen();
            }
            i = AnswersListActivity.getLaunchIntent(context, questionID, true, true);
        }
        return i;

    }

    private static Intent openUpdate(Context context)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + "com.peltevio.pointblank"));
        return i;
    }

    public static String getQuestionId(String link)
    {
        Pattern p = Pattern.compile(questionPattern);
        Matcher m = p.matcher(link);

        if (m.find() && m.groupCount() >= 3) {
            return m.group(3);
        }
        return null;
    }

    /**
     * Group 2 is the user id and group 3 the post id; the question argument is null, and openReply
     * builds the same intent for a replies link.
     */
    private static Intent openPost(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(postPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String userId = m.group(2);
            String postId = m.group(3);
            i = AnswersListActivity.getLaunchIntent(context, null, userId, postId, false);
        }
        return i;
    }

    /**
     * The origin handed to the answer screen is 'NOTIFICATIONS' for notification taps and
     * otherwise the current activity name from the application instance.
     */
    private static Intent openQuestion(Context context, String link) {
        Intent i = null;
        String from = "";
        if (mSourceType.equals(SourceType.NOTIFICATION))
        {
            from = "NOTIFICATIONS";
        }
        else
        {
            from = PointBlankApplication.getInstance().getCurrentActivityName();
        }
        Pattern p = Pattern.compile(questionPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String userId = m.group(2);
            String questionId = m.group(3);
            // While a local answer upload for this question is in progress, a short toast is shown
            // instead and null is returned, so the caller opens nothing.
            if(!LocalDataStore.getInstance().isQuestionInProgress(questionId))
            {
                i = PersonalAnswerActivity.getLaunchIntent(context, questionId, from);
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.your_answer_to_this_question_is_being_uploaded), Toast.LENGTH_SHORT).show();
            }
        }
        return i;
    }

    private static Intent openFollowers(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(followersPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String userId = m.group(2);
            String queryString = m.group(3);
            i = UserListActivity.getLaunchIntent(context, 4, userId, queryString);
        }
        return i;
    }

    /**
     * Logs an analytics event only for header and mention taps; any other source opens the profile
     * with no event.
     */
    private static Intent openProfile(Context context, String link, SourceType type) {
        Intent i = null;
        Pattern p = Pattern.compile(profilePattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String userID = m.group(2);
            if (type == SourceType.HEADER) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "header clicked from post");
            } else if (type == SourceType.MENTION_AND_HASHTAG) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.MENTION_HASHTAG, "mention clicked");
            }
            i = ProfileActivity.getLaunchIntent(context, userID);
        }
        return i;

    }

    private static Intent openTopic(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(topicPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String topicID = m.group(2);
            i = TopicActivity.getLaunchIntent(context, topicID);
        }
        return i;

    }

    private static Intent openLikes(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(likePattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String userId = m.group(2);
            String postId = m.group(3);
            i = UserListActivity.getLaunchIntent(context, 3, userId, postId);
        }
        return i;
    }

    /**
     * A replies link opens the same answers list as openPost, using the post owner and post id
     * from groups 2 and 3.
     */
    private static Intent openReply(Context context, String link) {
        Intent i = null;
        Pattern p = Pattern.compile(replyPattern);
        Matcher m = p.matcher(link);

        if (m.find()) {
            String userId = m.group(2);
            String postId = m.group(3);
            i = AnswersListActivity.getLaunchIntent(context, null, userId, postId, false);
        }
        return i;
    }
}
