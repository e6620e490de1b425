/*
 * There is no catch here, so a malformed element throws to the caller.
 */
package com.peltevio.pointblank.model.deserializers;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.question.Question;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Parses with a default {@link Gson} instance and restores the locally stored question state.
 */
public class QuestionDeserializer implements JsonDeserializer<Question> {

    @Override
    public Question deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Question q = new Gson().fromJson(json, Question.class);
        // A JsonNull element gives null from Gson, and in that case no state lookup happens.
        if (q != null) {
            // State is read only after parsing because it is keyed by the question id just parsed.
            q.setState(PointBlankApplication.getInstance().getDataStore().getQuestionState(q.getQuestionID()));
        }
        return q;
    }
}
