/*
 * Builds JSONObject payloads for analytics events about questions, replies and sent messages, and
 * finds the key for the current screen. Question payloads are tagged with a batch id from the
 * daily batch map in PrefManager, which addBatchId and getBatchId both read. Reply and message
 * payloads are built through the chained AnalyticsMap builder and returned as its JSON map. JSON
 * errors go to ErrorReporter instead of being thrown, so a question payload can come back partly
 * filled rather than failing.
 */
package com.peltevio.pointblank.util;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtilities {

    public static Map<String, String> mScreenMap;

    public static JSONObject createQuestionDataMap(IQuestion question){
        // Passes on the question's text, id and anonymity flag, so the question must not be null.
        return createQuestionDataMap(question.getQuestion(), question.getQuestionID(), question.isAnonymous());
    }

    public static JSONObject createQuestionDataMap(String question_text, String question_id, boolean isAnonymous) {

        JSONObject postQuestionDataMap = new JSONObject();
        try {
            postQuestionDataMap.put("question_text", question_text);
            postQuestionDataMap.put("question_id", question_id);
            // The flag is stored as the string "true" or "false", not as a JSON boolean.
            postQuestionDataMap.put("anon", Boolean.toString(isAnonymous));
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        // Runs after the try block, so the batch id is added even if one of the puts above failed.
        addBatchId(postQuestionDataMap, question_id);

        return postQuestionDataMap;
    }

    public static void addBatchId(JSONObject map, String question_id) {
        Map<String, String> batchMap = PrefManager.getInstance().getDailyBatchMap();
        // A missing map, a missing key and a null entry are all handled the same way.
        if (batchMap == null || !batchMap.containsKey(question_id) || batchMap.get(question_id) == null) {
            try {
                // org.json removes a key when given a null value, so the payload has no batch_id
                // at all here rather than a JSON null.
                map.put("batch_id", null);
            } catch (JSONException e1) {
                ErrorReporter.logException(e1);
            }
        }
        else {
            try {
                map.put("batch_id", batchMap.get(question_id));
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Returns null under the same three conditions that make addBatchId leave batch_id out.
     */
    public static String getBatchId(String question_id) {
        Map<String, String> batchMap = PrefManager.getInstance().getDailyBatchMap();
        String batchId = null;
        if (batchMap != null && batchMap.containsKey(question_id) && batchMap.get(question_id) != null) {
                batchId = batchMap.get(question_id);
        }
        return batchId;
    }


    /***
     * Used to get UI screen based on Activity and Fragment names.
     */
    public static String getKeyForCurrentScreen() {

        String key;
        // The fragment name wins when it is set, so a screen inside a fragment is keyed by the
        // fragment rather than its host activity.
        if (PointBlankApplication.getInstance().getCurrentFragmentName() != null)
            key = PointBlankApplication.getInstance().getCurrentFragmentName();
        else
            key = PointBlankApplication.getInstance().getCurrentActivityName();

        return key;
    }

    /**
     * Create Reply Analytics Map
     */
    public static JSONObject createReplyCreatedMap(String post_id, String answer_text, boolean isTextOnly,
                                                   boolean hasImage, boolean hasVideo, boolean isAnonymous, boolean hasGIF, boolean isToAll, String parent){

        // Each add call returns the same builder, so every field lands on one map, which getMap
        // returns.
        AnalyticsMap analyticsMap = new AnalyticsMap()
                .addPostId(post_id)
                .addAnswerText(answer_text)
                .addText(isTextOnly)
                .addPhoto(hasImage)
                .addVideo(hasVideo)
                .addGif(hasGIF)
                .addAnonymous(isAnonymous)
                .addAllFollowers(isToAll)
                .addParent(parent);

        return analyticsMap.getMap();
    }

    public enum ParentType{
        STATUS_UPDATE,
        ANSWER,
        REPLY
    }

    /**
     * Create Message Sent Analytics Map
     */
    public static JSONObject createMessageSentMap(boolean isTextOnly, boolean hasImage, boolean hasVideo, boolean hasSticker, String message_id, String message_text) {
        AnalyticsMap analyticsMap = new AnalyticsMap()
            .addText(isTextOnly)
            .addPhoto(hasImage)
            .addVideo(hasVideo)
            .addSticker(hasSticker)
            .addMessageId(message_id)
            .addMessageText(message_text);

        return analyticsMap.getMap();
    }

}
